/*
 * Shows one child's profile: a header with name, sex icon, age and avatar, and a list of
 * label/value rows, with the family row added later by a network call. The edit button opens a
 * detail screen, and its result is written to the local database before the rows are rebuilt.
 * Tapping the avatar leads through a picture choice and crop to an upload; the returned photo URL
 * is then saved to the student record and stored locally. The list rows live in lstvw_child_data,
 * which initTitle creates and init fills, so initTitle has to run before init.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.torvalio.image.ImageInfoAction;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DialogImageSelect;
import com.renlario.im.app.ui.common.FinalOnloadBitmap;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.FamilyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChildInfoActivity extends BaseActivity {
	private final String TAG = "ChildInfoActivity";

	private Context ctx;
	@ViewInject(id = R.id.details_head_img_sex)
	private ImageView details_head_img_sex;
	@ViewInject(id = R.id.details_head_txt_username)
	private TextView details_head_txt_username;
	@ViewInject(id = R.id.details_head_txt_age)
	private TextView details_head_txt_age;
	@ViewInject(id = R.id.details_head_img_head)
	private ImageView details_head_img_head;
	@ViewInject(id = R.id.details_head_txt_account)
	private TextView tvAccount;
	/**
	 * Bound to the same view id as details_head_txt_username, so both fields refer to one
	 * TextView.
	 */
	@ViewInject(id = R.id.details_head_txt_username)
	private TextView tvUserName;

	@ViewInject(id = R.id.lstvw_child_info)
	private ListView lstvw_child_info;

	@ViewInject(id = R.id.txtvw_add_class)
	private TextView txtvw_add_class;

	private SimpleAdapter lstvw_child_adapter;

	/**
	 * Backing rows for lstvw_child_adapter, each with a "key" label and a "value" text; init and
	 * getfamilyList append to it.
	 */
	private List<Map<String, String>> lstvw_child_data;

	private View.OnClickListener mClickListener;

	private DialogImageSelect mImageSelect;

	private StudentVo studentVo;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	private ImageInfoAction imageInfoAction;

	private AlbumApi albumApi;
	private NewBusinessApi businessApi;

	/**
	 * Request code that tells the edit screen's result apart from the picture results handled by
	 * imageInfoAction.
	 */
	private final int EDIT_FLAG = 0x4001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_info);
		// The student passed by the caller under "data"; the later calls read it without a null
		// check.
		studentVo = (StudentVo) getIntent().getSerializableExtra("data");
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		tvAccount.setVisibility(View.GONE);
		tvUserName.setVisibility(View.VISIBLE);
		tvUserName.setText(studentVo.getStuName());
		baseInit();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After an edit, the saved copy replaces studentVo and the list is cleared before init, so
		// rows are rebuilt rather than duplicated; init also fetches the family row again.
		if (requestCode == EDIT_FLAG && resultCode == Activity.RESULT_OK) {
			StudentVo mstudentvo = (StudentVo) data.getSerializableExtra("data");
			syncData(mstudentvo);
			lstvw_child_data.clear();
			init();
		} else {
			// Any other result, such as a camera, gallery or crop return, goes to imageInfoAction,
			// which may then call getToBitmap.
			imageInfoAction.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Stores the given student locally, updating the row if its sid exists and inserting it
	 * otherwise, then reloads every stored student into the user info.
	 */
	private void syncData(StudentVo studentVo2) {
		// 同步数据
		FinalDb db = getFinalDb();
		List<StudentVo> lst = db.findAllByWhere(StudentVo.class,
				"sid='" + String.valueOf(studentVo2.getSid()).replace("'", "''") + "'");
		if (lst != null && !lst.isEmpty()) {
			db.update(studentVo2);
		} else {
			db.save(studentVo2);
		}
		List<StudentVo> lstTea = db.findAll(StudentVo.class);
		this.getUserInfoVo().setStudentList(lstTea);
		this.studentVo = studentVo2;
	}

	@Override
	protected void initTitle() {
		ctx = this;
		setTitleContent("孩子信息");
		setTitleLeftBackgound(R.drawable.title_back);
		setTitleRightBackgound(R.drawable.title_edit);
		// Only the value "1" selects the male images; any other value, null included, shows the
		// female ones.
		if ("1".equals(studentVo.getSex())) {
			details_head_img_sex.setImageResource(R.drawable.sex_man);
			details_head_img_head.setImageResource(R.drawable.head_man);
			details_head_img_sex.setVisibility(View.VISIBLE);
		} else {
			details_head_img_sex.setImageResource(R.drawable.sex_woman);
			details_head_img_head.setImageResource(R.drawable.head_woman);
			details_head_img_sex.setVisibility(View.VISIBLE);

		}
		if (!TextUtils.isEmpty(studentVo.getPicUrl())) {
			// The remote avatar is loaded only when a URL is set, replacing the default head image
			// set just above.
			FinalOnloadBitmap.finalDisplay(this, details_head_img_head, studentVo.getPicUrl(), getHeadBitmap());
		}
		mClickListener = new MyChattingOnclick();
		mImageSelect = new DialogImageSelect(this);
		mImageSelect.getBtnCamera().setOnClickListener(mClickListener);
		mImageSelect.getBtnLocalImage().setOnClickListener(mClickListener);

		albumApi = new AlbumApi();
		businessApi = new NewBusinessApi();

		imageInfoAction = new ImageInfoAction(this);
		imageInfoAction.setOnBitmapListener(new ImageInfoAction.OnBitmapListener() {

			@Override
			public void getToBitmap(int bimType, final Bitmap bm) {
				// Uploads the cropped bitmap for this student's sid, then on success passes the
				// returned photoUrl to updateHeadAvatar to save it on the student record.
				albumApi.upload(studentVo.getSid(), "2", bm, new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在处理");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						Logger.i(TAG, t);
						super.onSuccess(t);
						getWaitDialog().dismiss();
						String returnData = ErrorCode.getData(getBaseContext(), t);
						// An empty payload from ErrorCode.getData counts as a failed upload, and
						// the avatar stays unchanged.
						if (TextUtils.isEmpty(returnData)) {
							getWaitDialog().dismiss();
							Toast.makeText(ctx, "内存溢出,请重新选择!", Toast.LENGTH_LONG).show();
							return;
						}
						JSONObject ret = JSON.parseObject(returnData);
						String picUrl = ret.getString("photoUrl");
						studentVo.setPicUrl(picUrl);
						// The local bitmap is shown at once, without waiting for the record update
						// that follows.
						details_head_img_head.setImageBitmap(bm);
						updateHeadAvatar(picUrl);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(ctx, "内存溢出,请重新选择!", Toast.LENGTH_LONG).show();
						getWaitDialog().dismiss();
					}
				});
			}
		});
		details_head_img_head.setOnClickListener(mClickListener);
		// The adapter maps "key" to textView1 and "value" to detail_info_name in each
		// child_info_item row.
		lstvw_child_data = new ArrayList<Map<String, String>>();
		lstvw_child_adapter = new SimpleAdapter(this, lstvw_child_data, R.layout.child_info_item, new String[] { "key",
				"value" }, new int[] { R.id.textView1, R.id.detail_info_name });
		lstvw_child_info.setAdapter(lstvw_child_adapter);
		txtvw_add_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.portal.example/KMS/toAddPage_phone.jhtml?uid=" + getUserInfoVo().getUid()
						+ "&password=&username=" + getUserInfoVo().getPhone() + "&type=&nickname=";
				WebViewActivity.goWebView(ctx, url, "添加孩子", "是否退出添加孩子？", 2);
			}
		});

	}

	/**
	 * Sends the new photo URL as "surl" in an edit request; only a payload of exactly "1" counts
	 * as success, and the changed studentVo is then saved locally through syncData.
	 */
	private void updateHeadAvatar(String picUrl) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("surl", picUrl);
		businessApi.editStudent(getUserInfoVo().getUid(), studentVo.getSid(), map, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在同步图片");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().dismiss();
				Logger.i(TAG, t);
				String returndata = ErrorCode.getData(getBaseContext(), t);
				if (TextUtils.isEmpty(returndata)) {
					Toast.makeText(ctx, "网络繁忙，稍后重试!", Toast.LENGTH_LONG).show();
					return;
				}
				if ("1".equals(returndata)) {
					syncData(studentVo);
					Toast.makeText(ctx, "修改成功!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ctx, "修改失败!", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Logger.i(TAG, strMsg);
				getWaitDialog().dismiss();
			}
		});
	}

	/**
	 * Appends seven fixed rows in display order, then starts the family lookup, which adds an
	 * eighth row when data comes back; callers must clear lstvw_child_data first to avoid
	 * duplicates.
	 */
	private void init() {
		// The age comes from TextdescTool.dateToAge1 on the stored birth value, followed by the
		// year suffix.
		details_head_txt_age.setText(TextdescTool.dateToAge1(studentVo.getBirth()) + "岁");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "姓名：");
		map.put("value", studentVo.getStuName());
		lstvw_child_data.add(map);
		map = new HashMap<String, String>();
		map.put("key", "身高：");
		map.put("value", studentVo.getHeight());
		lstvw_child_data.add(map);
		map = new HashMap<String, String>();
		map.put("key", "体重：");
		map.put("value", studentVo.getWeight());
		lstvw_child_data.add(map);
		map = new HashMap<String, String>();
		map.put("key", "爱好：");
		map.put("value", studentVo.getInterests());
		lstvw_child_data.add(map);
		map = new HashMap<String, String>();
		map.put("key", "QQ：");
		map.put("value", studentVo.getQq());
		lstvw_child_data.add(map);
		map = new HashMap<String, String>();
		map.put("key", "班级：");
		map.put("value", studentVo.getClsName());
		lstvw_child_data.add(map);
		map = new HashMap<String, String>();
		map.put("key", "家庭地址：");
		map.put("value", studentVo.getAddr());
		lstvw_child_data.add(map);
		lstvw_child_adapter.notifyDataSetChanged();
		getfamilyList();
	}

	@Override
	protected void titleBtnLeft() {
		super.titleBtnLeft();
		this.finish();
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// The current student goes to the edit screen; its result comes back through
		// onActivityResult under EDIT_FLAG.
		Intent intent = new Intent(this, ChildInfoDetailActvity.class);
		intent.putExtra("data", studentVo);
		this.startActivityForResult(intent, EDIT_FLAG);
	}

	/**
	 * Checks storage mount, storage availability and network in that order; the first check that
	 * fails shows its toast and the picture dialog stays closed.
	 */
	protected void modifyHeadAction() {
		if (!FileTool.isMounted()) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.toast_sdcard_mounted), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!FileTool.isSDCardAvailable()) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.toast_sdcard_available), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
			return;
		}
		mImageSelect.show();
	}

	/**
	 * Starts the gallery pick-and-crop flow and closes the chooser; the image comes back via
	 * onActivityResult.
	 */
	private void selectLocalImage() {
		imageInfoAction.getCropLocolPhoto();
		mImageSelect.cancel();
	}

	/**
	 * Same as selectLocalImage but takes the picture from the camera.
	 */
	private void selectCamera() {
		imageInfoAction.getCropCameraPhoto();
		mImageSelect.cancel();
	}

	// 家庭关系
	private void getfamilyList() {
		BusinessApi busA = new BusinessApi();
		Logger.v(TAG, "uid=" + uid + "sid=" + studentVo.getSid());
		busA.familyListAction(uid, studentVo.getSid(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					String data_s = ErrorCode.getData(getBaseContext(), t);
					// An empty payload or an empty JSON array means no family members, so no row
					// is added.
					if (TextUtils.isEmpty(data_s) || data_s.equals("[]")) {
						return;
					}
					// The payload is URL-encoded and is decoded as UTF-8 before it is parsed as a
					// JSON array of FamilyVo.
					String data = URLDecoder.decode(data_s, "utf-8");
					Logger.v(TAG, data);
					if (TextUtils.isEmpty(data) || data.equals("[]"))
						return;
					List<FamilyVo> listFamily = JSON.parseArray(data, FamilyVo.class);
					String strBuff = "";
					// Each member becomes trueName(speakName) plus a space, so two members give
					// "A(x) B(y) ".
					for (int i = 0; i < listFamily.size(); i++) {
						strBuff += listFamily.get(i).getTrueName() + "(" + listFamily.get(i).getSpeakName() + ")" + " ";
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", "家庭关系：");
					map.put("value", strBuff);
					// The family row is added after the seven rows from init because this callback
					// runs after init has returned.
					lstvw_child_data.add(map);
					lstvw_child_adapter.notifyDataSetChanged();
					Logger.v(TAG, "家庭关系" + data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Logger.v("xdyLog.Rev", "获取积分规则失败");
			}

		});
	}

	/**
	 * Sends avatar taps and the two chooser buttons to their actions by comparing view identity;
	 * other views are ignored.
	 */
	class MyChattingOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == details_head_img_head) {
				modifyHeadAction();
			} else if (v == mImageSelect.getBtnCamera()) {
				selectCamera();
			} else if (v == mImageSelect.getBtnLocalImage()) {
				selectLocalImage();
			}
		}
	}
}
