/*
 * Shows the comment list for one shared recording passed in through the launching Intent, and lets
 * the user post a new comment on it. Loading works by request and reply: GetComments starts
 * SystemDataService with request ID 18 and this activity's action, and setReceiverData routes
 * replies with ID 18 to Rev_comment and ID 17 to Rev_mrfriend_comment. The isReving flag and
 * pageNum are shared by these paths, so only one page request runs at a time and each page that
 * arrives with rows advances the page counter. A successful post clears the list and reloads it
 * from page 1. When the screen is left, the number of loaded comments goes back to the caller as
 * "comments_count".
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.data.MR_FriendCommentVo;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.JsonUtils;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.KGBusinessApi;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Package:com.ellevan.android.activity
 * @ClassName KG_FriendCricleCommentsActivity
 * @Description: 我要秀评论列表
 */
public class KG_FriendCricleCommentsActivity extends SystemBasicActivity implements XListView.IXListViewListener {

    /**
     * Holds the loaded comments; its count is the value handed back to the caller.
     */
    private MyAdapter adapter;
    private XListView listView;
    private Context context;
    /**
     * True while a page request is outstanding. GetComments sets it, and any reply in
     * setReceiverData or a failed network check clears it, so onLoadMore can refuse overlapping
     * requests.
     */
    private boolean isReving = false;
    private ImageButton btnTitleBack;
    private TextView txtTitle;
    private EditText editInput;
    private Button btnSend;

    private ImageView singtypeImg;
    private TextView singusername;
    private TextView singtype;
    private TextView singpoint;
    private TextView singname;

    /**
     * Item passed in under the "downloadVo" extra; it supplies the resource id and the header
     * fields.
     */
    private MR_FanCricleDownloadVo downloadVo;

    private String userId;
    /**
     * Id of the commented item, sent as "resId" both when listing and when posting.
     */
    private String resId;
    /**
     * Sent with pageNum on every list request. pageNum starts at 1 and grows only when a page with
     * rows arrives.
     */
    private int pageSize = 1000;
    private int pageNum = 1;

    /**
     * Order matters: views must be bound before initData fills them and triggers the first load,
     * and the listeners are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_friendcriclecommentslist_layout);
        context = this;
        BindView();
        initData();
        addLisener();
    }

    private void BindView() {
        listView = (XListView) findViewById(R.id.xlistView);
        btnTitleBack = (ImageButton) findViewById(R.id.title_back);
        txtTitle = (TextView) findViewById(R.id.title);

        singtypeImg = (ImageView) findViewById(R.id.sing_typeImg);
        singusername = (TextView) findViewById(R.id.sing_username);
        singtype = (TextView) findViewById(R.id.sing_type);
        singpoint = (TextView) findViewById(R.id.sing_point);
        singname = (TextView) findViewById(R.id.sing_name);

        editInput = (EditText) findViewById(R.id.album_comment_content_et);
        btnSend = (Button) findViewById(R.id.album_comment_send_btn);
        // Pull-to-refresh is off and only load-more is used, so onLoadMore is the single entry
        // point for fetching pages.
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
    }

    @SuppressLint("NewApi")
    private void initData() {
        btnTitleBack.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText("我要秀");
        //设置评论框字数限制
        editInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        // Reads the item; there is no fallback if the extra is absent.
        downloadVo = (MR_FanCricleDownloadVo) getIntent().getSerializableExtra("downloadVo");
        resId = downloadVo.getId();
        // The user id comes from the "userInfo" preferences, and an empty string is used if none
        // was stored.
        userId = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", "");
        // Type "1" labels the item as a story; any other value, including none, labels it as a
        // song.
        if (!TextUtils.isEmpty(downloadVo.getType()) && "1".equals(downloadVo.getType())) {
            singtype.setText("(故事)");
        } else {
            singtype.setText("(歌曲)");
        }
        if (isVideo(downloadVo.getPath())) {
            singtypeImg.setBackgroundResource(R.drawable.kg_video);
        } else {
            singtypeImg.setBackgroundResource(R.drawable.kg_music);
        }

        singusername.setText(TranscodingUtil.showData(downloadVo.getCname()));
        String singpointString = downloadVo.getPoint();
        // The literal text "null" and an empty value both show as 0 points; otherwise a value such
        // as "85" shows as "85分".
        if (!TextUtils.isEmpty(singpointString) && !"null".equals(singpointString)) {
            singpoint.setText(singpointString + "分");
        } else {
            singpoint.setText("0分");
        }
        singname.setText(TranscodingUtil.showData(downloadVo.getName()));
        editInput.setHint("评论");
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // Fetches the first page through the load-more callback, so it passes the same isReving
        // guard as later pages.
        listView.startLoadMore();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key attaches the comment count result, and the event is still passed on so
        // the default back handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent = new Intent();
            intent.putExtra("comments_count", adapter.getCount());
            this.setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the icon by path suffix alone: "a/b.mp4" counts as video, while "a/b.MP4" or "a/b.mov"
     * do not, because endsWith is case-sensitive.
     */
    private boolean isVideo(String filePath) {
        if (!TextUtils.isEmpty(filePath) && filePath.endsWith(".mp4")) {
            return true;
        } else {
            return false;
        }
    }

