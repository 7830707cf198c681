/*
 * Lets the user edit one class's schedule for one week, either as a text course list or as a
 * single image, and save it to the server. start() packs the class list, the chosen class and the
 * week's data into the intent, and onCreate copies them into the *Init fields and the working
 * fields. If neither an image URL nor course entries arrived, the default week is fetched from the
 * server; otherwise the given data is rendered. A picked image lives in mScheduleImagePath until
 * saving uploads it and turns it into mImgUrl. A successful save broadcasts a refresh event and
 * closes the screen.
 */
package com.renlario.im.ui.home.schedule;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvalio.common.FileTool;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.ImageLoader;
import com.torvalio.image.UploadAction;
import com.torvalio.widget.ActionSheetDialog;
import com.torvalio.widget.PinchImageView;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.BaseResponseVo;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CommonItemVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_schedule_edit)
public class ScheduleEditActivity extends BaseActivity {

	/**
	 * Intent extra keys written by start() and read back in onCreate.
	 */
	private static final String KEY_EXTRA_CLASS_LIST = "KEY_EXTRA_CLASS_LIST";				//登陆用户的班级列表
	private static final String KEY_EXTRA_SELECTED_CLASS_POSITION = "KEY_EXTRA_SELECTED_CLASS_POSITION";//选择的班级
	private static final String KEY_EXTRA_YEAR_WEEK = "KEY_EXTRA_YEAR_WEEK";
	private static final String KEY_EXTRA_START_DATE = "KEY_EXTRA_START_DATE";
	private static final String KEY_EXTRA_END_DATE = "KEY_EXTRA_END_DATE";
	private static final String KEY_EXTRA_IMG_URL = "KEY_EXTRA_IMG_URL";
	private static final String KEY_EXTRA_SCHEDULE_LIST = "KEY_EXTRA_SCHEDULE_LIST";

	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results.
	 */
	private static final int REQ_CAMERA = 1;
	private static final int REQ_PHOTO_LIB = 2;

	/**
	 * The week as first received, from the intent or the add-info response; copyToNextWeek
	 * compares against and shifts from these, so the week can move forward only once from its
	 * original value.
	 */
	private String mYearWeekInit;
	private String mStartDateInit;
	private String mEndDateInit;
	private String mImgUrlInit;
	private List<ScheduleListVo> mScheduleListInit;

	/**
	 * Working values sent by requestScheduleSave; they start equal to the *Init values and change
	 * through copy, image pick, upload and delete.
	 */
	private String mYearWeek;				//年周
	private String mStartDate;				//周开始日期
	private String mEndDate;				//周结束日期
	private String mImgUrl;					//图片URL
	/**
	 * Local file of a picked image not yet uploaded; when set, saving uploads it first. It is
	 * cleared after upload or delete.
	 */
	private String mScheduleImagePath;		//图片路径
	private List<ScheduleListVo> mScheduleList;

	/**
	 * True when the intent carried neither an image URL nor any course entries, which makes
	 * onCreate fetch the defaults from the server.
	 */
	private boolean mAddNewSchedule;		//创建新课程表

	private ScheduleClassSelectionWindow mClassSelectionWindow;		//班级选择控件
	private ArrayList<ClassVo> mClassList;		//班级列表

	/**
	 * Index into mClassList, kept in step with mCurrentClassId by the selection window; the id is
	 * what save and the refresh event send.
	 */
	private int mSelectedClassPosition;			//选择的班级
	private String mCurrentClassId;				//选中班级ID

	/**
	 * Key for keeping mPhotoFile across recreation, since the activity can be destroyed while the
	 * camera app is in front and the REQ_CAMERA result needs the file.
	 */
	private static final String KEY_PHOTO_FILE = "KEY_PHOTO_FILE";
	private File mPhotoFile;					//相机里面拿的照片

	//UI
	private View mViewSwitch;					//切换
	private TextView mTvSwitch;
	private View mViewCopy;						//复制
	private View mLayoutScheduleImage;			//图片
	private View mLayoutScheduleImageAdd;		//添加图片
	private View mLayoutScheduleImagePhoto;		//图片
	private TextView mTvScheduleDuration;
	private PinchImageView mIvSchedule;
	private View mViewScheduleImageDelete;
	private View mLayoutScheduleList;		//课程列表
	private XRecyclerView mXRVSchedule;
	private ScheduleListAdapter mScheduleListAdapter;


