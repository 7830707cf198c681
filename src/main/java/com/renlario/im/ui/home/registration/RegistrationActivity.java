/*
 * Lists daily sign-in records for the current user in a pull-to-refresh XListView, one row per
 * date, each with a nested list of sign-ins showing the name, time, a morning/afternoon label and
 * a photo. Records are fetched page by page through PaintApi: the current adapter count is the
 * start offset and pageCount is the page size, and isReving keeps a second request from starting
 * while one is in flight. For type "2", opening the screen clears the registration notification
 * and stored push rows; other types get a statistics title button that opens a web page.
 */
package com.renlario.im.ui.home.registration;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.op.service.receiver.SystemNotify;
import com.renlario.im.op.vo.PushRegistrationVo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.registration.RegistrationAllVo;
import com.renlario.im.vo.home.registration.RegistrationVo;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 教师/家长考勤记录：报平安
 */
@ContentView(R.layout.xlist_mygraybackground_layout)
public class RegistrationActivity extends BaseActivity implements XListView.IXListViewListener {
    public static final String TAG = "RegistrationActivity";
    /**
     * Builds an intent for this activity and starts it only when isNeedGo is true; the intent is
     * returned either way so a caller can use it later.
     */
    public static Intent getStartIntent(Context context,boolean isNeedGo) {
        Intent startIntent = new Intent(context, RegistrationActivity.class);
        if(isNeedGo)
        context.startActivity(startIntent);
        return startIntent;
    }

    @ViewInject(R.id.listView)
    private XListView listView;// 消息列表
    private MyAdapter adapter;
    /**
     * True while a sign-in request is in flight; set in GetSignInByTeacher and cleared on success,
     * on failure or when there is no network.
     */
    private boolean isReving = false;
    /**
     * Static so that the static ViewHolder2 can size row images; InitData must set them before any
     * row is inflated.
     */
    private static int imageWidth;  // 图片的大小
    private static int imageHeight;
    /**
     * Number of RegistrationAllVo records asked for per request: 2 by default, 1 for type "3" or
     * "11".
     */
    private int pageCount = 2;

