/*
 * Shows a paged list of shared items for one of two platforms (1 or 2, read from the launching
 * intent's "platform" extra). Each page is requested from SystemDataService, and the reply arrives
 * in setReceiverData, which appends the items to the adapter. onCreate binds the views, then
 * initData loads the already-downloaded records from DBManager into userList and requests page 1,
 * then addLisener wires the back button and scroll paging. The scroll listener and the reply
 * handler share pageNum, isLoad and isLast: a scroll to the bottom sends a request and sets
 * isLoad, and a successful reply advances pageNum and clears isLoad.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.video.android.item.MR_FanCricleAdapter;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事圈
 */
public class MR_FanCricleActivity extends SystemBasicActivity {
    // -----------------------控件-------------------------------------
    private ListView listView;
    /**
     * Progress bar made visible while a further page is being fetched and hidden again by every
     * reply branch.
     */
    private ProgressBar pb;
    private ImageButton btnTitleBack ;
    private TextView txtTitle ;
    private MR_FanCricleAdapter adapter;
    // -------------------------变量-----------------------------------
    private boolean isLast = false;

    /**
     * Holds the activity itself, set in onCreate before any other step uses it.
     */
    private Context context;
    /**
     * Downloaded records from queryDownLoad(2, platform), matched by data id against incoming
     * items; it stays null if the database step throws.
     */
    private List<UserDown> userList;
    /**
     * One past the index of the last visible row, updated by onScroll and compared with the
     * adapter's count.
     */
    private int lastItem;
    // 分页参数
    private int pageSize = 7;
    /**
     * Next page to request; it starts at 1 and grows only after a reply whose state is "1".
     */
    private int pageNum = 1;
    /**
     * True from a scroll-triggered request until its reply, so further scrolls don't send
     * duplicate requests.
     */
    private boolean isLoad=false;
    //类型
    private int platform = 2; //1 歌友圈 ，2故事圈

