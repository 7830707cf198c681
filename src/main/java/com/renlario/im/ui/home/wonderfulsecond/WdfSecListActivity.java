/*
 * Shows a paged list of short video posts for the current user, filtered by class or student, and
 * lets users whose type is 1 or 2 add a new clip by recording or by picking a local video.
 * onCreate reads the user type to pick the filter source: the intent's StudentVo, a drop-down of
 * classes, or a grade-and-class picker. All list loads go through getWdfSecList, which derives a
 * class id from that filter, pages by the adapter's item count, and fills ListAdapter. Local clips
 * are gathered off the main thread by ImageAsyncTask through getLoadMedia, which also caches
 * thumbnails on external storage. Any successful return from upload, detail or local pick scrolls
 * to the top and refreshes.
 */
package com.renlario.im.ui.home.wonderfulsecond;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ActionSheetDialog;
import com.torvalio.widget.DropDownMenu;
import com.torvalio.widget.XListView;
import com.torvalio.widget.pickerview.OptionsPickerView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.wonderfulsecond.VideoInfoVo;
import com.renlario.im.vo.teach.wonderfulsecond.WdfSecListVo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 精彩瞬间·列表
 */
@ContentView(R.layout.activity_wdfsec_list)
public class WdfSecListActivity extends BaseActivity implements XListView.IXListViewListener{
    public static final String TAG = "WdfSecListActivity";
    /**
     * Message code handled by mHandler to reload the local video list.
     */
    private static final int VIDEO_LIST = 13;
    /**
     * Request code for the local video chooser; an OK result refreshes the list like the upload
     * and detail codes.
     */
    private static final int REQUEST_LOCAL_VIDEO = 14;
    @ViewInject(R.id.title_bar)
    private View mTitleBar;
    @ViewInject(R.id.xlv_wdfsec)
    private XListView mXlv;
    @ViewInject(R.id.iv_wdfsec_record)
    private ImageView mIvRecord;
    private ListAdapter mAdapter;
    private DropDownMenu mMenu; // 下拉菜单

    /**
     * Each inner list holds the classes of one grade, at the same index as that grade in the
     * picker's first column, so picker indexes map straight to a ClassVo.
     */
    private ArrayList<ArrayList<ClassVo>> mSortedClsList; // 按年级分类的班级列表
    /**
     * Built only for user type 2, so it stays null for the other types.
     */
    private OptionsPickerView mOpv; // 筛选类型的选取

    private StudentVo mStudentVo;
    private Context mContext = this;
    // 图片加载
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
    // 查询的id
    private String mFilteredClsId;
    private UserInfoVo mUserInfo = null;
    private List<ClassVo> mClsList;  //班级列表
    /**
     * Intent extra; when present the detail screen for that work id opens as soon as the list
     * screen starts.
     */
    public static final String KEY_WORK_ID="workId";

