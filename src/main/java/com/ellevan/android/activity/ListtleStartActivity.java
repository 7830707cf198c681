/*
 * Shows a paged list of shared recordings in an XListView, under a header of ten tiles that open
 * other screens. Pages are requested by starting SystemDataService with request ID 16. The reply
 * comes back through setReceiverData, which passes it to Rev_mrfriend_list; that method appends
 * rows to MyAdapter and advances pageNum. The isReving flag allows only one page request at a
 * time. operation_index records which row was last opened for playback, so counts returned from
 * the player can be written back into that row.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.JsonUtils;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ui.PopularityActivity;
import com.renlario.im.app.ui.PopularityPerson;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The activity is its own list listener and its own click handler for the header tiles, so
 * onLoadMore and onClick below are called by the XListView and the tile views.
 */
public class ListtleStartActivity extends SystemBasicActivity implements XListView.IXListViewListener, OnClickListener {
    private View headView;
    private XListView listView;
    private MyAdapter adapter;
    private FinalBitmap finalBitmap;
    private Context context;
    /**
     * True from the moment a page request is sent until a reply or a network failure is handled.
     * While it is true, onLoadMore refuses to send another request.
     */
    private boolean isReving = false;
    private int pageSize = 10;
    /**
     * The next page to ask for, starting at 1. It advances only after a non-empty page has been
     * added, so an empty or failed reply makes the next load ask for the same page again.
     */
    private int pageNum = 1;
    /**
     * Adapter position of the row whose player was last opened. onActivityResult uses it to choose
     * which item gets the returned counts.
     */
    private int operation_index = 0;
    /**
     * Stays 0 until a row's song is tapped, which sets it to 3. setReceiverData cancels the wait
     * dialog only while it is still 0.
     */
    private int operation_type = 0;
    /**
     * Sent as the "type" field of every page request. Nothing here changes it, so each request
     * uses 2.
     */
    private int ordertype = 2;
    private UserInfoVo userInfoVo;
    private String userId;
    private int type;
    /**
     * Reused by onClick: each tile tap overwrites intent and bundle before starting the next
     * screen.
     */
    private Intent intent = null;
    private Bundle bundle = null;

    private View viewStar1, viewStar2, viewStar3, viewStar4, viewStar5, viewStar6, viewStar7, viewStar8, viewStar9, viewStar10;

