/*
 * Lets the user create a class-show photo album or edit an existing one, with the mode chosen by
 * the "isEdit" intent extra. onCreate reads the extras and the user's class list, builds one
 * checkbox per class when there is more than one class, fills the fields in edit mode, then
 * attaches listeners. Two fields are shared by the listeners and the requests: mClassIdBuilder
 * holds the selected class ids and mPublicState holds "1" or "0", and both are sent through
 * PaintApi. In create mode the bottom text view checks the input and creates the album, then opens
 * AddPhotoActivity; in edit mode it deletes the album after confirmation, and the title's right
 * button submits changes only when something differs.
 */
package com.renlario.im.ui.home.classhow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.classhow.GalleryInfoVo;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 班级秀创建或修改相册信息
 */
@ContentView(R.layout.activity_gallery_info)
public class GalleryInfoActivity extends BaseActivity {
	public static final String TAG = GalleryInfoActivity.class.getSimpleName();
	/*** 创建相册的请求码 */
	public static final int REQUEST_CREATE_ALBUM = 1;
	/**
	 * Result code set just before finishing after a successful delete, so the caller can tell a
	 * delete apart from RESULT_OK.
	 */
	public static final int RESULT_DELETE_ALBUM = 2;

	/**
	 * Decides whether mTv deletes or creates, and whether the title shows a right button.
	 */
	private boolean mIsEdit;
	private Context mContext = this;
	private UserInfoVo mUserInfo;
	/**
	 * Selected class ids, each followed by a comma (for example "12,15," after checking two
	 * boxes). When the user has exactly one class, it holds that id with no trailing comma and no
	 * checkbox ever changes it.
	 */
	private StringBuilder mClassIdBuilder;
	/**
	 * 公开状态：选中 rb_1 为 "1"，选中 rb_2 为 "0"
	 */
	private String mPublicState = "0";
	@ViewInject(R.id.et_gallery_name)
	private EditText mEtGalleryName;
	@ViewInject(R.id.et_gallery_intro)
	private EditText mEtGalleryIntro;
	@ViewInject(R.id.rg_gallery_privacy)
	private RadioGroup mRg;
	@ViewInject(R.id.tv_edit_gallery)
	private TextView mTv;
	@ViewInject(R.id.cbs_class_info)
	private LinearLayout mCbGroup;
	@ViewInject(R.id.tv_class_info)
	private TextView mTvClassInfo;

