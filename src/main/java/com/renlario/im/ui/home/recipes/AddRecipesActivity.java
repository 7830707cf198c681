/*
 * Lets a user compose and publish a week of recipes: choose year, term, week number and date
 * range, then fill a grid of days by meals with text and an optional photo for each. The nested
 * ExlvAdapter holds the entries as day groups with meal children, and its WidgetListener writes
 * text edits and photo choices into them. On submit, entries that have a local photo but no cover
 * URL are uploaded one at a time through UploadAction. Each onUpload callback stores the returned
 * name and starts the next upload, and once none remain, addRecipes posts the form with all
 * entries as URL-encoded JSON. A history screen can refill the whole form, and camera, gallery and
 * history results all come back through onActivityResult.
 */
package com.renlario.im.ui.home.recipes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.AppDatePicker;
import com.torvalio.common.FileTool;
import com.torvalio.common.FormatUtil;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.UploadAction;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ActionSheetDialog;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.home.recipes.RecipeContentVo;
import com.renlario.im.vo.home.recipes.RecipeDataVo;
import com.renlario.im.vo.home.recipes.RecipeListVo;
import com.renlario.im.vo.home.recipes.WeekRecipeVo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.publish_recipe_layout)
public class AddRecipesActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.text_year)
    private TextView text_year;

    @ViewInject(R.id.text_term)
    private TextView text_term;

    @ViewInject(R.id.start_date)
    private TextView start_date;

    @ViewInject(R.id.end_date)
    private TextView end_date;

    @ViewInject(R.id.week)
    private EditText editWeek;

    @ViewInject(R.id.exlv_add_recipes)
    private ExpandableListView mExlv;

    /**
     * Bundle key under which the pending camera output path survives recreation of the activity
     * while the camera app is in front.
     */
    private static final String KEY_PHOTO_FILE = "KEY_PHOTO_FILE";
    /**
     * Target file of the last camera request. onActivityResult request 1 reads it back, so it is
     * saved and restored across recreation.
     */
    private File mPhotoFile;
    /**
     * Per-app external cache subfolder named Camera, filled in baseInit; camera shots are written
     * here.
     */
    private String mCameraDir;

    private ExlvAdapter mExlvAdapter;
    private Context mContext;
    private UploadAction uploadAction;
    private ActionSheetDialog mDialog;
    /**
     * Index passed to uploadBitmap for the current upload. onUpload adds one for each finished
     * upload, so three pending photos are sent with 0, 1 and 2.
     */
    private int mStartPos = 0;

    /**
     * Display labels for the first and second term; addRecipes maps them to the codes 01 and 02.
     */
    private String[] termList = new String[2];
    /**
     * Previous, current and next calendar year as strings, filled in baseInit: for current year Y
     * it holds Y-1, Y, Y+1.
     */
    private String[] yearList = new String[3];
    /**
     * Shared xUtils display options for every recipe thumbnail in the list.
     */
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target saved in onSaveInstanceState, so a camera result still finds
        // its file after the activity was recreated.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_FILE) != null) {
            mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_FILE));
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        baseInit();
    }

    /**
     * Sets defaults for the header fields, builds the fully expanded list, and installs the upload
     * listener that drives the one-by-one photo upload.
     */
    @Override
    protected void baseInit() {
        super.baseInit();

        mContext = this;
        mCameraDir = FileTool.getExternalCacheDir(this, "Camera");

        text_year.setOnClickListener(this);
        text_term.setOnClickListener(this);

        termList[0] = "上";
        termList[1] = "下";

        // The current year seeds the year picker with one year on either side, and the middle
        // entry is preselected below.
        Time t = new Time();
        t.setToNow();
        int year = t.year;

        yearList[0] = (year - 1) + "";
        yearList[1] = year + "";
        yearList[2] = (year + 1) + "";

        text_year.setText(yearList[1]);
        text_term.setText(termList[1]);

        // Both dates default to today in yyyy-MM-dd, the same pattern addRecipes parses when it
        // checks that the range is not reversed.
        String dateNow = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(System.currentTimeMillis()));
        start_date.setText(dateNow);
        end_date.setText(dateNow);

        start_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppDatePicker.pickDate(getActivity(), start_date, 1);
            }
        });

        end_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppDatePicker.pickDate(getActivity(), end_date, 1);
            }
        });

        // The adapter reports 7 groups, and each is expanded here so all meal rows show at once.
        mExlvAdapter = new ExlvAdapter();
        mExlv.setAdapter(mExlvAdapter);
        for (int i = 0; i < mExlvAdapter.getGroupCount(); i++) {
            mExlv.expandGroup(i);
        }

        // One action sheet is shared by all rows. Each use clears its items first, and
        // WidgetListener tells the delete sheet (one item) from the photo sheet (two items) by the
        // item count.
        mDialog = new ActionSheetDialog(mContext)
                .builder()
                .setCancelable(true)
                .setTitle(R.string.action_sheet_dialog_title);

        uploadAction = new UploadAction(this);
        uploadAction.setListener(new UploadAction.IUploadListener() {

            @Override
            public void onUpload(int index, String filename) {
                // getCurUploadVo still returns the entry just uploaded, because its cover URL
                // stays empty until setUrl stores the returned filename. After that, the same call
                // moves on to the next pending entry.
                RecipeDataVo uploaded = mExlvAdapter.getCurUploadVo();
                mExlvAdapter.setUrl(uploaded, filename);

                RecipeDataVo uploading = mExlvAdapter.getCurUploadVo();
                // No pending photo is left, so close the loading dialog and post the form.
                if (uploading == null) {
                    if (getLoadingDialog().isShowing()) {
                        getLoadingDialog().dismiss();
                    }
                    addRecipes();
                } else {
                    // Advance the index and upload the next pending entry's local file.
                    mStartPos++;
                    Logger.d("xdyLog.Show", "当前上传：\n" + uploading + "已上传："
                            + mStartPos);
                    uploadAction.uploadBitmap(mStartPos,
                            uploading.getPicAbsPath(), 640, 853);
                }
            }

            @Override
            public void onBigUpload(int index, String filename) {
            }
        });

    }

    @Override
    protected void initTitle() {
        setTitleContent("食谱");
        setTitleRight("提交");
        setTitleRight2("历史");
        setBtnBack();

    }

    @Override
    public void onClick(View v) {
        // Only the term and year labels use this listener. Each shows a list dialog and writes the
        // chosen label back into the clicked view.
        switch (v.getId()) {
            case R.id.text_term:
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setItems(termList,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                text_term.setText(termList[which]);
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.text_year:
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setItems(yearList,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                text_year.setText(yearList[which]);
                                dialog.dismiss();
                            }
                        }).show();
                break;
        }
    }

    @Override
    protected void titleBtnRight2() {
        super.titleBtnRight2();
        // REQUEST_RECIPE returns a chosen history recipe, which onActivityResult loads into the
        // form.
        startActivityForResult(new Intent(mContext, RecipeTitleListActivity.class),
                RecipeTitleListActivity.REQUEST_RECIPE);
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        String et = editWeek.getText().toString();
        if (TextUtils.isEmpty(et)) {
            showToast("周数不能为空");
        } else {
            if (mExlvAdapter.isAllTxtEmpty()) {
                showToast("食谱内容不能为空");
            } else {
                // If any entry has a local picture but no cover URL yet, that picture is uploaded
                // first, and addRecipes then runs from onUpload after the last one.
                RecipeDataVo uploading = mExlvAdapter.getCurUploadVo();
                if (uploading == null) {
                    addRecipes();
                } else {
                    Logger.d("xdyLog.Show", "当前上传：\n" + uploading + "\n已上传：" + mStartPos);
                    uploadAction.uploadBitmap(mStartPos,
                            uploading.getPicAbsPath(), 640, 853);
                }
            }
        }
    }

    /*
     * 用选中的历史食谱填充界面
     */
    private void refreshData(RecipeListVo recipeListVo) {
        // A null extra leaves the form unchanged.
        if (recipeListVo == null) {
            return;
        }

        String year = recipeListVo.getYear();
        text_year.setText(year);

        String tear = recipeListVo.getTear();
        // Term code 01 shows the first term and any other non-empty code shows the second; an
        // empty code keeps the current label.
        if (!TextUtils.isEmpty(tear)) {
            if (tear.equals("01")) {
                text_term.setText("上");
            } else {
                text_term.setText("下");
            }
        }

        String week = recipeListVo.getWeek();
        editWeek.setText(week);

        String begTime = recipeListVo.getBegTime();
        start_date.setText(begTime);

        String endTime = recipeListVo.getEndTime();
        end_date.setText(endTime);

        List<RecipeContentVo> contentList = recipeListVo.getContent();
        // reset ignores a null or empty list, so the previous rows stay when the history entry has
        // no content.
        mExlvAdapter.reset(contentList);
    }

    /**
     * 提交上来的食谱
     */
    private void addRecipes() {
        // Stops before any request is made when checkNetWork fails.
        if (!checkNetWork()) {
            return;
        }

        String bT = start_date.getText().toString();
        String eT = end_date.getText().toString();
        // Both dates are parsed with yyyy-MM-dd. An equal start and end pass; only a start later
        // than the end is rejected.
        if (FormatUtil.dateToLong(bT, "yyyy-MM-dd") > FormatUtil.dateToLong(eT,
                "yyyy-MM-dd")) {
            showToast("结束时间不能小于开始时间!");
            return;
        }

        // 年
        String year = text_year.getText().toString();
        // 上 下学期
        String term = text_term.getText().toString();
        // Maps the term label back to the code that refreshData reads: 上 becomes 01, and anything
        // else becomes 02.
        if (term.equals("上")) {
            term = "01";
        } else {
            term = "02";
        }
        String week = editWeek.getText().toString();

        // The content field is the URL-encoded JSON list of every entry, built by the adapter.
        String content = mExlvAdapter.getSendJSONString();

        PaintApi mPaintApi = new PaintApi();
        // The loading dialog shown in onStart is cancelled in both onSuccess and onFailure.
        mPaintApi.addRecipesAction(AddRecipesActivity.this, getUserInfoVo().getUserId(), year, term, week,
                bT, eT, content, new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        getLoadingDialog().setMessage("正在提交...");
                        getLoadingDialog().setCanceledOnTouchOutside(false);
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        getLoadingDialog().cancel();

                        // When ErrorCode.isError returns true the method stops there, so no result
                        // is set and the screen stays open.
                        if (ErrorCode.isError(mContext, t)) {
                            return;
                        }

                        // A server message, when present, replaces the default success toast.
                        String msg = ErrorCode.getObjectDesc(t);
                        if (TextUtils.isEmpty(msg)) {
                            showToast("发布成功");
                        } else {
                            showToast(msg);
                        }

                        // RESULT_OK tells the caller that a recipe was published.
                        setResult(RESULT_OK);
                        titleBtnBack();
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        getLoadingDialog().cancel();
                        showToast(strMsg);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera target is saved, because it is the one value the camera result depends
        // on.
        if (mPhotoFile != null) {
            outState.putString(KEY_PHOTO_FILE, mPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled camera, gallery or history screen changes
        // nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        String absPath = null;

        // Request 1 is the camera and request 2 the gallery picker, both started by
        // WidgetListener. The history result refills the form and returns without touching photos.
        switch (requestCode) {
            case 1:
                // The camera wrote into mPhotoFile, and the scanner broadcast registers the new
                // file with the media store.
                absPath = mPhotoFile.getAbsolutePath();

                Uri localUri = Uri.fromFile(mPhotoFile);
                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
                sendBroadcast(localIntent);

                break;
            case 2:
                // The gallery leaves absPath null, so the path is read from the ImageList extra
                // below.
                break;
            case RecipeTitleListActivity.REQUEST_RECIPE:
                RecipeListVo recipeListVo = (RecipeListVo) data.getSerializableExtra("recipeListVo");

                refreshData(recipeListVo);
                return;
            default:
                return;
        }

        if (absPath == null) {
            List<PhotoInfo> list = (List<PhotoInfo>) data
                    .getSerializableExtra("ImageList");
            // Only the first selected photo is used, although the picker was opened with count 8.
            absPath = list.get(0).getPath_absolute();
        }

        // Attaches the path to the entry the adapter remembered when the photo sheet item was
        // chosen.
        mExlvAdapter.setAddedPic(absPath);
    }

    /**
     * Groups are the seven days, found by matching RecipeContentVo.getWeek to the group position
     * rather than by list index. Children are five meals, found by typeKey minus one. mGroupList
     * holds only days that have data, so a day or meal with nothing entered has no object, and
     * getGroup or getChild return null for it. mSetVo and mCurGroupPosition carry the target of a
     * pending photo pick from WidgetListener to setAddedPic.
     */
    private class ExlvAdapter extends BaseExpandableListAdapter {
        private List<RecipeContentVo> mGroupList;
        /**
         * Entry waiting for a photo result; WidgetListener sets it before the camera or gallery
         * starts.
         */
        private RecipeDataVo mSetVo;
        /**
         * Day of mSetVo; it is -1 until a photo sheet item is chosen.
         */
        private int mCurGroupPosition = -1;

        public ExlvAdapter() {
            super();
            mGroupList = new ArrayList<RecipeContentVo>();
        }

        /**
         * Returns true when no entry has non-empty cook text; photos alone do not count.
         */
        public boolean isAllTxtEmpty() {
            for (RecipeContentVo groupVo : mGroupList) {
                if (groupVo == null) {
                    continue;
                }
                List<RecipeDataVo> dataList = groupVo.getData();
                for (RecipeDataVo dataVo : dataList) {
                    if (!TextUtils.isEmpty(dataVo.getCookContent())) {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * Replaces all days with the non-null groups of list. Null groups are dropped.
         */
        public void reset(List<RecipeContentVo> list) {
            if (list == null || list.isEmpty()) {
                return;
            }
            mGroupList.clear();
            for (RecipeContentVo vo : list) {
                if (vo != null) {
                    mGroupList.add(vo);
                }
            }

            Logger.d("xdyLog.Show", "after reset:\n" + mGroupList.toString());
            notifyDataSetChanged();
        }

        /**
         * Scans days in list order and meals in list order, and returns the first entry that has a
         * local picture path and no cover URL yet. Null means nothing is waiting. Because setUrl
         * fills the cover URL, repeated calls step through the pending photos one by one.
         */
        public RecipeDataVo getCurUploadVo() {
            for (RecipeContentVo groupVo : mGroupList) {
                if (groupVo == null) {
                    continue;
                }

                List<RecipeDataVo> dataList = groupVo.getData();
                for (RecipeDataVo dataVo : dataList) {
                    if (TextUtils.isEmpty(dataVo.getCoverurl()) && dataVo.getPicAbsPath() != null) {
                        return dataVo;
                    }
                }
            }

            return null;
        }

        /**
         * Stores url as the cover URL of vo, found by indexOf in its day's list, and returns
         * whether it was found. vo is changed in place, so the set call only puts the same object
         * back.
         */
        public boolean setUrl(RecipeDataVo vo, String url) {
            if (vo == null) {
                return false;
            }

            for (RecipeContentVo groupVo : mGroupList) {
                List<RecipeDataVo> dataList = groupVo.getData();
                int index = dataList.indexOf(vo);
                if (index != -1) {
                    vo.setCoverurl(url);
                    dataList.set(index, vo);
                    return true;
                }
            }

            return false;
        }

        /**
         * Flattens every entry into a WeekRecipeVo holding the day index, cover URL, text and
         * typeKey as strings, then serializes the list with fastjson and URL-encodes it as UTF-8.
         * For example, an entry with typeKey 3 in day group 2 yields week "2" and no "3".
         */
        public String getSendJSONString() {
            List<WeekRecipeVo> list = new ArrayList<WeekRecipeVo>();
            for (RecipeContentVo groupVo : mGroupList) {
                List<RecipeDataVo> dataList = groupVo.getData();
                for (RecipeDataVo dataVo : dataList) {
                    String coverurl = dataVo.getCoverurl();
                    String cookContent = dataVo.getCookContent();
                    String no = dataVo.getTypeKey() + "";
                    String week = groupVo.getWeek() + "";
                    list.add(new WeekRecipeVo(week, coverurl, cookContent, no));
                }
            }

            Logger.d("xdyLog.Show", "发送的列表：\n" + list.toString());
            String enStr = null;
            try {
                enStr = URLEncoder.encode(JSON.toJSONString(list), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return enStr;
        }

        /**
         * Applies a picked photo to mSetVo and relies on WidgetListener having set mSetVo and
         * mCurGroupPosition. It creates the day group when it is missing; otherwise it adds mSetVo
         * as a new meal, or, when a meal with the same typeKey already exists, sets the path on
         * that one.
         */
        public void setAddedPic(String absPath) {
            mSetVo.setPicAbsPath(absPath);

            RecipeContentVo groupVo = (RecipeContentVo) getGroup(mCurGroupPosition);
            if (groupVo == null) {
                groupVo = new RecipeContentVo();
                groupVo.setWeek(mCurGroupPosition);

                List<RecipeDataVo> childList = new ArrayList<RecipeDataVo>();
                childList.add(mSetVo);

                groupVo.setData(childList);
                mGroupList.add(groupVo);
            } else {
                List<RecipeDataVo> childList = groupVo.getData();
                if (childList == null) {
                    childList = new ArrayList<RecipeDataVo>();
                    childList.add(mSetVo);

                    groupVo.setData(childList);
                } else {
                    int typeKey = mSetVo.getTypeKey();
                    // typeKey is one-based while child positions start at 0, hence the minus one.
                    RecipeDataVo childVo = (RecipeDataVo) getChild(mCurGroupPosition, typeKey - 1);
                    if (childVo == null) {
                        childList.add(mSetVo);
                    } else {
                        childVo.setPicAbsPath(absPath);
                    }

                }
            }

            notifyDataSetChanged();
            Logger.d("xdyLog.Show", "after set :\n" + mSetVo.toString());
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Returns the meal whose typeKey minus one equals childPosition, so typeKey 1 is child 0.
         * The row of a meal with no entry gets null.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            RecipeContentVo groupVo = (RecipeContentVo) getGroup(groupPosition);
            if (groupVo != null) {
                List<RecipeDataVo> childList = groupVo.getData();
                if (childList != null) {
                    for (RecipeDataVo dataVo : childList) {
                        if (dataVo != null
                                && dataVo.getTypeKey() - 1 == childPosition) {
                            return dataVo;
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Linear search on the week field: group 3 matches the object whose week is 3, wherever it
         * sits in mGroupList.
         */
        @Override
        public Object getGroup(int groupPosition) {
            for (RecipeContentVo vo : mGroupList) {
                if (vo.getWeek() == groupPosition) {
                    return vo;
                }
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition * childPosition;
        }

        /**
         * Every day shows five meal rows, whether they hold an entry or not.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return 5;
        }

        @Override
        public int getGroupCount() {
            // Seven days. getGroupView indexes five_days_a_week with the group position, so that
            // array needs at least seven entries.
            return 7;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The group header is a plain TextView, reused when convertView is passed in.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            TextView tvGroup;
            if (convertView == null) {
                tvGroup = new TextView(mContext);
                convertView = tvGroup;
            } else {
                tvGroup = (TextView) convertView;
            }

            tvGroup.setTextSize(18f);
            tvGroup.setTextColor(Color.BLACK);
            tvGroup.setText(getResources().getStringArray(
                    R.array.five_days_a_week)[groupPosition]);

            return convertView;
        }

        /**
         * Rows are recycled, so each bind clears the picture and removes the previous TextWatcher,
         * kept in the EditText tag, before calling setText. It then installs fresh listeners for
         * this position. Without the removal, setText would fire the old watcher and write this
         * row's text into another meal.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder mHolder = ViewHolder.get(mContext, convertView, parent,
                    R.layout.item_add_recipes_child, childPosition);
            View view = mHolder.getConvertView();

            TextView tvMealType = (TextView) mHolder
                    .getView(R.id.tv_meal_type);
            EditText etContent = (EditText) mHolder
                    .getView(R.id.et_content);
            ImageView ivAdd = (ImageView) mHolder
                    .getView(R.id.iv_add_img);
            ImageView ivRecipe = (ImageView) mHolder
                    .getView(R.id.iv_recipe_img);

            // Meal labels come from the meals array by child position, so that array needs at
            // least five entries.
            tvMealType.setText(getResources().getStringArray(R.array.meals)[childPosition] + "：");

            RecipeDataVo childVo = (RecipeDataVo) getChild(groupPosition, childPosition);
            // 复用的输入框先移除上一次绑定的监听
            Object oldListener = etContent.getTag();
            if (oldListener instanceof TextWatcher) {
                etContent.removeTextChangedListener((TextWatcher) oldListener);
            }

            ivRecipe.setImageDrawable(null);
            if (childVo != null) {
                // setText runs before addListener, so filling the field does not trigger
                // afterTextChanged.
                etContent.setText(childVo.getCookContent());

                XUtilsBitmapFactory.display(ivRecipe, childVo.getCoverurl(), options);
                XUtilsBitmapFactory.display(ivRecipe, childVo.getPicAbsPath(), options);
            } else {
                etContent.setText(null);
            }

            addListener(groupPosition, childPosition, childVo, ivAdd, ivRecipe,
                    etContent);

            return view;
        }

        /**
         * Builds a separate WidgetListener for each view, all bound to the same day, meal and
         * entry, and attaches it by view id. The EditText's watcher is also stored in its tag so
         * getChildView can remove it when the row is rebound.
         */
        private void addListener(final int groupPosition,
                final int childPosition, RecipeDataVo curVo, View... views) {
            if (views == null) {
                return;
            }

            for (int i = 0; i < views.length; i++) {
                final WidgetListener listener = new WidgetListener(groupPosition, childPosition,
                        curVo);
                switch (views[i].getId()) {
                    case R.id.iv_add_img:
                        views[i].setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Two sheet items mark this as the photo sheet: index 0 is the
                                // camera and index 1 the gallery.
                                mDialog.removeAllSheetItems()
                                        .addSheetItem(R.string.from_camera,
                                                null, listener)
                                        .addSheetItem(R.string.from_gallery,
                                                null, listener).show();
                            }
                        });
                        break;
                    case R.id.et_content:
                        final EditText etContent = (EditText) views[i];
                        etContent.addTextChangedListener(listener);
                        etContent.setTag(listener);
                        break;
                    case R.id.iv_recipe_img:
                        final ImageView iv = (ImageView) views[i];
                        iv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Delete is offered only when the thumbnail shows something.
                                if (iv.getBackground() != null
                                        || iv.getDrawable() != null) {
                                    // A single item marks this as the delete sheet in
                                    // WidgetListener.onClick.
                                    mDialog.removeAllSheetItems()
                                            .addSheetItem("删除", "1", null,
                                                    listener).show();
                                }
                            }
                        });
                        break;
                }
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable; all interaction goes through the views inside them.
            return false;
        }

        /**
         * Bound to one day and meal, it handles both the shared action sheet and the text field.
         * Because an empty meal has no RecipeDataVo, curVo may be null, and the entry is then
         * created on first use.
         */
        class WidgetListener implements ActionSheetDialog.OnSheetItemClickListener, TextWatcher {
            private int mGroupPosition = -1;
            private int mChildPosition = -1;
            private RecipeDataVo mCurVo;

            public WidgetListener(int curGroupPosition, int curChildPosition,
                    RecipeDataVo curVo) {
                this.mGroupPosition = curGroupPosition;
                this.mChildPosition = curChildPosition;
                this.mCurVo = curVo;
            }

            @Override
            public void onClick(int which) {
                // The shared sheet's item count tells which sheet fired: one item is delete, two
                // are camera and gallery.
                int itemCount = mDialog.getItemCount();
                if (itemCount == 1) {
                    // Clearing both the cover URL and the local path removes the picture; the
                    // entry and its text stay.
                    this.mCurVo.setCoverurl(null);
                    mCurVo.setPicAbsPath(null);

                    mExlvAdapter.notifyDataSetChanged();
                } else if (itemCount == 2) {
                    // A new entry is only remembered in mSetVo here; setAddedPic puts it into the
                    // day's list once a photo comes back.
                    if (this.mCurVo == null) {
                        this.mCurVo = new RecipeDataVo();
                        this.mCurVo.setTypeKey(this.mChildPosition + 1);
                    }

                    mExlvAdapter.mSetVo = this.mCurVo;
                    mExlvAdapter.mCurGroupPosition = this.mGroupPosition;

                    if (which == 0) {
                        PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
                            @Override
                            public void success() {
                                // The name comes from FileTool with prefix recipe_ and suffix
                                // .jpg. The path is kept in mPhotoFile so request 1 can read it.
                                mPhotoFile = new File(mCameraDir, FileTool.createFileName("recipe_", ".jpg"));
                                Uri localUri = Uri.fromFile(mPhotoFile);
                                Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                // output is the MediaStore.EXTRA_OUTPUT key, so the camera writes
                                // the full image into that file.
                                localIntent.putExtra("output", localUri);
                                startActivityForResult(localIntent, 1);
                            }

                            @Override
                            public void fail(String errorTip) {
                                ToastUtil.showShortTime(getActivity(), errorTip);
                            }
                        });

                    } else if (which == 1) {
                        PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
                            @Override
                            public void success() {
                                Intent intent = new Intent();
                                intent.setClass(mContext, SelectMultiplePhotoActivity.class);
                                intent.putExtra("count", 8);
                                startActivityForResult(intent, 2);
                            }

                            @Override
                            public void fail(String errorTip) {
                                ToastUtil.showShortTime(getActivity(), errorTip);
                            }
                        });
                    }
                    Logger.d("xdyLog.Show", "click (" + mGroupPosition + ","
                            + mChildPosition + ")\n" + mExlvAdapter.mSetVo);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

                if (this.mCurVo == null) {
                    this.mCurVo = new RecipeDataVo();
                    this.mCurVo.setTypeKey(this.mChildPosition + 1);

                    this.mCurVo.setCookContent(str);

                    RecipeContentVo groupVo = (RecipeContentVo) getGroup(mGroupPosition);
                    if (groupVo == null) {
                        groupVo = new RecipeContentVo();
                        groupVo.setWeek(mGroupPosition);

                        List<RecipeDataVo> childList = new ArrayList<RecipeDataVo>();
                        childList.add(mCurVo);

                        groupVo.setData(childList);
                        mGroupList.add(groupVo);
                    } else {
                        List<RecipeDataVo> childList = groupVo.getData();
                        if (childList == null) {
                            childList = new ArrayList<RecipeDataVo>();
                            childList.add(mCurVo);

                            groupVo.setData(childList);
                        } else {
                            childList.add(mCurVo);
                        }
                    }

                } else {
                    this.mCurVo.setCookContent(str);
                }

                Logger.d("xdyLog.Show", "(" + mGroupPosition + ","
                        + mChildPosition + ") " + mCurVo);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        }
    }
}
