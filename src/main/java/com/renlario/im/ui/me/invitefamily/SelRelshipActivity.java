/*
 * Shows a fixed grid of relation names to choose from before inviting a family member. Tapping a
 * name starts InviteActivity with that name as the "speakName" extra under request code 1. When
 * InviteActivity returns with RESULT_OK or RESULT_CANCELED, this screen finishes too, passing
 * RESULT_OK on only when the invite succeeded, so FamilyListActivity reloads only in that case.
 */
package com.renlario.im.ui.me.invitefamily;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;

import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.class_gridview_layout)
public class SelRelshipActivity extends BaseActivity {
	
	public static final String TAG = "SelRelshipActivity";
	private Context mContext = this;
	@ViewInject(R.id.ll_root)
	private LinearLayout mRootView;
	@ViewInject(R.id.gridView)
	private GridView mGv;
	private RelshipAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		baseInit();
	}
	
	private void initData() {
		mRootView.setBackgroundResource(R.color.my_gray_background);
		mGv.getRootView().setBackgroundResource(R.color.my_gray_background);
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGv.getLayoutParams();
		// These margins and spacings are raw pixels, unlike the dp conversions used for strokes
		// and radii elsewhere.
		layoutParams.setMargins(60, 55, 60, 0);
		mGv.setNumColumns(2);
		mGv.setHorizontalSpacing(60);
		mGv.setVerticalSpacing(40);
		// These are the names FamilyListActivity maps to avatars; the last one is the generic
		// relative, which gets the default icon.
		List<String> lists = Arrays.asList("爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "亲属");
		mGv.setAdapter(mAdapter = new RelshipAdapter());
		mAdapter.addList(lists);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// A successful invite is passed on as RESULT_OK, so FamilyListActivity's REQUEST_REFRESH
		// handler reloads the list.
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
			break;
		// Backing out of InviteActivity also closes this picker. No result is set here, so
		// FamilyListActivity sees a cancel and does not reload.
		case RESULT_CANCELED:
			switch (requestCode) {
			case 1:
				finish();
				break;

			default:
				break;
			}
			break;
		}
	}
	
	private class RelshipAdapter extends ObjectBaseAdapter<String> {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_sel_relship, position);
			View view = viewHolder.getConvertView();
			final TextView tv = (TextView) view;
			
			GradientDrawable drawable = (GradientDrawable) tv.getBackground();
			// mutate keeps the thin black stroke on this tile's own drawable copy instead of a
			// shared background state.
			drawable.mutate();
			drawable.setStroke(DensityUtil.dip2px(0.2f), getResources().getColor(R.color.my_black));
			
			tv.setText(getItem(position));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, InviteActivity.class);
					// The tapped tile's text becomes the relation name that InviteActivity shows
					// and sends with the invite.
					intent.putExtra("speakName", tv.getText());
					startActivityForResult(intent, 1);
				}
			});
			
			return view;
		}
		
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("选择关系");
	}

}
