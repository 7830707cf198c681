/*
 * Lets a user compose a post of text plus photos, picked from the gallery or taken with the
 * camera, then uploads the photos and publishes the post. The intent's "tag" picks the mode: which
 * rows show, the text limit, the photo limit and the publish request. The title's right button
 * validates the input and starts a chain in which uploadBitmap, and optionally uploadBigBitmap,
 * upload one photo at a time by index. After the last photo it calls addGrow or addFirendCirCle,
 * and share_status can make either one chain into the other once. The fields loadcount and
 * loadtimes track where a chain is and which chain is current.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.action.ImageEditAction;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.im.app.control.DialogImageSelect;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.app.ui.adpater.AddMultiplePhotoAdapter;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.SignResultVo;
import com.renlario.im.vo.StudentVo;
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

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.bitmap.core.BitmapDecoder;

public class AddMultiplePhotoActivity extends BaseActivity {
	private MyApplication application;
	private UserInfoVo userInfoVo;
	@ViewInject(id = R.id.addimageView)
	private ImageView addimageView;
	@ViewInject(id = R.id.number)
	private TextView numberTextView;

	@ViewInject(id = R.id.content)
	private EditText content;
	@ViewInject(id = R.id.edittip)
	private TextView edittip;
	@ViewInject(id = R.id.gridview)
	private GridView gridview;

	@ViewInject(id = R.id.line)
	private View lineView;
	@ViewInject(id = R.id.line2)
	private View lineView2;
	@ViewInject(id = R.id.line3)
	private View lineView3;

	private AddMultiplePhotoAdapter gridAdapter;

	private ImageEditAction imageEditAction;

	private TextView privStatusTextView, shareTextView, bigpicTextView;

	private String titleString;

	/**
	 * uid, sid and clsId are read from the intent per tag, and sid and clsId can also be filled
	 * later from a chooser screen; type is the user's type taken from the user info and drives
	 * which labels, checks and ctype values apply.
	 */
	private String uid, sid, type, privStatus;

	/**
	 * 0 means no share, 1 means the growth record, 2 means the parent-child circle and 3 means the
	 * class show; values are set by the share dialog and read by titleBtnRight, addGrow and
	 * addFirendCirCle.
	 */
	private int share_status;

	private String schid;

	private String tag;

	private String photoNameString;

	private String clsId;

	private String activityId;

	private AlbumApi albumApi = new AlbumApi();

	/**
	 * Upper bound on grid items before the add button is hidden; initData raises it to 15 for tag
	 * "21".
	 */
	private int maxpicsize = 9;

	/**
	 * Index of the last photo whose upload succeeded; commitAlbum resumes from it and resets it to
	 * 0 once it is at or past the item count.
	 */
	private int loadcount = 0;

	/**
	 * When true, each thumbnail upload is followed by a full-resolution upload of the same photo.
	 */
	private Boolean loadBigBitmap = false;

	/**
	 * Batch counter raised by each commitAlbum call; callbacks carry the value they started with
	 * and stop chaining when it no longer matches.
	 */
	private int loadtimes = 0;

	private List<StudentVo> studentVoList = new ArrayList<StudentVo>();

	private List<ClassVo> classVoList = new ArrayList<ClassVo>();

	private List<PhotoInfo> addList;

	public static final int PHOTO_LOCAL = 1;
	public static final int PHOTO_CAMERA = 2;
	public static final int SELECTCHILDRENREQUEST_CODE = 11;
	public static final int SELECTCLASSREQUEST_CODE = 12;
	/**
	 * Target size for sampled decoding; with integer division outHeight is 640 * 4 / 3 = 853.
	 */
	public static final int outWidth = 640;
	public static final int outHeight = 640 * 4 / 3;

	private File cameraDir;
	private File currCameraPhotoFile;

	/**
	 * Maximum text length; initData keeps 1666 only for tags "50" and "51" and uses 200 otherwise.
	 */
	private int num = 1666;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file path so that a PHOTO_CAMERA result can still find the image if
		// the activity was recreated while the camera was open.
		if (savedInstanceState != null) {
			photoNameString = savedInstanceState.getString("photoNameString");
		}
		this.setContentView(R.layout.addmultiplephoto_layout);
		// A missing or non-String extra leaves activityId null; for tag "61" initData overwrites
		// it from the extras anyway.
		try {
			activityId = (String) getIntent().getSerializableExtra("activityId");
		} catch (Exception e) {
			activityId = null;
		}
		// BindView must run first because it creates gridAdapter, which the listeners and result
		// handling use.
		BindView();
		initData();
		addLisener();
		super.baseInit();
		imageEditAction = new ImageEditAction(this);
		// Results of editing a tapped thumbnail come back here; pos -1 is ignored, a null tempFile
		// removes the item and re-shows the add button, and any other value replaces the item's
		// image.
		imageEditAction.setImageEditListener(new ImageEditAction.IImageEditListener() {
			@Override
			public void onImageEditResult(int pos, String tempFile, ArrayList<SignResultVo> signViews) {
				if (pos != -1) {
					if (tempFile == null) {
						gridAdapter.removePosition(pos);
						addimageView.setVisibility(View.VISIBLE);
					} else {
						PhotoInfo info = gridAdapter.getItem(pos);

						if (signViews != null && !signViews.isEmpty()) {
							// Each field is joined with '@' across the marks, for example two
							// marks with type ids 3 and 5 give "3@5"; the list is known to be
							// non-empty, so removing the trailing '@' below is always valid.
							StringBuilder type_ids = new StringBuilder();
							StringBuilder remarks = new StringBuilder();
							StringBuilder memo = new StringBuilder();
							StringBuilder y = new StringBuilder();
							StringBuilder x = new StringBuilder();
							for (SignResultVo signResultVo : signViews) {
								type_ids.append(signResultVo.getType_id());
								type_ids.append("@");
								remarks.append(signResultVo.getContent());
								remarks.append("@");
								memo.append(signResultVo.getType_value());
								memo.append("@");
								y.append(signResultVo.getY() + "@");
								x.append(signResultVo.getX() + "@");
							}
							type_ids.deleteCharAt(type_ids.length() - 1);
							remarks.deleteCharAt(remarks.length() - 1);
							memo.deleteCharAt(memo.length() - 1);
							y.deleteCharAt(y.length() - 1);
							x.deleteCharAt(x.length() - 1);

							info.setType_id(type_ids.toString());
							// content_type is "2" when the photo has more than one mark and "1"
							// for exactly one.
							if (signViews.size() > 1) {
								info.setContent_type("2");
							} else {
								info.setContent_type("1");
							}
							info.setRemark(remarks.toString());
							info.setMemo(memo.toString());
							info.setX(x.toString());
							info.setY(y.toString());
						}

						// The edited temp file becomes the photo's source, and its thumbnail is
						// re-decoded sampled toward 640x853 so the grid shows the edit.
						info.setPath_absolute(tempFile);
						info.setPath_file(Uri.parse(tempFile).getPath());

						Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(info.getPath_absolute(), outWidth, outHeight);
						info.setBitmap(bitmap);

						gridAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Looks up the option rows, fills the shared display metrics object with the screen's metrics
	 * and attaches a fresh adapter to the grid.
	 */
	private void BindView() {
		privStatusTextView = (TextView) findViewById(R.id.privStatus);
		shareTextView = (TextView) findViewById(R.id.share);
		bigpicTextView = (TextView) findViewById(R.id.bigpic);

		this.getWindowManager().getDefaultDisplay().getMetrics(MyApplication.getDisplayMetrics());

		gridAdapter = new AddMultiplePhotoAdapter(this);
		gridview.setAdapter(gridAdapter);

	}

	/**
	 * Configures the screen from the "tag" extra: "20"/"21" post to a class with clsId, "10"/"11"
	 * to a child's record with sid, "50"/"51" carry only uid, and "61" also takes activityId; the
	 * defaults are private status "0" and no share.
	 */
	private void initData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		type = userInfoVo.getType();
		tag = getIntent().getExtras().getString("tag");

		if (tag.equals("21")) {
			maxpicsize = 15;
		}
		schid = null;

		privStatus = "0";

		share_status = 0;

		// Only tags "50" and "51" keep the 1666 character limit; every other tag caps the text at
		// 200.
		if (!tag.equals("50") && !tag.equals("51")) {
			num = 200;
		}

		content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(num) });// 最大字数

		numberTextView.setText("0/" + num);

		if (tag.equals("20") || tag.equals("21")) {// 班级点滴
			uid = getIntent().getExtras().getString("uid");
			clsId = getIntent().getExtras().getString("clsId");
			titleString = getIntent().getExtras().getString("title");
			sid = null;
			content.setHint("请输入照片主题");
			privStatusTextView.setVisibility(View.GONE);
			shareTextView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		} else if (tag.equals("10") || tag.equals("11")) {// 记录成长档案
			uid = getIntent().getExtras().getString("uid");
			sid = getIntent().getExtras().getString("sid");
			titleString = getIntent().getExtras().getString("title");
			clsId = null;
			content.setHint("记录孩子的点点滴滴");
			privStatusTextView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		} else if (tag.equals("50") || tag.equals("51")) {
			uid = getIntent().getExtras().getString("uid");
			titleString = getIntent().getExtras().getString("title");
			sid = null;
			clsId = null;
			// The share row is hidden for tag "50", and for tag "51" when the user type is empty,
			// "3" or "11".
			if (tag.equals("50") || TextUtils.isEmpty(type) || type.equals("3") || type.equals("11")) {
				shareTextView.setVisibility(View.GONE);
				lineView2.setVisibility(View.GONE);
			}
		} else if (tag.equals("61")) {
			shareTextView.setVisibility(View.GONE);
			privStatusTextView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			uid = getIntent().getExtras().getString("uid");
			sid = null;
			titleString = getIntent().getExtras().getString("title");
			clsId = null;
			activityId = getIntent().getExtras().getString("activityId");
		}

		// Tags "20", "10" and "50" are text-only modes, so the photo add button and the image-size
		// row are removed.
		if (tag.equals("20") || tag.equals("10") || tag.equals("50")) {
			addimageView.setVisibility(View.GONE);
			bigpicTextView.setVisibility(View.GONE);
			lineView3.setVisibility(View.GONE);
		}

		Logger.v("xdyLog.Show", "当前uid:" + uid + "  clsId:" + clsId + "  schid:" + schid + "  sid:" + sid);

		// Camera shots are stored under the app's folder on external storage; the folder is
		// created only when storage is mounted, and a toast reports a failed mkdirs.
		this.cameraDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + this.getPackageName() + "/Camera");
		Logger.v("xdyLog.Show", "拍照保存路径:" + cameraDir);
		if (FileTool.isMounted() && !cameraDir.exists()) {
			if (!cameraDir.mkdirs()) {
				Toast.makeText(this, getResources().getString(R.string.toast_sdcard_mounted), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void addLisener() {
		gridview.setOnItemClickListener(new ItemClickListener());
		// Tag "61" opens the multi-photo picker directly and does not pass maxpicsize; the other
		// tags first show a dialog choosing gallery or camera.
		if (tag.equals("61")) {
			addimageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The current grid count is sent to the picker along with the request code
					// PHOTO_LOCAL, whose result is merged in onActivityResult.
					intent.putExtra("count", gridAdapter.getCount());
					intent.setClass(AddMultiplePhotoActivity.this, SelectMultiplePhotoActivity.class);
					AddMultiplePhotoActivity.this.startActivityForResult(intent, PHOTO_LOCAL);
				}
			});
		} else {
			addimageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final DialogImageSelect dialogImageSelect = new DialogImageSelect(AddMultiplePhotoActivity.this);
					dialogImageSelect.show();
					dialogImageSelect.getBtnLocalImage().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogImageSelect.dismiss();
							Intent intent = new Intent();
							intent.putExtra("count", gridAdapter.getCount());
							intent.putExtra("maxpicsize", maxpicsize);
							intent.setClass(AddMultiplePhotoActivity.this, SelectMultiplePhotoActivity.class);
							AddMultiplePhotoActivity.this.startActivityForResult(intent, PHOTO_LOCAL);
						}
					});

					dialogImageSelect.getBtnCamera().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogImageSelect.dismiss();
							// The full path is kept in photoNameString, and saved across
							// recreation, because the camera result intent is not used to locate
							// the file.
							String fileNameString = getPhotoFileName();
							currCameraPhotoFile = new File(cameraDir, fileNameString);
							photoNameString = String.valueOf(cameraDir) + "/" + fileNameString;
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currCameraPhotoFile));
							AddMultiplePhotoActivity.this.startActivityForResult(intent, PHOTO_CAMERA);
						}
					});
				}
			});
		}

		// privStatus "0" keeps the post private and "1" publishes it to the portal; both addGrow
		// and addFirendCirCle send it.
		privStatusTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] btnStrings = { "不公开", "公开到门户网站" };
				final DialogMultSelect dialogMultSelect = new DialogMultSelect(AddMultiplePhotoActivity.this, "隐私设置", btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						privStatusTextView.setText("可见范围:  不公开");
						privStatus = "0";
					}
				});
				dialogMultSelect.getBtnButton(1).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						privStatusTextView.setText("可见范围:  公开到门户网站");
						privStatus = "1";
					}
				});
			}
		});

		// An empty user type blocks sharing; otherwise the second option's label and resulting
		// share_status depend on tag and type, as set in the inner handler.
		shareTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(type)) {
					showToast("亲,您还未加入班级,暂时无法分享!");
				} else {
					String[] btnStrings = { "暂不分享", "分享到亲子圈" };
					if (tag.equals("50") || tag.equals("51")) {
						if (type.equals("1") || type.equals("3") || type.equals("11")) {
							btnStrings[1] = "分享到班级秀";
						} else {
							btnStrings[1] = "分享到成长档案";
						}
					}
					final DialogMultSelect dialogMultSelect = new DialogMultSelect(AddMultiplePhotoActivity.this, "分享设置", btnStrings);
					dialogMultSelect.show();
					dialogMultSelect.getBtnButton(0).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogMultSelect.dismiss();
							shareTextView.setText("是否分享:  暂不分享");
							share_status = 0;
						}
					});
					dialogMultSelect.getBtnButton(1).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogMultSelect.dismiss();
							// For tags "50"/"51", types "1", "3" and "11" map to status 3 (class
							// show) and other types to 1 (growth record); every other tag maps to
							// 2 (parent-child circle).
							if (tag.equals("50") || tag.equals("51")) {
								if (type.equals("1") || type.equals("3") || type.equals("11")) {
									shareTextView.setText("是否分享:  分享到班级秀");
									share_status = 3;
								} else {
									shareTextView.setText("是否分享:  分享到成长档案");
									share_status = 1;
								}
							} else {
								shareTextView.setText("是否分享:  分享到亲子圈");
								share_status = 2;
							}
						}
					});
				}
			}
		});

		// Choosing the original image sets loadBigBitmap, which makes each thumbnail upload chain
		// into uploadBigBitmap for the same index.
		bigpicTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(type)) {
					showToast("亲,您还未加入班级,暂时无法分享!");
				} else {
					String[] btnStrings = { "缩略图", "原图(建议在wifi下使用)" };
					final DialogMultSelect dialogMultSelect = new DialogMultSelect(AddMultiplePhotoActivity.this, "图片类型", btnStrings);
					dialogMultSelect.show();
					dialogMultSelect.getBtnButton(0).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogMultSelect.dismiss();
							bigpicTextView.setText("图片类型:  缩略图");
							loadBigBitmap = false;
						}
					});
					dialogMultSelect.getBtnButton(1).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogMultSelect.dismiss();
							bigpicTextView.setText("图片类型:  原图(建议在wifi下使用)");
							loadBigBitmap = true;
						}
					});
				}
			}
		});

		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter cannot pass num because the length filter set in initData rejects
				// longer input.
				numberTextView.setText(s.length() + "/" + num);
			}
		});
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		// Without a title extra the screen falls back to the growth-record title.
		if (TextUtils.isEmpty(titleString)) {
			setTitleContent("成长档案");
		} else {
			setTitleContent(titleString);
		}
		setTitleRight("发布");
	}

	@Override
	protected void titleBtnBack() {
		super.titleBtnBack();
		hideSoftKeyboard();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Before publishing in tags "50"/"51" the share target must be known: share_status 1 with type
	 * "2" needs sid and share_status 3 with a class-type user needs clsId. With exactly one
	 * student or class it is taken directly; otherwise a chooser screen opens and this method
	 * returns, to be re-run from onActivityResult once the choice is set.
	 */
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();

		if (tag.equals("50") || tag.equals("51")) {
			if ((share_status == 1) && type.equals("2")) {
				if (TextUtils.isEmpty(sid)) {
					studentVoList = userInfoVo.getStudentList();
					if ((studentVoList != null) && (studentVoList.size() == 1)) {
						sid = studentVoList.get(0).getSid();
					} else {
						Intent intent = new Intent(this, ChildrenListActivity.class);
						intent.putExtra("data", 3);
						startActivityForResult(intent, SELECTCHILDRENREQUEST_CODE);
						return;
					}
				}
			} else if ((share_status == 3) && (type.equals("1") || type.equals("3") || type.equals("11"))) {
				if (TextUtils.isEmpty(clsId)) {
					classVoList = userInfoVo.getClassList();
					if ((classVoList != null) && (classVoList.size() == 1)) {
						clsId = classVoList.get(0).getClsId();
					} else {
						Intent intent = new Intent(this, ClassListActivity.class);
						intent.putExtra("data", 3);
						startActivityForResult(intent, SELECTCLASSREQUEST_CODE);
						return;
					}
				}
			}
		}

		// Tags "20" and "10" publish text only, and the text must have at least 5 characters after
		// trimming; for example "hi  " trims to "hi" and is rejected.
		if (tag.equals("20") || tag.equals("10")) {
			String picString = null;
			String contentstring = content.getText().toString().trim();
			if (TextUtils.isEmpty(contentstring) || contentstring.length() < 5) {
				showToast("内容字数不能小于5");
				return;
			}
			addGrow(picString, null, null, null, null, null, null, null);
		} else if (tag.equals("50")) {
			String picString = null;
			String contentstring = content.getText().toString().trim();
			if (TextUtils.isEmpty(type)) {
				showToast("亲,您还未加入班级,暂时无法体验!");
			} else if (TextUtils.isEmpty(contentstring) || contentstring.length() < 5) {
				showToast("内容字数不能小于5");
				return;
			} else {
				addFirendCirCle(picString);
			}
		} else if (tag.equals("61")) {
			String contentstring = content.getText().toString().trim();
			if (TextUtils.isEmpty(contentstring) || contentstring.length() < 5) {
				showToast("内容字数不能小于5");
				return;
			}
			if (gridAdapter.getCount() < 1) {
				showToast(getResources().getString(R.string.toast_photobitmap));
				return;
			} else {
				commitAlbum();
			}

		} else {
			String contentstring = content.getText().toString().trim();
			if (TextUtils.isEmpty(contentstring) || contentstring.length() < 5) {
				showToast("内容字数不能小于5");
				return;
			}
			if (gridAdapter.getCount() < 1) {
				showToast(getResources().getString(R.string.toast_photobitmap));
				return;
			} else if (TextUtils.isEmpty(type)) {
				showToast("亲,您还未加入班级,暂时无法体验!");
			} else {
				commitAlbum();
			}
		}
	}

	/**
	 * Starts a new upload batch by raising loadtimes, which makes any older chain's callbacks
	 * stop. Upload resumes at loadcount, the index of the last success. For example, with 3 photos
	 * and a failure while uploading index 2 after index 1 succeeded, loadcount is 1, so the retry
	 * uploads index 1 again and continues. Only when loadcount is at or past the count does it
	 * restart from 0.
	 */
	private void commitAlbum() {
		if (!NetworkUtils.haveInternet(this)) {
			Toast.makeText(this, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
		} else {
			loadtimes = loadtimes + 1;
			if (loadcount >= gridAdapter.getCount()) {
				loadcount = 0;
			}
			uploadBitmap(loadcount, loadtimes);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled here; cancelled or failed results are forwarded to
		// imageEditAction.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == PHOTO_LOCAL) {// 本地图片
				addList = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
				gridAdapter.addList(addList);
				// Once the grid reaches maxpicsize the add button is hidden; for example, with the
				// limit of 9, a grid of 7 plus 2 picks hides it.
				if (gridAdapter.getCount() >= maxpicsize) {
					addimageView.setVisibility(View.GONE);
				}
			} else if (requestCode == PHOTO_CAMERA) {// 照相
				// The shot is decoded with inSampleSize 10, which BitmapFactory rounds down to 8,
				// so a 4000x3000 photo becomes a 500x375 thumbnail.
				Uri uri = Uri.fromFile(new File(photoNameString));
				Bitmap bitmap = null;
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = 10;
					bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri), null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				// EXIF orientation is applied so the thumbnail shows upright.
				int degree = getBitmapDegree(photoNameString);
				if (degree != 0) {
					bitmap = rotateBitmapByDegree(bitmap, degree);
				}
				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.setPath_absolute(photoNameString);
				photoInfo.setPath_file("file://" + photoNameString);
				photoInfo.setBitmap(bitmap);
				gridAdapter.addObject(photoInfo);
				if (gridAdapter.getCount() >= maxpicsize) {
					addimageView.setVisibility(View.GONE);
				}

			} else if (requestCode == SELECTCHILDRENREQUEST_CODE) {
				// After the chooser returns, publishing is retried with the chosen sid; the class
				// branch below does the same with clsId.
				StudentVo studentVo = (StudentVo) data.getSerializableExtra("studentVo");
				sid = studentVo.getSid();
				titleBtnRight();
			} else if (requestCode == SELECTCLASSREQUEST_CODE) {
				ClassVo classVo = (ClassVo) data.getSerializableExtra("classVo");
				clsId = classVo.getClsId();
				titleBtnRight();
			}
		} else {
			imageEditAction.onActivityResult(requestCode, resultCode, data);
		}
		// The edit hint is shown only while the grid holds at least one photo.
		if (gridAdapter.getCount() > 0) {
			edittip.setVisibility(View.VISIBLE);
		} else {
			edittip.setVisibility(View.GONE);
		}
	}

	private class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent,// The AdapterView where the click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long id// The row id of the item that was clicked
		) {
			// Opens the editor for the tapped photo; its result comes back through the listener
			// installed in onCreate with the same position.
			PhotoInfo info = gridAdapter.getItem(position);
			imageEditAction.startEditPreActivity(info, position);
		}
	}

	/**
	 * 使用当前系统时间作为上传图片的名称
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName() {
		// The quoted IMG is a literal prefix; two shots taken within the same second get the same
		// name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera path so the PHOTO_CAMERA result can still be decoded after the
		// activity is recreated.
		outState.putString("photoNameString", photoNameString);
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; normal orientation, flipped values,
	 * a missing tag or an IOException all give 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/*
	 * 旋转图片
	 * @param bm
	 * @param degree
	 * @return Bitmap
	 */

	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// Returns a rotated copy and recycles the source only when a new bitmap was created; on
		// OutOfMemoryError the source itself is returned unrotated, so callers must use the
		// returned bitmap and never the argument.
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 上传图片
	 * @param times 提交批次,与loadtimes不一致时中断上传
	 */
	private void uploadBitmap(final int index, final int times) {
		// Uploads the thumbnail of one grid item: it is decoded sampled toward 640x853, rotated by
		// EXIF, then sent with uid and "2". If decoding fails, a toast is shown and the wait
		// dialog closed, which ends the chain without changing loadcount.
		String imgPath = gridAdapter.getItem(index).getPath_absolute();
		Logger.v("xdyLog.Send", "[" + index + "]本地图片:" + imgPath);
		Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(imgPath, outWidth, outHeight);
		if (bitmap == null) {
			Toast.makeText(this, "相片不存在", Toast.LENGTH_SHORT).show();
			if (getWaitDialog().isShowing()) {
				getWaitDialog().dismiss();
			}
		} else {
			int degree = getBitmapDegree(imgPath);
			if (degree != 0) {
				bitmap = rotateBitmapByDegree(bitmap, degree);
			}
			albumApi.upload(uid, "2", bitmap, new ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					String tipString = "正在上传第" + (index + 1) + "张照片...";
					getWaitDialog().setMessage(tipString);
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// An empty data part closes the dialog and stops the chain, so the next
					// commitAlbum resumes from the unchanged loadcount.
					String data = ErrorCode.getData(getBaseContext(), t);
					if (TextUtils.isEmpty(data)) {
						Logger.v("xdyLog.Rev", "data为空");
						getWaitDialog().dismiss();
						Toast.makeText(AddMultiplePhotoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
						return;
					} else {
						JSONObject jsonObject = JSON.parseObject(data);
						String photoUrl = jsonObject.getString("photoUrl");
						Logger.v("xdyLog.Rev", "[" + index + "]返回URL:" + photoUrl);
						// The returned URL is stored on the item for the final join, and loadcount
						// records this index as done.
						gridAdapter.getItem(index).setPhotoUrl(photoUrl);
						loadcount = index;
						if (loadBigBitmap) {
							// Chaining continues only while the wait dialog is still showing and
							// this callback belongs to the current batch.
							if (getWaitDialog().isShowing() && (times == loadtimes)) {
								uploadBigBitmap(loadcount, times);
								return;
							} else {
								Logger.v("xdyLog.Rev", "中断上传loadtimes:" + loadtimes + " times:" + times);
							}
						} else {
							// Reached after the last index; for example, with 3 photos, index 2
							// finishes the batch and indexes 0 and 1 chain onward.
							if (loadcount >= (gridAdapter.getCount() - 1)) {
								String allphotoUrl = null;
								StringBuilder type_ids = new StringBuilder();
								StringBuilder remarks = new StringBuilder();
								StringBuilder memos = new StringBuilder();
								StringBuilder ys = new StringBuilder();
								StringBuilder xs = new StringBuilder();
								// URLs are joined with '#', and each photo's mark fields, already
								// '@'-joined, are joined with '#' too. For example, marks "3@5" on
								// the first photo, none on the second and "7" on the third give
								// "3@5#7". Photos without a URL or marks are skipped, so entries
								// need not line up with photo positions.
								for (int i = 0; i < gridAdapter.getCount(); i++) {
									PhotoInfo info = gridAdapter.getItem(i);
									String urlString = info.getPhotoUrl();
									if (!TextUtils.isEmpty(urlString)) {
										if (TextUtils.isEmpty(allphotoUrl)) {
											allphotoUrl = urlString;
										} else {
											allphotoUrl = allphotoUrl + "#" + urlString;
										}
									}
									if (!TextUtils.isEmpty(info.getType_id())) {
										type_ids.append(info.getType_id()).append("#");
									}
									if (!TextUtils.isEmpty(info.getRemark())) {
										remarks.append(info.getRemark()).append("#");
									}
									if (!TextUtils.isEmpty(info.getMemo())) {
										memos.append(info.getMemo()).append("#");
									}
									if (!TextUtils.isEmpty(info.getY())) {
										ys.append(info.getY()).append("#");
									}
									if (!TextUtils.isEmpty(info.getX())) {
										xs.append(info.getX()).append("#");
									}
								}
								if (type_ids.length() > 0) {
									type_ids.deleteCharAt(type_ids.length() - 1);
								}
								if (remarks.length() > 0) {
									remarks.deleteCharAt(remarks.length() - 1);
								}
								if (memos.length() > 0) {
									memos.deleteCharAt(memos.length() - 1);
								}
								if (ys.length() > 0) {
									ys.deleteCharAt(ys.length() - 1);
								}
								if (xs.length() > 0) {
									xs.deleteCharAt(xs.length() - 1);
								}

								// A batch started later by commitAlbum makes this chain stale, so
								// it must not publish.
								if (times != loadtimes) {
									Logger.v("xdyLog.Rev", "中断上传loadtimes:" + loadtimes + " times:" + times);
									return;
								} else {
									// Tag "51" posts only the URLs to the circle; tag "61" posts
									// to the growth record with activityId; every other tag posts
									// with no activityId; both addGrow calls pass content_type
									// "1".
									if (tag.equals("51")) {
										addFirendCirCle(allphotoUrl);
									} else if (tag.equals("61")) {
										addGrow(allphotoUrl, activityId, type_ids.toString(), "1", remarks.toString(), memos.toString(), ys.toString(), xs.toString());
									} else {

										addGrow(allphotoUrl, null, type_ids.toString(), "1", remarks.toString(), memos.toString(), ys.toString(), xs.toString());
									}
								}
							} else {
								if (getWaitDialog().isShowing() && (times == loadtimes)) {
									// Moves on to the next index with the same batch number, which
									// keeps later checks comparing against this batch.
									uploadBitmap(loadcount + 1, times);
									return;
								} else {
									Logger.v("xdyLog.Rev", "中断上传loadtimes:" + loadtimes + " times:" + times);
								}
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// Any transport failure ends the chain with a toast; loadcount keeps the last
					// successful index for a retry.
					getWaitDialog().dismiss();
					String errorString = "服务器响应错误:" + strMsg;
					Toast.makeText(AddMultiplePhotoActivity.this, errorString, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Decodes the photo at full resolution with no sampling, rotates it by EXIF and uploads it
	 * together with the thumbnail URL from the previous step. The URL this upload returns is only
	 * logged, so the joined post still uses thumbnail URLs. It then either publishes after the
	 * last index or returns to uploadBitmap for the next one.
	 */
	private void uploadBigBitmap(final int index, final int times) {
		String imgPath = gridAdapter.getItem(index).getPath_absolute();
		String urlString = gridAdapter.getItem(index).getPhotoUrl();
		Logger.v("xdyLog.Send", "[" + index + "]本地图片:" + imgPath + " 缩略图URL:" + urlString);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);

		if (bitmap == null) {
			Toast.makeText(AddMultiplePhotoActivity.this, "相片不存在", Toast.LENGTH_SHORT).show();
			if (getWaitDialog().isShowing()) {
				getWaitDialog().dismiss();
			}
		} else {
			int degree = getBitmapDegree(imgPath);
			if (degree != 0) {
				bitmap = rotateBitmapByDegree(bitmap, degree);
			}

			albumApi.uploadBigBitmap(bitmap, urlString, new ClientAjaxCallback() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					String data = ErrorCode.getData(getBaseContext(), t);
					if (TextUtils.isEmpty(data)) {
						Logger.v("xdyLog.Rev", "data为空");
						getWaitDialog().dismiss();
						Toast.makeText(AddMultiplePhotoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
						return;
					} else {
						JSONObject jsonObject = JSON.parseObject(data);
						String photoUrl = jsonObject.getString("photoUrl");
						Logger.v("xdyLog.Rev", "[" + index + "]原图URL:" + photoUrl);
						// loadcount is set again to this index, which the thumbnail step already
						// recorded, so a retry resumes from here.
						loadcount = index;
						if (loadcount >= (gridAdapter.getCount() - 1)) {
							String allphotoUrl = null;
							StringBuilder type_ids = new StringBuilder();
							StringBuilder remarks = new StringBuilder();
							StringBuilder memos = new StringBuilder();
							StringBuilder ys = new StringBuilder();
							StringBuilder xs = new StringBuilder();
							// Builds the same '#'-joined URL and mark strings as uploadBitmap
							// does.
							for (int i = 0; i < gridAdapter.getCount(); i++) {
								PhotoInfo info = gridAdapter.getItem(i);
								String urlString = info.getPhotoUrl();
								if (!TextUtils.isEmpty(urlString)) {
									if (TextUtils.isEmpty(allphotoUrl)) {
										allphotoUrl = urlString;
									} else {
										allphotoUrl = allphotoUrl + "#" + urlString;
									}
								}
								if (!TextUtils.isEmpty(info.getType_id())) {
									type_ids.append(info.getType_id()).append("#");
								}
								if (!TextUtils.isEmpty(info.getRemark())) {
									remarks.append(info.getRemark()).append("#");
								}
								if (!TextUtils.isEmpty(info.getMemo())) {
									memos.append(info.getMemo()).append("#");
								}
								if (!TextUtils.isEmpty(info.getY())) {
									ys.append(info.getY()).append("#");
								}
								if (!TextUtils.isEmpty(info.getX())) {
									xs.append(info.getX()).append("#");
								}
							}

							if (type_ids.length() > 0) {
								type_ids.deleteCharAt(type_ids.length() - 1);
							}
							if (remarks.length() > 0) {
								remarks.deleteCharAt(remarks.length() - 1);
							}
							if (memos.length() > 0) {
								memos.deleteCharAt(memos.length() - 1);
							}
							if (ys.length() > 0) {
								ys.deleteCharAt(ys.length() - 1);
							}
							if (xs.length() > 0) {
								xs.deleteCharAt(xs.length() - 1);
							}

							if (times != loadtimes) {
								Logger.v("xdyLog.Rev", "中断上传loadtimes:" + loadtimes + " times:" + times);
								return;
							} else {
								if (tag.equals("51")) {
									addFirendCirCle(allphotoUrl);
								} else if (tag.equals("61")) {
									addGrow(allphotoUrl, activityId, type_ids.toString(), "1", remarks.toString(), memos.toString(), ys.toString(), xs.toString());
								} else {
									addGrow(allphotoUrl, null, type_ids.toString(), "1", remarks.toString(), memos.toString(), ys.toString(), xs.toString());
								}
							}
						} else {
							if (getWaitDialog().isShowing() && (times == loadtimes)) {
								// The next photo starts with its thumbnail upload, which then
								// chains back here while original images are selected.
								uploadBitmap(loadcount + 1, times);
								return;
							} else {
								Logger.v("xdyLog.Rev", "中断上传loadtimes:" + loadtimes + " times:" + times);
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					String errorString = "服务器响应错误:" + strMsg;
					Toast.makeText(AddMultiplePhotoActivity.this, errorString, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * 加入成长档案
	 * @param photoUrl
	 */
	public void addGrow(String photoUrl, String activityId, String type_id, String content_type, String remark, String memo, String y, String x) {
		// Posts the text, the joined photo URLs and the mark fields to the growth-record service.
		// typeString becomes "9" for tags "10", "20" and "50". ctype is "1" for user types "1",
		// "3" and "11", and tag "61" forces "2". The untrimmed text is sent in two parameters.
		BusinessApi busA = new BusinessApi();
		String typeString = "0";
		String ctype = "0";
		String contentstring = content.getText().toString();

		if (tag.equals("10") || tag.equals("20") || tag.equals("50")) {// 带入点滴板块
			typeString = "9";
		}
		if (type.equals("1") || type.equals("3") || type.equals("11")) {
			ctype = "1";
		}
		if (tag.equals("61")) {
			ctype = "2";
		}

		Logger.v("xdyLog.Send", "加入成长档案uid:" + uid + "  sid:" + sid + "  typeString:" + typeString + "  ctype:" + ctype + "  clsId:" + clsId + "  photoUrl:" + photoUrl + "  contentstring:" + contentstring);

		busA.addGrowAction(uid, sid, typeString, privStatus, ctype, clsId, photoUrl, contentstring, contentstring, null,activityId, type_id, content_type, remark, memo, y, x, new ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress message depends on tag; for tags "50"/"51" only type "1" reads as
				// sharing to the class.
				if (tag.equals("10") || tag.equals("11")) {
					getWaitDialog().setMessage("正在发布成长档案...");
					Logger.v("xdyLog.Send", "正在发布成长档案...");
				} else if (tag.equals("20")) {
					getWaitDialog().setMessage("正在发布班级点滴...");
					Logger.v("xdyLog.Send", "正在发布班级点滴...");
				} else if (tag.equals("21")) {
					getWaitDialog().setMessage("正在发布班级秀...");
					Logger.v("xdyLog.Send", "正在发布班级秀...");
				} else if (tag.equals("50") || tag.equals("51")) {
					if (type.equals("1")) {
						getWaitDialog().setMessage("正在分享到班级...");
						Logger.v("xdyLog.Send", "正在分享到班级...");
					} else {
						getWaitDialog().setMessage("正在分享到成长档案...");
						Logger.v("xdyLog.Send", "正在分享到成长档案...");
					}
				} else {
					getWaitDialog().setMessage("正在发布...");
					Logger.v("xdyLog.Send", "正在发布...");
				}
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				Logger.v("xdyLog.Rev", "发布成长档案结果:" + t);
				String desc = null;
				String data = null;
				data = ErrorCode.getData(getBaseContext(), t);
				desc = ErrorCode.getDesc(t);
				// An empty data part is treated as a timeout and the screen stays open for a
				// retry.
				if (TextUtils.isEmpty(data)) {
					Logger.v("xdyLog.Rev", "data为空");
					Toast.makeText(AddMultiplePhotoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
					return;
				}
				String revString = null;
				try {
					// If decoding throws, revString stays null and the flow below shows the
					// timeout toast.
					revString = URLDecoder.decode(data, "utf-8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}

				Logger.v("xdyLog.Rev", "加入成长档案data:" + revString + "  desc:" + desc);
				// Only a decoded value of "1" counts as success; a server-supplied desc replaces
				// the default success text.
				if (!TextUtils.isEmpty(revString) && !revString.equals("[]")) {
					if (revString.equals("1")) { // 成功
						if (TextUtils.isEmpty(desc)) {
							if (tag.equals("50") || tag.equals("51")) {
								showToast("分享成功!");
								Logger.v("xdyLog.Rev", "分享成功!");
							} else {
								showToast("发布成功!");
								Logger.v("xdyLog.Rev", "发布成功");
							}
						} else {
							showToast(desc);
							Logger.v("xdyLog.Rev", "desc:" + desc);
						}

						// With share_status 2 the same URLs are also posted to the circle, and
						// that call closes the screen. Since addFirendCirCle chains back here only
						// for statuses 1 and 3, a publish makes at most two requests.
						if (share_status == 2) {
							addFirendCirCle(photoUrl);
						} else {
							setResult(RESULT_OK);
							titleBtnBack();
						}
					} else {
						// For tags "50"/"51" a failed share still reports RESULT_OK and leaves,
						// while other tags stay on screen so the user can resubmit.
						if (tag.equals("50") || tag.equals("51")) {
							showToast("分享失败!");
							Logger.v("xdyLog.Rev", "分享失败!");
							setResult(RESULT_OK);
							titleBtnBack();
						} else {
							showToast("发布失败!");
							Logger.v("xdyLog.Rev", "发布失败!");
						}
					}
				} else {
					Toast.makeText(AddMultiplePhotoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				Toast.makeText(AddMultiplePhotoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
				Logger.v("xdyLog.Rev", "加入成长档案请求失败" + strMsg);
			}

		});
	}

	/**
	 * 分享到朋友圈(亲子圈)
	 * @param photoUrl
	 */
	public void addFirendCirCle(String photoUrl) {
		// Posts the text and photo URLs to the parent-child circle. The local type shadows the
		// field and becomes "9" for tags "10", "20" and "50". An empty text is sent as "".
		PaintApi api = new PaintApi();
		String type = "0";
		String contentstring = content.getText().toString();
		if (tag.equals("10") || tag.equals("20") || tag.equals("50")) {// 带入点滴板块
			type = "9";
		}
		if (TextUtils.isEmpty(contentstring)) {
			contentstring = "";
		} 
		api.addDynamicAction(this, uid, type, privStatus, photoUrl, contentstring, new ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				if (tag.equals("10") || tag.equals("11") || tag.equals("20") || tag.equals("21")) {
					getWaitDialog().setMessage("正在分享到亲子圈...");
				} else {
					getWaitDialog().setMessage("正在发布...");
				}
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				// On an error reply only the dialog is closed here and the screen stays open.
				if (!ErrorCode.isError(AddMultiplePhotoActivity.this, t)) {
					String desc = ErrorCode.getDataEx(AddMultiplePhotoActivity.this, t, "desc");
					if (TextUtils.isEmpty(desc)) {
						if (tag.equals("10") || tag.equals("11") || tag.equals("20") || tag.equals("21")) {
							showToast("分享成功!");
						} else {
							showToast("发布成功!");
						}
					} else {
						showToast(desc);
					}
					// With share_status 1 or 3 the same URLs are then posted to the growth record
					// without mark data; addGrow does not call back here for those statuses, so
					// the chain ends there.
					if (share_status == 1 || share_status == 3) {
						addGrow(photoUrl, null, null, null, null, null, null, null);
					} else {
						setResult(RESULT_OK);
						titleBtnBack();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				Toast.makeText(AddMultiplePhotoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
				Logger.v("xdyLog.Rev", "加入朋友圈请求失败" + strMsg);
			}
		});
	}

}