    private void addLisener() {
        btnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the number of comments loaded so far, then closes the screen.
                Intent intent = new Intent();
                intent.putExtra("comments_count", adapter.getCount());
                KG_FriendCricleCommentsActivity.this.setResult(RESULT_OK, intent);
                KG_FriendCricleCommentsActivity.this.finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkNetWork()) {
                    return;
                }
                // The input box is cleared before the empty check, so whitespace-only text is both
                // discarded and rejected.
                String editString = editInput.getText().toString().trim();
                editInput.setText("");
                if (TextUtils.isEmpty(editString)) {
                    Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Hides the keyboard before the blocking progress dialog appears.
                    InputMethodManager inputManager = (InputMethodManager) editInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
                    //评论
                    getWaitDialog().setMessage("正在提交...");
                    getWaitDialog().setCanceledOnTouchOutside(false);
                    getWaitDialog().show();
                    KGBusinessApi kgBusinessApi = new KGBusinessApi();
                    // Posts the comment. setReceiverData dismisses the dialog on any reply and
                    // treats request ID 17 as the post result.
                    kgBusinessApi.KGCommentAction(context, userId, null, null, "1", resId, editString, null, null, getIntentAction());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean isRegisterReceiver() {
        return true;
    }

    @Override
    public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
        // Every reply, whatever its ID, first clears the busy flag, stops the list's loading
        // indicators and dismisses the wait dialog. ID 0 is only logged.
        Logger.v("xdyLog.KG", "reqId:" + reqId);
        isReving = false;
        stopLoad();
        getWaitDialog().cancel();
        if (reqId == 0) {
            Logger.v("xdyLog.KG", "接收数据异常");
        } else if (reqId == 18) {//查询评论列表
            Rev_comment(dataList);
        } else if (reqId == 17) {
            Rev_mrfriend_comment(dataList);
        }
    }

    private void GetComments(int pageNum, int pageSize) {
        if (!checkNetWork()) {
            stopLoad();
            isReving = false;
            return;
        }
        // Set before the service starts, so a second load-more in the meantime is rejected.
        isReving = true;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("resId", resId);
        // The key is sent with exactly this spelling, with the value "1".
        map.put("stutas", "1");
        map.put("pageSize", pageSize);
        map.put("pageNum", pageNum);
        ActivityContext request = new ActivityContext();
        request.setMap(map);
        Intent requestIntent = new Intent(context, SystemDataService.class);
        Bundle dataBundle = new Bundle();
        // ID 18 tags the reply so setReceiverData can route it to Rev_comment, and the action
        // identifies this activity as the receiver.
        dataBundle.putInt("requestID", 18);
        dataBundle.putString("action", getIntentAction());
        dataBundle.putParcelable("request", request);
        requestIntent.putExtras(dataBundle);
        context.startService(requestIntent);
    }

    /**
     * 接收到获取 粉丝评论数据
     *
     * @param dataList
     */
    @SuppressLint("ShowToast")
    @SuppressWarnings({"unchecked"})
    private void Rev_comment(ArrayList<ActivityContext> dataList) {
        // A missing or empty reply is shown to the user as a network error.
        if (dataList == null || dataList.size() <= 0) {
            Toast.makeText(context, "网络连接异常,请您稍后再尝试", 5000).show();
            Logger.v("xdyLog.KG", "接收信息失败3");
        } else {
            HashMap<String, Object> map = dataList.get(0).getMap();
            // A missing "state" becomes the empty string and counts as failure; only "1" counts as
            // success.
            String state = map.get("state") == null ? "" : map.get("state").toString();
            if (!TextUtils.isEmpty(state) && "1".equals(state)) {
                try {
                    List<HashMap<String, Object>> comment = (List<HashMap<String, Object>>) map.get("comment");
                    // The server rows are serialized back to JSON and parsed into typed objects.
                    // An empty list serializes as "[]" and is skipped, so pageNum stays put and
                    // the same page is requested next time.
                    String jsoncomment = JsonUtils.listTojson(comment);
                    if (!TextUtils.isEmpty(jsoncomment)
                            && !"[]".equals(jsoncomment)) {
                        List<MR_FriendCommentVo> list = JSON.parseArray(jsoncomment, MR_FriendCommentVo.class);
                        adapter.addList(list);
                        // pageNum moves on only after rows were appended; for example, a first
                        // page with rows takes it from 1 to 2.
                        pageNum++;
                    }
                    // The mere presence of "isLast", whatever its value, turns off load-more.
                    if (map.get("isLast") != null) {
                        listView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "亲,您暂时无法体验!", 5000).show();
                    Logger.v("xdyLog.KG", "接收信息失败1");
                }
            } else {
                Toast.makeText(context, "亲,您暂时无法体验!", 5000).show();
                Logger.v("xdyLog.KG", "接收信息失败2");
            }
        }
    }

