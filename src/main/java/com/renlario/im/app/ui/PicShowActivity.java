/*
 * Displays a swipeable gallery of image URLs passed in the intent. The title's right button opens
 * a menu to save the current image, repost it, share it to a growth record, or send it through
 * WeChat via ShareSDK. onCreate reads the user and intent extras in initData, builds the
 * PicAdapter pager, and prepares a share image file on a background thread. curPostion is kept
 * current by the page listener and decides which URL and cached PhotoViewItem the menu actions
 * use. Share outcomes arrive through the PlatformActionListener callbacks, which forward a Message
 * to handleMessage so it can show a toast.
 */
package com.renlario.im.app.ui;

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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONException;
import com.mob.tools.utils.UIHandler;
import com.torvalio.widget.SclaeView;
import com.renlario.im.R;
import com.renlario.im.adapter.PhotoViewItem;
import com.renlario.im.app.ZhuanZai;
import com.torvalio.image.ImageInfoAction;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.utils.Utils;

/**
 * Implements both ShareSDK's listener and Handler.Callback, so share results re-enter this
 * activity as messages.
 */
public class PicShowActivity extends BaseActivity implements PlatformActionListener, Handler.Callback{
	@ViewInject(id = R.id.photo_view)
	private ViewPager photoView;
	private PicAdapter picAdapter;
	/**
	 * Page now on screen. It starts from the index extra, is updated by onPageSelected, and the
	 * menu reads it to pick urlString and the item to save.
	 */
	private int curPostion;
	private String titleString;
	private List<String> urlList;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	private String fuid;
	private String type;
	private List<StudentVo> studentVoList = new ArrayList<StudentVo>();
	/**
	 * Student id for growth-record sharing. It comes from the sid extra, or is filled in later
	 * from a single-student list or from onActivityResult.
	 */
	private String sid = "";
	private String tag;
	private String resid;
	/**
	 * Share text, seeded from the shareString extra and replaced by whatever the user types in a
	 * share dialog.
	 */
	private String shareString;
	/**
	 * URL of the image on screen when the menu was opened; the share callbacks and
	 * onActivityResult use this value, not the live page.
	 */
	private String urlString;
	
	/**
	 * Set in the growth-record branch when sid is already known, then read when that dialog's
	 * share button is pressed.
	 */
	int fromType;
	/**
	 * Request code tying the ChildrenListActivity launch to its result in onActivityResult.
	 */
	public static final int SELECTCHILDRENREQUEST_CODE = 0X0F;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getShangwupanlvApplication().setActivity(this);
		setContentView(R.layout.photo);
		baseInit();
		initData();
		AddLister();
		
		// ShareSDK is started here and stopped in onDestroy; getShareParams needs it running to
		// look up a platform.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(50000);
		ShareSDK.setReadTimeout(100000);
		// initImagePath does file I/O, so it runs off the main thread; TEST_IMAGE stays null until
		// it finishes, and is set back to null if it fails.
		new Thread() {
			public void run() {
				initImagePath();
			};
		}.start();
		
