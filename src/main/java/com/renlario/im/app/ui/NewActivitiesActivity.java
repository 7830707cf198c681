/*
 * Builds a form to create an activity, pre-filled when an ActivitiesVo arrives as the
 * "activitiesVo" extra. The form has text fields, a type spinner filled from the server, a
 * three-page ViewPager of fragments holding feature, trip and map content, and a photo grid whose
 * add button is hidden once it holds nine or more images. Publishing runs in this order: onClick
 * validates the fields, commitAlbum checks the network, uploadBitmap uploads local photos one at a
 * time through chained callbacks with loadcount as the cursor, and AddActivities joins the photo
 * URLs and posts the form. Camera and gallery results come back through onActivityResult into the
 * grid adapter, which every later step reads.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DatePickerLisenerImpl;
import com.renlario.im.app.control.DialogDeletePhoto;
import com.renlario.im.app.control.DialogImageSelect;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.app.ui.adpater.AddMultiplePhotoAdapter;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.app.vo.ActivitiesVo;
import com.renlario.im.app.vo.picsVo;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.MarkVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDecoder;

/**
 * 新建活动
 */
public class NewActivitiesActivity extends FragmentActivity implements
		OnClickListener, OnPageChangeListener, OnItemSelectedListener,
		TextWatcher {

	private TextView txtTitle, title_right;
	private ViewPager viewPager;
	private List<Fragment> newActivitiesList = new ArrayList<Fragment>();
	private EditText activities_name_et, cost_et, call_together_num_et;
	private EditText f_et, f_et1;
	private Spinner activities_type_spinner;
	private TextView feature_tv, journey_tv, map_tv;
	private ImageButton imgbtn;
	/**
	 * Snapshots of the form taken when the confirm button is pressed; AddActivities reads them
	 * later, after the photo uploads finish.
	 */
	private String activities_name, cost, call_together_num;
	private String feature = "", trip = "";
	private TextView date_picker, deadline_tv;
	private MyApplication application;
	/**
	 * Non-null only when the starting intent carried an "activitiesVo" extra; it drives
	 * pre-filling in initData and the spinner preselection in GetActivityType.
	 */
	private ActivitiesVo activitiesVo;
	private String uid, areaCode, date, deadline_date;
	/**
	 * Id of the chosen MarkVo. It is assigned only in onItemSelected, so it stays null until the
	 * spinner reports a selection.
	 */
	private String type;
	/**
	 * list (names shown in the spinner) and markList (full MarkVo objects) are appended together,
	 * so spinner position i always maps to markList entry i.
	 */
	private List<String> list = new ArrayList<String>();
	private List<MarkVo> markList = new ArrayList<MarkVo>();
	/**
	 * Index in markList whose name equals activitiesVo's type; -1 means no match was found.
	 */
	private int position = -1;
	private UserInfoVo userInfoVo;
	private ImageView add_img;
	private GridView gridview;
	private AddMultiplePhotoAdapter gridAdapter;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public final static int PHOTO_LOCAL = 1;
	public final static int PHOTO_CAMERA = 2;
	/**
	 * Holds the latest batch of photos handed to the grid adapter; the adapter, not this list, is
	 * what upload and submit read.
	 */
	private List<PhotoInfo> addList;

	private File cameraDir;// 拍照存储文件夹
	/**
	 * Full path of the pending camera photo. It is written to the saved state so the path survives
	 * if the activity is recreated while the camera app is in front.
	 */
	private File currCameraPhotoFile;// 当前拍照临时文件
	private String photoNameString;
	/**
	 * Index of the next grid item to upload. It is reset to 0 when the upload chain ends and
	 * whenever photos are removed, so the next publish starts from the first item.
	 */
	private int loadcount = 0;
	/**
	 * One dialog shared by the upload chain and the publish request. uploadBitmap's success
	 * callback only continues to the next photo while this dialog is showing.
	 */
	private ProgressDialog waitDialog;
	/**
	 * Target bounds, 640x853 pixels, for sampling local photos before upload.
	 */
	public final static int outWidth = 640;
	public final static int outHeight = 853;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The camera path is restored before the views are built so that a camera result arriving
		// after recreation can still find its file.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoNameString = savedInstanceState.getString("photoNameString");
		}
		setContentView(R.layout.new_activities_layout);
		waitDialog = new ProgressDialog(this);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		// Order matters here: initData uses the bound views, and the listeners are attached only
		// after the views and adapters exist.
		BindView();
		initData();
		addLisener();
	}

	/**
	 * 获得各控件实例
	 */
	private void BindView() {
		gridview = (GridView) findViewById(R.id.gridview);
		add_img = (ImageView) findViewById(R.id.add_img);
		feature_tv = (TextView) findViewById(R.id.feature_tv);
		journey_tv = (TextView) findViewById(R.id.journey_tv);
		map_tv = (TextView) findViewById(R.id.map_tv);
		activities_name_et = (EditText) findViewById(R.id.activities_name_et);
		date_picker = (TextView) findViewById(R.id.date_picker);
		cost_et = (EditText) findViewById(R.id.cost_et);
		deadline_tv = (TextView) findViewById(R.id.deadline_tv);
		activities_type_spinner = (Spinner) findViewById(R.id.activities_type_spinner);
		call_together_num_et = (EditText) findViewById(R.id.call_together_num_et);
		viewPager = (ViewPager) findViewById(R.id.pager);
		imgbtn = (ImageButton) findViewById(R.id.title_back);
		txtTitle = (TextView) findViewById(R.id.title);
		title_right = (TextView) findViewById(R.id.title_right);
		imgbtn.setVisibility(View.VISIBLE);

	}

	private void initData() {
		txtTitle.setText("新建活动");
		title_right.setText("确定");
		// Fills the DisplayMetrics object held by MyApplication with this screen's size, so other
		// code reading it sees real values.
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(MyApplication.getDisplayMetrics()); // 获取屏幕宽高
		title_right.setVisibility(View.VISIBLE);
		areaCode = application.getAreaCode();
		activitiesVo = (ActivitiesVo) getIntent().getSerializableExtra(
				"activitiesVo");
		// One fragment per tab: index 0 is feature text, 1 is trip text, 2 is the map;
		// AddActivities later reads the EditTexts of pages 0 and 1.
		Fragment fragment_0 = NewActivitiesFragment.getFragment("0");
		Fragment fragment_1 = NewActivitiesFragment.getFragment("1");
		Fragment fragment_2 = NewActivitiesFragment.getFragment("2");
		newActivitiesList.add(fragment_0);
		newActivitiesList.add(fragment_1);
		newActivitiesList.add(fragment_2);
		// 活动类型
		GetActivityType();

		feature_tv.setSelected(true);
		NewActivitiesAdapter adapter = new NewActivitiesAdapter(
				getSupportFragmentManager(), newActivitiesList);
		viewPager.setAdapter(adapter);
		// A limit of 2 keeps all three pages alive at once, so the fragment EditTexts read in
		// AddActivities still exist even when their page is off-screen.
		viewPager.setOffscreenPageLimit(2);
		// 相册适配器
		gridAdapter = new AddMultiplePhotoAdapter(this);
		gridview.setAdapter(gridAdapter);
		// 相机保存路径
		cameraDir = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + getPackageName() + "/Camera");
		Logger.v("xdyLog.Show", "拍照保存路径:" + cameraDir);
		// The toast appears only when storage is mounted, the folder is missing and creating it
		// fails; an existing folder or unmounted storage skips it.
		if (FileTool.isMounted() && !cameraDir.exists() && !cameraDir.mkdirs()) {// sdcard已挂载但目录创建失败
			Toast.makeText(this,
					getResources().getString(R.string.toast_sdcard_mounted),
					Toast.LENGTH_SHORT).show();
		}
		if (activitiesVo != null) {
			activities_name_et.setText(activitiesVo.getActivityName());
			cost_et.setText(activitiesVo.getCost());
			call_together_num_et.setText(activitiesVo.getTotals());
			if(!TextUtils.isEmpty(activitiesVo.getActivityDate())){
				// Server dates arrive as "yyyy-MM-dd hh:mm:ss" and are shown as "yyyy/MM/dd", the
				// same pattern onClick parses when submitting.
				date_picker.setText(FormatUtil.getDate("yyyy-MM-dd hh:mm:ss",
						"yyyy/MM/dd", activitiesVo.getActivityDate()));
			}
			if(!TextUtils.isEmpty(activitiesVo.getEndDate())){
				deadline_tv.setText(FormatUtil.getDate(
						"yyyy-MM-dd hh:mm:ss", "yyyy/MM/dd", activitiesVo
								.getEndDate()));
			}

			// The stored pics JSON becomes PhotoInfo items carrying only a remote URL; entries
			// with an empty furl are dropped. Because these items already have a URL, uploadBitmap
			// skips them and AddActivities reuses the URL as is.
			List<picsVo> picsList = JSON.parseArray(activitiesVo.getPics(),
					picsVo.class);
			addList = new ArrayList<PhotoInfo>();
			for (int i = 0; picsList != null && i < picsList.size(); i++) {
				PhotoInfo photoInfo = new PhotoInfo();
				if (!TextUtils.isEmpty(picsList.get(i).getFurl())) {
					photoInfo.setPhotoUrl(picsList.get(i).getFurl());
					addList.add(photoInfo);
				}
			}
			if(addList.size()>0){
			gridAdapter.addList(addList);
			}
		}
	}

	/**
	 * 获取活动类型
	 */
	private void GetActivityType() {
		BusinessApi businessApi = new BusinessApi();
		// Requests the tag list asynchronously with a limit of "1000"; the spinner stays empty
		// until onResult runs.
		businessApi.getActivityType(
				MyApplication.getInstance().getUserInfoVo().getUid(), 0,
				"1000", new ArrayAjaxCallback<MarkVo>(this, MarkVo.class, true) {

					@Override
					public void onResult(List<MarkVo> result) {
						super.onResult(result);
						if (result != null && !result.isEmpty()) {
							for (int i = 0; i < result.size(); i++) {
								MarkVo markVo = result.get(i);
								list.add(markVo.getName());
								markList.add(markVo);
								// 判断标签是否和对象里的标签一致
								if (activitiesVo != null
										&& markVo.getName().equals(
												activitiesVo.getType())) {
									position = i;
								}
							}
							activities_type_spinner
									.setAdapter(new ArrayAdapter(
											NewActivitiesActivity.this,
											android.R.layout.simple_spinner_item,
											android.R.id.text1, list));
							// Preselection happens only when editing an activity that has a
							// non-empty type; a type with no matching name falls back to the first
							// entry.
							if (activitiesVo != null
									&& activitiesVo.getType() != null
									&& !activitiesVo.getType().isEmpty()) {
								if (position == -1) {
									activities_type_spinner.setSelection(0);
								} else {
									activities_type_spinner
											.setSelection(position);
								}
							}
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// On failure the spinner keeps no adapter, so type is never set.
						Logger.v("xdyLog.Rev", "请求获取标签失败");
					}
				});
	}

	/**
	 * 添加监听事件
	 */
	private void addLisener() {
		imgbtn.setOnClickListener(this);
		add_img.setOnClickListener(this);
		feature_tv.setOnClickListener(this);
		journey_tv.setOnClickListener(this);
		map_tv.setOnClickListener(this);
		date_picker.setOnClickListener(this);
		deadline_tv.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		activities_type_spinner.setOnItemSelectedListener(this);
		gridview.setOnItemClickListener(new ItemClickListener());
		title_right.setOnClickListener(this);
		cost_et.addTextChangedListener(this);
	}

	/**
	 * 图片选择控件
	 */
	private void ShowBitmapDialog() {
		// The dialog offers two sources; each button dismisses it before launching its own
		// activity for a result.
		final DialogImageSelect dialogImageSelect = new DialogImageSelect(this);
		dialogImageSelect.show();

		// 拍照
		dialogImageSelect.getBtnCamera().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogImageSelect.dismiss();
						// The file name and full path are fixed before launching the camera,
						// because the camera app writes to this file and onActivityResult decodes
						// it from photoNameString.
						String fileNameString = getPhotoFileName();
						currCameraPhotoFile = new File(cameraDir,
								fileNameString);
						photoNameString = cameraDir + "/" + fileNameString;
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(currCameraPhotoFile));
						startActivityForResult(intent, PHOTO_CAMERA);
					}
				});

		// 本地照片
		dialogImageSelect.getBtnLocalImage().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogImageSelect.dismiss();

						Intent intent = new Intent();
						// Passes the current photo count to the picker, so it can take the images
						// already in the grid into account.
						intent.putExtra("count", gridAdapter.getCount());
						intent.setClass(NewActivitiesActivity.this,
								SelectMultiplePhotoActivity.class);
						startActivityForResult(intent, PHOTO_LOCAL);
					}
				});
	}

	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; without it, a recreated activity would lose the
		// camera path and could not load the photo.
		outState.putString("photoNameString", photoNameString);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_img:
			ShowBitmapDialog();
			break;
		case R.id.feature_tv:
			// Each tab click highlights its own label, clears the other two and moves the pager;
			// onPageSelected applies the same highlighting when the user swipes.
			feature_tv.setSelected(true);
			journey_tv.setSelected(false);
			map_tv.setSelected(false);
			viewPager.setCurrentItem(0);
			break;
		case R.id.journey_tv:
			journey_tv.setSelected(true);
			feature_tv.setSelected(false);
			map_tv.setSelected(false);
			viewPager.setCurrentItem(1);
			break;
		case R.id.map_tv:
			map_tv.setSelected(true);
			journey_tv.setSelected(false);
			feature_tv.setSelected(false);
			viewPager.setCurrentItem(2);
			break;
		case R.id.date_picker:
			DatePickerLisenerImpl workTime1 = new DatePickerLisenerImpl(this,
					date_picker, 1);
			workTime1.show();
			break;
		case R.id.deadline_tv:
			DatePickerLisenerImpl workTime2 = new DatePickerLisenerImpl(this,
					deadline_tv, 1);
			workTime2.show();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:// 发布活动
			// Only the name is trimmed. Cost and head count are kept as typed, so a value made
			// only of spaces passes the emptiness checks.
			activities_name = activities_name_et.getText().toString().trim();
			cost = cost_et.getText().toString();
			call_together_num = call_together_num_et.getText().toString();

			// Checks run in a fixed order (name, date, cost, deadline, head count, area code) and
			// each failure shows a toast and stops. The dates are converted from "yyyy/MM/dd" to
			// "yyyyMMdd" only once their fields are known to be non-empty.
			if (TextUtils.isEmpty(activities_name)) {
				Toast.makeText(NewActivitiesActivity.this, "活动名称不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(date_picker.getText().toString())) {
				Toast.makeText(NewActivitiesActivity.this, "活动日期不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				date = FormatUtil.getDate("yyyy/MM/dd", "yyyyMMdd", date_picker
						.getText().toString());
				if (TextUtils.isEmpty(cost)) {
					Toast.makeText(NewActivitiesActivity.this, "费用不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(deadline_tv.getText().toString())) {
					Toast.makeText(NewActivitiesActivity.this, "截止日期不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					deadline_date = FormatUtil.getDate("yyyy/MM/dd", "yyyyMMdd",
							deadline_tv.getText().toString());
					if (TextUtils.isEmpty(call_together_num)) {
						Toast.makeText(NewActivitiesActivity.this, "召集人数不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(areaCode)) {
						Toast.makeText(NewActivitiesActivity.this, "地区不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// Both dates are compared as whole days before any time is appended. The
						// activity day must be strictly after the deadline day, so picking the
						// same day for both is rejected.
						if (FormatUtil.dateToLong(date, "yyyyMMdd") <= FormatUtil
								.dateToLong(deadline_date, "yyyyMMdd")) {
							Toast.makeText(NewActivitiesActivity.this,
									"活动时间必须晚于报名截止时间", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Appending a time turns the day strings into yyyyMMddHHmmss values:
							// the activity starts at 00:00:00 and sign-up closes at 23:59:59 on
							// the deadline day.
							date = date + "000000";
							deadline_date = deadline_date + "235959";
							commitAlbum();
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/** 按照一定的角度旋转图像 **/
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// Produces a rotated copy, for example a 90-degree turn of a 640x853 bitmap gives 853x640.
		// If creating the copy runs out of memory, the original is returned unrotated. The input
		// is recycled only when a new bitmap replaced it, so callers must use the return value and
		// not the argument.
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 发布活动
	 */
	private void commitAlbum() {
		// Without a connection nothing is uploaded, and loadcount keeps its value for the next
		// attempt.
		if (!NetworkUtils.haveInternet(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Starts the upload chain at loadcount rather than 0. A retry after a failed upload
		// therefore resumes where the chain stopped, and items that already carry a URL are
		// skipped anyway.
		uploadBitmap(loadcount);
	}

	/**
	 * 上传图片
	 * 
	 * @param index
	 */
	private void uploadBitmap(final int index) {
		// Runs recursively over the grid. An item that already has a URL advances loadcount and
		// recurses. A local item is uploaded, and its success callback moves on to the next index.
		// Reaching the last item resets loadcount and calls AddActivities. Example with three
		// items where item 0 is remote: skip 0, upload 1, its success calls upload 2, whose
		// success calls AddActivities. An empty grid goes straight to AddActivities.
		if (loadcount >= gridAdapter.getCount()) {
			loadcount = 0;
			AddActivities();
		} else {
			if (!TextUtils.isEmpty(gridAdapter.getItem(index).getPhotoUrl())) {
				if (loadcount < gridAdapter.getCount() - 1) {
					loadcount = loadcount + 1;
					uploadBitmap(loadcount);
				} else {
					loadcount = 0;
					AddActivities();
				}
			} else {
				// Local items have no URL yet, only the absolute file path set when they were
				// added from the camera or the gallery.
				String imgPath = gridAdapter.getItem(index).getPath_absolute();
				Logger.v("xdyLog.Send", "[" + index + "]本地图片:" + imgPath);

				Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(
						imgPath, outWidth, outHeight);
				if (bitmap != null) {
					// Photos are rotated according to their EXIF orientation before upload, so the
					// server receives the image upright.
					int degree = getBitmapDegree(imgPath);
					if (degree != 0) {
						bitmap = rotateBitmapByDegree(bitmap, degree);
					}
					AlbumApi albumApi = new AlbumApi();
					albumApi.upload(uid, "2", bitmap,
							new PanLvApi.ClientAjaxCallback() {
								@Override
								public void onStart() {
									super.onStart();
									String tipString = "正在上传第" + (index + 1)
											+ "张照片...";
									waitDialog.setMessage(tipString);
									waitDialog.show();
								}

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									String data = ErrorCode.getData(
											getBaseContext(), t);
									if (!TextUtils.isEmpty(data)) {
										com.alibaba.fastjson.JSONObject picJSONObject = JSON
												.parseObject(data);
										String photoUrl = picJSONObject
												.getString("photoUrl");
										Logger.v("xdyLog.Rev", "[" + index
												+ "]返回URL:" + photoUrl);
										// The returned URL is stored on the grid item, so a later
										// retry skips this photo and AddActivities can include it
										// in pics.
										gridAdapter.getItem(index).setPhotoUrl(
												photoUrl);
										loadcount = index;
										// Continues only while waitDialog is showing; if the
										// dialog has been closed, the chain stops after this photo
										// without publishing.
										if (loadcount < gridAdapter.getCount() - 1) {
											if (waitDialog.isShowing()) {
												uploadBitmap(loadcount + 1);
											}
										} else {
											loadcount = 0;
											AddActivities();
										}

									} else {
										Logger.v("xdyLog.Rev", "data为空");
										// An empty data field ends the chain. loadcount is left
										// unchanged, so pressing confirm again retries from the
										// same point.
										waitDialog.dismiss();
										Toast.makeText(
												NewActivitiesActivity.this,
												"网络超时,请稍候再试",
												Toast.LENGTH_LONG).show();
									}
								}

								@Override
								public void onFailure(Throwable t,
										String strMsg) {
									super.onFailure(t, strMsg);
									waitDialog.dismiss();
									Toast.makeText(NewActivitiesActivity.this,
											"服务器响应错误:" + strMsg,
											Toast.LENGTH_LONG).show();
								}
							});
				} else {
					// A photo that cannot be decoded stops the whole chain: later photos are not
					// uploaded and nothing is published.
					Toast.makeText(NewActivitiesActivity.this, "相片不存在",
							Toast.LENGTH_SHORT).show();
					if (waitDialog.isShowing()) {
						waitDialog.dismiss();
					}
				}
			}

		}
	}

	/**
	 * 发布活动接口
	 */
	private void AddActivities() {
		// instantiateItem on a FragmentPagerAdapter hands back the fragment already attached for
		// that position, which lets this method reach the live fragments of pages 0 and 1.
		FragmentPagerAdapter fadapter = (FragmentPagerAdapter) viewPager.getAdapter();
		NewActivitiesFragment f2 = (NewActivitiesFragment) fadapter.instantiateItem(viewPager, 0);
		// findViewById on the activity searches the whole window, so these ids must be unique
		// across the pager pages for the right fields to be found.
		f_et = (EditText) f2.getActivity().findViewById(
				R.id.fragment_et);
		NewActivitiesFragment f3 = (NewActivitiesFragment) fadapter.instantiateItem(viewPager, 1);
		f_et1 = (EditText) f3.getActivity().findViewById(R.id.fragment_et_second);
		feature = f_et.getText().toString().trim();
		trip = f_et1.getText().toString().trim();
		// Joins the grid's URLs with '#', with no separator after the last one; for three photos
		// the result is "u1#u2#u3", and an empty grid sends "".
		String pics = "";
		if (gridAdapter.getCount() != 0) {
			for (int i = 0; i < gridAdapter.getCount(); i++) {
				if (i != gridAdapter.getCount() - 1) {
					pics = pics + gridAdapter.getItem(i).getPhotoUrl() + "#";
				} else {
					pics = pics + gridAdapter.getItem(i).getPhotoUrl();
				}
			}
		}
		// This check runs only after all uploads have finished, so a head count of exactly "0" is
		// rejected after the photos are already on the server.
		if(call_together_num.equals("0")){
			Toast.makeText(NewActivitiesActivity.this, "人数不能为0", Toast.LENGTH_SHORT).show();
		}else{
			BusinessApi businessApi = new BusinessApi();
			businessApi.AddActivitiesAction(uid, activities_name, date, cost,
					deadline_date, type, call_together_num, areaCode, feature,
					trip, pics, new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							waitDialog.setMessage("发布中...");
							waitDialog.show();
						}
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// The response data is URL-decoded and then matched against fixed
							// codes: "0" or "[]" means failure, and "1" means success, which
							// returns RESULT_OK and closes the screen. Any other value is only
							// logged, and the dialog is already dismissed.
							String data = ErrorCode.getData(null, t);
							if (!TextUtils.isEmpty(data)) {
								String json_data;
								try {
									json_data = URLDecoder
											.decode(data, "utf-8");
									Log.i("NewActivitiesActivity", data);
									waitDialog.dismiss();
									if (json_data.equals("0")
											|| json_data.equals("[]")) {
										Log.e("NewActivitiesActivity", "发布失败");
										Toast.makeText(
												NewActivitiesActivity.this,
												"发布失败", Toast.LENGTH_SHORT)
												.show();
									} else if (json_data.equals("1")) {
										Log.e("NewActivitiesActivity", "发布成功");
										Toast.makeText(
												NewActivitiesActivity.this,
												"发布成功", Toast.LENGTH_SHORT)
												.show();
										setResult(Activity.RESULT_OK);
										finish();
									} else {
										Log.e("NewActivitiesActivity", "获取数据失败");
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else {
								waitDialog.dismiss();
							}

						}

						@Override
						public void onFailure(Throwable t, String strMsg) {

							super.onFailure(t, strMsg);
							waitDialog.dismiss();
							Toast.makeText(NewActivitiesActivity.this,
									"服务器繁忙,请稍候再试!", Toast.LENGTH_SHORT).show();
							// A transport failure closes the whole screen, and everything typed
							// into the form is lost.
							finish();
						}
					});
		}
	}

	/**
	 * Empties the form and hides the keyboard. It relies on f_et and f_et1, which only
	 * AddActivities assigns, and on some view currently having focus.
	 */
	public void clearData() {

		activities_name_et.setText("");
		date_picker.setText("");
		cost_et.setText("");
		deadline_tv.setText("");
		call_together_num_et.setText("");
		f_et.setText("");
		f_et1.setText("");
		activities_type_spinner.setSelection(0);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// A picker result is added to whatever the grid already holds. The add button is
			// hidden once the total reaches nine, but the grid can end up holding more than nine.
			if (requestCode == PHOTO_LOCAL) {
				addList = (List<PhotoInfo>) data
						.getSerializableExtra("ImageList");
				gridAdapter.addList(addList);
				if (gridAdapter.getCount() >= 9) {
					add_img.setVisibility(View.INVISIBLE);
				}
			} else if (requestCode == PHOTO_CAMERA) {// 拍照
				// Reads the file the camera wrote at the path fixed before launch; a missing file
				// makes the method return without adding anything.
				Uri uri = Uri.fromFile(new File(photoNameString));
				Bitmap bitmap;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 10; // width，hight设为原来的十分一
					bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uri), null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				int degree = getBitmapDegree(photoNameString);
				if (degree != 0) {
					// Rotation here uses the method of the same name on PlayAddActivity, not the
					// one defined in this class.
					bitmap = PlayAddActivity.rotateBitmapByDegree(bitmap,
							degree);
				}
				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.setPath_absolute(photoNameString);
				photoInfo.setPath_file("file://" + photoNameString);
				photoInfo.setBitmap(bitmap);
				gridAdapter.addObject(photoInfo);
				if (gridAdapter.getCount() >= 9) {
					add_img.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 获取图片角度
	 * 
	 * @param path
	 *            图片路径
	 * @return 图片角度
	 */
	private int getBitmapDegree(String path) {
		// Maps the three EXIF rotation values to 90, 180 or 270. Any other orientation, including
		// flips, and any file that cannot be read as EXIF give 0, which means the caller does not
		// rotate.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: // 顺时针旋转90度
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:// 顺时针旋转180度
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:// 顺时针旋转270度
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Tapping any grid cell opens a choice to remove that photo or all photos. Both choices reset
	 * loadcount and show the add button again, because the grid is now below its limit.
	 */
	private class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final DialogDeletePhoto dialogDeletePhoto = new DialogDeletePhoto(
					NewActivitiesActivity.this);
			dialogDeletePhoto.show();
			dialogDeletePhoto.getBtnDeleteAll().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDeletePhoto.dismiss();
							loadcount = 0;
							gridAdapter.removeAll();
							add_img.setVisibility(View.VISIBLE);
						}
					});
			dialogDeletePhoto.getBtnDeleteOne().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDeletePhoto.dismiss();
							// position was captured when the dialog opened, so it is checked again
							// in case the grid has shrunk since then.
							if (position >= 0
									&& position < gridAdapter.getCount()) {
								loadcount = 0;
								gridAdapter.removeObject(gridAdapter
										.getItem(position));
								add_img.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	/**
	 * Serves the fragment list passed in by position; that list is the same newActivitiesList
	 * instance built in initData.
	 */
	public class NewActivitiesAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public NewActivitiesAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	// 当当前页面被滑动时调用
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// 第一个参数position :当前页面，及你点击滑动的页面
		// 第二个参数positionOffset:当前页面偏移的百分比
		// 第三个参数positionOffsetPixels:当前页面偏移的像素位置
	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int position) {
		// Keeps the tab labels in sync when the user swipes. The highlighting mirrors the three
		// tab cases in onClick.
		viewPager.setCurrentItem(position);
		switch (position) {
		case 0:
			feature_tv.setSelected(true);
			journey_tv.setSelected(false);
			map_tv.setSelected(false);
			break;

		case 1:
			journey_tv.setSelected(true);
			feature_tv.setSelected(false);
			map_tv.setSelected(false);
			break;
		case 2:
			map_tv.setSelected(true);
			journey_tv.setSelected(false);
			feature_tv.setSelected(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Relies on markList being filled in step with the spinner's names, so the spinner
		// position indexes the matching MarkVo directly.
		type = markList.get(position).getId();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
