/*
 * Shows the signed-in user's family members in a two-column grid and lets the user invite or
 * unbind them. On creation the grid gets a FamilyListAdapter, and the list is fetched from the
 * server. The adapter starts with one blank item and restores it whenever it is cleared, and the
 * last position is drawn as the invite tile. The title's right button toggles the adapter's unbind
 * mode, which shows delete icons on bound family entries; confirming one calls unbindFamily. The
 * invite tile starts SelRelshipActivity for REQUEST_REFRESH, and a RESULT_OK coming back reloads
 * the list.
 */
package com.renlario.im.ui.me.invitefamily;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ShapedImageView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.invitefamily.FamilyListVo;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.class_gridview_layout)
public class FamilyListActivity extends BaseActivity {
	
	public static final String TAG = "FamilyListActivity";
	/**
	 * Request code for SelRelshipActivity, which passes RESULT_OK back only after an invite
	 * succeeded in InviteActivity.
	 */
	public static final int REQUEST_REFRESH = 1;
	private Context mContext = this;
	@ViewInject(R.id.gridView)
	private GridView mGv;
	private UserInfoVo mUserInfo;
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	private FamilyListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		baseInit();
	}
	
	private void initData() {
		// The user info must be loaded before getFamilyList, because the request sends its userId.
		mUserInfo = getUserInfoVo();
		mGv.setNumColumns(2);
		mGv.setHorizontalSpacing(DensityUtil.dip2px(5f));
		mGv.setVerticalSpacing(DensityUtil.dip2px(7f));
		mGv.setAdapter(mAdapter = new FamilyListAdapter());
		getFamilyList();
	}
	
	private void getFamilyList() {
		// With no network the request is skipped and the grid keeps whatever it already shows.
		if (!checkNetWork()) {
			return;
		}
		
		new PaintApi().getFamilyList(mContext, mUserInfo.getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Error responses stop here without touching the adapter.
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				
				String result = ErrorCode.getObjectData(t);
				// An empty or "[]" payload returns before removeAll, so the entries already on
				// screen stay as they were.
				if (TextUtils.isEmpty(result) || result.equals("[]")) {
					return;
				}
				
				List<FamilyListVo> list = JSON.parseArray(result, FamilyListVo.class);
				// removeAll leaves only the blank item, and the fetched members are then passed to
				// addList with index 0; getView expects the blank invite item to stay in the last
				// position.
				mAdapter.removeAll();
				mAdapter.addList(list, 0);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast(strMsg);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so backing out of the relation picker does not
		// trigger a reload.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		case REQUEST_REFRESH:
			getFamilyList();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Asks the server to unbind the given member from the current user. On success it shows the
	 * server's description, drops that entry and leaves unbind mode.
	 */
	private void unbindFamily(final FamilyListVo vo) {
		if (!checkNetWork()) {
			return;
		}
		
		new PaintApi().unbind(mContext, mUserInfo.getUserId(), vo.getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				
				String result = ErrorCode.getObjectDesc(t);
				showToast(result);
				mAdapter.removeObject(vo);
				// Leaving unbind mode also redraws the grid and resets the title button to its
				// unbind label.
				mAdapter.setUnbindMode(false);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast(strMsg);
			}
		});
	}
	
	/**
	 * Grid adapter that holds the family entries plus the trailing blank item, and carries the
	 * unbind-mode flag that getView reads.
	 */
	private class FamilyListAdapter extends ObjectBaseAdapter<FamilyListVo> {
		
		private boolean mIsUnbindMode = false;
		
		public FamilyListAdapter() {
			lists.add(new FamilyListVo());// 一个空白item
		}
		
		public boolean isUnbindMode() {
			return mIsUnbindMode;
		}
		
		/**
		 * The count includes the blank item. Two real entries give a size of 3, so unbinding is
		 * allowed; a single entry gives a size of 2, so it is not.
		 */
		public boolean canUnbind() {
			return lists.size() > 2;
		}
		
		/**
		 * notifyDataSetChanged rebinds every tile so the unbind icons appear or disappear, and the
		 * title's right text switches between its cancel and unbind labels.
		 */
		public void setUnbindMode(boolean turnOn) {
			mIsUnbindMode = turnOn;
			notifyDataSetChanged();
			
			if (mIsUnbindMode) {
				setTitleRight("取消");
			} else {
				setTitleRight("解绑");
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_family_list, position);
			View view = viewHolder.getConvertView();
			final FamilyListVo vo = getItem(position);
			
			ImageView ivUnbind = (ImageView) viewHolder.getView(R.id.iv_unbind);
			ShapedImageView civFamilyPic = (ShapedImageView) viewHolder.getView(R.id.civ_family_pic);
			Button btnInvite = (Button) viewHolder.getView(R.id.btn_invite);
			RelativeLayout rlFamilyInfo = (RelativeLayout) viewHolder.getView(R.id.rl_family_info);
			TextView tvCall = (TextView) viewHolder.getView(R.id.tv_call);
			TextView tvInviteStatus = (TextView) viewHolder.getView(R.id.tv_invite_status);
			TextView tvPhoneNum = (TextView) viewHolder.getView(R.id.tv_phone_num);
			
			// The last position is always drawn as the invite tile, whatever item it holds: the
			// member info is hidden and the invite button is shown.
			if (position == getCount() - 1) {// 最后一个
				ivUnbind.setVisibility(View.GONE);
				rlFamilyInfo.setVisibility(View.GONE);
				btnInvite.setVisibility(View.VISIBLE);
				
				GradientDrawable drawable = (GradientDrawable) btnInvite.getBackground();
				// mutate gives this button its own drawable state, so changing the corner radius
				// does not alter other views that share the same background resource.
				drawable.mutate();
				drawable.setCornerRadius(DensityUtil.dip2px(6));
				civFamilyPic.setImageResource(R.drawable.ic_relatives);
			} else {
				rlFamilyInfo.setVisibility(View.VISIBLE);
				btnInvite.setVisibility(View.GONE);
				
				// The default avatar is picked from the relation name: father, mother, either
				// grandfather, either grandmother, or the generic relative icon for anything else.
				// The user's picture is then loaded over that default.
				int defaultDrawbleId = R.drawable.ic_relatives;
				String speakName = vo.getSpeakName();
				if (speakName.equals("爸爸")) {
					defaultDrawbleId = R.drawable.ic_father;
				} else if (speakName.equals("妈妈")) {
					defaultDrawbleId = R.drawable.ic_mother;
				} else if (speakName.equals("爷爷") || speakName.equals("外公")) {
					defaultDrawbleId = R.drawable.ic_grandfather;
				} else if (speakName.equals("奶奶") || speakName.equals("外婆")) {
					defaultDrawbleId = R.drawable.ic_grandmother;
				}
				XUtilsBitmapFactory.display(civFamilyPic, vo.getUserPic(), defaultDrawbleId, options);
				
				tvCall.setText(speakName + "");
				
				String isMyself = vo.getIsMyself();
				// The unbind icon is shown only in unbind mode and only for bound family members
				// ("0"); the user's own entry ("1") never gets one.
				if (mIsUnbindMode) {
					if (isMyself.equals("0")) {// 绑定的家人可以解绑
						ivUnbind.setVisibility(View.VISIBLE);
					} else if (isMyself.equals("1")) {// 自己不能解绑
						ivUnbind.setVisibility(View.GONE);
					}
				} else {
					ivUnbind.setVisibility(View.GONE);
				}
				
				// "1" becomes the self label. For "0" the label comes from inviteStatus: "0" is
				// shown as pending and "1" as invited. Any other value is displayed as-is.
				if (isMyself.equals("1")) {// 显示自己
					isMyself = "[自己]";
				} else if (isMyself.equals("0")) {// 绑定的家人
					isMyself = vo.getInviteStatus();
					if (isMyself.equals("0")) {
						isMyself = "[邀请中]";
					} else if (isMyself.equals("1")) {
						isMyself = "[已邀请]";
					}
				}
				tvInviteStatus.setText(isMyself);

				tvPhoneNum.setText(vo.getPhone());
			}
			
			// Listeners are set on every bind because convertViews are reused across positions;
			// each closure captures the vo of the current position.
			btnInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIsUnbindMode) {// 解绑模式不能邀请其他家人
						return;
					}
					
					Intent intent = new Intent(mContext, SelRelshipActivity.class);
					startActivityForResult(intent, REQUEST_REFRESH);
				}
			});
			
			// Unbinding runs only after the user confirms in the dialog; the negative button just
			// closes it.
			ivUnbind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setMessage("是否解绑该家人？")
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							unbindFamily(vo);
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String isMyself = vo.getIsMyself();
					
					// In unbind mode, taps on the tile are ignored so they do not clash with the
					// unbind icons.
					if (mIsUnbindMode) {// 解绑模式不能点击进入
						return;
					}
					
					// Only bound family members open FamilyActivity, which receives the entry as
					// the "familyListVo" extra.
					if (isMyself.equals("0")) {// 绑定的家人才能点击进入
						Intent intent = new Intent(mContext, FamilyActivity.class);
						intent.putExtra("familyListVo", vo);
						startActivity(intent);
					}
				}
			});
			
			return view;
		}

		@Override
		public void removeAll() {
			if (lists.size() > 1) {
				lists.clear();
				lists.add(new FamilyListVo());
				notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("家庭成员");
		
		// Matches the adapter's initial state, which starts with unbind mode off.
		setTitleRight("解绑");
	}
	
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// With fewer than two real entries, the toggle is refused and a toast explains that there
		// is no family member to unbind.
		if (mAdapter.canUnbind()) {
			boolean isUnbindMode = mAdapter.isUnbindMode();
			mAdapter.setUnbindMode(!isUnbindMode);
		} else {
			showToast("没有家人可以解绑");
		}
	}
}