		baseInit();
	}

	private void initData(){
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		titleString = getIntent().getStringExtra("title");
		tag = getIntent().getStringExtra("tag");
		// Tag values 1, 2 and 3 unlock the repost and growth-record menu entries; an absent tag
		// becomes "0", which unlocks neither.
		if(TextUtils.isEmpty(tag)){
			tag = "0";
		}
		sid = getIntent().getStringExtra("sid");
		fuid = getIntent().getStringExtra("fuid");
		resid = getIntent().getStringExtra("resid");
		shareString = getIntent().getStringExtra("shareString");
		Logger.v("xdyLog.Show", "uid:"+uid+" type:" +type+" tag:"+tag+" sid:"+sid+" fuid:"+fuid+ " resid:" +resid+" shareString:"+shareString);
		if (TextUtils.isEmpty(titleString)) {
			titleString = "图片";
		}
		@SuppressWarnings("unchecked")
		List<String> tempList = ((List<String>) getIntent().getSerializableExtra("list"));
		urlList = tempList;
		// With no URLs the activity finishes and the pager gets no adapter.
		if (tempList.isEmpty() || tempList.size() <= 0) {
			finish();
		} else {
			curPostion = getIntent().getIntExtra("index", 0);
			// An out-of-range index falls back to the first page; for example, index 5 with 3 URLs
			// shows page 0.
			if (curPostion < 0 || curPostion >= tempList.size())
				curPostion = 0;
			showWorks(tempList);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns here after a child is chosen in ChildrenListActivity. The chosen student's sid
		// is used to share urlString to the growth record, with fromType 2 when tag is "2" and 1
		// otherwise.
		if(RESULT_OK == resultCode && requestCode == SELECTCHILDRENREQUEST_CODE){
			StudentVo studentVo = (StudentVo) data.getSerializableExtra("studentVo");
			sid = studentVo.getSid();
			int fromType = 1;
			if(tag.equals("2")){
				fromType = 2;
			}
			ZhuanZai.ToGrowth(this, fromType, uid, sid, fuid, resid, "0", urlString, shareString);
		}
	}

	protected void showWorks(List<String> list) {
		picAdapter = new PicAdapter(this, list);
		photoView.setAdapter(picAdapter);
		// Title shows the 1-based position and total; for example, curPostion 0 of 3 URLs gives
		// "title(1/3)".
		String picName = titleString + "(" + (curPostion + 1) + "/"
				+ picAdapter.getCount() + ")";
		photoView.setVisibility(View.VISIBLE);
		photoView.setCurrentItem(curPostion);
		setTitleContent(picName);
	}

	private void AddLister() {
		photoView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps curPostion in step with swipes so the menu acts on the visible image.
				String picName = titleString + "(" + (position + 1) + "/" + picAdapter.getCount() + ")";
				curPostion = position;
				setTitleContent(picName);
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
		// Adds the right-hand title button whose click is handled by titleBtnRight.
		setTitleRight("分享");
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// The URL is captured once per menu opening; all the button handlers below share it.
		urlString = urlList.get(curPostion);
		String[] temp;
		if(!TextUtils.isEmpty(urlString)){
			// Menu labels depend on tag and type. A tag outside 1–3, or an empty type, gives 4
			// entries. Type "2" with tag "2" or "3" gives 6 entries, adding repost and growth
			// record. Any other case gives 5 entries, adding repost only.
			if((!tag.equals("1")&&!tag.equals("2")&&!tag.equals("3"))||TextUtils.isEmpty(type)){
				temp = new String[]{"下载保存","发送给微信好友","分享到微信朋友圈","取消"};
			}else{
				if(type.equals("2")&&(tag.equals("2") || tag.equals("3"))){
					temp = new String[]{"下载保存","转载到动态","分享到成长档案","发送给微信好友","分享到微信朋友圈","取消"};
				}else{
					temp = new String[]{"下载保存","转载到动态","发送给微信好友","分享到微信朋友圈","取消"};
				}
			}
			final DialogMultSelect dialogMultSelect = new DialogMultSelect(this, "选择操作",temp);
			dialogMultSelect.show();
			// Button index must follow the label order chosen above, so each optional entry bumps
			// it only under the same condition as its label. For example, type "2" and tag "2"
			// give save 0, repost 1, growth 2, friend 3, moments 4, cancel 5; tag "1" gives friend
			// 2, moments 3, cancel 4.
			int index = 0;
			dialogMultSelect.getBtnButton(index).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						
						// getItem returns null for a page the adapter has not yet instantiated,
						// and the view may hold no bitmap yet; each case is checked before saving.
						if (picAdapter != null) {
							final PhotoViewItem item = picAdapter.getItem(curPostion);
							if (item != null) {
								final SclaeView imgHead = item.getImgPhoto();
								if (imgHead != null) {
									PicShowActivity.this.saveBitmap(imgHead.getImage());
								}
							}
						}
					}
				});
			if((!TextUtils.isEmpty(type))&&(tag.equals("1") || tag.equals("2") || tag.equals("3"))){
				index++;
				dialogMultSelect.getBtnButton(index).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						//分享到动态
						final ClassGrowthShareInfo info = new ClassGrowthShareInfo(PicShowActivity.this,shareString);
						info.show();
						info.getBtnCancle().setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								info.dismiss();
							}
						});
						info.getBtnShare().setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								shareString = info.getTextShare().getText().toString();
								// Repost source code: 3 for tag "1", 2 for tag "2", and 0
								// otherwise, which here means tag "3".
								int fromType = 0;
								if(tag.equals("1")){
									fromType = 3;
								}else if(tag.equals("2")){
									fromType = 2;
								}
								ZhuanZai.ToFriend(PicShowActivity.this, fromType, uid, fuid, resid, "0", urlString, shareString, null);
								info.dismiss();
							}
						});
					}
				});
			}
			if((!TextUtils.isEmpty(type))&&type.equals("2")&&(tag.equals("2") || tag.equals("3"))){
				index++;
				dialogMultSelect.getBtnButton(index).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						//分享到成长档案
						if(TextUtils.isEmpty(sid)){
							studentVoList = userInfoVo.getStudentList();
							if(studentVoList != null && studentVoList.size() == 1){
								sid = studentVoList.get(0).getSid();
								final ClassGrowthShareInfo info = new ClassGrowthShareInfo(PicShowActivity.this,shareString);
								info.getShareTitle().setText("分享到成长档案");
								info.getBtnShare().setText("分享");
								info.show();
								info.getBtnCancle().setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										info.dismiss();
									}
								});
								info.getBtnShare().setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										shareString = info.getTextShare().getText().toString();
										ZhuanZai.ToGrowth(PicShowActivity.this, 1, uid, sid, fuid, resid, "0", urlString, shareString);
										info.dismiss();
									}
								});
							}else{
								 Intent i2 = new Intent(PicShowActivity.this,ChildrenListActivity.class);
								 i2.putExtra("data", 3);
								 startActivityForResult(i2, SELECTCHILDRENREQUEST_CODE);
							}
						}else{
							// With sid already known, the source code is 2 for tag "2" and 1
							// otherwise, matching onActivityResult.
							fromType = 1;
							if(tag.equals("2")){
								fromType = 2;
							}
							final ClassGrowthShareInfo info = new ClassGrowthShareInfo(PicShowActivity.this,shareString);
							info.getShareTitle().setText("分享到成长档案");
							info.getBtnShare().setText("分享");
							info.show();
							info.getBtnCancle().setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									info.dismiss();
								}
							});
							info.getBtnShare().setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									shareString = info.getTextShare().getText().toString();
									ZhuanZai.ToGrowth(PicShowActivity.this, fromType, uid, sid, fuid, resid, "0", urlString, shareString);
									info.dismiss();
								}
							});
						}
					}
				});
			}
			index++;
			dialogMultSelect.getBtnButton(index).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialogMultSelect.dismiss();
					try {
						Logger.v("xdyLog.Share", "发送给微信好友:" + urlString);
						// Sends urlString itself as the image URL; exceptions from the share call
						// are only printed so the dialog closes either way.
						getShareParams(v,Wechat.NAME,urlString);	
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			index++;
			dialogMultSelect.getBtnButton(index).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialogMultSelect.dismiss();
					try {
						Logger.v("xdyLog.Share", "分享到微信朋友圈:" + urlString);
						getShareParams(v,WechatMoments.NAME, urlString);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			index++;
			// Cancel is always the last entry, so its index is the final increment.
			dialogMultSelect.getBtnButton(index).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.v("xdyLog.Click", "点击了取消");
					dialogMultSelect.dismiss();
				}
			});
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void saveBitmap(Bitmap drawable) {
		// Saves only when checkSdcard passes, and never saves a null bitmap. The file goes into a
		// chatImg directory beside the external cache directory, and a failed mkdirs only shows a
		// toast before the write is tried anyway.
		if (checkSdcard()) {
			if (drawable != null) {
				File chatDir = Utils.getExternalCacheDir(getBaseContext()).getParentFile();
				chatDir = new File(chatDir, "chatImg");
				if (!chatDir.exists())
					if (!chatDir.mkdirs()) {
						showToast("创建目录失败!");
					}
				File picFile = new File(chatDir, ImageInfoAction.getPhotoFileName());
				try {
					FileOutputStream out=new FileOutputStream(picFile);  
					// Compresses as JPEG at quality 100. A false return and any exception both end
					// in a "save failed" toast.
					boolean isOK = drawable.compress(Bitmap.CompressFormat.JPEG, 100, out);
					if(isOK){
						Toast.makeText(getBaseContext(),"保存成功:"+picFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
						//插入相册更新
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
						Date date = new Date();
						String fileName = format.format(date);
						// Also inserts the file into MediaStore titled with the current timestamp
						// in yyyyMMddHHmmss form, then broadcasts a media-scan intent built from
						// the returned string.
						String insertPicUrl = MediaStore.Images.Media.insertImage(this.getContentResolver(), picFile.getAbsolutePath(), fileName, null);
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
                        Uri contentUri = Uri.parse("file://" + insertPicUrl);  
                        mediaScanIntent.setData(contentUri);  
                        this.sendBroadcast(mediaScanIntent);  
					}else{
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
	
	/**
	 * Pager adapter that caches one PhotoViewItem per position in photoHashMap, so the save action
	 * can reach the view for curPostion.
	 */
	public class PicAdapter  extends PagerAdapter {

		private Context context;
		@SuppressLint("UseSparseArrays")
		private HashMap<Integer, PhotoViewItem> photoHashMap ;
		private List<String> lists;

		public PicAdapter(Context context, List<String> list) {
			super();
			this.context = context;
			photoHashMap = new HashMap<Integer, PhotoViewItem>();
			lists = list;
		}

		@Override
		public int getCount() {
			return lists.size();
		}
		
		/**
		 * Returns null for positions never instantiated.
		 */
		public PhotoViewItem getItem(int index) {
			return photoHashMap.get(index);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Nothing is removed here, so instantiated views stay in the container and in the cache
		 * for the adapter's lifetime.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoViewItem item = null;
			// A revisited position reuses its cached view after reload() instead of adding a
			// second child. Only a new position creates a view and adds it to the container.
			// Either way, setData is called again with that position's URL.
			if (photoHashMap.containsKey(position)) {
				item = photoHashMap.get(position);
				item.reload();
			} else {
				item = new PhotoViewItem(context);
				photoHashMap.put(position, item);
				container.addView(item);
			}	
			try {
				String picUrl = lists.get(position);
				item.setData(picUrl, "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			return item;
		}

		@Override
		public void restoreState(Parcelable paramParcelable,
				ClassLoader paramClassLoader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {

		}
	}
	
	private static final String FILE_NAME = "/share_qimingxingyry.jpg";
	public static String TEST_IMAGE;
	/** 初始化图片路径 */
	private void initImagePath() {
		try {
			// Uses external storage when mounted and present, and the app files directory
			// otherwise. If the file does not exist yet, it writes the launcher icon there as a
			// JPEG.
			if ("mounted".equals(android.os.Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ FILE_NAME;
			} else {
				TEST_IMAGE = this.getApplication().getFilesDir()
						.getAbsolutePath()
						+ FILE_NAME;
			}

			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			// Any failure deletes the possibly partial file and clears TEST_IMAGE.
			t.printStackTrace();
			if (TEST_IMAGE != null) {
				new File(TEST_IMAGE).delete();
			}
			TEST_IMAGE = null;
		}
	}
	
	private void getShareParams(View v,String platfrom,String url) {
		// Builds an image-type share with url as the remote image URL and a fixed title, then
		// shares it through the platform found by name. This activity receives the outcome.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setImageUrl(url);
		
		sp.setTitle("来自点点学园");

		Platform plat = ShareSDK.getPlatform(platfrom);
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	public boolean handleMessage(Message msg) {
		Logger.v("xdyLog.Show", "msg:"+msg);
		String text;
		// arg1 codes are set by the listener callbacks below: 1 completed, 2 error, 3 cancelled.
		// The method returns false in all cases.
		switch (msg.arg1) {
		case 1: {// 成功
			text = getString(R.string.share_completed);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	
		}
			break;
		case 2: {// 失败
			text = getString(R.string.share_failed);
			// For errors, msg.obj is the Throwable from onError. Its simple class name picks the
			// "WeChat client unavailable" text over the generic failure text.
			if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			}
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();

		}
			break;
		case 3: {// 取消

			text = getString(R.string.share_canceled);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	
		}
			break;
		}
		return false;
	}

	/**
	 * Each of these three callbacks builds a Message with its result code in arg1 and hands it to
	 * UIHandler with this activity as callback, so the toasts are shown from handleMessage.
	 */
	public void onCancel(Platform platform, int action) {
		Logger.v("xdyLog.Rev", "分享取消");
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
		Logger.v("xdyLog.Rev", "分享成功");
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Logger.v("xdyLog.Rev", "分享错误");
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other two callbacks, this one carries the Throwable rather than the platform,
		// because handleMessage inspects its class.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}
	
}