    /**
     * Both request codes lead to a refresh when the started screen returns RESULT_OK.
     */
    public static final int REQUEST_UPLOAD_WORK = 11;
    public static final int REQUEST_DELETE_WORK = 12;
    /**
     * Page size sent to the server; a page shorter than this marks the list as fully loaded.
     */
    private int mPageCount = 10;
    /**
     * Filled by getLoadMedia from either the background task or mHandler, then handed to the
     * chooser screen.
     */
    private List<VideoInfoVo> videoList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first and uses the injected views, then addListener runs last so the menu
        // and picker built in initTitle can be wired if they exist by then.
        initData();
        baseInit();
        addListener();
    }

    private void initData(){
        mUserInfo = getUserInfoVo();
        int userType = getUserType();
        // Type 3 filters by the student passed in the intent; types 1 and 2 see the record button
        // and use the user's class list; other types get neither.
        switch (userType) {
            case 3:
                mStudentVo = (StudentVo) getIntent().getSerializableExtra("studentVo");
                break;
            case 1:
            case 2:
                mIvRecord.setVisibility(View.VISIBLE);
                mClsList = mUserInfo.getClassList();
                break;
        }
        // Pull-to-refresh and load-more callbacks from the list come back to onRefresh and
        // onLoadMore on this activity.
        mXlv.setXListViewListener(this);
        mXlv.setRefreshDateTime();
        mXlv.setPullLoadEnable(true);
        mXlv.setPullRefreshEnable(true);
        mAdapter = new ListAdapter();
        mXlv.setAdapter(mAdapter);
        mXlv.startLoadMore();

        // 传入了作品id时直接打开详情.
        Intent intent = getIntent();
        String workId = intent.getStringExtra(KEY_WORK_ID);
        // Opening with REQUEST_DELETE_WORK means an OK return from the detail screen refreshes
        // this list.
        if (workId != null){
            startActivityForResult(WonderfulSecondDetailActivity.getStartIntent(getActivity(), false,
                    workId), REQUEST_DELETE_WORK);
        }

        try {

            // The thumbnail folder must exist before getLoadMedia writes cached thumbnails into
            // it; an IOException from resolving storage only gets logged.
            File dir = new File(Environment.getExternalStorageDirectory().getCanonicalFile().getAbsolutePath()
                    + "/diandianxueyuan/wonderfulsecond/image");
            // 建立用以存放缩略图的文件夹
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void initTitle() {
        setBtnBack();

        int userType = getUserType();
        // Types 1 and 3 get the drop-down title (built only when there are several classes), type
        // 2 gets the right-hand filter button with the picker.
        switch (userType) {
            case 1:
            case 3:
                initDropDownMenu();
                break;
            case 2:
                initPickerView();
                break;
        }
    }

    /**
     * 给TitleBar右上角添加筛选按钮并初始化班级选择器
     */
    private void initPickerView() {
        setTitleRight("筛选");
        setTitleContent("精彩瞬间");
        // 初始化选择器
        mSortedClsList = new ArrayList<>();
        ArrayList<String> allKindGrade = new ArrayList<>();
        // 筛选出所有的不重复的年级
        for (ClassVo tmpclassVo : mClsList) {
            // A class with an empty or null grade is given a default grade label, so every class
            // lands in exactly one group.
            if (TextUtils.isEmpty(tmpclassVo.getGrade())){
                tmpclassVo.setGrade("小点点");
            }
            allKindGrade.add(tmpclassVo.getGrade());
        }
        // Passing through a HashSet removes duplicate grades but loses order, so the picker's
        // grade order follows the set, not the class list; for grades A, B, A the result is two
        // grades, A and B.
        HashSet<String> h = new HashSet<>(allKindGrade);
        allKindGrade.clear();
        allKindGrade.addAll(h);

        // 获取相同年级的班级列表
        for (String grade : allKindGrade) {
            ArrayList<ClassVo> sameGradeCls = new ArrayList<>();
            for (ClassVo tmpClassVo : mClsList) {

                // Each class is placed under every grade that equals its own, so with grades [A,
                // B] and classes a1(A), b1(B), a2(A) the groups are [a1, a2] and [b1].
                if(grade == null && grade == tmpClassVo.getGrade()){
                    sameGradeCls.add(tmpClassVo);
                } else if(grade != null && grade.equals(tmpClassVo.getGrade())){
                    sameGradeCls.add(tmpClassVo);
                }
            }
            Log.d(TAG, "grade: " + grade + ", " + sameGradeCls.toString());
            mSortedClsList.add(sameGradeCls);
        }

        /** 班级选择 */
        mOpv = new OptionsPickerView(mContext);
        mOpv.setCancelable(true);
        // The two lists line up by index, so the selected first and second picker columns pick
        // mSortedClsList.get(options1).get(option2).
        mOpv.setPicker(allKindGrade, mSortedClsList, true);
        mOpv.setTitle("选择班级");
        mOpv.setCyclic(false, false, false);
        mOpv.setTextSize(18f);
    }

    /**
     * 初始化班级下拉表单
     */
    private void initDropDownMenu() {
        // 班级内容
        if (mClsList != null && mClsList.size() > 1) {
            List<String> mClsContent = new ArrayList<>();
            mClsContent.add("所有精彩瞬间");
            for (ClassVo vo : mClsList) {
                mClsContent.add(vo.getClsName());
            }
            mMenu = new DropDownMenu(mContext, mClsContent, getBtnTitleSelect());
            setTitleContent("精彩瞬间");
        } else if (mClsList != null && mClsList.size() == 1) {
            setTitleContent("精彩瞬间");
        }
        // For a student filter the student's name replaces the title set above.
        if (mStudentVo != null) {
            setTitleContent(mStudentVo.getStuName());
        }
    }

    /**
     * TitleBar中部箭头的点击事件
     */
    @Override
    protected void titleBtnSelect() {
        super.titleBtnSelect();
        mMenu.showAsDropDown(mTitleBar);
    }

    /**
     * TitleBar中部区域的点击事件
     */
    @Override
    protected void titleOnClick() {
        super.titleOnClick();
        if (mMenu != null) {
            mMenu.showAsDropDown(mTitleBar);
        }
    }

    /**
     * TitleBar右上角筛选按钮的点击事件
     */
    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        mOpv.show();
    }

    @Override
    public void onBackPressed() {
        // An open picker is closed first; only a second back press leaves the screen.
        if (mOpv != null && mOpv.isShowing()) {
            mOpv.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    // ==================== 私有方法 ====================

    /**
     * 添加监听事件
     */
    private void addListener() {
        // mMenu exists only when initDropDownMenu found more than one class.
        if (mMenu != null) {
            mMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 根据选择，返回所需的班级.
                    setTitleContent(position == 0 ? "精彩瞬间" : mMenu.getTxt(position));
                    // Jumping to the top before the refresh keeps the view in step with the list
                    // that onRefresh replaces.
                    mXlv.setSelection(0);
                    onRefresh();
                }
            });
        }

        mIvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  开始录制视频.
                ActionSheetDialog ad = new ActionSheetDialog(mContext).builder()
                        .setTitle("请选择操作").setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                ad.addSheetItem("使用相机拍摄", "", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Camera, audio and storage permissions must all be granted before the
                        // recording screen opens.
                        PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                                        ,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                new PermissionUtils.CheckResult() {
                                    @Override
                                    public void success() {
                                        StringBuffer classIds = new StringBuffer();
                                        //此处为所有班级							
                                        if (mClsList != null) {
                                            // Joins every class id with commas and drops the last
                                            // comma, so ids 5 and 7 give "5,7"; with an empty list
                                            // the string stays empty.
                                            for (int i = 0; i < mClsList.size(); i++) {
                                                classIds.append(mClsList.get(i).getClsId());
                                                classIds.append(",");
                                            }
                                            if(classIds.length() != 0){
                                                classIds.deleteCharAt(classIds.length()-1);
                                            }
                                            WonderfulCameraActivity.go(WdfSecListActivity.this, classIds.toString(), 1, 61, REQUEST_UPLOAD_WORK);
                                        }else{
                                            WonderfulCameraActivity.go(WdfSecListActivity.this, "", 1, 61, REQUEST_UPLOAD_WORK);
                                        }

                                    }

                                    @Override
                                    public void fail(String errorTip) {
                                        ToastUtil.showShortTime(getActivity(), errorTip);
                                    }
                                });
                    }
                });
                ad.addSheetItem("从本地选取", "", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // 获取本地视频
                        PermissionUtils.checkPermission(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                new PermissionUtils.CheckResult() {
                                    // 是否获取了相应的授权
                                    @Override
                                    public void success() {
                                        // Local videos are scanned in the background task because
                                        // getLoadMedia reads the media store and may write
                                        // thumbnail files.
                                        new ImageAsyncTask().execute();

                                    }

                                    @Override
                                    public void fail(String errorTip) {
                                        ToastUtil.showLongTime(getActivity(), errorTip);
                                    }
                                });


                    }
                });
                ad.show();

            }
        });

        if (mOpv != null) {
            mOpv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2,
                                            int options3) {
                    // Stores the chosen class id for getWdfSecList, then refreshes from offset 0.
                    mFilteredClsId = mSortedClsList.get(options1).get(option2).getClsId();
                    String clsName = mSortedClsList.get(options1).get(option2).getClsName();
                    setTitleContent(clsName);
                    onRefresh();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        getWdfSecList(true);
    }

    @Override
    public void onLoadMore() {
        getWdfSecList(false);
    }

    private void getWdfSecList(final boolean isRefresh) {
        // Without a network both loading indicators are cleared so the list does not stay in a
        // loading state.
        if (!checkNetWork()) {
            stopLoad();
            return;
        }

        // 拼接学生id字符串
        String stuids = mStudentVo == null ? "" : mStudentVo.getSid();

        // 直接以下拉框相应的position值作为判断是否筛选班级的条件
        int mPos = 0;
        if (mMenu != null) {
            mPos = mMenu.getSelectedPos();
        }

        String classId = "";
        int userType= getUserType();
        switch (userType) {
            case 3:
                classId = mStudentVo != null ? mStudentVo.getClsId() : "";
                break;
            case 1:
                if (mClsList != null && mClsList.size() > 1) {
                    // Menu position 0 means all classes and sends an empty class id; position 2,
                    // for example, sends the id of mClsList.get(1).
                    classId = mPos == 0 ? "" : mClsList.get(mPos - 1).getClsId();
                }
                break;
            case 2:
                classId = mFilteredClsId;
                break;
        }
        Log.d(TAG, "classId: " + classId);
        // Loading more uses the current item count as the offset, so with 25 items shown the next
        // request asks for items from 25 on.
        String offset = String.valueOf(mAdapter.getCount());

        PaintApi placardApi = new PaintApi();
        // A refresh always asks from offset "0" with the page size as the count.
        placardApi.wonderfulSecondList(mContext, mUserInfo.getUserId(), classId, stuids,
                isRefresh ? "0" : offset, "" + mPageCount,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onSuccess(String message) {
                        super.onSuccess(message);
                        // Both indicators are stopped before the response is checked, so error
                        // responses also end the loading state.
                        stopLoad();
                        if (ErrorCode.isError(mContext, message)) {// 后台返回错误
                            return;
                        }
                        String data = ErrorCode.getObjectData(message);
                        // An empty body or "0" means no items: a refresh clears the old list, and
                        // either way the footer shows that everything is loaded.
                        if (TextUtils.isEmpty(data) || data.equals("0")) {
                            if (isRefresh) {
                                mAdapter.removeAll();
                            }
                            // 没有更多了
                            mXlv.setFooterLoadAll();
                            return;
                        }

                        List<WdfSecListVo> list = JSON.parseArray(data, WdfSecListVo.class);
                        // Old items are removed only after the new page has parsed, so a refresh
                        // swaps the whole list at once.
                        if (isRefresh) {
                            mAdapter.removeAll();
                        }
                        mAdapter.addList(list);

                        // A short page ends paging; with 10 per page, a page of 7 sets the footer
                        // to all loaded, while a full page of 10 leaves load-more on.
                        if (list.size() < mPageCount) {
                            mXlv.setFooterLoadAll();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        stopLoad();
                        showToast(strMsg);
                    }
                });
    }

    /**
     * Stops both refresh and load-more because the caller doesn't track which one is active.
     */
    private void stopLoad() {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
        mXlv.setRefreshDateTime();
    }


    /**
     * Scans the media store for videos, newest first, keeps those of 5 to 70 seconds that get a
     * thumbnail, and returns them; each kept video's bitmap is appended to BitmapList.list in the
     * same order as the returned list.
     */
    public List<VideoInfoVo> getLoadMedia()
    {
        // 1.查询媒体库中的视频.

        String[] thumbColumns = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

        List<VideoInfoVo> vList = new ArrayList<>();
        // 2.设置游标.
        Cursor videoCursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                thumbColumns, null, null, "date_added DESC");
        if (videoCursor != null) {
            try{
                // Moves to the first row; on an empty cursor isAfterLast is already true, so the
                // loop is skipped and an empty list is returned.
                videoCursor.moveToFirst();
                while (!videoCursor.isAfterLast()) {
                    VideoInfoVo vo = new VideoInfoVo();
                    String filePath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long duration = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                    // 只保留时长在5到70秒之间的视频
                    if (duration / 1000 <= 70 && duration / 1000 >= 5) {
                    vo.setDuration(duration);
                        vo.setPath(filePath);
                        vo.setSize(size);
                        // 先查询图片是否生成了,生成了的话,就直接返回图片.避免重复生成.
                        boolean hasFind = false;
                        String imagePath = "";
                        try {
                            imagePath = Environment
                                    .getExternalStorageDirectory()
                                    .getCanonicalFile().getAbsolutePath()
                                    + "/diandianxueyuan/wonderfulsecond/image/";
                            // The cached thumbnail is named after the video file, so clip.mp4 maps
                            // to clip.jpg in the folder made by initData.
                            imagePath += getFileName(filePath);
                            hasFind = new File(imagePath).exists();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The cursor must be advanced before continue, or the loop would read
                            // the same row forever.
                            videoCursor.moveToNext();
                            continue;
                        }

                        Bitmap thumb = null;
                        // A cached file that fails to decode leaves thumb null, which falls
                        // through to making it again below.
                        if (hasFind) {
                            try {
                                thumb = BitmapFactory.decodeFile(imagePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // 没有找到缩略图,则重新生成.
                            if (thumb == null) {
                                Logger.v(TAG, "生成缩略图:" + imagePath);
                                thumb = MyBitMap.getVideoThumbnail(vo.getPath(),
                                        imagePath);
                            }

                            // A video is listed only with a thumbnail, keeping vList and
                            // BitmapList.list aligned index by index.
                            if (thumb != null) {
                                BitmapList.list.add(thumb);
                                vList.add(vo);
                            } else {
                                Logger.e(TAG, "生成缩略图失败" + imagePath);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Videos outside the duration range still reach this step, so every row
                    // advances the cursor once.
                    videoCursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed even when a row throws, which ends the scan early but keeps
                // the videos gathered so far.
                videoCursor.close();
            }

        }

        return vList;
    }

    /**
     * 根据视频路径生成同名的jpg文件名
     *
     * @param pathandname
     * @return
     */
    public String getFileName(String pathandname) {

        // For "/sd/clip.mp4" the slash is at 3 and the dot at 8, giving "clip.jpg"; a path without
        // a slash or a dot yields null.
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1, end) + ".jpg";
        } else {
            return null;
        }

    }

    /**
     * A no-argument Handler made as a field binds to the thread creating the activity, so a
     * VIDEO_LIST message reloads the local video list on that thread.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case VIDEO_LIST:
                    WdfSecListActivity.this.videoList = getLoadMedia();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload; cancelled or failed returns keep the current list.
        if(Activity.RESULT_OK == resultCode){
            switch (requestCode) {
                case REQUEST_UPLOAD_WORK:
                case REQUEST_DELETE_WORK:
                    // Upload and detail returns both scroll to the top and reload the first page.
                    mXlv.setSelection(0);
                    onRefresh();
                    break;
                case REQUEST_LOCAL_VIDEO:
                    mXlv.setSelection(0);
                    onRefresh();
                    break;
            }
        }

    }

    // 读取本地视频列表，然后打开选择界面.
    private class ImageAsyncTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed, which keeps the user from acting while the scan
            // runs.
            getLoadingDialog().setMessage("获取中,请稍候...");
            getLoadingDialog().setCancelable(false);
            getLoadingDialog().setCanceledOnTouchOutside(false);
            getLoadingDialog().show();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Runs on a worker thread and writes videoList, which onPostExecute reads on the main
            // thread afterwards.
            videoList = getLoadMedia();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            getLoadingDialog().cancel();
            Intent intent = new Intent(WdfSecListActivity.this, SeleteLocalVideoActivity.class);
            // getLoadMedia returns an ArrayList, so the cast to Serializable holds for the intent
            // extra.
            intent.putExtra("videoList", (Serializable) videoList);
            startActivityForResult(intent, REQUEST_LOCAL_VIDEO);
        }
    }

    private class ListAdapter extends ObjectBaseAdapter<WdfSecListVo> {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // ViewHolder reuses convertView when given one, so every field below is set again for
            // each position.
            ViewHolder temp = ViewHolder.get(mContext, convertView, parent, R.layout.item_wdfsec_list, position);
            final View view = temp.getConvertView();

            final WdfSecListVo vo = getItem(position);
            ImageView ivCover = ((ImageView) temp.getView(R.id.iv_cover));
            TextView tvTitle = ((TextView) temp.getView(R.id.tv_title));
            TextView tvPublisher = ((TextView) temp.getView(R.id.tv_publisher));
            TextView tvDate = ((TextView) temp.getView(R.id.tv_date));
            TextView tvSeconds = ((TextView) temp.getView(R.id.tv_seconds));
            View lineDivider = temp.getView(R.id.divider_line);

            // Cover images load through the shared options made for this activity.
            XUtilsBitmapFactory.display(ivCover, vo.getFaceUrl(), options);
            tvTitle.setText("" + vo.getTitle());
            tvPublisher.setText("发布人：" + vo.getPubName());
            tvDate.setText("日期：" + vo.getPubTime());
            tvSeconds.setText("时长：" + vo.getSecond() + "秒");

            // 不显示最后一条lineDivider;
            if (position == getCount() - 1) {
                lineDivider.setVisibility(View.GONE);
            } else {
                lineDivider.setVisibility(View.VISIBLE);
            }

            // Clicks open the detail screen with REQUEST_DELETE_WORK, so an OK return refreshes
            // the list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开详情.
                    startActivityForResult(WonderfulSecondDetailActivity.getStartIntent(getActivity(), false,
                            vo.getId()), REQUEST_DELETE_WORK);
                }
            });
            return view;
        }
    }
}
