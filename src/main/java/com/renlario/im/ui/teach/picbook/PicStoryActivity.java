/*
 * Shows one picture-book album: its cover, a story-list tab and a summary tab that swap fragments
 * in a single container. The album id comes from the launching intent. On create, the album detail
 * is requested while the story-list fragment is shown straight away. When the detail arrives, it
 * fills the cover and the tab label and stores the summary text used by the summary tab.
 */
package com.renlario.im.ui.teach.picbook;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ShapedImageView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.teach.picbook.AlbumDetailVo;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.pic_story_layout)
public class PicStoryActivity extends BaseActivity {
	@ViewInject(R.id.rg)
	private RadioGroup rg;
	@ViewInject(R.id.rb1)
	private RadioButton rb1;
	@ViewInject(R.id.rb2)
	private RadioButton rb2;
	@ViewInject(R.id.back_img)
	private ImageView back_img;
	@ViewInject(R.id.cover_img)
	private ShapedImageView cover_img;

	/**
	 * Album summary, set only after the detail request succeeds; the summary tab is given whatever
	 * value it holds at the moment of switching.
	 */
	private String memo;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	private String paintAlbumId;
	private PaintApi api;

	/**
	 * Always returns an intent carrying the album id, and also starts it when isStart is true, so
	 * callers can either launch directly or add flags first.
	 */
	public static Intent getStartIntent(Context context, boolean isStart,
			String paintAlbumId) {
		Intent intent = new Intent(context, PicStoryActivity.class);
		intent.putExtra("paintAlbumId", paintAlbumId);
		if (isStart) {
			context.startActivity(intent);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.baseInit();
		initData();
		addListener();
	}

	/**
	 * setDefaultFragment runs here, before addListener, so fm is already assigned when the tab
	 * listener first uses it.
	 */
	public void initData() {
		api = new PaintApi();
		paintAlbumId = getIntent().getStringExtra("paintAlbumId");
		getStoryList();
		setDefaultFragment();
	}

	public void addListener() {
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each tab change replaces the container's fragment with a fresh instance and commits. The
		// selected state of the two buttons is flipped by hand to match the checked one.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				transaction = fm.beginTransaction();
				Fragment fragment = null;
				switch (checkedId) {
				case R.id.rb1:
					rb1.setSelected(true);
					rb2.setSelected(false);
					fragment = StoryListFragment.getFragment(getUserInfoVo()
							.getUserId(), paintAlbumId);
					transaction.replace(R.id.content_fragment, fragment);
					break;
				case R.id.rb2:
					rb2.setSelected(true);
					rb1.setSelected(false);
					fragment = new SummaryFragment(memo);
					transaction.replace(R.id.content_fragment, fragment);
					break;
				}
				transaction.commit();
			}
		});
	}

	/**
	 * Marks the first tab selected and shows the story list without waiting for the detail
	 * response.
	 */
	private void setDefaultFragment() {
		rb1.setSelected(true);
		fm = getFragmentManager();
		transaction = fm.beginTransaction();
		Fragment fragment = StoryListFragment.getFragment(getUserInfoVo()
				.getUserId(), paintAlbumId);
		transaction.replace(R.id.content_fragment, fragment);
		transaction.commit();
	}

	/**
	 * An empty payload or "[]" leaves the cover, tab label and memo untouched.
	 */
	public void getStoryList() {
		api.paintAlbumDetailAction(this, getUserInfoVo().getUserId(),
				paintAlbumId, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (ErrorCode.isError(PicStoryActivity.this, t)) {
							return;
						}
						String temp = ErrorCode.getObjectData(t);
						if (!TextUtils.isEmpty(temp) && !temp.equals("[]")) {
							AlbumDetailVo albumDetailVo = JSON.parseObject(
									temp, AlbumDetailVo.class);
							XUtilsBitmapFactory.display(cover_img,
									albumDetailVo.getFaceUrl(),
									R.drawable.df_pic, options);
							// The first tab's label carries the number of items in the album's
							// paint list.
							rb1.setText("绘本(" + albumDetailVo.getPaintList().size()
									+ ")");
							memo = albumDetailVo.getMemo();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}
}
