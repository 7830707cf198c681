/*
 * Shows a single growth-file item, passed in as a serialized extra, in a ViewPager and lets the
 * user save the page shown to device storage. onCreate wraps the item in a one-element list and
 * hands it to showWorks, which builds the adapter, jumps to the requested index and sets a
 * "name(n/total)" title. The page-change listener keeps the title and currPostion in step with
 * swipes. The right title button uses currPostion to get that page's image and passes the bitmap
 * to saveBitmap.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.utils.Utils;

public class GrowthFileShowActivity extends BaseActivity {

	@ViewInject(id = R.id.photo_view)
	private ViewPager photoView;
	/**
	 * Title prefix taken from the "worksName" extra.
	 */
	private String albumName;// 专辑名称
	private String photoName;
	private WorksShowViewAdapter photoViewAdapter;
	private int photoindex;// 位置（点击的第几个）
	private List<GrowthFileVo> worksList;
	/**
	 * Page whose image the save button writes; it starts at photoindex and is updated on each page
	 * change.
	 */
	private int currPostion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getShangwupanlvApplication().setActivity(this);
		setContentView(R.layout.photo);
		baseInit();
		albumName = this.getIntent().getExtras().getString("worksName");
		worksList = new ArrayList<GrowthFileVo>();
		// The list always holds exactly this one item, even when the extra is absent and vo is
		// null.
		GrowthFileVo vo = (GrowthFileVo) this.getIntent()
				.getSerializableExtra("data");
		worksList.add(vo);
		if (!worksList.isEmpty()) {
			photoindex = this.getIntent().getExtras().getInt("photoindex");
			showWorks(worksList);
			onClick();

		}
	}

	/**
	 * @param worksList
	 * @Description: 显示作品
	 */
	protected void showWorks(List<GrowthFileVo> worksList) {
		photoViewAdapter = new WorksShowViewAdapter(this, worksList);
		// Start at the requested page so that saving before any swipe uses the page that is
		// actually shown.
		currPostion = photoindex; 
		photoView.setAdapter(photoViewAdapter);
		// The title shows 0/total only for an empty adapter and 1/total otherwise. For example,
		// album "A" with one item at index 0 gives "A(1/1)".
		if (photoViewAdapter.getCount() == 0) {
			photoName = albumName + "(" + 0 + "/"
					+ photoViewAdapter.getCount() + ")";
		} else {
			photoName = albumName + "(" + 1 + "/"
					+ photoViewAdapter.getCount() + ")";
		}
		// A nonzero start index replaces that with the real 1-based position.
		if (photoindex != 0) {
			photoName = albumName + "(" + (photoindex + 1) + "/"
					+ photoViewAdapter.getCount() + ")";
		}
		photoView.setVisibility(View.VISIBLE);
		photoView.setCurrentItem(photoindex);
		setTitleContent(photoName);
	}

	/**
	 * 监听页面切换，更新标题和当前位置
	 */
	private void onClick() {
		photoView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				photoName = albumName + "(" + (position + 1) + "/"
						+ photoViewAdapter.getCount() + ")";

				if (worksList != null || !worksList.isEmpty()) {
					// Swipes use the item's own name instead of the album name, for example
					// "Name(1/1)".
					photoName = worksList.get(position).getName() + "(" + (position + 1)
							+ "/" + photoViewAdapter.getCount() + ")";
				}
				currPostion = position; 
				setTitleContent(photoName);

			}
		});

	}

	@Override
	protected void initTitle() {
		setBtnBack();
		// Adds the save button; the save itself runs in titleBtnRight.
		this.setTitleRight("保存");
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// Each level may be absent, so nothing is saved unless the adapter, its current item and
		// that item's image view all exist.
		if (null != photoViewAdapter) {
			PhotoViewItem photoViewItem = photoViewAdapter
					.getItem(currPostion);
			if (null != photoViewItem) {
				SclaeView imgPhoto = photoViewItem.getImgPhoto();
				if (null != imgPhoto) {
					saveBitmap(imgPhoto.getImage());
				}
			}
		}
	}
  

	private void saveBitmap(Bitmap bitmap) {
		// Nothing happens, and no toast is shown, unless checkSdcard() returns true.
		if (checkSdcard()) {
			if (bitmap != null) {
				// Files go into a "chatImg" folder next to the app's external cache folder, named
				// by ImageInfoAction.getPhotoFileName().
				File downloadDir = new File(Utils.getExternalCacheDir(getBaseContext()).getParentFile(), "chatImg");
				if (!downloadDir.exists()) {
					if (!downloadDir.mkdirs()) {
						showToast("创建目录失败!");
					}
				}
				File file = new File(downloadDir, ImageInfoAction.getPhotoFileName());
				try {
					FileOutputStream out = new FileOutputStream(file);
					// The image is written as a JPEG at quality 100; compress() returns false when
					// the write fails, which leads to the failure toast.
					boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					if (saved) {
						Toast.makeText(getBaseContext(), "保存成功:" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss"); 
						Date now = new Date();
						String nows = df.format(now);
						String path = "/sdcard/myImage/" + nows + ".jpg";
						
						// The image is also added to the system image store, titled with the
						// yyyyMMddHHmmss timestamp. The returned string is then used to build the
						// media-scan broadcast.
						String url = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), nows, null);
						
						//调用下面这个广播去更新图库
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + url)));
					} else {
						showToast("保存失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("保存失败");
				}
			} else {
				showToast("保存失败!");
			}
		}
	}
	 
 

}