	/**
	 * One box per class, tagged with its class id; stays null when the user has zero or one class.
	 */
	private CheckBox[] mCbs;
	private GalleryInfoVo mGalleryInfo;
	/** 相册id */
	private String mAlbumId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		baseInit();
		addListener();
	}

	private void initData() {
		// 判断是编辑旧相册，还是创建相册
		mIsEdit = getIntent().getBooleanExtra("isEdit", false);
		mGalleryInfo = (GalleryInfoVo) getIntent().getSerializableExtra("galleryInfo");
		mUserInfo = getUserInfoVo();
		// 取到班级信息
		List<ClassVo> list = mUserInfo.getClassList();
		// 保存选中班级id
		mClassIdBuilder = new StringBuilder();
		/* 区分班级个数,如果有多个班级,初始化班级选择框 */
		if (list.size() == 1) {
			// With a single class it is selected up front and no checkboxes are built, so
			// allUnchecked returns false and validation passes.
			mClassIdBuilder.append(list.get(0).getClsId());
			mTvClassInfo.setVisibility(View.GONE);
			mCbGroup.setVisibility(View.GONE);
		} else {
			// Zero classes also lands here; initCheckBoxes returns at once, leaving mCbs null and
			// the builder empty.
			initCheckBoxes(list);
		}

		if (mIsEdit) {
			mTv.setText("删除相册");
			mTv.setTextColor(getResources().getColor(R.color.red_2));
			if (mGalleryInfo != null) {
				mEtGalleryName.setText(mGalleryInfo.getAlbumName());
				mEtGalleryIntro.setText(mGalleryInfo.getAlbumIntro());
				// Puts the cursor after the existing name.
				mEtGalleryName.setSelection(mGalleryInfo.getAlbumName().length());
				String publicState = mGalleryInfo.getPublicState();
				if (publicState.equals("1")) {
					mRg.check(R.id.rb_1);
				} else if (publicState.equals("0")) {
					mRg.check(R.id.rb_2);
				}
				mPublicState = publicState;
				// The change listener is already attached to each box, so every box checked here
				// also appends its id to mClassIdBuilder, and the builder starts out matching the
				// album's classes.
				initCheckBoxesData(mGalleryInfo.getClassList());
				mAlbumId = mGalleryInfo.getAlbumId();
			}
		}
	}

	/**
	 * Each entry is parsed for its "classId" key; a box is checked when its tag equals any
	 * non-empty id in the list.
	 */
	private void initCheckBoxesData(List<String> list) {
		if (list == null || mCbs == null) {
			return;
		}
		for (int i = 0; i < mCbs.length; i++) {
			for (String s : list) {
				String classId = ErrorCode.getObject(s, "classId");
				if (!TextUtils.isEmpty(classId)) {
					if (classId.equals(mCbs[i].getTag())) {
						mCbs[i].setChecked(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * 初始化班级
	 *
	 * @param list
	 */
	private void initCheckBoxes(List<ClassVo> list) {
		if (list == null || list.isEmpty() || list.size() == 1) {
			return;
		}
		// 创建选择框数组
		mCbs = new CheckBox[list.size()];
		// 选择框高度与单选按钮一致
		int h = getHeight(mRg.findViewById(R.id.rb_1));
		// 初始化每个班级选择框
		for (int i = 0; i < list.size(); i++) {
			View line = new View(mContext);
			line.setBackgroundColor(getResources().getColor(R.color.huise));
			mCbs[i] = new CheckBox(mContext);
			// Ids start at 1.
			mCbs[i].setId(i + 1);
			mCbs[i].setTag(list.get(i).getClsId());
			mCbs[i].setOnCheckedChangeListener(mCbCheckedChangeListener);
			if (i == 0) {
				// A divider goes above the first box and below every box, so n boxes get n+1
				// dividers.
				mCbGroup.addView(line, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(1f));
			}
			mCbs[i].setBackgroundColor(getResources().getColor(R.color.white));
			mCbs[i].setCompoundDrawablePadding(DensityUtil.dip2px(7));
			// Hides the standard check mark; the selector drawable placed at the left shows the
			// checked state instead.
			mCbs[i].setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			int pading = DensityUtil.dip2px(11f);
			mCbs[i].setPadding(pading, pading, pading, pading);
			mCbs[i].setText(list.get(i).getClsName());
			mCbs[i].setTextColor(getResources().getColor(R.color.my_black_text));
			mCbs[i].setTextSize(16);
			mCbs[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_classhow_cb, 0, 0, 0);

			mCbGroup.addView(mCbs[i], LayoutParams.MATCH_PARENT, h);

			line = new View(mContext);
			line.setBackgroundColor(getResources().getColor(R.color.huise));
			mCbGroup.addView(line, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(1f));
		}
	}

	/**
	 * Measures with UNSPECIFIED specs to get the view's natural height before layout; returns 0
	 * for a null view.
	 */
	private int getHeight(View v) {
		if (v == null) {
			return 0;
		}
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	private void addListener() {
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id leaves mPublicState unchanged.
				switch (checkedId) {
					case R.id.rb_1:
						mPublicState = "1";
						break;
					case R.id.rb_2:
						mPublicState = "0";
						break;
				}
			}
		});
		mTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsEdit) {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(getString(R.string.del_msg, "相册"))
							.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteGallery();
								}
							}).setNegativeButton(R.string.cancel, null).show();
				} else {
					// mAlbumId is set only after a successful create, so taps after that do
					// nothing and no second album is requested.
					if (TextUtils.isEmpty(mAlbumId)) {
						if (TextUtils.isEmpty(mEtGalleryName.getText().toString().trim())) {
							showToast("相册名称不能为空");
						} else if (allUnchecked()) {
							showToast("至少选择一个班级");
						} else {
							createGallery();
						}
					}
				}
			}
		});
	}

	/**
	 * 判断是否都没被选中
	 *
	 * @return
	 */
	private boolean allUnchecked() {
		// Returns false when there are no boxes, so the single-class case never fails the "at
		// least one class" check.
		if (mCbs == null) {
			return false;
		}
		for (int i = 0; i < mCbs.length; i++) {
			if (mCbs[i].isChecked()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 删除相册信息
	 */
	private void deleteGallery() {
		// Stops without a request when checkNetWork reports false.
		if (!checkNetWork()) {
			return;
		}
		new PaintApi().deleteGallery(mContext, mUserInfo.getUserId(), mAlbumId, new
				PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("删除中...");
						getLoadingDialog().show();
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getLoadingDialog().dismiss();
						// On an error response the screen stays open.
						if (ErrorCode.isError(mContext, t)) {
							return;
						}
						showToast("删除成功");
						setResult(GalleryInfoActivity.RESULT_DELETE_ALBUM);
						finish();
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getLoadingDialog().dismiss();
						showToast("删除失败，请稍后重试");
					}
				});

	}

	private void createGallery() {
		if (!checkNetWork()) {
			return;
		}
		new PaintApi().createGallery(mContext, mUserInfo.getUserId(), mEtGalleryName.getText().toString(), mEtGalleryIntro
				.getText().toString(), mClassIdBuilder.toString(), mPublicState, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("创建中...");
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				// The album id is read from the response's data object; an empty id is treated as
				// a failed create.
				String data = ErrorCode.getObjectData(t);
				mAlbumId = ErrorCode.getObject(data, "albumId");
				if (!TextUtils.isEmpty(mAlbumId)) {
					showToast("相册创建成功");
					Intent intent = new Intent(mContext, AddPhotoActivity.class);
					intent.putExtra("albumId", mAlbumId);
					intent.putExtra("isEdit", mIsEdit);
					// onActivityResult passes a RESULT_OK from this activity back to the caller
					// and closes this screen.
					startActivityForResult(intent, REQUEST_CREATE_ALBUM);
				} else {
					showToast("相册创建失败，请重新创建");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast("请稍后重试");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is forwarded; other result codes keep this screen open.
		if (resultCode == RESULT_OK) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("班级秀");
		// titleBtnRight also checks mIsEdit, so the right button does nothing in create mode.
		if (mIsEdit) {
			setTitleRight("确定");
		}
	}

	@Override
	protected void titleBtnRight() {
		// When the trimmed name, the untrimmed intro, the privacy state and the class boxes all
		// equal the loaded values, the screen closes without a request; any difference sends
		// commitGalleryInfo.
		if (mIsEdit && mGalleryInfo != null) {
			String name = mEtGalleryName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				showToast("相册名称不能为空");
			} else if (allUnchecked()) {
				showToast("至少选择一个班级");
			} else if (name.equals(mGalleryInfo.getAlbumName()) && mEtGalleryIntro.getText().toString()
					.equals(mGalleryInfo.getAlbumIntro()) && mPublicState
					.equals(mGalleryInfo.getPublicState()) && !isCbsModified(mGalleryInfo
					.getClassList())) {
				finish();
			} else {
				commitGalleryInfo(name);
			}
		}
	}

	/**
	 * 判断班级选择框有没修改过
	 * @param classList 班级数据
	 * @return t-有修改，f-没修改
	 */
	private boolean isCbsModified(List<String> classList) {
		// hasCheck[i] records whether box i was among the album's original classes; a change is
		// reported when any box's current state differs. Example: original classes [A], boxes A
		// and B, user checks B, so hasCheck is [true,false], the current states are [true,true],
		// and the result is true. Returns false when either argument is missing.
		if (classList == null || mCbs == null) {
			return false;
		}
		boolean[] hasCheck = new boolean[mCbs.length];
		for (int i = 0; i < mCbs.length; i++) {
			for (String s : classList) {
				String classId = ErrorCode.getObject(s, "classId");
				if (!TextUtils.isEmpty(classId)) {
					if (classId.equals(mCbs[i].getTag())) {
						hasCheck[i] = true;
						break;
					}
				}
			}
		}
		for (int i = 0; i < mCbs.length; i++) {
			if (mCbs[i].isChecked() != hasCheck[i]) {
				return true;
			}
		}
		return false;
	}

	private void commitGalleryInfo(String galleryName) {
		if (!checkNetWork()) {
			return;
		}
		// The class ids come from mClassIdBuilder as kept up to date by the checkbox listener.
		new PaintApi().commitGalleryInfo(mContext, mUserInfo.getUserId(), mAlbumId, galleryName, mEtGalleryIntro.getText().toString(), mPublicState,
				mClassIdBuilder.toString(), new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("修改中...");
						// The dialog cannot be cancelled while the edit request is running.
						getLoadingDialog().setCancelable(false);
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getLoadingDialog().dismiss();
						if (ErrorCode.isError(mContext, t)) {
							return;
						}
						showToast("修改成功");
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getLoadingDialog().dismiss();
						showToast("修改失败，请稍后重试");
					}
				});

	}

	/**
	 * Keeps mClassIdBuilder in step with the boxes: a checked box appends "id," and an unchecked
	 * box removes its own entry.
	 */
	private CompoundButton.OnCheckedChangeListener mCbCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String classId = (String) buttonView.getTag();
			if (isChecked) {
				mClassIdBuilder.append(classId + ",");
			} else {
				// Putting a comma in front lets the search match only whole ids, and the matched
				// leading comma cancels the one-character offset. Example: builder "3,13," and id
				// "13" gives ",3,13,", with ",13," found at 2; end = 2+2+1 = 5, and deleting [2,5)
				// leaves "3,".
				int start = ("," + mClassIdBuilder).indexOf("," + classId + ",");
				int end = start + classId.length() + 1;
				mClassIdBuilder.delete(start, end);
			}
			Log.d(TAG, "-------------" + mClassIdBuilder.toString());
		}
	};
}
