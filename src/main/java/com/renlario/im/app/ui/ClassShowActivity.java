/*
 * Shows a paged list of class works for the user's class, fetched six at a time through PaintApi
 * and appended to ClassProAdapter. Each fetched row is marked as downloaded or not by matching its
 * id against local download records from DBManager; records of type 0 and type 1 are kept in
 * userList and songList. A row's button starts a download, reports one in progress, or opens
 * PlayMediaActivity. A long press deletes the work on the server, in the local records, as a local
 * file and in the list. The shared download lists are reloaded at start, before each delete and
 * whenever a started activity returns; the list is then rebuilt from offset 0.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.video.android.utils.ClassShowUploadUtilsPicBook;
import com.video.android.utils.TimerTaskHelper;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.ui.teach.picbook.SearchFragmentActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassShowVo;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Acts as the XListView listener, so pulling the footer calls onLoadMore, which pages through the
 * server list.
 */
public class ClassShowActivity extends BaseActivity implements
        XListView.IXListViewListener{
    private XListView task_listview;
    private PaintApi api;
    private ClassProAdapter adapter;
    private UserInfoVo userInfoVo;
    /**
     * userId is the user's Ecode and is sent with the list and delete requests; type "2" selects
     * the student path when reading the intent.
     */
    private String userId, type;
    private MyApplication application;
    private FinalBitmap finalBitmap;
    private StudentVo studentVo;
    private ClassVo classVo;
    /**
     * clsId comes from whichever of StudentVo or ClassVo the intent carries; searchVal is an
     * optional filter passed straight to the list request.
     */
    private String clsId, searchVal;
    /**
     * Holds only the most recent page; each response replaces it before it is appended to the
     * adapter.
     */
    private List<ClassShowVo> list = new ArrayList<ClassShowVo>();
    /**
     * Page length for requests; a response shorter than this turns off further loading.
     */
    private int pageSize = 6;
    /**
     * Set to the paint type of whichever row was bound most recently and used only in the
     * download-count log line.
     */
    private String workType;
    /**
     * Local download records queried with second argument 0, matched against rows whose paint type
     * is "0".
     */
    private List<UserDown> userList = new ArrayList<UserDown>();
    /**
     * Local download records queried with second argument 1, matched against rows whose paint type
     * is "1".
     */
    private List<UserDown> songList = new ArrayList<UserDown>();
    /**
     * User info is read before baseInit, and BindView runs before initData because initData
     * attaches the adapter to the list view and starts the first load.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_listview);
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        userId = userInfoVo.getEcode();
        super.baseInit();
        BindView();
        initData();
        addLisener();
    }

    @Override
    protected void initTitle() {

        super.setBtnBack();
        setTitleContent("班级作品");
    }

    private void BindView() {
        task_listview = (XListView) findViewById(R.id.task_listview);
        task_listview.setXListViewListener(this);
        task_listview.setPullLoadEnable(true);
        task_listview.setPullRefreshEnable(false);
    }

    /**
     * Precondition: the intent carries a StudentVo when the user type is "2" and a ClassVo
     * otherwise, since clsId is read from it without a null check.
     */
    private void initData() {
        api = new PaintApi();
        finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
        setTitleRightBackgound(R.drawable.search_title);
        type = userInfoVo.getType();
        searchVal = getIntent().getStringExtra("searchVal");
        if (type.equals("2")) {
            studentVo = (StudentVo) getIntent().getSerializableExtra("studentVo");
            clsId = studentVo.getClsId();
        } else {
            classVo = (ClassVo) getIntent().getSerializableExtra("classVo");
            clsId = classVo.getClsId();
        }
        // If the database query throws, userList and songList stay as they were, so rows are left
        // without a downloaded mark.
        try {
            DBManager db =new DBManager(this);
            db.openDB();
            userList= db.queryDownLoadClass(1,0);
            songList= db.queryDownLoadClass(1,1);
            db.closeDB();
        }catch (Exception e){
            e.printStackTrace();
        }
        adapter = new ClassProAdapter();
        task_listview.setAdapter(adapter);
        // The adapter is empty here, so the first request made through onLoadMore uses offset 0.
        task_listview.startLoadMore();
    }

    /**
     * beginSize is the number of rows already shown, used as the server offset; for example, after
     * two full pages it is 12 and the next six rows are requested.
     */
    public void getShowList(int beginSize) {
        api.GetClassProListAction(this, userId, clsId, searchVal, beginSize + "",
                pageSize + "", new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onSuccess(String statusCode) {
                        super.onSuccess(statusCode);
                        // The footer is stopped before the status is checked, and also in
                        // onFailure, so it resets whether the request succeeds, fails or returns
                        // an error code.
                        task_listview.stopLoadMore();
                        if (!ErrorCode.isError(ClassShowActivity.this, statusCode)) {
                            String detailResult = ErrorCode.getData(null,
                                    statusCode);
                            if (!TextUtils.isEmpty(detailResult)) {
                                list = JSON.parseArray(detailResult,
                                        ClassShowVo.class);
                                // For example, a page of 4 rows is less than 6, so pulling for
                                // more is disabled; onActivityResult turns it back on.
                                if (list.size()<pageSize){
                                    task_listview.setPullLoadEnable(false);
                                }
                                // Each mismatched record sets isDown to 0 until a record whose
                                // data id equals the row id sets it to 2 and ends the loop. For id
                                // 15 against records [9, 15], isDown becomes 0 and then 2. With no
                                // records, or with id "0", isDown keeps its parsed value.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getPaintType().equals("0")) {
                                        String id = list.get(i).getId() + "";
                                        if (userList != null && userList.size() > 0 && !"0".equals(id)) {
                                            for (int j = 0; j < userList.size(); j++) {
                                                if (id.equals(userList.get(j).getData_id())) {
                                                    list.get(i).setIsDown(2);
                                                    break;
                                                } else {
                                                    list.get(i).setIsDown(0);
                                                }
                                            }
                                        }
                                    } else if (list.get(i).getPaintType().equals("1")) {
                                        String id = list.get(i).getId() + "";
                                        if (songList != null && songList.size() > 0 && !"0".equals(id)) {
                                            for (int j = 0; j < songList.size(); j++) {
                                                if (id.equals(songList.get(j).getData_id())) {
                                                    list.get(i).setIsDown(2);
                                                    break;
                                                } else {
                                                    list.get(i).setIsDown(0);
                                                }
                                            }
                                        }
                                    }
                                }
                                // addList already notifies, so the row views are refreshed after
                                // the marks are set.
                                adapter.addList(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        task_listview.stopLoadMore();
                    }
                });
    }

    /**
     * Only shows a toast when the server accepts the request; the caller removes the row and local
     * data without waiting for this response.
     */
    public void deleteClassPro(String proId) {
        api.DeleteClassProductAction(this, userId, proId,
                new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onSuccess(String statusCode) {
                        super.onSuccess(statusCode);
                        if (!ErrorCode.isError(ClassShowActivity.this, statusCode)) {
                            showToast("删除成功");

                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);

                    }
                });
    }

    // 监听事件
    private void addLisener() {
        task_listview
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Confirming deletes the work on the server, its local record and file,
                        // and the row; cancelling does nothing.
                        new AlertDialog.Builder(ClassShowActivity.this)
                                .setMessage("删除将无法还原,确定删除?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The records are queried again so the file path lookup
                                        // below sees the current database rather than the lists
                                        // loaded earlier.
                                        DBManager db =new DBManager(getBaseContext());
                                        db.openDB();
                                        userList= db.queryDownLoadClass(1,0);
                                        songList= db.queryDownLoadClass(1,1);
                                        // The list view's position includes its header row, so the
                                        // adapter index is position - 1; the same index is removed
                                        // below.
                                        ClassShowVo vo = adapter.getItem(position - 1);
                                        String proId = vo.getProductId();
                                        deleteClassPro(proId);
                                        // Stays empty when no record has the row's id, and then
                                        // the file check below finds nothing to delete.
                                        String original_path="";
                                        if (vo.getPaintType().equals("0")) {
                                            String id = vo.getId() + "";
                                            if (userList != null && userList.size() > 0 && !"0".equals(id)) {
                                                for (int j = 0; j < userList.size(); j++) {
                                                    if (id.equals(userList.get(j).getData_id())) {
                                                        original_path=userList.get(j).getOriginal_path();
                                                        break;
                                                    }
                                                }
                                            }
                                        } else if (vo.getPaintType().equals("1")) {
                                            String id = vo.getId() + "";
                                            if (songList != null && songList.size() > 0 && !"0".equals(id)) {
                                                for (int j = 0; j < songList.size(); j++) {
                                                    if (id.equals(songList.get(j).getData_id())) {
                                                        original_path=songList.get(j).getOriginal_path();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // Both the id and the paint type must parse as integers
                                        // here, or the click throws before the row is removed.
                                        db.deleteClassDown(Integer.parseInt(vo.getId()), Integer.parseInt(vo.getPaintType()));
                                        db.closeDB();
                                        File file = new File(original_path);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        adapter.getLists().remove(position-1);
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();

                        // Returns false, so the long press is not reported as consumed.
                        return false;
                    }
                });
    }

    /**
     * Runs for any result, including the return from PlayMediaActivity with request code 1. It
     * reloads the download records, clears the rows, re-enables paging and loads again from offset
     * 0, so downloaded marks are recomputed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            DBManager db =new DBManager(this);
            db.openDB();
            userList= db.queryDownLoadClass(1,0);
            songList= db.queryDownLoadClass(1,1);
            db.closeDB();
        }catch (Exception e){
            e.printStackTrace();
        }
        adapter.removeAll();
        task_listview.setPullLoadEnable(true);
        task_listview.startLoadMore();
    }

    /**
     * Keeps the rows in the base adapter's lists field, and getLists returns that live list, so
     * outside code that changes it changes the rows shown.
     */
    class ClassProAdapter extends ObjectBaseAdapter<ClassShowVo> {
        @Override
        public void addList(List<ClassShowVo> lists) {
            if (lists != null) {
                this.getLists().addAll(lists);
                notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(ClassShowVo t) {
            // Appends without notifying, so the caller has to refresh the view.
            this.lists.add(t);
        }

        @Override
        public ClassShowVo getItem(int position) {
            return super.getItem(position);
        }
        /**
         * Returns the live list, not a copy; the long-press delete and the download helper both
         * receive it.
         */
        public List<ClassShowVo> getLists() {
            return lists;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.teach_listview_item, null);
                holder = ViewHolder.getInstance(convertView);
                convertView.setTag(holder);
            }
            // A binding error is only printed, so the recycled row keeps whatever it showed
            // before.
            try {
                bindView(holder,position,convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Fills every field of the row on each call, because recycled views still hold the
         * previous row's values.
         */
        private void bindView(final ViewHolder holder,final int position,final View rl_right_hidden) {
            final ClassShowVo classShowVo = this.lists.get(position);
            holder.content.setVisibility(View.GONE);
            String paintName="";
            String type="";
            if (!TextUtils.isEmpty(classShowVo.getPaintName())){
                paintName=classShowVo.getPaintName();
            }
            if (!TextUtils.isEmpty(classShowVo.getPaintType())) {
                workType=classShowVo.getPaintType();
                if (classShowVo.getPaintType().equals("0")) {
                    type=" (绘本)";
                }else if (classShowVo.getPaintType().equals("1")){
                    type=" (歌曲)";
                }
            }
            // The title is the name plus a kind label; for example, name "Spring" with paint type
            // "1" shows "Spring (歌曲)", and an unknown type adds no label.
            holder.name_song.setText(paintName+type);
            if (!TextUtils.isEmpty(classShowVo.getCoverUrl())) {
                finalBitmap.display(holder.img_head, classShowVo.getCoverUrl());
            } else {
                holder.img_head.setImageResource(R.drawable.default_avatar);
            }
            // The shown name is stuName if present, else TureName, else blank.
            if (!TextUtils.isEmpty(classShowVo.getStuName())){
                holder.name_teacher.setText(classShowVo.getStuName());
            }else if (!TextUtils.isEmpty(classShowVo.getTureName())){
                holder.name_teacher.setText(classShowVo.getTureName());
            }else {
                holder.name_teacher.setText("");
            }
            // The counts and the time show "0" when the server leaves them empty.
            if (!TextUtils.isEmpty(classShowVo.getCommentNum())){
                holder.tv_comment.setText(classShowVo.getCommentNum());
            }else {
                holder.tv_comment.setText("0");
            }
            if (!TextUtils.isEmpty(classShowVo.getApplauseNum())){
                holder.tv_praise.setText(classShowVo.getApplauseNum());
            }else {
                holder.tv_praise.setText("0");
            }
            if (!TextUtils.isEmpty(classShowVo.getShareNum())){
                holder.tv_share.setText(classShowVo.getShareNum());
            }else {
                holder.tv_share.setText("0");
            }
            if (!TextUtils.isEmpty(classShowVo.getTime())){
                holder.time.setText(classShowVo.getTime());
            }else {
                holder.time.setText("0");
            }
            // isDown 0 shows the download button, 1 shows the progress frame with the saved
            // progress and point text, and any other value (2 when downloaded) shows the play
            // icon.
            if (classShowVo.getIsDown() == 0) {
                holder.fl.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setBackgroundResource(R.drawable.btn_download);
            } else if (classShowVo.getIsDown() == 1) {
                holder.pbBar.setProgress(classShowVo.getProgressLength());
                holder.point.setText(classShowVo.getDownpoint());
                holder.fl.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            } else {
                holder.progress.setVisibility(View.VISIBLE);
                holder.fl.setVisibility(View.GONE);
                holder.progress.setBackgroundResource(R.drawable.pic_book_play);
            }
            // The listener captures this row's object and position, so each tap acts on the row it
            // was bound to.
            holder.progress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ori_path = classShowVo.getVideoUrl();
                    Logger.v("xdyLog.KG","点击了下载IsDown:"+classShowVo.getIsDown());
                    // 如果是未下载
                    if (classShowVo.getIsDown() == 0) {
                        // The single slot is left null when the video URL is empty or is the text
                        // "null".
                        String downloadAddress[] = new String[1];
                        if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
                            downloadAddress[0] = ori_path;
                        }
                        // The helper is given the adapter, the live list, the row position, the
                        // "mp3" kind and the paint type as an integer.
                        new ClassShowUploadUtilsPicBook(getBaseContext(),
                                ClassProAdapter.this, getLists(), position,
                                "mp3", downloadAddress,Integer.parseInt(classShowVo.getPaintType()));
                        // The row is marked as downloading at once, so a second tap hits the
                        // "please wait" branch instead of starting another download.
                        classShowVo.setIsDown(1);
                        ClassProAdapter.this.notifyDataSetChanged();
                        // 记录下载次数
                        updateCount(classShowVo.getId() + "");
                    } else if (classShowVo.getIsDown() == 1) {// 正在下载
                        showToast("努力下载中,请稍等");
                    } else {
                        // Rebuilds the local file path from the URL's last segment; for example,
                        // ".../a/x.mp3" becomes the getPatch("mp3") directory plus "x.mp3". If the
                        // URL is empty, the raw value is passed on.
                        if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
                            String[] temp = ori_path.split("/");
                            ori_path = getPatch("mp3") + temp[temp.length - 1];
                        }
                        ClassShowVo vo = lists.get(position);
                        Intent intent = new Intent(ClassShowActivity.this,PlayMediaActivity.class);
                        intent.putExtra("vo",vo);
                        intent.putExtra("paintId", vo.getId());
                        intent.putExtra("stuName", vo.getStuName());
                        intent.putExtra("coverUrl", vo.getCoverUrl());
                        intent.putExtra("paintName", vo.getPaintName());
                        intent.putExtra("videoUrl", vo.getVideoUrl());
                        intent.putExtra("videoType", vo.getVideoType());
                        intent.putExtra("recordFilepath", ori_path);
                        intent.putExtra("workType", vo.getPaintType());
                        intent.putExtra("type", "1");
                        intent.putExtra("H5", vo.getImgUrl());
                        // Request code 1; whatever the result, onActivityResult reloads the list.
                        startActivityForResult(intent,1);

                    }
                }
            });
        }
    }

    /**
     * Caches the views of one teach_listview_item row so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        private TextView name_teacher;
        private TextView name_song;
        private TextView content;
        private TextView tv_praise;
        private TextView tv_comment;
        private TextView time;
        private TextView tv_share;
        private ImageView img_head;
        private ImageView progress;
        private TextView point;
        private ProgressBar pbBar;
        private FrameLayout fl;

        /**
         * Looks up every row view once; the result is stored in the row's tag by getView.
         */
        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name_teacher = (TextView) view.findViewById(R.id.name_teacher);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.name_song = (TextView) view.findViewById(R.id.name_song);
            viewHolder.content = (TextView) view.findViewById(R.id.content);
            viewHolder.tv_praise = (TextView) view.findViewById(R.id.tv_praise);
            viewHolder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            viewHolder.tv_share = (TextView) view.findViewById(R.id.tv_share);
            viewHolder.img_head = (ImageView) view.findViewById(R.id.img_head);
            viewHolder.progress = (ImageView) view.findViewById(R.id.progress);
            viewHolder.pbBar = (ProgressBar) view.findViewById(R.id.songItem_progress);
            viewHolder.point = (TextView) view.findViewById(R.id.songItem_point);
            viewHolder.fl = (FrameLayout) view.findViewById(R.id.songItem_fram);

            return viewHolder;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The offset is the current row count, so each pull requests the rows after those already
     * shown.
     */
    @Override
    public void onLoadMore() {
        getShowList(adapter.getCount());
    }

    @SuppressLint("ShowToast")
    protected String getPatch(String patch) {
        String fileDir = "";
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不存在，请插入SD卡", 5000).show();
        } else {
            try {
                File sdcardDir = Environment.getExternalStorageDirectory();
                fileDir = sdcardDir.getCanonicalFile() + "/youqusong/" + patch
                        + "/";
                File tempDir = new File(fileDir);
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileDir;
    }
    /**
     * Reports one download of the given id in a background task; the response handler returns true
     * without reading the data.
     */
    private void updateCount(String song_id) {
        TimerTaskHelper tt = new TimerTaskHelper(new TimerTaskHelper.HandleResponse() {
            public boolean HandleResult(HashMap<String, Object> data) {
                return true;
            }
        });

        // This local userId comes from the "userInfo" preferences, defaulting to empty, and hides
        // the Ecode field of the same name.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = sp.getString("userId", "");
        Logger.v("xdyLog.Send", "新增下载次数" + "platform:" + workType + "  userId:" + userId + "  dataId:" + song_id);

        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("data_id", song_id);
        hm.put("userId", userId);
        //参数  任务名  键值对
        tt.startTaskImmediatly("updateCount", hm);
    }
    /**
     * Opens search with tag 4 and type 2; only one of studentVo or classVo was filled in initData,
     * so the other is put in the bundle as null.
     */
    @Override
    protected void titleBtnRight() {
        Intent intent = new Intent(this,SearchFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("tag", 4);
        bundle.putInt("type",2);
        bundle.putSerializable("studentVo", studentVo);
        bundle.putSerializable("classVo", classVo);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
