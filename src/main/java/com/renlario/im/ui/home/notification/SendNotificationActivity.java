/*
 * Lets a user write a notification, pick its recipients (teachers or parents, chosen by the
 * "toTeacher" intent extra), optionally attach one photo, and post it to the server. Tapping the
 * add-receiver icon fetches recipient groups through PaintApi and hands them to
 * SelectReceiverActivity; the edited groups come back in onActivityResult, replace mParentList or
 * mTeacherList, and are squeezed into a one-line summary in recipient_tv. Photos come from the
 * camera or the gallery picker, go into PhotoInfoAdapter, and are uploaded at once by
 * uploadBitmap, which stores the returned URL on the item. titleBtnRight later reads that URL and
 * the selected recipients, then calls parentSendAction or teacherSendAction.
 */
package com.renlario.im.ui.home.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FileTool;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.BitmapDecoder;
import com.torvalio.widget.ActionSheetDialog;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.imageaware.RotateImageViewAware;
import com.renlario.im.photo.util.ThumbnailsUtil;
import com.renlario.im.photo.util.UniversalImageLoadTool;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.teach.diy.DiyListActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.exlv.ParentGroupVo;
import com.renlario.im.vo.exlv.ParentGroupVo.ParentChildVo;
import com.renlario.im.vo.exlv.TeacherGroupVo;
import com.renlario.im.vo.exlv.TeacherGroupVo.TeacherChildVo;
import com.renlario.im.vo.home.notification.StudentAndClassIdVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 发送通知给老师或家长
 */
@ContentView(R.layout.activity_send_notification)
public class SendNotificationActivity extends BaseActivity {

	public static final String TAG = SendNotificationActivity.class.getSimpleName();

	private Context mContext = this;

	/**给某某选择收件人的请求码**/
	public static final int REQUEST_CODE_TEACHTER_LIST=12;
	/**
	 * Request codes for SelectReceiverActivity; onActivityResult switches on them next to
	 * PHOTO_LOCAL (1) and PHOTO_CAMERA (5), so all four values must stay distinct.
	 */
	public static final int REQUEST_CODE_STUDENT_LIST=11;

	/**
	 * Read from the intent in initTitle; it picks the recipient type, which list field is used and
	 * which send API is called.
	 */
	private boolean mIsToTeacher;

	@ViewInject(R.id.iv_xyhz)
	private ImageView mIvXyhz;

	@ViewInject(R.id.et_noti_content)
	private EditText notice_edittext;

	@ViewInject(R.id.iv_add_receiver)
	private ImageView mIvAddReceiver;

	@ViewInject(R.id.recipient_tv)
	private TextView recipient_tv;

	@ViewInject(R.id.notice_add_images)
	private GridView notice_add_images;

    private UserInfoVo userInfoVo;
    private PhotoInfoAdapter adapter_add_images;
    private ActionSheetDialog mDialog;
    //是否需要回执，默认不需要
    private boolean mNeedReceipt;

    private PaintApi api;

    /**收件人数据**/
    private List<ParentGroupVo> mParentList;
    /**
     * Holds at most two group lists: the department-sorted list from
     * getTeacherListSortByDepartment, then the class-sorted list from
     * getTeacherListSortByClsThenJump. The click listener reads its size to decide which fetches
     * are still needed.
     */
    private List<List<TeacherGroupVo>> mTeacherList;