    // ------------------------------------------------------------

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fancricle_list);
        context = this;
        BindView();
        initData();
        addLisener();
    }

    /**
     * 控件关联
     */
    private void BindView() {
        listView = (ListView) findViewById(R.id.fancricle_listView);
        pb = (ProgressBar) findViewById(R.id.singList_pg);
        btnTitleBack = (ImageButton)findViewById(R.id.title_back);
        txtTitle = (TextView)findViewById(R.id.title);
    }

    /***
     * 数据初始化
     */
    private void initData() {
        // getExtras() must not be null, so the activity has to be started with extras; a missing
        // "platform" key falls back to 2.
        platform = this.getIntent().getExtras().getInt("platform", 2);
        btnTitleBack.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        if (platform==1){
            txtTitle.setText("歌友圈");
        }else {
            txtTitle.setText("故事圈");
        }

        // The adapter exists before the first request, so the reply always has somewhere to append
        // items.
        adapter = new MR_FanCricleAdapter(this,platform);
        listView.setAdapter(adapter);
        // Database failures are only printed; userList then stays null and no item gets marked as
        // downloaded.
        try{
            DBManager db=new DBManager(context);
            db.openDB();
            userList=db.queryDownLoad(2,platform);
            db.closeDB();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // First page request; its result comes back asynchronously through setReceiverData.
        setRequest(pageNum, pageSize);

    }

    /**
     * 添加监听
     */
    private void addLisener() {
       btnTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MR_FanCricleActivity.this.finish();
			}
		});
        //滑动加载
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //判断是否为最后一行
                if (lastItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isLast && !isLoad) {
                        if (pb.getVisibility() == View.GONE) {
                            pb.setVisibility(View.VISIBLE);
                        }
                        setRequest(pageNum, pageSize);
                        // Blocks further scroll requests until the reply handler clears the flag.
                        isLoad=true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 3 with 4 visible rows gives lastItem 7.
                lastItem = firstVisibleItem + visibleItemCount;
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

    /**
     * 接收注册
     */
    @Override
    public boolean isRegisterReceiver() {
        return true;
    }

    /**
     * 服务请求返回数据
     */
    @SuppressLint("ShowToast")
    @Override
    public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
        // A null list counts as a network failure; otherwise only the first element's map is read,
        // and it must contain "state".
        if (dataList != null) {
            HashMap<String, Object> map = dataList.get(0).getMap();
            if("1".equals(map.get("state").toString())){
                List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) map.get("data");
                if (platform==1){
                    Logger.v("xdyLog.Rev", "收到歌友圈信息" + data);
                }else{
                    Logger.v("xdyLog.Rev", "收到故事圈信息" + data);
                }

                MR_FanCricleDownloadVo downloadVo=null;

                // Every entry must hold all the keys read below, because toString on a missing key
                // throws.
                for (HashMap<String, Object> mm : data) {
                    downloadVo=new MR_FanCricleDownloadVo();
                    downloadVo.setUserId(mm.get("userId").toString());
                    downloadVo.setCname(mm.get("cname").toString());
                    downloadVo.setMusicId(mm.get("musicId").toString());
                    downloadVo.setName(mm.get("name").toString());
                    downloadVo.setPoint(mm.get("point").toString());
                    downloadVo.setPath(mm.get("path").toString());
                    String id = mm.get("id").toString();
                    downloadVo.setId(id);
                    downloadVo.setWordpath(mm.get("wordpath").toString());
                    downloadVo.setUploadUser(mm.get("uploadUser").toString());
                    downloadVo.setDownloadcount(mm.get("downloadcount").toString());
                    //判断是否已经下载过
                    if(userList!=null && userList.size()>0 && !("0".equals(id))){
                        for (int i = 0; i < userList.size(); i++) {
                            if (id.equals(userList.get(i).getData_id())) {
                                downloadVo.setIsDown(2);
                                break;
                            }else{
                                downloadVo.setIsDown(0);
                            }
                        }
                    }
                    adapter.addObject(downloadVo);
                }

                // Page number changes only on a successful reply.
                pageNum++;
                isLoad=false;
                // Any non-null "isLast" value marks the final page, whatever it holds; after that,
                // scrolling sends no more requests.
                if (map.get("isLast") != null){ //最后一页
                    isLast = true;
                    if (pb.getVisibility() ==View.VISIBLE) {
                        pb.setVisibility(View.GONE);
                    }
                } else {
                    if (pb.getVisibility() ==View.VISIBLE) {
                        pb.setVisibility(View.GONE);
                    }
                }
            }else{
                // Clearing isLoad with pageNum unchanged lets the next scroll to the bottom ask
                // for the same page again.
                isLoad=false;
                pb.setVisibility(View.GONE);
                Toast.makeText(context,"亲,您暂时无法体验!",5000).show();
                Logger.v("xdyLog.Rev", "接收信息失败1");
            }

        } else {
            isLoad=false;
            pb.setVisibility(View.GONE);
            Toast.makeText(context,"网络连接异常,请您稍后再尝试",5000).show();
            Logger.v("xdyLog.Rev", "接收信息失败2");
        }
    }

    /**
     * 服务请求
     * @param pageNum
     * @param pageSize
     */
    private void setRequest(int pageNum, int pageSize) {
        //数据
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The user id comes from the "userInfo" preferences and is an empty string if none is
        // stored.
        String userId = context.getSharedPreferences("userInfo",Context.MODE_PRIVATE).getString("userId", "");
        map.put("userId", userId);
        map.put("pageSize", pageSize);
        map.put("pageNum", pageNum);

        ActivityContext request = new ActivityContext(); // 发送数据的实体
        request.setMap(map);

        Intent requestIntent = new Intent(context,SystemDataService.class);
        Bundle dataBundle = new Bundle();
        //服务的ID
        if (platform==1){
            // The request id picks the service operation: 6 for platform 1, 12 for any other
            // value.
            dataBundle.putInt("requestID", 6);
        }else{
            dataBundle.putInt("requestID", 12);
        }

        dataBundle.putString("action",this.getIntentAction());
        // The page parameters travel inside the parcelable ActivityContext.
        dataBundle.putParcelable("request", request);
        //启动服务请求
        requestIntent.putExtras(dataBundle);
        // The service performs the request; this class handles the result in setReceiverData.
        startService(requestIntent);
    }


}