    @SuppressLint("ShowToast")
    private void Rev_mrfriend_comment(ArrayList<ActivityContext> dataList) {
        if (dataList != null && dataList.size() > 0) {
            HashMap<String, Object> map = dataList.get(0).getMap();
            String state = map.get("state") == null ? "" : map.get("state").toString();
            Logger.v("xdyLog.KG", "state:" + state);
            if (!TextUtils.isEmpty(state) && "1".equals(state)) {
                Logger.v("xdyLog.KG", "评论成功");
                Toast.makeText(context, "评论成功!", 5000).show();
                // After a successful post the list restarts: it goes back to page 1, re-enables
                // load-more (which "isLast" may have turned off), clears the rows and fetches the
                // first page again so the new comment is included.
                pageNum = 1;
                listView.setPullLoadEnable(true);
                if (adapter.getCount() > 0) {
                    adapter.removeAll();
                }
                listView.startLoadMore();
            } else {
                Logger.v("xdyLog.KG", "评论失败");
                Toast.makeText(context, "评论失败!", 5000).show();
            }
        } else {
            Logger.v("xdyLog.KG", "接收信息失败3");
        }
    }

    @Override
    public void onRefresh() {

    }

    @SuppressLint("ShowToast")
    @Override
    public void onLoadMore() {
        // Guards against overlapping requests; while one is in flight, a pull only shows a toast.
        if (!isReving) {
            GetComments(pageNum, pageSize);
        } else {
            Toast.makeText(context, "努力加载中,请稍候", 5000).show();
            Logger.v("xdyLog.Send", "正在接收数据中");
        }
    }

    /**
     * Called on every reply and on network failure, so the footer spinner does not stay on.
     */
    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    /**
     * 检查网络
     */
    @Override
    @SuppressLint("ShowToast")
    public boolean checkNetWork() {
        // When offline, tells the user and returns false, and callers then skip the request.
        boolean isOnLine = true;
        if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
            isOnLine = false;
            Toast.makeText(context, getResources().getString(R.string.toast_network), 5000).show();
        }
        return isOnLine;
    }

    /**
     * Adapter over the inherited lists field; addList appends rows and removeAll drops them.
     */
    class MyAdapter extends ObjectBaseAdapter<MR_FriendCommentVo> {

        @Override
        public void addList(List<MR_FriendCommentVo> lists) {
            // A null page is ignored; otherwise the rows are appended and the list is redrawn.
            if (lists != null) {
                this.getLists().addAll(lists);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(MR_FriendCommentVo t) {
            // Appends without notifying the list view, so the caller must trigger a redraw.
            this.lists.add(t);
        }

        @Override
        public MR_FriendCommentVo getItem(int position) {
            return super.getItem(position);
        }

        public List<MR_FriendCommentVo> getLists() {
            return this.lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder ;
            // Reuses the holder cached in the row's tag; a new row inflates the layout and caches
            // its holder once.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.kg_friendcriclecomments_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }

            // Alternates the row background by position, so rows 0, 2 and 4 share one shade and
            // rows 1, 3 and 5 share the other.
            if (position % 2 == 0) {
                viewHolder.layout.setBackgroundColor(Color.parseColor("#f5efe3"));
            } else {
                viewHolder.layout.setBackgroundColor(Color.parseColor("#f9f8f3"));
            }

            bindView(viewHolder, position, convertView);
            return convertView;
        }

        private void bindView(ViewHolder viewHolder, int position, View convertView) {
            MR_FriendCommentVo commentVo = getItem(position);
            // Empty decoded text still sets "", so a reused row never keeps the previous item's
            // text.
            String commentString = TranscodingUtil.showData(commentVo.getCom_contents());
            if (!TextUtils.isEmpty(commentString)) {
                viewHolder.comments.setText(commentString);
            } else {
                viewHolder.comments.setText("");
            }

            String cnameString = TranscodingUtil.showData(commentVo.getCname());
            if (!TextUtils.isEmpty(cnameString)) {
                viewHolder.com_name.setText(cnameString);
            } else {
                viewHolder.com_name.setText("");
            }

            // A missing time leaves the field blank; otherwise the raw time is formatted by
            // timeDifference.
            String timeString = commentVo.getCom_time();
            if (!TextUtils.isEmpty(timeString)) {
                viewHolder.com_time.setText(TextdescTool.timeDifference(timeString));
            } else {
                viewHolder.com_time.setText("");
            }
        }
    }

    /**
     * Caches the four row views, found once per inflated row, so getView does not look them up
     * again.
     */
    static class ViewHolder {
        private LinearLayout layout;
        private TextView comments;
        private TextView com_name;
        private TextView com_time;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
            viewHolder.comments = (TextView) view.findViewById(R.id.comments);
            viewHolder.com_name = (TextView) view.findViewById(R.id.com_name);
            viewHolder.com_time = (TextView) view.findViewById(R.id.com_time);
            return viewHolder;
        }
    }
}