	@Override
	protected void initTitle() {
		setBtnBack();

		setTitleRight("发送");
		// Read here because initTitle is called before baseInit, which relies on this flag to
		// create mTeacherList and wire the listeners.
		mIsToTeacher= getIntent().getBooleanExtra("toTeacher", false);
		if(mIsToTeacher){
			setTitleContent("给老师发通知");
		}else{
			setTitleContent("给家长发通知");
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app writes to photoNameString while this activity may be destroyed, so the
		// path is restored from onSaveInstanceState to let the PHOTO_CAMERA result find the file.
		if (savedInstanceState != null && savedInstanceState.getString("photoNameString") != null) {
			photoNameString = savedInstanceState.getString("photoNameString");
			curCameraPhotoFile = new File(photoNameString);
		}

        //替换默认的VmPolicy，允许通过intent传递file:// Uri
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

		userInfoVo = getUserInfoVo();

		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		api=new PaintApi();
		mIvAddReceiver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,SelectReceiverActivity.class);
				intent.putExtra("toTeacher",mIsToTeacher);
				if(mIsToTeacher){
					// Empty means no data yet, so both lists are fetched in turn. Size 1 means
					// only the department list is present, so only the class list is fetched. Any
					// larger size means both are present and the picker opens at once with the
					// cached selections.
					if(mTeacherList.isEmpty()){
						getTeacherListSortByDepartment();
					}else if(mTeacherList.size()==1){
						//有本班本科目老师数据,获取全校老师数据
						getTeacherListSortByClsThenJump();
					}else{//有全校老师数据，直接跳转
						intent.putExtra(KEY_GROUP_LIST, (Serializable) mTeacherList);
						startActivityForResult(intent, REQUEST_CODE_TEACHTER_LIST);
					}
				}else{
					// A null list means it has not been fetched. Once it is loaded, or returned
					// from the picker, later taps reuse it, which keeps earlier checks.
					if (mParentList!=null) {//有数据，跳转
						intent.putExtra(KEY_GROUP_LIST, (Serializable) mParentList);
						startActivityForResult(intent, REQUEST_CODE_STUDENT_LIST);
					}else{//没数据，获取
						getParentListThenJump();
					}
				}
			}
		});
		mIvXyhz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the flag and swaps the icon so it matches the new state.
				mNeedReceipt=!mNeedReceipt;
				if (mNeedReceipt) {
					mIvXyhz.setImageResource(R.drawable.btn_ntf_on);
				} else {
					mIvXyhz.setImageResource(R.drawable.btn_ntf_off);
				}
			}
		});
		// Created only for teacher mode; the parent list stays null until fetched, which the null
		// check above relies on.
		if(mIsToTeacher){
			mTeacherList=new ArrayList<>();
		}


		/*******************************************************添加图片组件***************************************************************************************************/
		int width = getResources().getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelOffset(R.dimen.parent_warn_write_title_margin_left) * 2
				- getResources().getDimensionPixelOffset(R.dimen.grdvw_add_title_width)// 此值取文字后面的差值
				- getResources().getDimensionPixelOffset(R.dimen.parent_warn_write_add_images_space) * 2;// 此值为两个组件间的间距
		// Each grid cell is a third of the width left after the margins, the title column and two
		// gaps; getView makes every cell that wide and just as tall.
		adapter_add_images = new PhotoInfoAdapter(this, width / 3);
		notice_add_images.setAdapter(adapter_add_images);
		// 初始化对话框
		mDialog = new ActionSheetDialog(this).builder().setCancelable(true).setTitle(R.string.action_sheet_dialog_title);

		notice_add_images.setOnItemClickListener(adapter_add_images);

		// May be empty when external storage is unavailable; the camera item checks this before
		// building a file path.
		cameraDir = FileTool.getExternalCacheDir(this, "Camera");
		//拍照
		mDialog.addSheetItem(R.string.from_camera, null, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				//检查相机和写SD权限
				PermissionUtils.checkPermission(getActivity(), new String[]{ "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
						new PermissionUtils.CheckResult() {
							@Override public void success() {
								if (TextUtils.isEmpty(cameraDir)) {
									// 容错
									showToast(R.string.toast_sdcard_unavailable);
									return;
								}
								String fileName = FileTool.createFileName("IMG_", ".jpg");
								curCameraPhotoFile = new File(cameraDir, fileName);
								photoNameString = cameraDir + fileName;
								Intent take_photo_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full-size image to this file; the
								// PHOTO_CAMERA branch of onActivityResult reads it back from
								// curCameraPhotoFile and photoNameString.
								take_photo_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(curCameraPhotoFile));
								startActivityForResult(take_photo_intent, PHOTO_CAMERA);
							}

							@Override public void fail(String errorTip) {
								ToastUtil.showShortTime(getActivity(), errorTip);
							}
						});
			}
		});
		//相册选取
		mDialog.addSheetItem(R.string.from_gallery, null, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				PermissionUtils.checkPermission(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
						new PermissionUtils.CheckResult() {
							@Override public void success() {
								Intent localPhotoIntent = new Intent();
								// The expression equals getCount() - maxNum; with only the add
								// button in the grid and maxNum 1 it is 1 - 1 = 0.
								localPhotoIntent.putExtra("count", adapter_add_images.getCount() - 1 + 1 - adapter_add_images.maxNum);
								localPhotoIntent.setClass(SendNotificationActivity.this, SelectMultiplePhotoActivity.class);
								startActivityForResult(localPhotoIntent, PHOTO_LOCAL);
							}

							@Override public void fail(String errorTip) {
								ToastUtil.showShortTime(getActivity(), errorTip);
							}
						});
			}
		});

	}

	@Override protected void titleBtnRight() {
        String content = notice_edittext.getText().toString().trim();
        int childCount = adapter_add_images.getCount();
		// Stays empty when no item has an uploaded URL. Only the last item with resId 0 counts,
		// and the add button never qualifies because its resId is a drawable.
		String imgUrl="";
		if(childCount>0){
			for (int i = 0; i < childCount; i++) {
                PhotoInfo photoInfo = adapter_add_images.getItem(i);
                if (photoInfo.getResId() == 0) {
					//取已上传图片的地址
                    imgUrl = photoInfo.getPhotoUrl();
                }
            }
        }
		// Recipient and image checks come later; an empty or whitespace-only text stops the send
		// first.
		if (TextUtils.isEmpty(content)) {
			showToast("内容不能为空");
			return;
		}

		//是否需要回执：1需要 0不需要
		String isNeedBack = "0";
		if (mNeedReceipt) {
			isNeedBack = "1";
		}
		try {
			// The text is percent-encoded in UTF-8 before it reaches the API. If encoding throws,
			// the raw text is sent.
			String param1 = URLEncoder.encode(content, "UTF-8");
			content = param1;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (mIsToTeacher) {//发送给老师
			// An empty outer list means the picker has never been opened. The nested loop below
			// then checks that at least one teacher is actually ticked.
			if(mTeacherList.isEmpty()){
				showToast("收件人不能为空");
				return;
			}
			List<String> teacherIdList = new ArrayList<>();
			// A teacher who appears in both the department list and the class list and is ticked
			// in both is added twice.
			for (List<TeacherGroupVo> teacherData : mTeacherList) {
				for (TeacherGroupVo departmentVo : teacherData) {
					for (TeacherChildVo teacherChildVo:departmentVo.getTeacherList()) {
						if (teacherChildVo.isSelect()) {
							teacherIdList.add(teacherChildVo.getUserId());
						}
					}
				}
			}
			if(teacherIdList.isEmpty()){
				showToast("收件人不能为空");
				return;
			}
			// Receivers are sent as a JSON array of user id strings. For parents it is an array of
			// classId/studentId objects.
			String receiverTeacherList = JSON.toJSONString(teacherIdList);
			teacherSendAction(content, isNeedBack, receiverTeacherList, imgUrl);
		} else {//发送给家长
			if(mParentList==null ||mParentList.size()==0){
				showToast("收件人不能为空");
				return;
			}
			//保存选中家长
			List<StudentAndClassIdVo> studentAndClassIdList = new ArrayList<>();
			for (ParentGroupVo parentData : mParentList) {
				for (ParentChildVo parentChildVo:parentData.getStudentList()) {
					if(parentChildVo.isSelect()){
						StudentAndClassIdVo studentAndClassIdVo = new StudentAndClassIdVo();
						// The parent group's id serves as the class id of each ticked student.
						studentAndClassIdVo.setClassId(parentData.getId());
						studentAndClassIdVo.setStudentId(parentChildVo.getStudentId());
						studentAndClassIdList.add(studentAndClassIdVo);
					}
				}
			}
			if(studentAndClassIdList.isEmpty()){
				showToast("收件人不能为空");
				return;
			}
			String receiverList = JSON.toJSONString(studentAndClassIdList);
			parentSendAction(content, isNeedBack, receiverList, imgUrl);
		}
	}

	/**
	 * 老师告诉家长 发通知
	 * @param imgUrl 通知中的图片路径,为空未选择图片
	 */
	public void parentSendAction(String content, String isNeedBack, String receiverList, String imgUrl) {
		if(!super.checkNetWork()){
			return;
		}
		// Both send methods share the same dialog flow: a non-cancelable loading dialog, then on
		// success either ErrorCode.isError handles a server error or the activity returns
		// RESULT_OK and closes. On failure the dialog is only dismissed, so the user can retry.
		api.parentSendAction(mContext, userInfoVo.getUserId(), content, isNeedBack, receiverList,imgUrl,
				new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("正在发送......");
				getLoadingDialog().setCancelable(false);
				getLoadingDialog().setCanceledOnTouchOutside(false);
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().cancel();
				if (ErrorCode.isError(SendNotificationActivity.this, t)) {
					return;
				}
				setResult(RESULT_OK);
				finish();
				showToast("发送成功");
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().cancel();
			}
		});
	}

	/**
	 * 老师给老师发通知
	 * @param imgUrl 通知中的图片路径,为空未选择图片
	 *
	 */
	public void teacherSendAction(String content, String isNeedBack, String receiverTeacherList, String imgUrl) {
		if (!super.checkNetWork()) {
			return;
		}
		api.teacherSendAction(mContext, userInfoVo.getUserId(), content, isNeedBack, receiverTeacherList, imgUrl, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("正在发送......");
				getLoadingDialog().setCancelable(false);
				getLoadingDialog().setCanceledOnTouchOutside(false);
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().cancel();
				if (ErrorCode.isError(SendNotificationActivity.this, t)) {
					return;
				}
				setResult(RESULT_OK);
				finish();
				showToast("发送成功");
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().cancel();
			}

		});
	}

	/**
	 * 获取家长数据 然后跳转
	 */
	private void getParentListThenJump() {
		if(!super.checkNetWork()){
			return;
		}
		api.getParentListSortByClass(mContext, userInfoVo.getUserId(),new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("获取中...");
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The dialog is dismissed before checking the response, so each early return below
				// leaves no dialog open.
				getLoadingDialog().dismiss();

				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				String data = ErrorCode.getObjectData(t);
				// A response with data "[]" is treated as no parents, and mParentList stays null.
				if (TextUtils.isEmpty(data) || data.equals("[]")) {
					showToast("家长列表为空");
					return;
				}
				// Cached so the next tap on the add-receiver icon opens the picker without
				// refetching.
				mParentList=JSON.parseArray(data, ParentGroupVo.class);
				Log.d(TAG, "家长列表：");
				for (ParentGroupVo parentGroupVo : mParentList) {
					Log.d(TAG, parentGroupVo.toString());
				}
				Intent intentJump=new Intent(mContext,SelectReceiverActivity.class);
				intentJump.putExtra("toTeacher",mIsToTeacher);
				intentJump.putExtra(KEY_GROUP_LIST, (Serializable) mParentList);
				startActivityForResult(intentJump, REQUEST_CODE_STUDENT_LIST);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast("获取家长列表失败");
			}

		});
	}
	/**
	 * 获取教师部门数据 然后跳转
	 */
	private void getTeacherListSortByDepartment() {
		if(!super.checkNetWork()){
			return;
		}
		api.getTeacherListSortByDepartment(mContext, userInfoVo.getUserId(),new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("获取中...");
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				if (ErrorCode.isError(mContext, t)) {
					// On success the dialog stays open on purpose: the chained class fetch sees it
					// showing and keeps it, and dismisses it when that request ends.
					getLoadingDialog().dismiss();
					return;
				}
				String data = ErrorCode.getObjectData(t);
				if (TextUtils.isEmpty(data) || data.equals("[]")) {
					getLoadingDialog().dismiss();
					showToast("老师部门列表为空");
					return;
				}
				//集合套集合
				List<TeacherGroupVo> teacherGroupData = JSON.parseArray(data, TeacherGroupVo.class);
				// Added first, so index 0 of mTeacherList is always the department grouping when
				// both fetches succeed in order.
				mTeacherList.add(teacherGroupData);

				Log.d(TAG, "老师列表按部门分类");
				for (TeacherGroupVo teacherGroupVo : teacherGroupData) {
					Log.d(TAG, teacherGroupVo.toString());
				}
				//有本班本科目老师数据,获取全校老师数据
				getTeacherListSortByClsThenJump();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast("获取老师部门列表失败");
			}

		});
	}


	/**
	 * 获取教师班级数据 然后跳转
	 */
	private void getTeacherListSortByClsThenJump() {
		if(!super.checkNetWork()){
			return;
		}
		api.getTeacherListSortByClass(mContext, userInfoVo.getUserId(),new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is shown only when it is not already open from the department fetch,
				// so one dialog covers both requests.
				if(!getLoadingDialog().isShowing()){
					getLoadingDialog().setMessage("获取中...");
					getLoadingDialog().show();
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				String data = ErrorCode.getObjectData(t);
				if (TextUtils.isEmpty(data) || data.equals("[]")) {
					showToast("老师班级列表为空");
					return;
				}
				//集合套集合
				List<TeacherGroupVo> teacherGroupData = JSON.parseArray(data, TeacherGroupVo.class);
				// After this add the list has size 2, so later taps skip fetching and open the
				// picker directly.
				mTeacherList.add(teacherGroupData);
				Log.d(TAG, "老师列表按班级分类");
				for (TeacherGroupVo clsGroupVo : teacherGroupData) {
					Log.d(TAG, clsGroupVo.toString());
				}
				Intent intentJump=new Intent(mContext,SelectReceiverActivity.class);
				intentJump.putExtra("toTeacher",mIsToTeacher);
				intentJump.putExtra(KEY_GROUP_LIST, (Serializable) mTeacherList);
				startActivityForResult(intentJump, REQUEST_CODE_TEACHTER_LIST);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast("获取老师班级列表失败");
			}

		});
	}

	public static final String KEY_GROUP_LIST = "groupList";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending camera path so onCreate can rebuild curCameraPhotoFile after the
		// activity is recreated.
		outState.putString("photoNameString", photoNameString);
	}

	//选择收件人
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			List<ParentGroupVo> parentList;
			List<PhotoInfo> list_photos;
			// Counts of selected people for each recipient type; only the one matching requestCode
			// can become non-zero, and that picks which summary block below runs.
			int parentNumExit = 0;
			int teacherNumExit = 0;
			// Number of names that fit in recipient_tv before the width limit is hit.
			int i = 0;
			StringBuilder allParentName=new StringBuilder();
			// Running list of names used only for measuring; unlike allParentName, it also holds
			// the name that overflowed.
			String str="";
			//TextVieW的最大宽度
			int maxTxtWidth=recipient_tv.getWidth();
			float txtWidth = getTxtWidth(recipient_tv,"");
			switch (requestCode) {
				case REQUEST_CODE_STUDENT_LIST://家长
					parentList = (List<ParentGroupVo>) data.getSerializableExtra(KEY_GROUP_LIST);
					mParentList=parentList;
					//记录总共选中个数
					for (ParentGroupVo parentData : parentList) {
						List<ParentChildVo> childData = parentData.getStudentList();
						// A checked group counts every child at once; otherwise children are
						// counted one by one. The names loop below looks only at each child's
						// isSelect flag.
						if (parentData.isChecked()) {
							parentNumExit+=childData.size();
						} else {
							for (int indexChild = 0; indexChild < childData.size(); indexChild++) {
								if (childData.get(indexChild).isSelect()) {
									parentNumExit++;
								}
							}
						}
					}
					//遍历展示家长名称
					ToNext:for (ParentGroupVo parentData : parentList) {
						for (ParentChildVo parentChildVo:parentData.getStudentList()) {
							if(parentChildVo.isSelect()){
								str+=parentChildVo.getStudentName()+"、";
								txtWidth=getTxtWidth(recipient_tv,str);
								if(txtWidth>maxTxtWidth){
									break ToNext;
								}else{
									i++;
								}
								allParentName.append(parentChildVo.getStudentName()+"、");
							}
						}
					}
					break;
				case REQUEST_CODE_TEACHTER_LIST://老师
					// The old lists are cleared first and then the field is replaced by the list
					// the picker returns.
					mTeacherList.removeAll(mTeacherList);
					List<List<TeacherGroupVo>> teacherLists = (List<List<TeacherGroupVo>>) data.getSerializableExtra(KEY_GROUP_LIST);
					mTeacherList = teacherLists;
					//记录总共选中个数
					for (List<TeacherGroupVo> teacherData : teacherLists) {
						for (TeacherGroupVo clsGroupVo : teacherData) {
							List<TeacherChildVo> teacherChildVoList = clsGroupVo.getTeacherList();
							if (clsGroupVo.isChecked()) {
								teacherNumExit+=teacherChildVoList.size();
							} else {//此组未全选，一个个判断是否选中
								for (TeacherChildVo teacherChildVo:teacherChildVoList) {
									if (teacherChildVo.isSelect()) {
										teacherNumExit++;
									}
								}
							}
						}
					}

					//遍历展示老师名称
					ToNext:for (List<TeacherGroupVo> teacherData : teacherLists) {
						for (TeacherGroupVo clsGroupVo : teacherData) {
							for(TeacherChildVo teacherChildVo:clsGroupVo.getTeacherList()){
								if(teacherChildVo.isSelect()){
									str+=teacherChildVo.getTrueName()+"、";
									txtWidth=getTxtWidth(recipient_tv,str);
									if(txtWidth>maxTxtWidth){
										break ToNext;
									}else{
										i++;
									}
									allParentName.append(teacherChildVo.getTrueName()+"、");
								}
							}
						}
					}
					break;
				case PHOTO_LOCAL://相册
					list_photos = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
					// The picked photos replace the shared list field that the camera branch also
					// reuses.
					list = list_photos;
					adapter_add_images.addList(list_photos);
					break;
				case PHOTO_CAMERA://相机
					Uri uri = Uri.fromFile(curCameraPhotoFile);

					//调用系统相机返回时广播系统相机扫描sd卡获取图片
					Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
					// The scan broadcast makes the new image visible to other apps reading the
					// media store.
					sendBroadcast(intentBc);

					Bitmap bitmap = null;
					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = false;
						// A sample size of 10 decodes a preview at a tenth of each dimension; only
						// the thumbnail uses this bitmap, while the upload decodes again from the
						// path.
						opts.inSampleSize = 10;
						bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri), null, opts);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					}
					// The rotation is read from the file and applied, so the preview shows
					// upright.
					int digree = DiyListActivity.getBitmapDegree(photoNameString);
					//把图片旋转为正的方向
					bitmap = digree != 0 ? DiyListActivity.rotateBitmapByDegree(bitmap, digree) : bitmap;

					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.setPath_absolute(photoNameString);
					//已添加"file://"前缀
					photoInfo.setPath_file("file://" + photoNameString);
					photoInfo.setChoose(true);
					// With a bitmap set, getView shows it directly and skips the image loader.
					photoInfo.setBitmap(bitmap);
					// The single camera photo replaces whatever the shared list held before it is
					// passed to the adapter.
					list.removeAll(list);
					list.add(photoInfo);
					adapter_add_images.addList(list);
					break;
			}

			if (parentNumExit != 0) {
				try {
					// Removes the trailing "、". An empty builder throws, which happens when even
					// the first name was too wide.
					allParentName.deleteCharAt(allParentName.length()-1);
				} catch (StringIndexOutOfBoundsException e) {
					//第一个名字就超出宽度，只显示这一个
					i = 1;
					// In that case the first name, including its overflow, is shown by itself and
					// i is set to 1.
					allParentName.append(str);
					allParentName.deleteCharAt(allParentName.length()-1);
				}finally{
					Log.d(TAG, "第一次过滤后,显示"+i+"个："+allParentName.toString()+"\n选中了"+parentNumExit+"个");
				}

				// When some names were left out, " 等N人" is added. If that overflows, "..." goes
				// before the last space, and the loop deletes the character just before the dots
				// (index of the last '.' minus 3) until it fits. Example: "张三、李四 等5人" becomes
				// "张三、李四... 等5人", then "张三、李... 等5人", and so on.
				if(parentNumExit>i){
					allParentName.append(" 等"+parentNumExit+"人");

					txtWidth=getTxtWidth(recipient_tv,allParentName);
					if(txtWidth>maxTxtWidth){
						allParentName.insert(allParentName.lastIndexOf(" "), "...");

						int charSequenceIndex=0;
						while(txtWidth>maxTxtWidth){
							allParentName.deleteCharAt(allParentName.lastIndexOf(".")-3);
							charSequenceIndex++;
							Log.d(TAG, "删掉了第"+charSequenceIndex+"个字符");
							txtWidth=getTxtWidth(recipient_tv,allParentName.toString());
						}
					}
				}
				recipient_tv.setText(allParentName.toString());

			}
            // Same trimming as the parent block, applied to teacher names.
            if (teacherNumExit != 0) {
                try {
                    allParentName.deleteCharAt(allParentName.length() - 1);
                } catch (StringIndexOutOfBoundsException e) {
                    //第一个名字就超出宽度，只显示这一个
                    i = 1;
                    allParentName.append(str);
                    allParentName.deleteCharAt(allParentName.length() - 1);
                } finally {
                    Log.d(TAG, "第一次过滤后,显示" + i + "个：" + allParentName.toString() + "\n选中了" + teacherNumExit + "个");
                }
                if (teacherNumExit > i) {
                    allParentName.append(" 等" + teacherNumExit + "人");
                    txtWidth = getTxtWidth(recipient_tv, allParentName);
                    if (txtWidth > maxTxtWidth) {
                        allParentName.insert(allParentName.lastIndexOf(" "), "...");

                        int charSequenceIndex = 0;
                        while (txtWidth > maxTxtWidth) {
                            allParentName.deleteCharAt(allParentName.lastIndexOf(".") - 2 - 1);
                            charSequenceIndex++;
                            Log.d(TAG, "删掉了第" + charSequenceIndex + "个字符");
                            txtWidth = getTxtWidth(recipient_tv, allParentName.toString());
                        }
                    }
                }
                recipient_tv.setText(allParentName.toString());
            }
            // Runs for both recipient results even when nothing is selected; the builder is then
            // empty, so recipient_tv is cleared.
            if (requestCode == REQUEST_CODE_STUDENT_LIST || requestCode == REQUEST_CODE_TEACHTER_LIST) {
                recipient_tv.setText(allParentName.toString());
            }
		}
	}

	/**
	 * 返回文本所占的长度（包含宽度）
	 */
	public float getTxtWidth(TextView textview, CharSequence txt) {

		// Returns 0 for a null view or text; otherwise the width in pixels drawn with the view's
		// own paint, which matches how recipient_tv renders.
		float txtWidth = 0;
		if (textview != null && txt != null) {
			txtWidth = textview.getPaint().measureText(txt.toString());
		}
		return txtWidth;
	}


	// 系统自带相机应用的识别码
	public static final int PHOTO_CAMERA = 5;
	private String cameraDir;
	// 图片可接受的最大高宽
	public static final int outWidth = 640;
	/**
	 * Passed as the maximum width and height to the sampled decode in uploadBitmap.
	 */
	public static final int outHeight = 880 - 27;

	//从相机获取的图片所在路径；给上传图片和截图使用
	private String photoNameString;
	//相册识别码 图片选择器用到
	public static final int PHOTO_LOCAL = 1;

	private File curCameraPhotoFile;

	/**
	 * Shared by the gallery and camera branches of onActivityResult before being handed to
	 * addList.
	 */
	private List<PhotoInfo> list = new ArrayList<PhotoInfo>();

	// 上传成功失败计数
	private int loadcount = 0;

	// 上传提示中显示的照片序号
	private int updateNum = 1;

	/**
	 * Decodes a downscaled copy of the item's file, rotates it upright, and uploads it under the
	 * user's uid. The returned photoUrl and otherUrl are stored on the same adapter item;
	 * titleBtnRight later sends that photoUrl. A null decode returns without uploading.
	 */
	private void uploadBitmap(final int position) {
		loadcount = 1;

		String photopath = adapter_add_images.getItem(position).getPath_absolute();
		Logger.v("xdyLog.Send", "[" + position + "]本地图片:" + photopath);

		//压缩图片
		Bitmap optimizeBitmap = BitmapDecoder.decodeSampledBitmapFromFile(photopath, outWidth, outHeight);
		if (optimizeBitmap == null) {
			loadcount = 0;
			return;
		}
		//将图片转正
		int digree = DiyListActivity.getBitmapDegree(photopath);
		Bitmap bitmap = digree != 0 ? DiyListActivity.rotateBitmapByDegree(optimizeBitmap, digree) : optimizeBitmap;

		new FileServerApi().newUpload(getUserInfoVo().getUid(), bitmap, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				String title = "正在上传第" + updateNum + "张照片...";
				getLoadingDialog().setMessage(title);
				getLoadingDialog().setCanceledOnTouchOutside(false);
				getLoadingDialog().setCancelable(false);
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getObjectData(t);
				// An empty data field is reported as a timeout; the item keeps no URL, so the
				// notification is sent without an image.
				if (TextUtils.isEmpty(data)) {
					Logger.v("xdyLog.Rev", "data为空");
					getLoadingDialog().dismiss();
					showToast("网络超时,请稍候再试");
					return;
				}
				String url = JSON.parseObject(data).getString("photoUrl");
				String otherUrl = JSON.parseObject(data).getString("otherUrl");

				Logger.v("xdyLog.Rev", "[" + position + "]返回URL:" + url);
				adapter_add_images.getItem(position).setPhotoUrl(url);
				adapter_add_images.getItem(position).setOtherUrl(otherUrl);
				loadcount = 0;
				getLoadingDialog().dismiss();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast(strMsg);
			}
		});
	}

	/**
	 * Backs the photo grid. Index 0 is always a placeholder item whose resId is the add-photo
	 * drawable, and real photos have resId 0. With maxNum 1 the grid holds the button plus one
	 * photo.
	 */
	public class PhotoInfoAdapter extends ObjectBaseAdapter<PhotoInfo> implements AdapterView.OnItemClickListener {
		private LayoutInflater inflater;
		private int maxNum = 1;
		private int itemWidth;
		private AlertDialog deleteDialog;
		/**
		 * Index of the photo waiting for delete confirmation; -1 means none, and both dialog
		 * buttons reset it.
		 */
		private int position = -1;
		private boolean isVisualDel = true;

		public PhotoInfoAdapter(BaseActivity context, int itemWidth) {
			inflater = LayoutInflater.from(context);
			this.itemWidth = itemWidth;
			addInitButton();
			// Built once and reused; its positive button removes the item at position, so position
			// must be set before show.
			deleteDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(getString(R.string.del_pic_msg, ""))
					.setPositiveButton(R.string.sure, new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (position != -1) {
								removeObject(getItem(position));
								position = -1;
							}
						}
					}).setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							position = -1;
						}
					}).create();
		}

		private void addInitButton() {
			PhotoInfo initPhotoInfo = new PhotoInfo();
			initPhotoInfo.setResId(R.drawable.addphoto_btn);
			lists.add(initPhotoInfo);
		}

		public void setVisualDel(boolean isVisualDel) {
			this.isVisualDel = isVisualDel;
		}

		/**
		 * 默认为1
		 *
		 * @param max
		 */
		public void setMaxNum(int max) {
			maxNum = max;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.adapter_only_images, parent, false);

				imageView = (ImageView) convertView.findViewById(R.id.imgvw_only_img);
				ViewGroup.LayoutParams lp_image = imageView.getLayoutParams();
				lp_image.width = itemWidth;
				lp_image.height = lp_image.width;

				convertView.setTag(imageView);
			} else {
				imageView = (ImageView) convertView.getTag();
			}

			PhotoInfo itemInfo = getItem(position);
			// Drawable items such as the add button come first, then bitmaps from the camera.
			// Other items are loaded from their file path, rotated by RotateImageViewAware.
			if (itemInfo.getResId() > 0) {
				imageView.setImageResource(itemInfo.getResId());
			} else if (itemInfo.getBitmap()!=null) {
				imageView.setImageBitmap(itemInfo.getBitmap());
			}else {
				UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(itemInfo.getImage_id(), itemInfo.getPath_file()),
						new RotateImageViewAware(imageView, itemInfo.getPath_absolute()), R.drawable.ic_launcher);
			}
			return convertView;
		}

		@Override
		public void addList(List<PhotoInfo> list) {
			// A batch larger than maxNum is rejected whole, with a toast and no upload.
			if (list.size() > maxNum) {
				ToastUtil.showLongTime(SendNotificationActivity.this, "只能选一张");
				return;
			}
			lists.addAll(list);
			// Index 1 is the first photo after the add button, so uploading starts as soon as a
			// photo is added; with more than one photo only that one is uploaded.
			uploadBitmap(1);
			notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PhotoInfo info = getItem(position);
			if (info.getResId() > 0) {
				//弹出选择dialog前判断是否已经超过了最大数量
				if (getCount() - 1 < maxNum) {
					mDialog.show();
				} else {
					ToastUtil.showLongTime(SendNotificationActivity.this, "只能选一张");
				}
			} else {
				// Re-adds the add button when the grid holds exactly maxNum items and the last one
				// is not the button, so a way back to the chooser remains after a removal.
				if (getCount() == maxNum && getItem(getCount() - 1).getResId() != R.drawable.addphoto_btn) {
					addInitButton();
				}
				// With isVisualDel set (the default), removal waits for the confirmation dialog;
				// otherwise the photo is removed right away.
				if (isVisualDel) {
					this.position = position;
					if (this.position != -1) {
						deleteDialog.show();
					}
				} else {
					removeObject(info);
				}
			}

		}
	}
}
