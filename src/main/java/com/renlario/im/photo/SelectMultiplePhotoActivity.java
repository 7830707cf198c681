/*
 * Lets the user pick several photos in two steps. PhotoFolderFragment lists albums; choosing one
 * calls onPageLodingClickListener, which hides the folder list and adds a PhotoFragment holding
 * that album's photos, count and maxpicsize. PhotoFragment reports each change through
 * onPhotoSelectClickListener, which rebuilds hasList and the title. backInt records the level
 * shown, and the title back button and back key both return from photos to albums. The Done button
 * returns hasList as "ImageList" with RESULT_OK.
 */
package com.renlario.im.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.bean.PhotoSerializable;
import com.renlario.im.photo.util.CheckImageLoaderConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectMultiplePhotoActivity extends FragmentActivity implements
		PhotoFolderFragment.OnPageLodingClickListener,PhotoFragment.OnPhotoSelectClickListener {

	// 管理类
	private FragmentManager manager;
	// 选择相册Fragment
	private PhotoFolderFragment photoFolderFragment;
	// 返回标识
	private int backInt = 0;
	// 上一个页面传递过来的剩余可选照片数或最大可选张数
	private int count, maxpicsize;
	// 已选择的图片集合
	private List<PhotoInfo> hasList;
	// 标题
	private TextView title;
	private TextView btnright;
	private ImageView btnback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		Display display = getWindowManager().getDefaultDisplay();
		
		// getMetrics writes this display's metrics into the app-wide DisplayMetrics object.
		display.getMetrics(MyApplication.getDisplayMetrics());
		// 上一个页面传递过来的数量
		count = getIntent().getIntExtra("count", 0);
		try {
			// Falls back to 20 when the extra is absent, and the catch also falls back to 20.
			maxpicsize = getIntent().getIntExtra("maxpicsize", 20);
		} catch (Exception e) {
			maxpicsize=20;
		}
		
		
		Logger.v("xdyLog.Show", "selectedcount:" + count );

		// 初始化需要的变量
		manager = getSupportFragmentManager();
		hasList = new ArrayList<PhotoInfo>();

		btnback = (ImageView) findViewById(R.id.title_back);
		btnright = (TextView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title);

		btnback.setVisibility(View.VISIBLE);
		btnright.setText("完成");

		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At album level this closes the activity. At photo level it drops the selection,
				// hides Done, re-shows the albums and pops the photo grid.
				if (backInt == 0) {
					SelectMultiplePhotoActivity.this.finish();
				} else if (backInt == 1) {
					backInt--;
					hasList.clear();
					title.setText("请选择相册");
					btnright.setVisibility(View.GONE);
					FragmentTransaction transaction = manager
							.beginTransaction().show(photoFolderFragment);
					transaction.commit();
					// Pops every back-stack entry above id 0, the folder add committed in
					// onCreate. The photo fragment is removed and the folder fragment stays.
					manager.popBackStack(0, 0);// 清除栈
				}
			}
		});

		btnright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At least one photo must be chosen. The cast works because hasList is an
				// ArrayList.
				if (hasList.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("ImageList",
							(Serializable) hasList);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(SelectMultiplePhotoActivity.this, "至少选择一张图片",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 向前进的Fragment添加数据
		title.setText("请选择相册");
		btnright.setVisibility(View.GONE);
		photoFolderFragment = new PhotoFolderFragment();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.body, photoFolderFragment);
		// Put on the back stack so this add becomes entry 0, which the back handlers pop down to.
		transaction.addToBackStack(null);
		transaction.commit();

	}

	
	@Override
	protected void onStart() {
		super.onStart();
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	@Override
	public void onPageLodingClickListener(List<PhotoInfo> list) {
		
		
		title.setText("已选择0张");
		btnright.setVisibility(View.VISIBLE);
		manager.beginTransaction();
		PhotoFragment fragment = new PhotoFragment();
		
		Bundle bundle = new Bundle();
		PhotoSerializable serializable = new PhotoSerializable();

		// Clears every choose flag so the grid opens with nothing selected, matching the "0
		// selected" title.
		for (PhotoInfo photoInfo : list) {
			photoInfo.setChoose(false);
		}

		serializable.setList(list);
		bundle.putInt("count", count);
		bundle.putInt("maxpicsize", maxpicsize);
		
		bundle.putSerializable("list", serializable);
		fragment.setArguments(bundle);
		// The hide is committed off the back stack, so popping the grid does not re-show the
		// albums. That is why both back handlers call show explicitly.
		manager.beginTransaction().hide(photoFolderFragment)
				.commit();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.body, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
		backInt++;
	}
//数量回调的方法
	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {

		// Rebuilt from the whole list on each callback so that hasList mirrors the choose flags.
		// For example, 3 chosen of 10 sets the title to "已选择3张".
		hasList.clear();
		for (PhotoInfo photoInfo : list) {
			
			if (photoInfo.isChoose()) {
				hasList.add(photoInfo);
			}
		}
		title.setText("已选择" + hasList.size() + "张");


	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title back button. The method returns false in every case.
		if(keyCode == KeyEvent.KEYCODE_BACK && backInt == 0){
			SelectMultiplePhotoActivity.this.finish();
		}else if ((keyCode == KeyEvent.KEYCODE_BACK && backInt == 1)) {
			backInt--;
			hasList.clear();
			title.setText("请选择相册");
			btnright.setVisibility(View.GONE);
			FragmentTransaction transaction = manager
					.beginTransaction().show(photoFolderFragment);
			transaction.commit();
			manager.popBackStack(0, 0);// 清除栈
		}
		return false;
		
	}
}
