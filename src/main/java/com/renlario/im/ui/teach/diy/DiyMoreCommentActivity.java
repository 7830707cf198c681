/*
 * Shows a paged list of comments on one work, whose id comes from the "goodsId" intent extra, and
 * lets the user post a new comment or reply to someone else's. Pull-to-refresh and load-more on
 * the XListView lead to getCommentList, which asks PaintApi for a page starting after the rows
 * already held by the adapter. Parsed DiyCommentVo rows are then appended to the adapter. Tapping
 * another user's row stores its adapter position in index as the reply target; the send button
 * passes that target to publishCommentAction, which on success empties the adapter and reloads
 * from the first record. The isReving flag is shared by the fetch path so that refresh and
 * load-more skip while a request is pending.
 */
package com.renlario.im.ui.teach.diy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.diy.DiyCommentVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.more_comment_xlist_layout)
public class DiyMoreCommentActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private PaintApi api;
    /**
     * True from just before a list request is sent until its success or failure callback runs;
     * onRefresh and onLoadMore check it before fetching.
     */
    private boolean isReving = false;
    /**
     * Offset of the next page request, recomputed from the adapter's row count on every fetch.
     */
    private int startRecord = 0;
    /**
     * Rows per request; a page shorter than this is taken as the last one.
     */
    private int pageSize = 20;
    private MyAdapter listAdapter;
    /**
     * 请求回来的数据保存
     */
    private List<DiyCommentVo> listVos = new ArrayList<DiyCommentVo>();
    private String articleId;//作品id

    @ViewInject(R.id.listView)
    private XListView listView;
    /**
     * Kept as a string; null or empty means a top-level comment, otherwise Integer.parseInt turns
     * it back into an adapter position when sending.
     */
    private String index;//标记回复那个人 listAdapter 的下标

    /**
     * On login the list and user are reloaded through initData; on logout the screen closes.
     */
    private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("intent.action.ACTION_LOGIN_FINISH".equals(action)) {
                initData();
            } else if ("intent.action.ACTION_LOGIN_OUT_FINISH".equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindView must come before addListener, which dereferences editInput and btnSend.
        bindView();
        initData();
        super.baseInit();
        addListener();
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("评论");
    }

    @Override
    protected void titleBtnBack() {
        // Reports RESULT_OK to the caller on the title back button, the same as the hardware back
        // key in onKeyDown.
        setResult(RESULT_OK);
        finish();
    }

    private EditText editInput;
    private Button btnSend;
    private UserInfoVo userInfoVo;

    private void bindView() {
        editInput = (EditText) findViewById(R.id.album_comment_content_et);
        btnSend = (Button) findViewById(R.id.album_comment_send_btn);
    }

    private MyApplication application;

    @SuppressWarnings("deprecation")
    @ViewInject(R.id.comment_input_tv)
    private View commentInput;

    private void initData() {

        application = (MyApplication) getApplication();
        // The logged-in user is read here; the item click and send handlers use its user id.
        userInfoVo = application.getUserInfoVo();
        api = new PaintApi();
        articleId = getIntent().getStringExtra("goodsId");
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listAdapter = new MyAdapter();
        listView.setAdapter(listAdapter);
        listView.startLoadMore();

    }

    private void addListener() {
        editInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing backspace on an empty box drops the reply target and
                // its hint. Returning false lets the key still reach the EditText.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(editInput.getText().toString().length() == 0){
                        index = "";
                        editInput.setHint("");
                    }
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one before indexing the adapter, so
                // position 1 is adapter row 0; tapping a comment whose openId equals the current
                // user's id does nothing.
                if(!userInfoVo.getUserId().equals(listAdapter.getItem(position-1).getOpenId())) {
                    String name = listAdapter.getItem(position-1).getNickName();
                    editInput.setText("");
                    if(TextUtils.isEmpty(name)){
                        // With no nickname the hint falls back to an asterisk, giving "回复*:".
                        editInput.setHint("回复"+"*"+":");
                    }else {
                        editInput.setHint("回复"+name+":");
                    }
                    // Stored as the adapter row, so a tap at position 3 stores "2".
                    index=position-1+"";
                    editInput.requestFocus();
                    editInput.setFocusable(true);
                    editInput.setFocusableInTouchMode(true);
                    // The keyboard is opened after the focus calls above, through a delayed post.
                    popupInputMethodWindow(editInput);
                }
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it shows the toast and
                // is cleared instead of being sent.
                String comment = editInput.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    editInput.setText("");
                    Toast.makeText(DiyMoreCommentActivity.this,"输入内容不能为空",Toast.LENGTH_LONG).show();
                }else{
                    editInput.setHint("");
                    editInput.setText("");
                    // Both parent fields stay empty strings for a top-level comment; only a stored
                    // index fills them from the replied-to row.
                    String pComOpenId = "";
                    String pCommId="";
                    if(!TextUtils.isEmpty(index)){ //判断是 回复的评论
                        pComOpenId = listAdapter.getItem(Integer.parseInt(index)).getOpenId();
                        pCommId=listAdapter.getItem(Integer.parseInt(index)).getId();
                    }
                    publishCommentAction(pCommId,userInfoVo.getUserId(),pComOpenId,comment);
                    // The keyboard is hidden right after the request is issued, without waiting
                    // for its result.
                    InputMethodManager imm = (InputMethodManager) editInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (!isReving) {
            listView.setRefreshDateTime();
            // Emptying the adapter first makes getCommentList compute an offset of 0, so the
            // refresh starts from the first record.
            listAdapter.removeAll();
            // Load-more is re-enabled because a short last page may have turned it off.
            listView.setPullLoadEnable(true);
            getCommentList();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isReving) {
            getCommentList();
        } else {
            Logger.v("xdyLog.Send", "正在接收数据中");
        }
    }

    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    private void getCommentList() {

        PanLvApi.ClientAjaxCallback callback = new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    isReving = false;
                    // The pull indicators are stopped before the error check, so they also stop
                    // when the server reports an error.
                    stopLoad();
                    if (ErrorCode.isError(DiyMoreCommentActivity.this,
                            s)) {
                        return;
                    }
                    s = ErrorCode.getObjectData(s);
                    if (!TextUtils.isEmpty(s)) {
                        listVos = JSON
                                .parseArray(s, DiyCommentVo.class);
                        // For example, with 40 rows loaded the request asks for 20 from offset 40;
                        // if 12 come back, 12 < 20 disables further load-more and the list ends at
                        // 52 rows.
                        if (listVos.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        }
                        listAdapter.addList(listVos);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // An empty data payload also ends paging.
                        listView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopLoad();
                isReving = false;
            }
        };
        // The offset is the number of rows already displayed, so each request continues after the
        // last shown comment.
        startRecord = listAdapter.getCount();
        isReving = true;
        // Page size and offset are sent as strings.
        api.getCommentList(articleId, pageSize + "", startRecord + "", callback);
    }

    /**
     * Shared by every row's avatar load in bindView.
     */
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    class MyAdapter extends ObjectBaseAdapter<DiyCommentVo> {

        @Override
        public void addList(List<DiyCommentVo> lists) {
            if (lists == null) {
                return;
            }
            // Appends rather than replaces, so pages build up in request order; a null list is
            // ignored.
            this.getLists().addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(DiyCommentVo t) {
            super.addObject(t);
        }

        @Override
        public List<DiyCommentVo> getLists() {
            return lists;
        }

        @Override
        public DiyCommentVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Recycled rows reuse the ViewHolder stored in their tag, avoiding repeated
            // findViewById lookups.
            if (convertView != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater
                        .from(DiyMoreCommentActivity.this.getBaseContext())
                        .inflate(R.layout.diy_comment_item, null);
                vh = ViewHolder.getInstance(convertView);
                convertView.setTag(vh);
            }
            try {
                // A failure while filling one row is printed and the row is still returned.
                bindView(vh, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindView(final ViewHolder viewHolder, int position,
                              View convertView) {
            DiyCommentVo item = getItem(position);
            // The default avatar drawable is passed for use in place of the remote head image.
            XUtilsBitmapFactory.display(viewHolder.head_img,item.getHeadUrl(), R.drawable.default_avatar, options);
            viewHolder.username_tv.setText(item.getNickName());
            //判空，根据是否有回复人，相应修改评论语
            String content = "";
            // A non-empty comOpenId marks a reply, so the text becomes, for example, "回复
            // Tom:hello" for content "hello" addressed to Tom.
            if(!TextUtils.isEmpty(item.getComOpenId())){
                content = "回复 "+item.getComNickName()+":"+item.getContent();
            }else {
                content = item.getContent();
            }
            viewHolder.content_tv.setText(content);
        }
    }


    static class ViewHolder {
        private ImageView head_img;// 头像
        private TextView username_tv, content_tv;

        /**
         * Looks up the three row views once per inflated layout.
         */
        public static ViewHolder getInstance(View view) {
            ViewHolder vh = new ViewHolder();
            vh.head_img = (ImageView) view.findViewById(R.id.head_img);
            vh.username_tv = (TextView) view.findViewById(R.id.username_tv);
            vh.content_tv = (TextView) view.findViewById(R.id.content_tv);
            return vh;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void popupInputMethodWindow(final EditText editText) {
        Handler popupInputHandler = new Handler();
        // Posted 100 ms later so that the keyboard request runs after the focus calls made just
        // before it.
        popupInputHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 100);
    }

    /**
     * pOpenId is the author's user id; pCommId and pComOpenId identify the parent comment and are
     * empty for a top-level comment.
     */
    public void publishCommentAction(String pCommId,String pOpenId,String pComOpenId,String pContent) {
        api.publishCommentAction(articleId,pCommId,pOpenId,pComOpenId,pContent, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
            if (ErrorCode.isError(DiyMoreCommentActivity.this, result)) {
                return;
            }
                        // The reply target is cleared only after the server accepts the comment.
                        index = "";
                        showToast("评论成功");
                        // Emptying the adapter before refetching reloads from offset 0, so the new
                        // comment appears without duplicating rows already shown.
                        listAdapter.removeAll();
                        getCommentList();
                    }

                    @Override
                    public void onFailure(Throwable error, String strMsg) {
                        super.onFailure(error, strMsg);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key ends the screen with RESULT_OK, matching titleBtnBack, and then still
            // passes the event to the superclass.
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
