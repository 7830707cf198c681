/*
 * Shows a paged list of the signed-in user's followed users or fans, chosen by the integer "type"
 * extra. Each load-more gesture on the XListView calls onLoadMore, which sends request ID 21 to
 * SystemDataService with the username, type, page size and page number. The reply comes back
 * through setReceiverData, is checked for error codes, parsed into FansVo rows and appended to
 * MyAdapter. isReving blocks a second request while one is pending, and pageNum moves forward only
 * after a non-empty page is shown. Tapping an avatar opens that user's profile, and a RESULT_OK on
 * return clears the list and reloads from page 1.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.JsonUtils;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ui.PopularityPerson;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.vo.FansVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FollowsAndFansActivity extends SystemBasicActivity implements
        XListView.IXListViewListener {

    public static final int COMMENTQUEST_CODE = 10;
    public static final int PLAYQUEST_CODE = 11;

    /* 标志*/
    private boolean isReving = false;
    private Context context;

    /**
     * 0 selects the follows title; any other value selects the fans title. The value is sent
     * unchanged to the server as the "type" parameter.
     */
    private int type;
    /* 组件控件*/
    private XListView listView;
    private MyAdapter adapter;

    /* 分页属性*/
    private int pageSize = 10;
    /**
     * 1-based page to request next; advanced only after a non-empty page is added, and reset to 1
     * when a child screen returns RESULT_OK.
     */
    private int pageNum = 1;

    /* 为0时收到数据后关闭等待对话框**/
    private int operation_type = 0;
    /**
     * Image loader the adapter uses for avatar URLs; created in initData before the first load.
     */
    private FinalBitmap finalBitmap;
    /**
     * Current login, read once in initData; its login name is the username sent with every list
     * request, so initData must run before any load.
     */
    private UserInfoVo userInfoVo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_layout);
        context = this;
        try {
            // The extra is read as a Serializable and unboxed; if it is missing the unboxing
            // throws, the exception is swallowed and type stays 0, which gives the follows list.
            type = (Integer) getIntent().getSerializableExtra("type");
        } catch (Exception e) {
        }
        // BindView must come before initData, which attaches the adapter to listView and
        // immediately starts the first load.
        BindView();
        initData();

        super.baseInit();
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        // Title follows type: 0 shows the follows caption, anything else the fans caption.
        if (type == 0) {
            setTitleContent("我的关注");
        } else {
            setTitleContent("我的粉丝");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so any child screen returning RESULT_OK triggers a full
        // reload: rows cleared, load-more re-enabled (it may have been turned off after a short
        // last page), page reset to 1, and startLoadMore sends the first request again.
        switch (resultCode) {
            case RESULT_OK:
                adapter.removeAll();
                listView.setPullLoadEnable(true);
                pageNum = 1;
                listView.startLoadMore();
                break;
            default:
                break;
        }
    }

    private void BindView() {
        listView = (XListView) this.findViewById(R.id.listView);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Only load-more is used; onRefresh is empty, so pull-to-refresh stays off.
        listView.setPullRefreshEnable(false);
    }

    private void initData() {
        finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
        userInfoVo = MyApplication.getInstance()
                .getUserInfoVo();

        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // Fires onLoadMore for page 1 once the adapter is attached.
        listView.startLoadMore();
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
        // Any reply clears the pending flag and stops the loading indicators before routing, so
        // the next load-more can send again even if this reply failed.
        isReving = false;
        stopLoad();
        // With operation_type at its initial 0, the wait dialog is cancelled on every reply.
        if (operation_type == 0) {
            getWaitDialog().cancel();
        }

        // Only request ID 21, the one Get_mrfriend_list sends, is handled; other IDs are ignored.
        if (reqId != 0) {
            if (reqId == 21) {
                Rev_mrfriend_list(dataList);
            }
        }
    }

    /**
     * 获取关注或粉丝列表
     **/
    private void Get_mrfriend_list(int type) {
        // Offline: checkNetWork has already shown a toast, so only the loading indicator is
        // stopped and isReving cleared, letting the user retry.
        if (!checkNetWork()) {
            stopLoad();
            isReving = false;
        } else {
            // Set before the service starts so onLoadMore refuses to send another page until
            // setReceiverData clears it.
            isReving = true;

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("username", userInfoVo.getLoginname());
            map.put("type", type);
            map.put("pageSize", pageSize);
            // Example: the first request asks for pageNum 1 with pageSize 10; after a full page is
            // added, the next asks for pageNum 2.
            map.put("pageNum", pageNum);

            ActivityContext request = new ActivityContext();
            request.setMap(map);

            Intent requestIntent = new Intent(context, SystemDataService.class);
            Bundle dataBundle = new Bundle();
            // setReceiverData matches this ID to route the reply to Rev_mrfriend_list.
            dataBundle.putInt("requestID", 21);
            dataBundle.putString("action", getIntentAction());
            dataBundle.putParcelable("request", request);
            requestIntent.putExtras(dataBundle);
            startService(requestIntent);
        }
    }

    /**
     * 处理关注或粉丝列表结果
     **/
    @SuppressLint("ShowToast")
    private void Rev_mrfriend_list(ArrayList<ActivityContext> dataList) {
        // A null or empty reply list is treated as a network failure and only shows a toast.
        if (dataList != null && dataList.size() > 0) {
            HashMap<String, Object> map = dataList.get(0).getMap();
            try {
                // A missing or non-numeric "error" entry throws and lands in the catch below.
                // Codes 1001, 1002, 1005, 1006 and 1007 each show their own toast; any other
                // nonzero code shows nothing.
                int error = Integer.parseInt(map.get("error").toString());
                if (error == 1001) {
                    showToast("username为空");
                } else if (error == 1002) {
                    showToast("username对应用户信息不存在");
                } else if (error == 1005) {
                    showToast("type为空");
                } else if (error == 1006) {
                    showToast("type的值不正确");
                } else if (error == 1007) {
                    showToast("服务器异常");
                } else if (error == 0) {
                    @SuppressWarnings("unchecked")
                    List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) map
                            .get("data");
                    // Success with an empty data list shows the no-data toast but leaves load-more
                    // enabled and pageNum unchanged.
                    if (data.isEmpty() || data.size() == 0) {
                        Toast.makeText(context, "亲，暂时没有相关数据哦！",
                                5000).show();

                    } else {
                        // The rows are reserialized to JSON and parsed with fastjson to map them
                        // onto FansVo fields.
                        String jsondata = JsonUtils.listTojson(data);
                        if (TextUtils.isEmpty(jsondata) || "[]".equals(jsondata)) {
                            Toast.makeText(context, "亲，暂时没有相关数据哦！",
                                    5000).show();
                        } else {
                            List<FansVo> list = JSON.parseArray(jsondata,
                                    FansVo.class);
                            adapter.addList(list);
                            stopLoad();
                            // A short page marks the end: with pageSize 10, receiving 7 rows
                            // disables load-more, while 10 rows leave it on for the next page.
                            if (list.size() < pageSize) {
                                listView.setPullLoadEnable(false);
                            }
                            pageNum++;
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or cast failure, including a missing data entry, stops further paging
                // and shows the no-data toast.
                listView.setPullLoadEnable(false);
                Toast.makeText(context, "亲，暂时没有相关数据哦！", 5000)
                        .show();
            }
        } else {
            Toast.makeText(context, "网络连接异常,请您稍后再尝试",
                    5000).show();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    @SuppressLint("ShowToast")
    public void onLoadMore() {
        // A repeat gesture while a request is pending only shows a wait toast and sends nothing.
        if (!isReving) {
            Get_mrfriend_list(type);
        } else {
            Toast.makeText(context, "努力加载中,请稍候", 5000).show();
        }
    }

    /**
     * Called on every outcome (offline, reply, success) so the list footer does not stay in its
     * loading state.
     */
    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    @SuppressLint("ShowToast")
    public boolean checkNetWork() {
        boolean flag = true;
        // Returns false and shows the network toast when no connection is available; true
        // otherwise.
        if (!NetworkUtils.isnetWorkAvilable(this.getBaseContext())) {
            Toast.makeText(context,
                    this.getResources().getString(R.string.toast_network),
                    5000).show();
            flag = false;
        }
        return flag;
    }

    /**
     * Holds FansVo rows in the base adapter's lists field; addList appends them, and removeAll,
     * called from onActivityResult, clears them.
     */
    class MyAdapter extends ObjectBaseAdapter<FansVo> {
        /**
         * 给适配器添加数组
         */
        @Override
        public void addList(List<FansVo> lists) {
            // Null lists are ignored; otherwise rows are appended and the view refreshed.
            if (null != lists) {
                getLists().addAll(lists);
                notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(FansVo t) {
            // Adds without notifyDataSetChanged, so the caller must refresh the list itself.
            lists.add(t);
        }

        public List<FansVo> getLists() {
            return lists;
        }

        @Override
        public FansVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in their tag; new rows inflate fans_layout
            // and look up their views once.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.fans_layout, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            // A failure while binding one row is logged, and the row is returned partly filled
            // instead of breaking the list.
            try {
                bindView(viewHolder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindView(final ViewHolder viewHolder, final int position, View convertView) {

            final  FansVo fansVo = getItem(position);
            // An empty avatar URL shows the default avatar drawable; a non-empty one is loaded by
            // finalBitmap.
            if (TextUtils.isEmpty(fansVo.getUserHead())) {
                viewHolder.headImg.setImageResource(R.drawable.default_avatar);
            } else {
                finalBitmap.display(viewHolder.headImg, fansVo.getUserHead());
            }
            viewHolder.userName.setText(TranscodingUtil.showData(fansVo.getUserName()));
            // The school name is shown in parentheses after transcoding.
            viewHolder.schoolName.setText("(" + TranscodingUtil.showData(fansVo.getUserSchool()) + ")");

            // Each count is shown as a number over a caption, e.g. 12 fans as "12", a newline,
            // then the fans label.
            viewHolder.fansNum.setText(fansVo.getFansNum() + "\n粉丝");
            viewHolder.rankNum.setText(fansVo.getLastWeekLevel() + "");
            viewHolder.txtAttention.setText(fansVo.getFollowsNum() + "\n关注");
            viewHolder.txtSong.setText(fansVo.getSongNum() + "\n歌曲");


            // A new listener is set on every bind, so a recycled row opens the profile of the user
            // it currently shows.
            viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看他人信息
                    Intent intent = new Intent(FollowsAndFansActivity.this.context,
                            PopularityPerson.class);
                    intent.putExtra("name", TranscodingUtil.showData(fansVo.getUserName()));
                    intent.putExtra("userId", fansVo.getUserId());
                    intent.putExtra("school", TranscodingUtil.showData(fansVo.getUserSchool()));
                    intent.putExtra("head_pic", fansVo.getUserHead());
                    intent.putExtra("loginName", "");
                    intent.putExtra("userType", fansVo.getUserType());
                    intent.putExtra("uidOrStuId", fansVo.getUidOrStuId());
                    // Started for result so that a RESULT_OK from the profile screen makes
                    // onActivityResult reload this list.
                    FollowsAndFansActivity.this.startActivityForResult(intent, 0);
                }
            });

        }
    }


    /**
     * Caches the seven child views of one fans_layout row so getView does not search for them
     * again on reuse.
     */
    static class ViewHolder {

        public static ViewHolder getInstance(View view){
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.headImg = (ImageView) view.findViewById(R.id.fans_head);
            viewHolder.userName = (TextView) view.findViewById(R.id.fans_name);
            viewHolder.schoolName = (TextView) view.findViewById(R.id.fans_school);
            viewHolder.rankNum = (TextView) view.findViewById(R.id.fans_ranking);
            viewHolder.txtSong = (TextView) view.findViewById(R.id.fans_sing);
            viewHolder.txtAttention = (TextView) view.findViewById(R.id.fans_attention);
            viewHolder.fansNum = (TextView) view.findViewById(R.id.fans_num);

            return viewHolder;
        }

        public ImageView headImg;

        public TextView userName ;

        public TextView schoolName;

        public TextView rankNum;

        public TextView txtSong;

        public TextView txtAttention;

        public TextView fansNum;


    }

}
