/*
 * Shows a list of works received through the intent in a swipeable pager, keeps the title as a
 * name with a (position/total) counter, and lets the title's right button save the image now on
 * screen. onCreate reads the extras and, only for a non-empty list, builds the adapter through
 * showWorks and then attaches the page listener. The page listener and the save button share
 * currPostion, which tells the save path which pager item's image to take. Saving writes a JPEG
 * into a chatImg folder next to the app's external cache directory and then registers it with the
 * system media store.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.torvalio.widget.SclaeView;
import com.renlario.im.R;
import com.renlario.im.adapter.PhotoViewItem;
import com.renlario.im.adapter.WorksShowViewAdapter;
import com.torvalio.image.ImageInfoAction;
import com.renlario.im.vo.GrowthFileVo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.utils.Utils;

public class WorkShowActivity extends BaseActivity {

	@ViewInject(id = R.id.photo_view)
	private ViewPager photoView;
	/**
	 * Built in showWorks and null until then, which titleBtnRight checks before saving.
	 */
	private WorksShowViewAdapter photoViewAdapter;
	// 相册名称
	private String albumName;
	// 当前Activity显示的图片名称
	private String photoName;
	// 当前显示图片的位置
	private int currPostion;
	/**成长档案作品集合 */
	private List<GrowthFileVo> worksList;
	/** 当前作品的序号 */
	private int photoindex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getShangwupanlvApplication().setActivity(this);
		setContentView(R.layout.photo);
		baseInit();
		Bundle bundle=this.getIntent().getExtras();
		 albumName = bundle.getString("worksName");
		 // The list arrives as a Serializable extra; photoindex is read only when it has elements,
		 // so an empty list leaves the pager without an adapter and without a counter title.
		 worksList= (List<GrowthFileVo>) this.getIntent()
				.getSerializableExtra("worksList");
		 if(!worksList.isEmpty()){
			 photoindex = getIntent().getExtras().getInt("photoindex");
			 showWorks(worksList);
			 onClick();
		 }
	}

	/**
	 * 显示所有作品
	 * 
	 * @param photoList
	 */
	protected void showWorks(List<GrowthFileVo> photoList) {
		photoViewAdapter = new WorksShowViewAdapter(this, photoList);
		// Starting the shared position at the requested index makes a save before any swipe target
		// the page first shown.
		currPostion = photoindex;
		photoView.setAdapter(photoViewAdapter);
		// Default counter is (0/0) for no items and the first item otherwise, e.g. name(1/5).
		if (photoViewAdapter.getCount() == 0) {
			photoName = albumName + "(" + 0 + "/" + photoViewAdapter.getCount()
					+ ")";
		} else {
			photoName = albumName + "(" + 1 + "/" + photoViewAdapter.getCount()
					+ ")";
		}
		
		// A non-zero start index overrides the default: photoindex 2 with five items gives
		// name(3/5).
		if(photoindex !=0){
			photoName = albumName
					+ "(" + (photoindex+1) + "/"
					+ photoViewAdapter.getCount() + ")";
		}
		
		photoView.setVisibility(View.VISIBLE);
		// The adapter is set first because the pager ignores setCurrentItem while it has no
		// adapter.
		photoView.setCurrentItem(photoindex);
		setTitleContent(photoName);
	}

	private void onClick() {

		photoView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int postion) {
				// Pages are zero-based, so the counter adds one; the name is then taken from the
				// selected work itself instead of the album name.
				photoName = albumName + "(" + (postion + 1) + "/"
						+ photoViewAdapter.getCount() + ")";
				if(worksList!=null || !worksList.isEmpty()){
					photoName = worksList.get(postion).getName() + "(" + (postion + 1) + "/"
							+ photoViewAdapter.getCount() + ")";
				}
				currPostion = postion;
				setTitleContent(photoName);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleRight("保存");
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		if (photoViewAdapter != null) {
			// Each guard skips the save when the adapter, the item at currPostion or its image
			// view is missing.
			PhotoViewItem photoViewItem = photoViewAdapter
					.getItem(currPostion);
			if (photoViewItem != null) {
				SclaeView sclaeView = photoViewItem.getImgPhoto();
				if (sclaeView != null) {
					saveBitmap(sclaeView.getImage());
				}
			}
		}
	}
	private void saveBitmap(Bitmap bitmap){
		if(this.checkSdcard()){
			if (bitmap != null) {
				// Target folder is chatImg in the parent of the external cache directory.
				File storage = new File(Utils.getExternalCacheDir(this
						.getBaseContext()).getParentFile(), "chatImg");
				if (!storage.exists() && !storage.mkdirs()) {
					this.showToast("创建目录失败!");
				}
				File file = new File(storage, ImageInfoAction.getPhotoFileName());
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					// Quality 100 keeps the highest JPEG quality; compress returns false when it
					// cannot write, which leads to the failure toast.
					boolean isSave = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							fos);
					fos.close();
					if (isSave) {
						Toast.makeText(this.getBaseContext(), "保存成功:"+ file.getAbsolutePath(), Toast.LENGTH_LONG)
					      .show();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				        Date date = new Date();
				        // The 14-digit timestamp becomes the title of the gallery entry that
				        // insertImage creates from the saved file, and the broadcast asks the
				        // media scanner to pick up the returned URI.
				        String timeStamp = sdf.format(date);
				        String path = "/sdcard/myImage/"+timeStamp+".jpg";
				        //插入图库中
				        String url = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), timeStamp, null);
				        //通知媒体库更新文件夹
				        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + url)));
					} else {
						this.showToast("保存失败");
					}

				} catch (Exception e) {
					// A failure while opening, compressing or closing the file ends here with the
					// failure toast.
					e.printStackTrace();
					this.showToast("保存失败");
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ignored) {
						}
					}
				}
			} else {
				// A null bitmap from the image view counts as a failed save.
				this.showToast("保存失败!");
			}
		}
	}
}
