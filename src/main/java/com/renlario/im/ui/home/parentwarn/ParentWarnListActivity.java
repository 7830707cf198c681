/*
 * Shows a paged list of parent reminders for the class or student whose ids arrive in the
 * launching Intent. On start it cancels the reminder notification, deletes matching locally stored
 * push records, broadcasts that change, and sizes the avatar and status icons from the screen
 * width. Each load-more request asks the server for the next page, starting at the adapter's
 * current row count. The isReving flag lets only one request run at a time. Refresh, or a
 * successful return from the write or detail screen, clears the adapter so loading restarts at
 * offset zero.
 */
package com.renlario.im.ui.home.parentwarn;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.op.service.receiver.SystemNotify;
import com.renlario.im.op.vo.PushParentWarnVo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.parentwarn.ParentWarnVo;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 家长叮嘱列表，按 clsId / stuId 查询
 */
@ContentView(R.layout.activity_parent_warn)
public class ParentWarnListActivity extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.lstvw_parent_warn)
    private XListView listView;
    /**
     * Holds every row loaded so far; its count is the offset for the next page request.
     */
    private MyAdapter listAdapter;
    public final static int REQUEST_CODE = 11;

    private UserInfoVo userInfoVo;
    private String clsId;
    private String stuId;
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    /**
     * Static so ViewHolder.getInstance can read them; InitData sets them before the adapter is
     * attached, and rows inflated earlier would get zero sizes.
     */
    private static int picWidth;
    private static int statusWidth;
    /**
     * Rebuilt from the adapter count on each request; pageSize rows are asked for per page.
     */
    private int startRecord = 0;
    private int pageSize = 6;
    /**
     * True while a page request is in flight; onRefresh and onLoadMore do nothing while it is set,
     * so pages cannot be fetched twice or interleaved.
     */
    private boolean isReving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // InitData sets userInfoVo, which initTitle and bindView read without a null check.
        InitData();
        super.baseInit();
    }

    private void InitData() {
        userInfoVo = getUserInfoVo();
        Intent intent = getIntent();
        clsId = intent.getStringExtra("clsId");
        stuId = intent.getStringExtra("stuId");

        // Cancelling the notification is best effort; a failure here is only logged so the screen
        // still opens.
        try {
            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(SystemNotify.PARENT_WARN_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 清除本地保存的叮嘱推送记录
        try {
            if (TextUtils.isEmpty(clsId)) {
                getDB().delete(PushParentWarnVo.class);
            } else {
                if (!TextUtils.isEmpty(stuId)) {
                    getDB().delete(PushParentWarnVo.class, WhereBuilder.b("studentId", "=", stuId));
                } else {
                    getDB().delete(PushParentWarnVo.class, WhereBuilder.b("classId", "=", clsId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Sent in finally, so listeners are told even when the delete throws.
            sendBroadcast(new Intent("intent.action.ACTION_PARENT_WARN"));
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // With a 1080-pixel-wide screen, avatars become 270 pixels square and status icons 108.
        int werght = metrics.widthPixels;
        picWidth = werght / 4;
        statusWidth = werght / 10;

        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listAdapter = new MyAdapter();
        listView.setAdapter(listAdapter);
        // Starts the first page through the list's load-more path rather than calling the request
        // directly.
        listView.startLoadMore();
        listView.setRefreshDateTime();
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("家长叮嘱");

        if ("2".equals(userInfoVo.getType())) { //类型为 2 的用户显示编辑按钮
            setTitleRightBackground(R.drawable.title_edit);
        }
    }
    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        Intent intent = new Intent(this, ParentWarnWriteActivity.class);
        intent.putExtra("clsId", clsId);
        intent.putExtra("stuId", stuId);
        // The same request code is used by the detail screen, so onActivityResult reloads after
        // either screen returns RESULT_OK.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onRefresh() {
        if (!isReving) {
            // Emptying the adapter makes the next request use offset 0, and pull-load is
            // re-enabled in case an earlier short page turned it off.
            listAdapter.removeAll();
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(true);
            listView.startLoadMore();
            listView.setRefreshDateTime();
        } else {
            Logger.v("xdyLog.Send", "正在接收数据中");
        }
    }

    @Override
    public void onLoadMore() {
        if (!isReving) {
            getParentWarnList();
        }
    }

    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    /**
     * Clears the text fields of a recycled row, because bindView leaves content untouched when the
     * new item has none.
     */
    public static void ViewHolderInit(ViewHolder holder) {
        holder.name.setText("");
        holder.time.setText("");
        holder.content.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the list as it is, keeping the local read marks.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            listAdapter.removeAll();
            listView.setPullLoadEnable(true);
            listView.startLoadMore();
            listView.setRefreshDateTime();
        }
    }

    private void getParentWarnList() {
        // With no network the list spinners are stopped and the flag cleared, so a later pull can
        // try again.
        if (!checkNetWork()) {
            stopLoad();
            isReving = false;
            return;
        }
        isReving = true;

        // For example, with 12 rows loaded the request sends startRecord "12" and pageSize "6".
        startRecord = listAdapter.getCount();

        PaintApi paintApi = new PaintApi();
        paintApi.chargedList(this, userInfoVo.getUserId(), clsId, stuId, startRecord + "", pageSize + "",
                new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                stopLoad();
                // The flag is cleared before parsing, so every return path below leaves loading
                // unlocked.
                isReving = false;
                try {
                    if (ErrorCode.isError(ParentWarnListActivity.this, json)) {
                        return;
                    }
                    String data = ErrorCode.getObjectData(json);
                    // An empty or "0" payload is only logged; pull-load stays enabled so the user
                    // can retry.
                    if (TextUtils.isEmpty(data) || data.equals("0")) {
                        Logger.v("xdyLog.Rev", "获取叮嘱错误");
                        return;
                    }
                    // An empty JSON array means no rows are left, so further load-more is turned
                    // off.
                    if (data.equals("[]")) {
                        listView.setPullLoadEnable(false);
                        return;
                    }
                    List<ParentWarnVo> parentWarnVos = JSON.parseArray(data, ParentWarnVo.class);
                    listAdapter.addList(parentWarnVos);
                    // A short page is taken as the last one. For example, 4 rows against a page
                    // size of 6 disables pull-load.
                    if (parentWarnVos.size() < pageSize) {
                        listView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopLoad();
                    isReving = false;
                }
            }
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopLoad();
                isReving = false;
            }
        });
    }

    /**
     * Wraps the base adapter's list; addList appends a page and redraws, and null input is
     * ignored.
     */
    class MyAdapter extends ObjectBaseAdapter<ParentWarnVo> {
        public void addList(List<ParentWarnVo> entitys) {
            if (entitys == null) {
                return;
            }
            getLists().addAll(entitys);
            notifyDataSetChanged();
        }

        /**
         * Appends without notifying, so callers must call notifyDataSetChanged themselves.
         */
        public void addObject(ParentWarnVo t) {
            lists.add(t);
        }

        public ParentWarnVo getItem(int position) {
            return super.getItem(position);
        }
        public List<ParentWarnVo> getLists() {
            return lists;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // New rows get a holder whose icon sizes come from the static widths; recycled
                // rows reuse the holder stored in the tag.
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.parentwarn_item, parent, false);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ParentWarnListActivity.ViewHolderInit(viewHolder);
            bindView(viewHolder, position, convertView);
            return convertView;
        }
        private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
            final ParentWarnVo parentWarnVo = getItem(position);

            String userName = parentWarnVo.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                viewHolder.name.setText(userName + "的叮嘱");
            } else {
                viewHolder.name.setText("家长叮嘱");
            }
            String createTime = parentWarnVo.getCreateTime();
            if (!TextUtils.isEmpty(createTime)) {
                viewHolder.time.setText(createTime);
            } else {
                viewHolder.time.setText("");
            }
            String status = parentWarnVo.getStatus();
            // Only status "2" shows the finished icon; null, empty or any other value shows the
            // unfinished one.
            if (!TextUtils.isEmpty(status) && status.equals("2")) {
                viewHolder.status.setImageResource(R.drawable.parent_warn_finish);
            } else {
                viewHolder.status.setImageResource(R.drawable.parent_warn_nofinish);
            }
            String type = parentWarnVo.getType();
            // Codes outside 1 to 4 set no label.
            if ("1".equals(type)) {
                viewHolder.type.setText("服药");
            } else if ("2".equals(type)) {
                viewHolder.type.setText("其他");
            } else if ("3".equals(type)) {
                viewHolder.type.setText("事假");
            } else if ("4".equals(type)) {
                viewHolder.type.setText("病假");
            }

            String content = parentWarnVo.getContent();
            if (!TextUtils.isEmpty(content)) {
                viewHolder.content.setText(content);
            }
            String headPic = parentWarnVo.getHeadPic();

            XUtilsBitmapFactory.display(viewHolder.image, headPic, R.drawable.default_avatar, options);
            // The read or unread background is applied only for type "2" users; other users keep
            // the layout's default background.
            if (userInfoVo.getType().equals("2")) {
                String isRead = parentWarnVo.getIsRead();
                if (!TextUtils.isEmpty(isRead) && isRead.equals("1")) {
                    viewHolder.relayout.setBackgroundResource(R.drawable.shape_read);
                } else {
                    viewHolder.relayout.setBackgroundResource(R.drawable.shape_unread);
                }
            }
            viewHolder.relayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the row read locally before opening the detail screen, so the
                    // background changes at once without a server reload.
                    listAdapter.getItem(position).setIsRead("1");
                    listAdapter.notifyDataSetChanged();
                    Intent intent = ParentWarnDetailActivity.getStartIntent(getActivity(), false, parentWarnVo.getChargedId());
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
        }
    }

    static class ViewHolder {
        public RelativeLayout relayout;
        public TextView name;
        public TextView type;
        public TextView time;
        public ImageView image;
        public ImageView status;
        public TextView content;

        /**
         * Looks up each child view once and sizes the avatar as a picWidth square and the status
         * icon as a statusWidth square, using the values InitData stored.
         */
        public static ParentWarnListActivity.ViewHolder getInstance(View convertView) {
            ParentWarnListActivity.ViewHolder viewHolder = new ParentWarnListActivity.ViewHolder();
            viewHolder.relayout = (RelativeLayout) convertView.findViewById(R.id.relayout);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.status = (ImageView) convertView.findViewById(R.id.status);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);

            ViewGroup.LayoutParams params1 = viewHolder.image.getLayoutParams();
            params1.width = picWidth;
            params1.height = picWidth;
            ViewGroup.LayoutParams params2 = viewHolder.status.getLayoutParams();
            params2.width = statusWidth;
            params2.height = statusWidth;

            return viewHolder;
        }
    }
}
