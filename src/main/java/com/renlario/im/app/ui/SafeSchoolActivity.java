/*
 * Shows a pull-to-refresh list of attendance-style notices (type 28) for the signed-in user,
 * backed by a per-user local database. onCreate loads the user, uid and a student sid, then
 * baseInit opens the database, wires NewSafeSchoolAdapter to the list and registers a broadcast
 * receiver that pushes newly arrived type-28 notices onto the top of the list on the main thread.
 * Leaving the screen marks pending type-28 notices as finished and cancels the system notification
 * before closing. A row's share button asks for confirmation and then uploads the item's type and
 * content through BusinessApi, reporting the server's answer as a toast.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.R;
import com.renlario.im.adapter.NewSafeSchoolAdapter;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.NewNoticeVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class SafeSchoolActivity extends BaseActivity {

    private static final String TAG = "\u5e73\u5b89\u6821\u56ed";
    /**
     * Adapter actually attached to the list: it receives new notices from MyBroadcast and handles
     * item clicks and long clicks itself.
     */
    private NewSafeSchoolAdapter safeAdapter;

    /**
     * Created with the activity on the main thread, so runnables posted to it from the receiver or
     * onBackPressed run on the UI thread.
     */
    private Handler handler = new Handler();

    @ViewInject(id = R.id.class_moving_list)
    private XListView listMsgView;

    private BroadcastReceiver receiver;

    /**
     * Separate from safeAdapter; it is the adapter read by NotifiyOnClick, NotifiyOnLongClick,
     * initAdaperView, the edit helpers and the index-refresh method.
     */
    private MyAdapter adapter;
    private UserInfoVo userInfoVo;

    private PromptDialog promptDialog;

    private FinalDb finalDb;

    private static final String EDIT = "\u7f16\u8f91";

    private static final String END = "\u5b8c\u6210";

    private LinearLayout mainContent;

    private String text;

    /**
     * User type string read in onCreate: "3" changes the screen title and "1" hides each row's
     * share button.
     */
    private String type;

    private String uid;

    private MyApplication application;

    private FinalDb stDB;

    /**
     * Ends up holding the sid of the last StudentVo found by the loop in onCreate, or null if the
     * table is empty; addGrowth sends it with each upload.
     */
    private String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_interactive_main);
        mainContent = (LinearLayout) findViewById(R.id.main_content);
        // The type is taken from this first user object; the object is then replaced by the
        // application's copy, which supplies uid and, in baseInit, selects the database.
        userInfoVo = getUserInfoVo();
        type = userInfoVo.getType();

        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();
        stDB = getFinalDb();
        List<StudentVo> students = stDB.findAll(StudentVo.class);
        // Each pass overwrites sid, so with several stored students only the last one is kept.
        for (int i = 0; i < students.size(); i++) {
            StudentVo st = students.get(i);
            sid=st.getSid();
            Logger.v(TAG, "sid------"+sid);

        }

        Logger.v(TAG, "\u73ed\u7ea7\u52a8\u6001\u7528\u6237type=" + type);
        // Must run after userInfoVo is set, because baseInit builds finalDb from it.
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        receiver = new MyBroadcast();
        // Paired with the unregister call in onDestroy; the receiver only listens while the
        // activity exists.
        registerReceiver();
        finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
        listMsgView.setHeadText("\u4E0B\u62C9\u5237\u65B0\u5217\u8868");
        listMsgView.setFooterText("\u4E0A\u62C9\u83B7\u53D6\u5386\u53F2\u8BB0\u5f55");

        safeAdapter = new NewSafeSchoolAdapter(this, listMsgView, 2);
        listMsgView.setPullLoadEnable(true);
        listMsgView.setPullRefreshEnable(true);
        listMsgView.setOnItemClickListener(safeAdapter);
        listMsgView.setOnItemLongClickListener(safeAdapter);

    }

    public void onBackPressed() {
        // Selects NewNoticeVo rows still in state "nofinish" whose type is 28.
        String where = String.format("state='%s' and type in(%d,'%d')", "nofinish",
                28, 28);
        List<NewNoticeVo> lists = finalDb.findAllByWhere(NewNoticeVo.class, where);
        // Each matching row is switched to "finish" and saved one by one; the notification is
        // cancelled only when at least one row was found.
        if (null != lists && !lists.isEmpty()) {
            Iterator<NewNoticeVo> iterator = lists.iterator();
            while (iterator.hasNext()) {
                NewNoticeVo icon = iterator.next();
                icon.setState("finish");
                finalDb.update(icon);
            }
            getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
        }
        // The platform back handling is not called; the activity closes itself about 500 ms later
        // instead.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    protected void titleBtnBack() {
        // The title bar back button goes through the same mark-as-finished path as the hardware
        // back key.
        onBackPressed();
    }

    @Override
    protected void initTitle() {
        setTitleContent("\u62A5\u5E73\u5B89");
        setBtnBack();
        // The title set just above is overwritten for user type "3", so the order of these two
        // calls matters.
        if (type.equals("3")) {
            setTitleContent("教师签到");
        }
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
    }

    class NotifiyOnClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.v("点击了==", position + "");
            NotifiyVo notifiyVo = adapter.getItem(position);
            getNotificationManager().cancel(SystemNotifiy.NOTION_ID);

            int type = notifiyVo.getType();
            String sent = notifiyVo.getSent();
            // The sent JSON is parsed only to log its name; any parse error is swallowed so it
            // never blocks the navigation below.
            if (!TextUtils.isEmpty(sent)) {
                try {
                    JSONObject object = JSONObject.parseObject(sent);
                    String name = object.getString("name");
                    Logger.v("通知name", name);
                } catch (Exception e) {
                }
            }
            switch (type) {
                case 28:
                    showPickUpInfo(notifiyVo);
                    break;
                default:
                    break;
            }
            // Every type other than 1 is marked finished and saved, which also triggers the
            // refresh broadcast in notifiyIndexUpdateNotify.
            if (1 != type) {
                notifiyVo.setState("finish");
                modifyNotifiyItem(notifiyVo);
            }
        }

        // 考勤信息
        private void showPickUpInfo(NotifiyVo notifiyVo) {
            Intent intent = new Intent(SafeSchoolActivity.this, SafeSchoolDetailActivity.class);
            // The raw content string is handed on unchanged under the "data" key for the detail
            // screen to parse.
            intent.putExtra("data", notifiyVo.getContent());
            startActivity(intent);
        }
    }

    class NotifiyOnLongClick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Declared final so the confirm listener below can capture the clicked item.
            final NotifiyVo notifiyVo = adapter.getItem(position);

            getPromptDialog().addCannel();
            getPromptDialog().setMessage("\u662F\u5426\u8981\u5220\u9664\u8BE5\u6761\u8BB0\u5F55\uFF1F");
            getPromptDialog().setConfirmText("\u5220\u9664");
            getPromptDialog().addConfirm(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is deleted before the dialog is dismissed, so the list is already
                    // updated when it closes.
                    delNotifiyItem(notifiyVo);
                    getPromptDialog().cancel();
                }
            });
            getPromptDialog().show();
            return true;
        }

    }

    class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE".equals(intent.getAction())) {
                NotifiyVo notifiyVo = (NotifiyVo) intent
                        .getSerializableExtra("extras_message");
                boolean isFit = false;
                // Only messages of type 28 are accepted; anything else in this broadcast is
                // ignored.
                if (notifiyVo.getType() == 28) {
                    isFit = true;
                }
                if (isFit) {
                    NewNoticeVo notifiyVo1 = (NewNoticeVo) intent
                            .getSerializableExtra("extras_message_new");
                    final NewNoticeVo notifiyVo2 = notifiyVo1;
                    // The intent's second extra holds the NewNoticeVo form of the same message;
                    // the UI change is posted to the main-thread handler rather than done inside
                    // onReceive.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (28 == notifiyVo2.getType()) {
                                getShangwupanlvApplication().getCustomerVo().setHeadattest("1");
                            }
                            // Inserting at position 0 puts the newest notice at the top; the
                            // system notification is then cancelled because the screen is already
                            // showing it.
                            safeAdapter.addObjectByPos(0, notifiyVo2);
                            removeNotify();
                        }
                    });
                }
            }
        }
    }

    private void initAdaperView() {
        removeNotify();
        // Rows come back newest first because they are sorted by id in descending order.
        List<NotifiyVo> notifiyVos = finalDb.findAllDESC(NotifiyVo.class, "id");
        List<NotifiyVo> notifiyVos1 = new ArrayList<NotifiyVo>();
        if (null != notifiyVos) {
            for (int i = 0; i < notifiyVos.size(); i++) {
                NotifiyVo n = notifiyVos.get(i);
                // Types 22 and 28 are marked finished before their content is checked; rows with
                // empty content are kept in the database but not shown.
                if (n.getType() == 22
                        || n.getType() == 28) {
                    n.setState("finish");
                    modifyNotifiyItem(n);
                    if (!TextUtils.isEmpty(n.getContent())) {
                        String content = TranscodingUtil.showData(n.getContent());
                        // Decoded content must end with "}" to be shown, so "{...}" is listed
                        // while a truncated "{\"pics\":[" row is deleted from the database.
                        if (content.endsWith("}")) {
                            notifiyVos1.add(n);
                        } else {
                            finalDb.delete(n);
                        }

                    }
                }
            }
            adapter.addList(notifiyVos1);
        }
    }

    class MyAdapter extends ObjectBaseAdapter<NotifiyVo> {

        private FinalBitmap finalBitmap;

        private boolean isEdit = false;

        /**
         * edit and end only flip isEdit and invalidate the list so every row is rebuilt.
         */
        public void edit() {
            isEdit = true;
            notifyDataSetInvalidated();
        }

        public void end() {
            isEdit = false;
            notifyDataSetInvalidated();
        }

        public MyAdapter() {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            // Recycled rows reuse the ViewHolder stored in their tag; new rows are inflated once
            // and tagged so later lookups skip findViewById.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.safe_school_item_layout, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }

            bindView(viewHolder, position);

            return convertView;
        }

        private void bindView(ViewHolder viewHolder, int position) {
            NotifiyVo notifiyVo = getItem(position);
            // The album bitmap loader is fetched again on every bind, before the row's image is
            // set.
            finalBitmap =
                    FinalFactory.createFinalAlbumBitmap(SafeSchoolActivity.this);
            // Here type still means the activity field (the user type), because the local int type
            // is declared only further down.
            if(type.equals("1")){
                viewHolder.btnShare.setVisibility(View.GONE);
            }

            // The row's item travels in the button tag so the shared addGrowthFile listener knows
            // which notice to upload.
            viewHolder.btnShare.setOnClickListener(addGrowthFile);
            viewHolder.btnShare.setTag(notifiyVo);

            // From this line on, type is the notice type and hides the user-type field.
            int type = notifiyVo.getType();
            switch (type) {
                case 28:
                    // Only type-28 notices get their text and image filled here; other types fall
                    // through with nothing set.
                    pickUpInfoShow("23", viewHolder, notifiyVo);
                    break;

                default:
                    break;
            }

        }

        // 接送信息
        private void pickUpInfoShow(String type, ViewHolder viewHolder,
                                    NotifiyVo notifiyVo) {
            String content = TranscodingUtil.showData(notifiyVo.getContent());
            // Same completeness check as initAdaperView: content not ending in "}" is only logged.
            if (content.endsWith("}")) {

                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                if (null != notifiyVo.getTime()) {
                    // The stored time is in seconds, so appending "000" gives milliseconds, e.g.
                    // "1500000000" becomes 1500000000000 and is formatted as yyyy-MM-dd HH:mm:ss
                    // in the device's time zone.
                    Date queTime = new Date(Long.parseLong(notifiyVo.getTime()
                            + "000"));
                    String time = formatter.format(queTime);
                    viewHolder.titleTime.setText(time);

                }
                try {
                    JSONObject object = JSON.parseObject(content);
                    if (object.containsKey("pics")) {
                        // Only the first picture is used; it is loaded only when it starts with
                        // "http:", so an "https:" address shows the default drawable, and an empty
                        // array throws and lands in the catch below.
                        String url = (String) object.getJSONArray("pics").get(0);
                        if (!TextUtils.isEmpty(url) && url.startsWith("http:")) {
                            finalBitmap.display(viewHolder.image, url);
                        } else {
                            viewHolder.image.setImageResource(R.drawable.paxy_default);

                        }
                    }
                    String studentName = null;
                    String time = null;
                    if (object.containsKey("studentName")) {
                        studentName = object.getString("studentName");
                    }
                    if (object.containsKey("startdate")) {
                        time = object.getString("startdate");
                    }

                    // A missing studentName or startdate key is shown as the text "null".
                    viewHolder.title.setText("考勤信息\r\n" + studentName + "\r\n" + "("
                            + time + ")");


                } catch (Exception e) {
                    // Parse errors are logged and printed; the time text set above stays in place.
                    Logger.v("接送消息", "接送消息異常");
                    e.printStackTrace();
                }
            } else {
                Logger.v("接送消息", "接送消息不完整");
            }
        }

    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
        // Listens only for the system message action that MyBroadcast checks for.
        registerNotExportedReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(receiver);
    }

    private void editSessionList() {
        adapter.edit();
    }

    private void endEdit() {
        adapter.end();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Releases the receiver registered in baseInit.
        unregisterReceiver();

    }

    /**
     * 更新消息的索引
     */
    void notifiyIndexUpdateNotify() {
        adapter.notifyDataSetInvalidated();
        // Invalidates the list and broadcasts the refresh action after any change to a notice's
        // stored state.
        sendBroadcast(new Intent("intent.action.ACTION_REFRESH_NOTIFIY"));
    }

    void modifyNotifiyItem(NotifiyVo notifiyVo) {
        try {
            // A failed database update is ignored; the refresh still runs afterwards.
            finalDb.update(notifiyVo);
        } catch (Exception e) {
        }
        notifiyIndexUpdateNotify();
    }

    void delNotifiyItem(NotifiyVo notifiyVo) {
        // Removed from the adapter first, so the row disappears even if the database delete or
        // refresh then fails.
        adapter.removeObject(notifiyVo);

        try {
            finalDb.delete(notifiyVo);
        } catch (Exception e) {
        }
        try {
            notifiyIndexUpdateNotify();
        } catch (Exception e) {

        }
    }

    void removeNotify() {
        getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
    }

    /**
     * Expects the NotifiyVo in the clicked view's tag; a view without a tag is ignored.
     */
    private View.OnClickListener delNotifiy = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NotifiyVo notifiyVo = (NotifiyVo) v.getTag();
            if (null != notifiyVo) {
                delNotifiyItem(notifiyVo);
            }
        }
    };

    private View.OnClickListener addGrowthFile = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The notice is read from the tag set in bindView; nothing happens for a view without
            // one.
            final NotifiyVo notifiyVo = (NotifiyVo) v.getTag();
            if (null != notifiyVo) {
                getPromptDialog().addCannel();
                getPromptDialog().setMessage("确认加入成长档案？");
                getPromptDialog().setConfirmText("确定");
                getPromptDialog().addConfirm(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addGrowth(notifiyVo.getType(), notifiyVo.getContent());
                        getPromptDialog().cancel();
                    }
                });
                getPromptDialog().show();
            }
        }
    };


    /**
     * 加入成长档案
     */
    private void addGrowth(int notifiyType, String content) {
        BusinessApi busA = new BusinessApi();
        Logger.v("加入成长档案", "uid=" + uid);
        Logger.v("加入成长档案", "sid=" + sid);
        Logger.v("加入成长档案", "pushType=" + notifiyType);
        Logger.v("加入成长档案", "content=" + content);
        // Sends uid, sid, the notice type as a string, two "0" values, an empty string, several
        // nulls and the raw notice content, with a callback that drives the wait dialog.
        busA.addGrowAction(uid, sid, notifiyType + "", 0 + "",
                0 + "", "",
                null, null, content,
                null, new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getWaitDialog().setMessage("\u52A0\u5165\u6210\u957F\u6863\u6848......");
                        getWaitDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // ErrorCode.getData extracts the payload from the response; when it yields
                        // null, only the wait dialog is closed and no toast is shown.
                        String data = ErrorCode.getData(getBaseContext(), t);
                        getWaitDialog().cancel();
                        if (data != null) {
                            try {

                                System.out.println("加入成长档案=" + URLDecoder.decode(data, "utf-8"));
                                Logger.v("加入成长档案", "URLDecoder.decode" + URLDecoder.decode(data, "utf-8"));
                                // The payload is URL-decoded as UTF-8; exactly "1" gives the
                                // success toast and any other value gives the failure toast.
                                if ("1".equals(URLDecoder.decode(data, "utf-8"))) {
                                    showToast("\u5206\u4EAB\u6210\u529F!");
                                } else {
                                    showToast("\u5206\u4EAB\u5931\u8D25!");
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // A failed request only closes the wait dialog; the user gets no toast.
                        getWaitDialog().cancel();
                    }
                });
    }

    private void getModelList() {
        NewBusinessApi busA = new NewBusinessApi();
        // Same request pattern as addGrowth: the wait dialog opens in onStart and closes on
        // success or failure.
        busA.modelListAction(uid,"6", 0 + "", 1000 + "", new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                getWaitDialog().setMessage("获取相框模板中......");
                getWaitDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String data = ErrorCode.getData(getBaseContext(), t);
                getWaitDialog().cancel();
                if (data != null) {
                    try {
                        Logger.v("相框模板", URLDecoder.decode(data, "utf-8"));
                        // Any non-null payload is logged after decoding and answered with the same
                        // toast text, whatever its content.
                        showToast("\u5206\u4EAB\u6210\u529F! ");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getWaitDialog().cancel();
            }
        });
    }

    /**
     * Holds the four views of one list row so bindView can fill them without looking them up
     * again.
     */
    static class ViewHolder {
        TextView title;
        TextView titleTime;
        ImageView image;
        Button btnShare;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTime = (TextView) view
                    .findViewById(R.id.class_moving_title_time);
            viewHolder.title = (TextView) view
                    .findViewById(R.id.class_moving_title);
            viewHolder.image = (ImageView) view
                    .findViewById(R.id.class_moving_image);
            viewHolder.btnShare = (Button) view.findViewById(R.id.share_to_growth);
            return viewHolder;
        }
    }
}