	/**
	 * Launches the editor only when the list is non-null and the position is not past the last
	 * index; for example, with 3 classes, position 3 fails 3 > 2 and nothing starts.
	 */
	public static void start(Context context,ArrayList<ClassVo> classVoList,int selectedClassPosition,
	                         String yearWeek,String startDate,String endDate,String imgUrl,ArrayList<ScheduleListVo> courseDetailList) {
		if (classVoList == null) return;
		if (selectedClassPosition > (classVoList.size() - 1)) return;
		Intent intent = new Intent(context, ScheduleEditActivity.class);
		intent.putExtra(KEY_EXTRA_CLASS_LIST, classVoList);
		intent.putExtra(KEY_EXTRA_SELECTED_CLASS_POSITION, selectedClassPosition);
		intent.putExtra(KEY_EXTRA_YEAR_WEEK, yearWeek);
		intent.putExtra(KEY_EXTRA_START_DATE, startDate);
		intent.putExtra(KEY_EXTRA_END_DATE, endDate);
		intent.putExtra(KEY_EXTRA_IMG_URL, imgUrl);
		intent.putExtra(KEY_EXTRA_SCHEDULE_LIST, courseDetailList);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path stored by onSaveInstanceState so a pending camera result
		// can still find its file.
		if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_FILE) != null) {
			mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_FILE));
		}
		//在android 7.0以上把 file:// Uri 交给相机应用，需要放宽 VmPolicy：
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();

		baseInit();
		// Relies on start() having checked the list and position; without those extras the lookup
		// of the selected class throws.
		mClassList = (ArrayList<ClassVo>) getIntent().getSerializableExtra(KEY_EXTRA_CLASS_LIST);
		mSelectedClassPosition = getIntent().getIntExtra(KEY_EXTRA_SELECTED_CLASS_POSITION,0);
		mCurrentClassId = mClassList.get(mSelectedClassPosition).getClsId();

		mYearWeekInit = getIntent().getStringExtra(KEY_EXTRA_YEAR_WEEK);
		mStartDateInit = getIntent().getStringExtra(KEY_EXTRA_START_DATE);
		mEndDateInit = getIntent().getStringExtra(KEY_EXTRA_END_DATE);
		mImgUrlInit = getIntent().getStringExtra(KEY_EXTRA_IMG_URL);
		mScheduleListInit = (List<ScheduleListVo>) getIntent().getSerializableExtra(KEY_EXTRA_SCHEDULE_LIST);

		mYearWeek = mYearWeekInit;
		mStartDate = mStartDateInit;
		mEndDate = mEndDateInit;
		mImgUrl = mImgUrlInit;
		mScheduleList = mScheduleListInit;

		// Example: imgUrl empty and list null gives true and a server fetch; imgUrl empty but a
		// list of 2 entries gives false and the list is restored.
		mAddNewSchedule = TextUtils.isEmpty(mImgUrl) && (mScheduleListInit == null || mScheduleListInit.isEmpty());

		// Replaces the generic title with the selected class's name.
		setTitleContent(mClassList.get(mSelectedClassPosition).getClsName());
		mViewSwitch = findViewById(R.id.view_schedule_switch);
		mTvSwitch = (TextView) findViewById(R.id.tv_schedule_switch);
		mViewCopy = findViewById(R.id.view_schedule_copy);
		mLayoutScheduleImage = findViewById(R.id.layout_schedule_image);
		mLayoutScheduleImageAdd = findViewById(R.id.layout_add_schedule_image_edit);
		mLayoutScheduleImagePhoto = findViewById(R.id.layout_photo_schedule_edit);
		mTvScheduleDuration = (TextView) findViewById(R.id.tv_schedule_duration);
		mIvSchedule = (PinchImageView) findViewById(R.id.iv_schedule);
		mViewScheduleImageDelete = findViewById(R.id.view_delete);
		mLayoutScheduleList = findViewById(R.id.layout_schedule_list);
		mXRVSchedule = (XRecyclerView) findViewById(R.id.xrv);
		mLayoutScheduleImageAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickLocalImage();
			}
		});
		// Clears both the local path and the URL so saving no longer sends the old image; the add
		// tile shows again.
		mViewScheduleImageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mScheduleImagePath = null;
				mImgUrl = null;
				toggleScheduleImage(mScheduleImagePath);
			}
		});
		mViewSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false means toggle between the list and image layouts instead of forcing the
				// image view.
				toggleScheduleDisplay(false);
			}
		});
		mViewCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps on copy.
				if (isFastDoubleClick()) return;
				copyToNextWeek();
			}
		});
		//班级选择
		mClassSelectionWindow = new ScheduleClassSelectionWindow(getActivity()) {
			@Override
			public void onItemSelected(View itemView, CommonItemVo itemVo, int position) {
				mSelectedClassPosition = position;
				mCurrentClassId = itemVo.getId();
				setTitleContent(itemVo.getTitle());
			}
		};
		mClassSelectionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Unchecks the title selector when the popup closes, pairing with setChecked(true)
				// where the popup opens.
				getBtnTitleSelect().setChecked(false);
			}
		});
		mClassSelectionWindow.setDataListClass(mClassList);

		// Fetching fills the screen asynchronously in requestScheduleAddInfo; restoring renders at
		// once.
		if (mAddNewSchedule){
			requestScheduleAddInfo();
		}else{
			//还原课表信息
			setUpData(mScheduleList,mStartDate,mEndDate,mImgUrl);
		}
	}

	@Override
	protected void initTitle() {
		// Sets the back button, the class dropdown selector and the confirm icon on the right,
		// which triggers saving.
		setTitleContent(getString(R.string.schedule_edit));
		setBtnBack();
		showTitleSelect();
		setTitleRightBackground(R.drawable.ic_schedule_edit_confirm);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		startSavingSchedule();
	}

	@Override
	protected void titleOnClick() {
		// Both the title text and the selector button open the class dropdown below the title and
		// mark the selector checked.
		super.titleOnClick();
		getBtnTitleSelect().setChecked(true);
		mClassSelectionWindow.showAsDropDown(getTitleView());
	}

	@Override
	protected void titleBtnSelect() {
		super.titleBtnSelect();
		getBtnTitleSelect().setChecked(true);
		mClassSelectionWindow.showAsDropDown(getTitleView());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			// Only the path is kept; the file itself stays on disk for onActivityResult.
			outState.putString(KEY_PHOTO_FILE, mPhotoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers leave the current image unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case REQ_CAMERA:
					// The camera was told to write to mPhotoFile through EXTRA_OUTPUT, so the path
					// comes from that field, not from the result intent.
					String path = mPhotoFile.getAbsolutePath();
					Uri mPicUri = Uri.fromFile(mPhotoFile);
					Intent mSCInt = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mPicUri);
					// Asks the media scanner to index the new photo, then keeps it as the pending
					// local image.
					sendBroadcast(mSCInt);
					mScheduleImagePath = path;
					toggleScheduleImage(mScheduleImagePath);
					break;
				case REQ_PHOTO_LIB:
					// The picker returns its selection under "ImageList"; only the first photo is
					// used.
					List<PhotoInfo> mElist = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
					if (mElist != null && !mElist.isEmpty()) {
						PhotoInfo info = mElist.get(0);
						mScheduleImagePath = info.getPath_absolute();
						toggleScheduleImage(mScheduleImagePath);
					}
					break;
			}
		}
	}

	private void setUpData(List<ScheduleListVo> scheduleList,String startDate,String endDate,String imgUrl){
		setUpScheduleList(scheduleList);
		// Shows the remote URL when there is one, otherwise the pending local path, so a picked
		// but unsaved image survives a week copy.
		setUpScheduleImage(startDate,endDate,TextUtils.isEmpty(imgUrl) ? mScheduleImagePath :  imgUrl);
	}

	private void setUpScheduleList(List<ScheduleListVo> scheduleList){
		// The adapter and list setup happen once; later calls only swap the data. Pull refresh and
		// load more are off because the list is edited locally.
		if (mScheduleListAdapter == null){
			mScheduleListAdapter = new ScheduleListAdapter(getActivity(),true);
			mXRVSchedule.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
			mXRVSchedule.setPullRefreshEnabled(false);
			mXRVSchedule.setLoadingMoreEnabled(false);
			mXRVSchedule.setAdapter(mScheduleListAdapter);
		}
		mScheduleListAdapter.setScheduleList(scheduleList);
		// The list view is hidden when the data is null or empty.
		if (scheduleList != null && !scheduleList.isEmpty()){
			mXRVSchedule.setVisibility(View.VISIBLE);
		}else{
			mXRVSchedule.setVisibility(View.GONE);
		}
	}

	private void setUpScheduleImage(String startDate,String endDate,String imgUrl){
		// Builds the "start 至 end" label, turning missing dates into blanks; with both null it
		// reads " 至 ".
		mTvScheduleDuration.setText(((TextUtils.isEmpty(startDate) ? "" : startDate) + " 至 " + (TextUtils.isEmpty(endDate) ? "" : endDate)));
		toggleScheduleImage(imgUrl);
		ImageLoader.load(getActivity(),imgUrl,mIvSchedule);
	}

	private void toggleScheduleImage(String path) {
		ImageLoader.load(getActivity(),path,mIvSchedule);

		// The add tile and the photo layout are exclusive: the add tile shows for an empty path,
		// the photo layout for any other path.
		boolean hasImage = !TextUtils.isEmpty(path);
		mLayoutScheduleImageAdd.setVisibility(hasImage ? View.GONE : View.VISIBLE);
		mLayoutScheduleImagePhoto.setVisibility(hasImage ? View.VISIBLE : View.GONE);
	}

	private void toggleScheduleDisplay(boolean initUIAfterLoadSchedule) {
		// true is used after server info loads and always lands on the image view with the
		// switch-to-text label.
		if (initUIAfterLoadSchedule) {
			mLayoutScheduleList.setVisibility(View.GONE);
			mLayoutScheduleImage.setVisibility(View.VISIBLE);
			mTvSwitch.setText(getString(R.string.schedule_switch_to_text));
		} else {
			// Example: with the image layout visible, the list becomes visible, the image hides,
			// and the label becomes switch-to-image.
			boolean isListShown = mLayoutScheduleImage.getVisibility() == View.VISIBLE;
			mLayoutScheduleList.setVisibility(isListShown ? View.VISIBLE : View.GONE);
			mLayoutScheduleImage.setVisibility(isListShown ? View.GONE : View.VISIBLE);
			mTvSwitch.setText(getString(mLayoutScheduleList.getVisibility() == View.VISIBLE ? R.string.schedule_switch_to_image : R.string.schedule_switch_to_text));
		}
	}

	//复制到下周
	private void copyToNextWeek() {
		// Without an adapter there is no list to shift, so the copy stops with an error toast.
		if (mScheduleListAdapter == null) { showToast("获取创建课程表信息失败"); return; }
		// Copies only while the week is still the original; the adapter shifts the entries and
		// dates by a week from the *Init values, and the helper gives the next year-week. The
		// success toast shows after this check whether or not a copy ran.
		if (mYearWeek.equals(mYearWeekInit)) {
			mScheduleList = mScheduleListAdapter.getScheduleListNextWeek();
			mYearWeek = ScheduleYearWeekHelper.getYearWeekNext(mYearWeekInit);
			mStartDate = mScheduleListAdapter.getDateNextWeek(mStartDateInit);
			mEndDate = mScheduleListAdapter.getDateNextWeek(mEndDateInit);
			setUpData(mScheduleList,mStartDate,mEndDate,mImgUrl);
		}

		showToast("已复制到下周");
	}

	private void pickLocalImage() {
		// Offers camera or gallery; each path first checks permissions and shows the failure
		// message on refusal.
		new ActionSheetDialog(getActivity()).builder()
				.setCancelable(true).setTitle(R.string.action_sheet_dialog_title)
				.addSheetItem(R.string.from_camera, null, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
							@Override
							public void success() {
								// mPhotoFile is set before the camera starts so the result handler
								// and onSaveInstanceState can reach it.
								mPhotoFile = new File(FileTool.getExternalCacheDir(getActivity(), "Camera"), FileTool.createFileName("schedule_", ".jpg"));
								//compliant with Android N(24)
								Uri mPicUri = Uri.fromFile(mPhotoFile);
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
								startActivityForResult(intent, REQ_CAMERA);
							}

							@Override
							public void fail(String failureMsg) {
								ToastUtil.showShortTime(getActivity(), failureMsg);
							}
						});
					}
				}).addSheetItem(R.string.from_gallery, null, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
					@Override
					public void success() {
						Intent intent = new Intent();
						intent.setClass(getActivity(), SelectMultiplePhotoActivity.class);
						intent.putExtra("count", 0);
						intent.putExtra("maxpicsize", 1);
						startActivityForResult(intent, REQ_PHOTO_LIB);
					}

					@Override
					public void fail(String failureMsg) {
						ToastUtil.showShortTime(getActivity(), failureMsg);
					}
				});
			}
		}).show();
	}

	private void startSavingSchedule() {
		hideSoftKeyboard();
		if (mScheduleListAdapter == null) { showToast("获取创建课程表信息失败"); return; }
		// The course list is read from the adapter, which holds any edits made in the list.
		List<ScheduleListVo> scheduleList = mScheduleListAdapter.getDataList();

		// Saving needs course content or a remote image (as judged by hasSchedule), or a pending
		// local image.
		if (!BaseScheduleVo.hasSchedule(scheduleList, mImgUrl) && TextUtils.isEmpty(mScheduleImagePath)) {
			showToast("文字、图片课程表内容不能都为空");
			return;
		}// Save
		// A local image must be uploaded first so the save can send its URL; otherwise the save
		// goes out at once.
		if (TextUtils.isEmpty(mScheduleImagePath)) {
			requestScheduleSave();
		} else {
			uploadImage(mScheduleImagePath);
		}
	}

	private void uploadImage(String path) {
		if (TextUtils.isEmpty(path)) return;
		UploadAction ua = new UploadAction(this);
		ua.setListener(new UploadAction.IUploadListener() {
			@Override
			public void onBigUpload(int upload_type, String uploadurl) {

			}

			@Override
			public void onUpload(int upload_type, String uploadurl) {
				mImgUrl = uploadurl;
				mScheduleImagePath = null;
				requestScheduleSave();
			}
		});
		ua.uploadBitmap(0, path);
	}

	//--request
	//获取创建课程表需要的信息
	private void requestScheduleAddInfo() {
		PaintApi.getInstance()
				.getScheduleAddInfo(getActivity(), getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						hideLoadingDialog();
						ScheduleAddInfoVo vo = JSON.parseObject(t, ScheduleAddInfoVo.class);
						if (vo != null && vo.isOk()){
							// Both the *Init and working fields are replaced, so copyToNextWeek
							// shifts from the server's week.
							mYearWeekInit = vo.getData().getYearWeek();
							mStartDateInit = vo.getData().getStartDate();
							mEndDateInit = vo.getData().getEndDate();
							mImgUrlInit = vo.getData().getImgUrl();
							mScheduleListInit = vo.getData().getCourseDetailList();

							mYearWeek = mYearWeekInit;
							mStartDate = mStartDateInit;
							mEndDate = mEndDateInit;
							mImgUrl = mImgUrlInit;
							mScheduleList = mScheduleListInit;

							//还原课表信息
							setUpData(mScheduleList,mStartDate,mEndDate,mImgUrl);

							toggleScheduleDisplay(true);
						}else{
							showToast("获取创建课程表信息失败");
							// Without valid info the screen cannot build a schedule, so it closes
							// after the toast.
							onBackPressed();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						hideLoadingDialog();
					}
				});
	}

	//保存课程表
	private void requestScheduleSave() {
		// Sends the working week fields, the current class id, mImgUrl and the adapter's list as a
		// JSON array string.
		PaintApi.getInstance()
				.saveSchedule(getActivity(), getUserInfoVo().getUserId(),mCurrentClassId,mYearWeek,mStartDate,mEndDate,mImgUrl,mScheduleListAdapter.getJsonArrayString(), new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						hideLoadingDialog();
						BaseResponseVo vo = JSON.parseObject(t, BaseResponseVo.class);
						if (vo != null && vo.isOk()){
							showToast("课程表保存成功");
							// Posts the class id and year-week just saved so subscribers can
							// reload that schedule, then closes the editor.
							EventBus.getDefault().post(new ScheduleRefreshEvent(mCurrentClassId,mYearWeek));
							onBackPressed();
						}else if (vo != null){
							showToast(vo.getDesc());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						hideLoadingDialog();
					}
				});
	}

}