    /**
     * Request codes checked in onActivityResult. Only PLAYQUEST_CODE is passed to
     * startActivityForResult in this class.
     */
    public final static int COMMENTQUEST_CODE = 10;
    public final static int PLAYQUEST_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_layout);
        context = this;
        try {
            // If the "type" extra is missing, the null result fails when unboxed to int. If it is
            // not an Integer, the cast fails. Either exception is caught and type falls back to 0.
            type = (Integer) getIntent().getSerializableExtra("type");
        } catch (Exception e) {
            type = 0;
        }
        // The views must be bound before initData, because initData attaches the adapter to
        // listView and starts the first load.
        BindView();
        initData();
        super.baseInit();
    }

    @Override
    protected void initTitle() {
        super.setBtnBack();
        setTitleContent("小明星");
    }


    /**
     * Counts come back only with RESULT_OK. Each count is applied only when it is above 0, so a 0
     * from the returned activity never clears a shown value.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == COMMENTQUEST_CODE) {
                int comments_count = data.getIntExtra("comments_count", 0);
                if (comments_count > 0) {
                    // Guards against the adapter having fewer rows than operation_index by the
                    // time the result arrives.
                    if (operation_index < adapter.getCount()) {
                        adapter.getItem(operation_index).setCommentscount(comments_count + "");
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == PLAYQUEST_CODE) {
                int comments_count = data.getIntExtra("comments_count", 0);
                int praise_count = data.getIntExtra("praise_count", 0);
                int download_count = data.getIntExtra("download_count", 0);
                // For a play result, comments, praise and downloads are each updated on their own.
                // For example, comments_count 0 with praise_count 7 changes only the praise count.
                if (operation_index < adapter.getCount()) {
                    if (comments_count > 0) {
                        adapter.getItem(operation_index).setCommentscount(comments_count + "");
                        adapter.notifyDataSetChanged();
                    }
                    if (praise_count > 0) {
                        adapter.getItem(operation_index).setPraisecount(praise_count + "");
                        adapter.notifyDataSetChanged();
                    }
                    if (download_count > 0) {
                        adapter.getItem(operation_index).setDownloadcount(download_count + "");
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tiles 1–4 open four list screens with platform 1, and tiles 5–8 open the same four screens
     * with platform 2. Tiles 9 and 10 start their screens with no extras.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.little_star1:
                this.intent = new Intent(this, KG_ListActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 1);
                this.intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.little_star2:
                this.intent = new Intent(this, KG_AudioActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 1);
                this.intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.little_star3:
                this.intent = new Intent(this, KG_PlayedActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 1);
                this.intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.little_star4:
                this.intent = new Intent(this, KG_UploadActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 1);
                this.intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.little_star5:
                this.intent = new Intent(this, KG_ListActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 2);
                this.intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.little_star6:
                this.intent = new Intent(this, KG_AudioActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 2);
                this.intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.little_star7:
                this.intent = new Intent(this, KG_PlayedActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 2);
                this.intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.little_star8:
                this.intent = new Intent(this, KG_UploadActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 2);
                this.intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.little_star9:
                this.intent = new Intent(this, PopularityActivity.class);
                this.startActivity(intent);
                break;
            case R.id.little_star10:
                this.intent = new Intent(this, KG_FriendCricleActivity.class);
                this.startActivity(intent);
                break;
        }

    }

    /**
     * Inflates the tile header and adds it to the list, then wires all ten tiles to onClick.
     * Loading more by pulling up is on, while pull-down refresh is off, so new rows come only
     * through onLoadMore.
     */
    private void BindView() {
        listView = (XListView) findViewById(R.id.listView);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setDividerHeight(1);
        // Because a header view is added, adapter rows appear after it in the list.
        headView = LayoutInflater.from(this).inflate(R.layout.little_star_head, null);
        listView.addHeaderView(headView);
        viewStar1 = headView.findViewById(R.id.little_star1);
        viewStar2 = headView.findViewById(R.id.little_star2);
        viewStar3 = headView.findViewById(R.id.little_star3);
        viewStar4 = headView.findViewById(R.id.little_star4);
        viewStar5 = headView.findViewById(R.id.little_star5);
        viewStar6 = headView.findViewById(R.id.little_star6);
        viewStar7 = headView.findViewById(R.id.little_star7);
        viewStar8 = headView.findViewById(R.id.little_star8);
        viewStar9 = headView.findViewById(R.id.little_star9);
        viewStar10 = headView.findViewById(R.id.little_star10);
        viewStar1.setOnClickListener(this);
        viewStar2.setOnClickListener(this);
        viewStar3.setOnClickListener(this);
        viewStar4.setOnClickListener(this);
        viewStar5.setOnClickListener(this);
        viewStar6.setOnClickListener(this);
        viewStar7.setOnClickListener(this);
        viewStar8.setOnClickListener(this);
        viewStar9.setOnClickListener(this);
        viewStar10.setOnClickListener(this);

    }

    /**
     * Prepares the image loader, reads the saved userId (an empty string when none is stored) and
     * attaches an empty adapter. It then starts the XListView's load-more so the first page is
     * requested without user action.
     */
    private void initData() {
        finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
        userInfoVo = MyApplication.getInstance().getUserInfoVo();
        userId = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", "");
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.startLoadMore();
    }

    class MyAdapter extends ObjectBaseAdapter<MR_FanCricleDownloadVo> {
        /**
         * Appends a whole page and refreshes the list. A null page is ignored.
         */
        @Override
        public void addList(List<MR_FanCricleDownloadVo> lists) {
            if (lists != null) {
                this.getLists().addAll(lists);
                notifyDataSetChanged();
            }
        }

        /**
         * Adds one item without calling notifyDataSetChanged, so the list does not redraw until
         * some other change triggers it.
         */
        @Override
        public void addObject(MR_FanCricleDownloadVo t) {
            lists.add(t);
        }


        @Override
        public MR_FanCricleDownloadVo getItem(int position) {
            return super.getItem(position);
        }

        /**
         * Returns the adapter's own backing list, not a copy; addList appends to it directly.
         */
        public List<MR_FanCricleDownloadVo> getLists() {
            return lists;
        }

        /**
         * Row views are reused through the ViewHolder stored as the view's tag. Any exception
         * while binding is printed and swallowed, so the row is still returned, possibly with old
         * or partial content.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.little_star_item_layout, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            try {
                bindView(viewHolder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Fills one row and attaches two tap handlers. Both handlers capture this position's item
         * through the final local downloadVo, so a recycled view always acts on the item it was
         * last bound to.
         */
        private void bindView(ViewHolder viewHolder, final int position, View convertView) {
            final MR_FanCricleDownloadVo downloadVo = this.getItem(position);
            final int index = position;
            String userHead = downloadVo.getUserHead();
            // An empty avatar address shows the bundled default image. Otherwise finalBitmap loads
            // the image from the address.
            if (TextUtils.isEmpty(userHead)) {
                viewHolder.headImg.setImageResource(R.drawable.default_avatar);
            } else {
                finalBitmap.display(viewHolder.headImg, userHead);
            }
            viewHolder.userName.setText(TranscodingUtil.showData(downloadVo.getTrueName()));
            viewHolder.txtSong.setText(TranscodingUtil.showData(downloadVo.getName()));
            String praisecount = downloadVo.getPraisecount();
            // An empty praise count and the literal text "null" both show as "0". Any other text
            // is shown as it is, so "12" shows as 12.
            if (TextUtils.isEmpty(praisecount)) {
                viewHolder.praiseNum.setText("0");
            } else {
                if ("null".equals(praisecount)) {
                    viewHolder.praiseNum.setText("0");
                } else {
                    viewHolder.praiseNum.setText(praisecount);
                }
            }
            viewHolder.txtSong.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    String path = downloadVo.getPath();
                    // Playback is refused when the path is empty or is the text "null", and a
                    // toast is shown instead.
                    if (TextUtils.isEmpty(path) || path.equals("null")) {
                        showToast("播放地址为空!");
                        return;
                    }
                    // These values are recorded before the player starts, so that onActivityResult
                    // can find the row, and so that setReceiverData stops cancelling the wait
                    // dialog from now on.
                    operation_index = index;
                    operation_type = 3;
                    Intent intent = new Intent(context, OnLinePlayActivity.class);
                    intent.putExtra("downloadVo", downloadVo);
                    startActivityForResult(intent, PLAYQUEST_CODE);
                }
            });
            viewHolder.headImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the upload user is sent Base64-encoded
                    byte[] bloginName = Base64.decode(downloadVo.getUploadUser(), Base64.DEFAULT);
                    // The decoded bytes are turned into text with the platform's default charset.
                    String loginName = new String(bloginName);
                    Intent intent = new Intent(context, PopularityPerson.class);
                    intent.putExtra("loginName", loginName);
                    intent.putExtra("userId", downloadVo.getUserId());
                    intent.putExtra("school", TranscodingUtil.showData(downloadVo.getSchoolName()));
                    intent.putExtra("head_pic", downloadVo.getUserHead());
                    intent.putExtra("name", TranscodingUtil.showData(downloadVo.getTrueName()));
                    intent.putExtra("userType", downloadVo.getUserType());
                    intent.putExtra("uidOrStuId", downloadVo.getUidOrStuId());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds the four row views found once per inflated row, so getView does not search the view
     * tree again when a row is reused.
     */
    static class ViewHolder {
        public ImageView headImg;
        public TextView userName;
        public TextView txtSong;
        public TextView praiseNum;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.headImg = (ImageView) view.findViewById(R.id.star_img_head);
            viewHolder.userName = (TextView) view.findViewById(R.id.star_txt_name);
            viewHolder.txtSong = (TextView) view.findViewById(R.id.star_txt_song);
            viewHolder.praiseNum = (TextView) view.findViewById(R.id.star_txt_praise);
            return viewHolder;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Returning true asks the base activity to register for service replies; those replies arrive
     * in setReceiverData.
     */
    @Override
    public boolean isRegisterReceiver() {
        return true;
    }

    /**
     * Clears the busy flag and stops the list's loading indicators before looking at the reply, so
     * a failed or unknown reply still lets the user load again. A reqId of 0 is logged as a
     * receive error. Only 16, the page-list request, is handled.
     */
    @Override
    public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
        Logger.v("xdyLog.KG", "reqId:" + reqId);
        isReving = false;
        stopLoad();
        if (operation_type == 0) {
            this.getWaitDialog().cancel();
        }
        if (reqId == 0) {
            Logger.v("xdyLog.KG", "接收数据异常");
        } else {
            switch (reqId) {
                case 16:
                    Rev_mrfriend_list(dataList);
                    break;
            }
        }
    }

    /**
     * When there is no network, it stops the indicators and clears the busy flag without sending
     * anything. Otherwise it packs userId, pageSize, pageNum and ordertype into an ActivityContext
     * and starts SystemDataService with request ID 16. The action from getIntentAction is included
     * with the request for the reply.
     */
    private void Get_mrfriend_list(int pageNum, int pageSize) {
        Logger.v("xdyLog.KG", "pageNum:" + pageNum + " ordertype:" + ordertype);
        if (!checkNetWork()) {
            stopLoad();
            isReving = false;
        } else {
            isReving = true;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userId", userId);
            map.put("pageSize", pageSize);
            map.put("pageNum", pageNum);
            map.put("type", ordertype);
            ActivityContext request = new ActivityContext();
            request.setMap(map);
            Intent requestIntent = new Intent(context, SystemDataService.class);
            Bundle dataBundle = new Bundle();
            // The ID 16 set here is the reqId that setReceiverData matches to route the reply to
            // Rev_mrfriend_list.
            dataBundle.putInt("requestID", 16);
            dataBundle.putString("action", getIntentAction());
            dataBundle.putParcelable("request", request);
            requestIntent.putExtras(dataBundle);
            startService(requestIntent);
        }
    }

    /**
     * Reads only the first ActivityContext in the reply. Rows are accepted only when its "state"
     * value is the text "1".
     */
    @SuppressLint("ShowToast")
    @SuppressWarnings("unchecked")
    private void Rev_mrfriend_list(ArrayList<ActivityContext> dataList) {
        if (dataList != null && dataList.size() > 0) {
            HashMap<String, Object> map = dataList.get(0).getMap();
            String state = (map.get("state") == null) ? "" : map.get("state").toString();
            if (!TextUtils.isEmpty(state) && "1".equals(state)) {
                try {
                    // The "data" list of maps is turned into JSON text and then parsed into row
                    // objects. A missing or wrongly typed entry throws, and the catch below shows
                    // a toast.
                    List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) map.get("data");
                    String jsondata = JsonUtils.listTojson(data);
                    // An empty page, whose JSON is "[]", adds nothing and leaves pageNum as it
                    // was. With pageSize 10, a first page of 10 rows moves pageNum from 1 to 2.
                    if (!TextUtils.isEmpty(jsondata) && !"[]".equals(jsondata)) {
                        List<MR_FanCricleDownloadVo> list = JSON.parseArray(jsondata, MR_FanCricleDownloadVo.class);
                        adapter.addList(list);
                        pageNum++;
                    }
                    // Any "isLast" entry, whatever its value, turns off loading more, so no
                    // further pages are requested in this activity.
                    if (map.get("isLast") != null) {
                        Logger.v("xdyLog.KG", "已是最后一条");
                        listView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "亲,您暂时无法体验!", 5000).show();
                    Logger.v("xdyLog.KG", "接收信息失败1");
                }
            } else {
                Toast.makeText(context, "亲,您暂时无法体验!", 5000).show();
                Logger.v("xdyLog.KG", "接收信息失败2");
            }
        } else {
            // A null or empty reply list is reported to the user as a connection problem.
            Toast.makeText(context, "网络连接异常,请您稍后再尝试", 5000).show();
            Logger.v("xdyLog.KG", "接收信息失败3");
        }
    }

    /**
     * Pull-down refresh is turned off in BindView, and this callback does nothing.
     */
    public void onRefresh() {
    }

    /**
     * Called by the XListView when more rows are wanted. It sends the next page request, or shows
     * a please-wait toast while a request is still pending.
     */
    @SuppressLint("ShowToast")
    public void onLoadMore() {
        if (!isReving) {
            Get_mrfriend_list(pageNum, pageSize);
        } else {
            Toast.makeText(context, "努力加载中,请稍候", 5000).show();
            Logger.v("xdyLog.Send", "正在接收数据中");
        }

    }

    /**
     * Ends both the footer load-more indicator and the header refresh indicator. It is called on
     * every reply and whenever a request is skipped for lack of network.
     */
    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    /**
     * Returns false, and shows the network toast from resources, when NetworkUtils reports no
     * usable connection. Otherwise it returns true.
     */
    public boolean checkNetWork() {
        boolean isConnect = true;
        if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
            Toast.makeText(context, getResources().getString(R.string.toast_network), 5000).show();
            isConnect = false;
        }
        return isConnect;
    }
}
