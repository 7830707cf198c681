/*
 * Shows a list of PhotoInfo images, passed in through the launching Intent, as swipeable pages in
 * a ViewPager, starting at the requested index. onCreate reads the list, builds PicAdapter and
 * keeps curPostion in step with the selected page. It also starts ShareSDK and, on a background
 * thread, prepares the shared TEST_IMAGE file. Share results arrive in the PlatformActionListener
 * callbacks, which turn them into Messages whose arg1 codes the outcome. handleMessage receives
 * those Messages and shows a toast; ShareSDK is stopped again in onDestroy.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONException;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlario.im.R;
import com.renlario.im.adapter.PhotoViewItem;
import com.torvalio.image.ImageInfoAction;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.imageaware.RotateImageViewAware;
import com.renlario.im.photo.util.ThumbnailsUtil;
import com.renlario.im.photo.util.UniversalImageLoadTool;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.service.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.utils.Utils;

public class AudioPicShowActivity extends BaseActivity implements
		PlatformActionListener, Handler.Callback {
	@ViewInject(id = R.id.photo_view)
	private ViewPager photoView;
	/**
	 * The "list" extra from the Intent; PicAdapter makes one page per entry, in list order.
	 */
	private List<PhotoInfo> urlList;
	/**
	 * Index of the page shown. It starts from the "index" extra and is then updated on each page
	 * selection.
	 */
	private int curPostion;
	private PicAdapter picAdapter;
	int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getShangwupanlvApplication().setActivity(this);
		setContentView(R.layout.photo);
		baseInit();
		initData();
		AddLister();
        // 在使用SDK各组件之前初始化context信息
        ShareSDK.initSDK(this);
        ShareSDK.setConnTimeout(50000);
        ShareSDK.setReadTimeout(100000);
		// initImagePath does file I/O, so it runs off the UI thread. TEST_IMAGE stays null until
		// it finishes, and is also null if it fails.
		new Thread() {
			public void run() {
				initImagePath();//图片缓存路径
			};
		}.start();
		baseInit();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		urlList = (List<PhotoInfo>) getIntent().getSerializableExtra("list");
		// With no images there is nothing to page through, so the activity closes. The return
		// keeps showWorks from running on the empty list.
		if (urlList.isEmpty() || urlList.size() <= 0) {
			this.finish();
			return;
		}
		curPostion = getIntent().getIntExtra("index", 0);
		// A negative index falls back to the first page; for example, an "index" of -1 opens page
		// 0.
		if (curPostion < 0 || curPostion > urlList.size()) {
			curPostion = 0;
		}
		showWorks(urlList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // 结束SDK
        ShareSDK.stopSDK(this);
	}

	protected void showWorks(List<PhotoInfo> list) {
		picAdapter = new PicAdapter(AudioPicShowActivity.this,
				list);
		photoView.setAdapter(picAdapter);
		photoView.setVisibility(View.VISIBLE);
		// Must follow setAdapter, because the pager can only move to a page once it knows the page
		// count.
		photoView.setCurrentItem(curPostion);
		setTitleContent("图片");
	}

	private void AddLister() {

		// Only onPageSelected does anything; it keeps curPostion equal to the visible page.
		photoView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				curPostion = position;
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
	}

	// 保存图片到外部存储
	@SuppressLint("SimpleDateFormat")
	private void saveBitmap(Bitmap bm) {

		// Nothing is written when checkSdcard reports no usable card.
		if (!checkSdcard())
			return;

		if (bm != null) {
			// Images go into a chatImg folder under the parent of the app's external cache dir. If
			// that folder cannot be made, the toast is shown and the FileOutputStream below then
			// throws, which ends in the failure toast.
			File appDir = new File(
					Utils.getExternalCacheDir(getBaseContext()).getParentFile(),
					"chatImg");
			if (!appDir.exists() && !appDir.mkdirs()) {
				showToast("创建目录失败!");
			}
			String fileName = ImageInfoAction.getPhotoFileName();
			File file = new File(appDir, fileName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// 100 is the highest JPEG quality. compress returns false when encoding fails,
				// which selects the failure branch.
				boolean flag = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				if (flag) {
					Toast.makeText(getBaseContext(),
							"保存成功:" + file.getAbsolutePath(),
							Toast.LENGTH_LONG).show();
					// The second-resolution timestamp becomes the title of the gallery entry that
					// insertImage creates from the saved file.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String timeStamp = sdf.format(curDate);
					String imageUri = MediaStore.Images.Media.insertImage(
							AudioPicShowActivity.this.getContentResolver(),
							file.getAbsolutePath(), timeStamp, null);
					// 最后通知图库更新
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://" + imageUri)));
				} else {
					showToast("保存失败");
				}
			} catch (Exception pe) {
				pe.printStackTrace();
				showToast("保存失败");
			}
		} else {
			showToast("保存失败!");
		}
	}

	// 定义文件路径
	public static String TEST_IMAGE;
	private static final String FILE_NAME = "/share_qimingxingyry.jpg";

	// 判断储存卡上是否存有图片，没有就存到储存卡上，用于分享图片
	private void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				// Without mounted external storage, the image goes to the app's private files dir
				// instead.
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			// The file is written only when it is missing, so later runs keep the existing file; a
			// new file holds the launcher icon as a JPEG.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// A half-written file is removed and TEST_IMAGE is cleared, so any reader must treat
			// null as having no image to share.
			if (TEST_IMAGE != null) {
				new File(TEST_IMAGE).delete();
			}
			TEST_IMAGE = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void getShareParams(View v, String platfrom, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Image share, where the picture comes from url and not from a local file.
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setImageUrl(url);
		sp.setTitle("来自点点学园");
        // platfrom is a ShareSDK platform name. This activity then receives the outcome through
        // onComplete, onError or onCancel.
        Platform plat = ShareSDK.getPlatform(platfrom);
        // 设置分享事件回调
        plat.setPlatformActionListener(this);

        // 执行分享
        plat.share(sp);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Logger.v("xdyLog.Rev", "分享取消");
		// arg1 3 marks a cancel for handleMessage. The message goes to UIHandler with this
		// activity as the Handler.Callback.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
        UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
		Logger.v("xdyLog.Rev", "分享成功");
		Message msg = new Message();
		// arg1 1 marks success.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
        UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Logger.v("xdyLog.Rev", "分享错误");
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// For errors, obj carries the Throwable rather than the platform, because handleMessage
		// inspects its class name.
		msg.obj = t;
        UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Logger.v("xdyLog.Show", "msg:"+msg);
		String text = "";
		switch (msg.arg1) {
			case 1:
				// 成功
				text = getString(R.string.share_completed);
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				break;
			case 2:
				// 失败
				text = getString(R.string.share_failed);
				// Matching is by simple class name. Both named exceptions get the
				// client-unavailable text, and any other error keeps the generic failure text.
				if ("WechatClientNotExistException".equals(msg.obj.getClass()
						.getSimpleName())) {
					text = getString(R.string.wechat_client_inavailable);
				} else if ("WechatTimelineNotSupportedException"
						.equals(msg.obj.getClass().getSimpleName())) {
					text = getString(R.string.wechat_client_inavailable);
				}
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				break;
			case 3:
				// 取消
				text = getString(R.string.share_canceled);
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				break;
		}
		// Returning false reports the message as not consumed; the toast has already been shown by
		// this point.
		return false;
	}

	/**
	 * Creates one PhotoViewItem per position and keeps it in photoHashMap, keyed by position, for
	 * the adapter's whole lifetime.
	 */
	public class PicAdapter extends PagerAdapter {
		private Context context;
		private List<PhotoInfo> lists;
		@SuppressLint("UseSparseArrays")
		private HashMap<Integer, PhotoViewItem> photoHashMap;

		@SuppressLint("UseSparseArrays")
		public PicAdapter(Context context, List<PhotoInfo> lists) {
			this.context = context;
			photoHashMap = new HashMap<Integer, PhotoViewItem>();
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		public PhotoViewItem getItem(int position) {
			return photoHashMap.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check is the match.
			return view == object;
		}

		/**
		 * Pages are never removed from the container. A page scrolled away stays attached and
		 * cached, and instantiateItem reuses it.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoViewItem photoViewItem = null;
			// A position seen before reuses its cached view after reload(), so no second view is
			// added for the same position.
			if (photoHashMap.containsKey(position)) {
				photoViewItem = photoHashMap.get(position);

				photoViewItem.reload();
			} else {
				photoViewItem = new PhotoViewItem(context);
				photoHashMap.put(position, photoViewItem);
				container.addView(photoViewItem);
			}
			try {
				Bitmap bitmap = lists.get(position).getBitmap();
				// A bitmap already held by PhotoInfo is shown directly; otherwise the image is
				// loaded through Universal Image Loader.
				if(bitmap != null){
					photoViewItem.setData(bitmap);
				}else{
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.init(ImageLoaderConfiguration
							.createDefault(context));
					// Loading needs path_absolute, which RotateImageViewAware takes together with
					// the target ImageView; entries without it get no load. The cache key comes
					// from MapgetHashValue(image_id, path_file), with the launcher icon as
					// placeholder.
					if(lists.get(position).getPath_absolute()!=null){
					UniversalImageLoadTool.disPlay(ThumbnailsUtil
							.MapgetHashValue(lists.get(position).getImage_id(),
									lists.get(position).getPath_file()),
									new RotateImageViewAware(photoViewItem.imgPhoto,
											lists.get(position).getPath_absolute()),
											R.drawable.ic_launcher);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return photoViewItem;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