    private String type;  //2家长 1老师
    private UserInfoVo userInfoVo;

    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // InitData sets type, userInfoVo and the image size first; initTitle, titleBtnRight and
        // the row views all read them.
        InitData();
        baseInit();
    }

    private void InitData() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int  SCREEN_WIDTH = dm.widthPixels;
        // Photos are two fifths of the screen width with a 28:33 width-to-height ratio; on a 1080
        // px screen that is 1080*2/5 = 432 by 33*432/28 = 509.
        imageWidth = SCREEN_WIDTH*2/5;   // 设置图片大小
        imageHeight = 33*imageWidth/28;

        userInfoVo = getUserInfoVo();
        type = userInfoVo.getType();
        // Type "2" clears the registration notification and all stored PushRegistrationVo rows. A
        // failure in either step is caught separately, so the other still runs.
        if (type.equals("2")){
            try{
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(SystemNotify.REGISTRATION_ID);
            } catch(Exception e){
                e.printStackTrace();
            }
            try {
                getDB().delete(PushRegistrationVo.class);
            } catch (DbException e) {
                e.printStackTrace();
            }finally {
                // Sent in finally, so the refresh broadcast goes out whether or not the delete
                // succeeded.
                Intent intent = new Intent("intent.action.ACTION_REFRESH_SAFE");
                sendBroadcast(intent);
            }
        }
        if (type.equals("3")||type.equals("11")){
            pageCount = 1;
        }
        listView.setXListViewListener(this);
        listView.setRefreshDateTime();
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.startLoadMore();
    }

    @Override
    protected void initTitle() {
        // Type "2" gets the safety-report title only; other types also get the "统计" right button,
        // which titleBtnRight handles.
        if (type.equals("2")){
            setTitleContent("报平安");
        }else{
            setTitleContent("教师签到");
            setTitleRight("统计");
        }
        setBtnBack();
    }

    @Override
    protected void  titleBtnRight(){
        super.titleBtnRight();
        // Opens the teacher attendance statistics page in TXWebView, with the user id and token as
        // URL parameters.
        String url ="https://www.school-portal.example/SchoolPage/module/teacherHisAtt.html#/?userId="+
                userInfoVo.getUserId()+"&token="+getToken();
        Intent intent = new Intent(this, TXWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "教师-考勤统计");
        startActivity(intent);
    }
    @Override
    public void onRefresh() {
        // Ignored while a request is running. A refresh empties the adapter so the next request
        // starts at offset 0, and re-enables load-more that an earlier short page may have turned
        // off.
        if (!isReving) {
            listView.setRefreshDateTime();
            adapter.removeAll();
            listView.setPullLoadEnable(true);
            GetSignInByTeacher();
        }
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        if (!isReving) {
            GetSignInByTeacher();
        }
    }

    // 停止加载
    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    };

    // 教师-获取签到信息
    private void GetSignInByTeacher(){
        // Without network the request is skipped, but the loading indicators are still stopped and
        // the busy flag cleared so later pulls still work.
        if (!checkNetWork()){
            stopLoad();
            isReving = false;
            return;
        }
        isReving = true;

        // The number of rows already loaded is the offset: with pageCount 2, the first call asks
        // for start 0, the next for start 2, and so on.
        int start = adapter.getCount();

        PaintApi paintApi = new PaintApi();
        paintApi.GetSignInAction(this,userInfoVo.getUserId(),userInfoVo.getType(),""+start,""+pageCount, new PanLvApi.ClientAjaxCallback(){
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Loading state is reset before parsing, so every early return below leaves the
                // list usable.
                stopLoad();
                isReving = false;
                try {
                    if (ErrorCode.isError(RegistrationActivity.this,t)) {
                        return;
                    }
                    String jsonData = ErrorCode.getObjectData(t);
                    if (TextUtils.isEmpty(jsonData)) {
                        return;
                    }
                    // The payload is URL-decoded as UTF-8 before it is parsed as JSON. An empty
                    // result or "[]" means there are no more pages, so load-more is turned off.
                    jsonData = URLDecoder.decode(jsonData, "utf-8");
                    if (TextUtils.isEmpty(jsonData)||jsonData.equals("[]")) {
                        listView.setPullLoadEnable(false);
                        return;
                    }
                    List<RegistrationAllVo> listTmep = JSON.parseArray(jsonData, RegistrationAllVo.class);
                    // A page shorter than pageCount is the last one: for example 1 item when 2
                    // were asked for disables load-more, but that item is still added.
                    if (listTmep.size() < pageCount) {
                        listView.setPullLoadEnable(false);
                    }
                    adapter.addList(listTmep);
                }catch (Exception e) {
                    e.printStackTrace();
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
     * Holds the date label and nested list of one day row; the views are found once per inflated
     * view and kept in its tag.
     */
    static class ViewHolder {
        TextView date;
        NoScrollListView noscrolllist;
        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.noscrolllist = (NoScrollListView) view.findViewById(R.id.noscrolllist);
            return viewHolder;
        }
    }
    class  MyAdapter extends ObjectBaseAdapter<RegistrationAllVo>{

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView != null)
                viewHolder = (ViewHolder) convertView.getTag();
            else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.regisration_item_1, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            bindView(viewHolder, position);
            return convertView;
        }

        private void bindView(ViewHolder viewHolder, int position) {
            final RegistrationAllVo registrationAllVo = getItem(position);
            viewHolder.date.setText(registrationAllVo.getDate());
            // A new inner adapter is made on each bind and filled with that day's sign-ins, so a
            // recycled row never shows another day's entries.
            MyAdapter2 adapter2 = new MyAdapter2();

            List<RegistrationVo> datas = registrationAllVo.getList();
            adapter2.addList(datas);

            viewHolder.noscrolllist.setAdapter(adapter2);

        }
    }

    /**
     * Holds the views of one sign-in entry and fixes the photo to the size InitData computed.
     */
    static class ViewHolder2 {
        TextView line;//竖线
        TextView amorpm;//上下午
        TextView name;
        TextView tip;
        ImageView image;
        public static ViewHolder2 getInstance(View view) {
            ViewHolder2 viewHolder = new ViewHolder2();
            viewHolder.line = (TextView) view.findViewById(R.id.line);
            viewHolder.amorpm = (TextView) view.findViewById(R.id.amorpm);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.tip = (TextView) view.findViewById(R.id.tip);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            ViewGroup.LayoutParams layoutParams =  viewHolder.image.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            return viewHolder;
        }
    }
    class  MyAdapter2 extends ObjectBaseAdapter<RegistrationVo>{
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 viewHolder = null;
            if (convertView != null)
                viewHolder = (ViewHolder2) convertView.getTag();
            else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.regisration_item_2, null);
                viewHolder = ViewHolder2.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            bindView(viewHolder, position);
            return convertView;
        }

        private void bindView(final ViewHolder2 viewHolder, int position) {
            final RegistrationVo registrationVo = getItem(position);
            // The connecting line is hidden above the first entry and shown for the rest; both
            // branches are needed because views are recycled.
            if (position == 0){
                viewHolder.line.setVisibility(View.GONE);
            }else{
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            viewHolder.name.setText(registrationVo.getUserName());
            String time = registrationVo.getTime();
            // Cleared first, so a recycled row shows no label when the time is empty or
            // unparsable. The hour before the first colon picks the label: "08:15" gives 8,
            // morning in blue; "13:40" gives 13, afternoon in orange.
            viewHolder.amorpm.setText("");
            if (!TextUtils.isEmpty(time)){
                String[] times = time.split(":");
                if (times.length>0){
                    try{
                        int hour = Integer.parseInt(times[0]);

                        if (hour<12){
                            viewHolder.amorpm.setTextColor(0xff488dff);
                            viewHolder.amorpm.setText("上午");
                        }else {
                            viewHolder.amorpm.setTextColor(0xffff7531);
                            viewHolder.amorpm.setText("下午");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            viewHolder.tip.setText(registrationVo.getTime() + " " + registrationVo.getType());// 设置消息提醒

            final String urlString = registrationVo.getAttachUrl();
            // Shows the photo, with the df_registration drawable as the fallback image.
            XUtilsBitmapFactory.display(viewHolder.image, urlString, R.drawable.df_registration, options);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with no photo URL does nothing; otherwise the viewer gets a one-item
                    // list under "list".
                    if (!TextUtils.isEmpty(urlString)) {
                        Intent intent = new Intent(RegistrationActivity.this, ImageDisplayActivity.class);
                        List<String> list = new ArrayList<String>();
                        list.add(urlString);
                        intent.putExtra("list",(Serializable)list);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
