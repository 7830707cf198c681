/*
 * Shows a competition theme screen. On creation it reads the signed-in user from the application
 * and the competition from the "InfomationVo" extra, and fetches the description and rules through
 * BusinessApi. On each resume it rereads the locally downloaded records and asks SystemDataService
 * for the entry list under request id 13; the reply arrives in setReceiverData, which marks
 * downloaded entries and refills the shared CompetitionThemeAdapter1. The radio group switches
 * that adapter between the full list and the entries whose decoded name equals the login name,
 * while the rules and apply actions open further screens.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ellevan.android.activity.KG_AudioSaveActivity;
import com.ellevan.android.activity.KG_VideoSaveActivity;
import com.ellevan.android.activity.SystemBasicActivity;
import com.video.android.db.DBManager;
import com.video.android.entity.UploadInfo;
import com.video.android.entity.UserDown;
import com.video.android.entity.UserRecord;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.JsonUtils;
import com.renlario.im.R;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.NSDateGet;
import com.renlario.im.app.ui.adpater.CompetitionThemeAdapter1;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.MyApplication;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.InfomationVo;
import com.renlario.im.vo.SongVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:赛事主题页面 <br>
 */
public class CompetitionThemeActivity extends SystemBasicActivity {
    private ImageButton btnTitleBack;
    private TextView txtTitle;

    private TextView competitionDec;// 赛事描述
    private Button competitionApply; // 赛事申请按钮
    private TextView competitionDetail; // 详细规则
    private RadioButton competitionBtn1; // 全部演唱
    private RadioButton cometitionBtn2; // 我的演唱
    private ListView listView;// 显示listView
    /**
     * Competition id as a string, taken from InfomationVo in onCreate and sent both with the list
     * request and to the apply screen.
     */
    private String resId; // 赛事id

    private MyApplication application;
    private String uid;
    private String loginName;
    private UserInfoVo userInfoVo;
    private String TAG = "CompetitionThemeActivity";
    /**
     * pageNum and pageSize ask for the first page of 50 entries and are passed unchanged on every
     * resume.
     */
    private int pageNum = 1;
    private int pageSize = 50;
    /**
     * endDate is a yyyyMMddHHmmss timestamp set by updateEndDate; startDate is derived from it by
     * NSDateGet.
     */
    private String endDate, startDate;
    /**
     * Last full entry list from a request 13 reply; it stays null until the first reply that
     * parses and is read again by the radio listener.
     */
    List<SongVo> list;
    List<SongVo> mySong; // 我的演唱
    /**
     * Filled from the "remark" field of the competition info; detailAction does nothing while it
     * is null or empty.
     */
    private String detailRules;// 赛事规则
    private RadioGroup radioGroup;// 我页面演唱第一个和第二个按钮
    /**
     * A single adapter instance serves both the all-entries and my-entries tabs, so each tab
     * switch empties and refills it.
     */
    private CompetitionThemeAdapter1 atdapter1;
    private InfomationVo infomationVo;
    private Intent intent;
    private Context context;
    /**
     * Downloaded records read in onResume, matched by data id against entry sing ids to mark
     * downloads.
     */
    private List<UserDown> userList;

    /**
     * listItem and info_list are filled by loadData and read by MySimpleAdapter's delete handler,
     * which removes from both by row position.
     */
    protected List<Map<String, Object>> listItem;
    protected SimpleAdapter listItemAdapter;
    /**
     * Platform value 1 used in every DB query and passed on to the playback screen.
     */
    protected int platform = 1;// 当先界面对应平台参数
    protected ArrayList<UploadInfo> info_list = new ArrayList<UploadInfo>();

    /**
     * Stamps the current time; it must run before initStartDate, which reads endDate.
     */
    public void updateEndDate() {
        endDate = FormatUtil.getDate("yyyyMMddHHmmss");
    }

    /**
     * The NSDateGet singleton is given endDate first, then asked to compute and return the start
     * date, so the setter has to come before both getStartDate calls.
     */
    private void initStartDate() {
        NSDateGet d = NSDateGet.getInstance();
        d.setEndDate(endDate);
        d.getStartDate(1);
        startDate = d.getStartDate();
    }

    /**
     * Binds views, routes clicks through one MroeOnclickListener by view id, and gives the radio
     * group its own listener for tab changes; clicks on the description have no case and fall to
     * the default branch.
     */
    private void initV() {
        btnTitleBack = (ImageButton) findViewById(R.id.title_back);
        competitionDec = (TextView) findViewById(R.id.competition_dec);
        competitionApply = (Button) findViewById(R.id.competiton_apply);
        competitionDetail = (TextView) findViewById(R.id.competition_detail);
        competitionBtn1 = (RadioButton) findViewById(R.id.competition_btn1);
        cometitionBtn2 = (RadioButton) findViewById(R.id.competition_btn2);
        txtTitle = (TextView) findViewById(R.id.title);
        btnTitleBack.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(getResources().getString(R.string.comptetion_theme));
        listView = (ListView) findViewById(R.id.competiton_listview);
        radioGroup = (RadioGroup) findViewById(R.id.radio_grpup); // 给我的演唱的两个按钮添加监听
        MroeOnclickListener listener = new MroeOnclickListener();
        competitionDec.setOnClickListener(listener); // 赛事描述
        competitionApply.setOnClickListener(listener); // 赛事申请按钮
        competitionDetail.setOnClickListener(listener); // 详细规则
        competitionBtn1.setOnClickListener(listener); // 全部演唱
        cometitionBtn2.setOnClickListener(listener); // 我的演唱
        btnTitleBack.setOnClickListener(listener);

        radioGroup.setOnCheckedChangeListener(listen);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // listView exists only after initV, so setAdapter must follow it, and updateEndDate must
        // precede initStartDate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.competition_theme);
        application = (MyApplication) getApplication(); // 获取公共参数
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();
        loginName = userInfoVo.getLoginname();
        context = this;
        // The screen needs an "InfomationVo" extra; its competition id is turned into the string
        // resId used for every request.
        infomationVo = (InfomationVo) getIntent().getSerializableExtra(
                "InfomationVo");
        resId = String.valueOf(infomationVo.getCompetitionId());
        atdapter1 = new CompetitionThemeAdapter1(this, uid);
        initV();

        listView.setAdapter(atdapter1);
        updateEndDate();
        initStartDate();
        getCompetitionInfoAction(resId);
    }

    @Override
    protected void onResume() {

        // Downloaded records are reread before the list request so setReceiverData can compare
        // against current downloads.
        super.onResume();
        // 读取已下载的记录后重新请求演唱列表
        try {
            DBManager db = new DBManager(context);
            db.openDB();
            userList = db.queryDownLoad(1, platform);
            db.closeDB();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Requests page 1 of 50 with null start and end dates.
        setRequest(resId, null, null, pageNum, pageSize);
    }

    // 如果某一模式下，歌曲数目变化,更新UI界面显示内容
    protected void loadData() {
        // Rebuilds listItem from the local records of this platform and shows them with
        // MySimpleAdapter, or clears the list when there are none.
        try {
            DBManager db = new DBManager(context);
            listItem = new ArrayList<Map<String, Object>>();
            db.openDB();
            // 通过修改全局变量来标识，是否已经刷新过，如果刷新过，则不需要刷新了
            if (!application.GetIsLoad()) {
                db.updateRecordLoad(platform, 1);
                application.SetIsLoad(true);
            }
            List<UserRecord> temp = db.query(0,
                    platform);
            db.closeDB();
            if (temp.size() > 0) {
                // Each record becomes a row map and a matching UploadInfo; the row map keeps the
                // path twice, under "path" for display and "singpath" for playback and deletion.
                for (UserRecord ur : temp) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name", ur.getName());
                    map.put("point", ur.getPoint() + "分");
                    map.put("path", ur.getSong_path());
                    map.put("isUpload", ur.getIsLoad());
                    map.put("singpath", ur.getSong_path());
                    map.put("wordPath", ur.getWord_path());
                    map.put("pointValue", ur.getPoint());
                    map.put("id", ur.getId());
                    listItem.add(map);
                    UploadInfo ui = new UploadInfo();
                    ui.setName(ur.getName());
                    ui.setPath(ur.getSong_path());
                    ui.setDataId(ur.getId());
                    ui.setUpLoad(ur.getIsLoad());
                    info_list.add(ui);
                }
                // Only three view ids are given, so only name, point and path are bound; isUpload
                // and id in the key list get no view.
                listItemAdapter = new MySimpleAdapter(// 自定义adapter
                        this,
                        listItem,
                        R.layout.upload_item,
                        new String[] { "name", "point", "path", "isUpload",
                                "id" }, new int[] { R.id.sing_name,
                                R.id.recordPoint, R.id.music_path });
                listView.setAdapter(listItemAdapter);
                listItemAdapter.notifyDataSetInvalidated();
                return;
            }
            // Reached only when there are no records, leaving the list empty.
            listView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MroeOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view id: apply, rules, the two tab buttons, or back.
            switch (v.getId()) {
            case R.id.competiton_apply:
                applyAction();
                break;
            case R.id.competition_detail:
                detailAction();
                break;
            case R.id.competition_btn1:
                adapter1();
                break;
            case R.id.competition_btn2:
                adapter2();
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    };

    // 详细规则方法
    void detailAction() {
        // Opens the rules screen only once the competition info reply has supplied non-empty
        // rules.
        if (detailRules != null && !detailRules.equals("")) {
            intent = new Intent(this, DetailRulesActivity.class);
            intent.putExtra("data", detailRules);
            startActivity(intent);
        }
    }

    // 赛事申请方法
    void applyAction() {
        // Passes resId as a string extra named "resId".
        intent = new Intent(this, TogetherCompetitionActivity.class);
        intent.putExtra("resId", resId);
        startActivity(intent);
    }

    // 全部演唱
    void adapter1() {

    }

    // 我的演唱
    void adapter2() {

    }

    /**
     * 获取赛事的描述和详细规则
     * 
     * @param resid
     */
    private void getCompetitionInfoAction(String resid) {
        // Shows a wait dialog while fetching, closes it on success or failure, and on success
        // fills the description and stores the rules.
        BusinessApi busA = new BusinessApi();
        busA.getCompetitionInfoAction(uid, resid, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // 显示进度框、
                getWaitDialog().setMessage("获取赛事信息。。。");
                getWaitDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // ErrorCode.getData pulls the payload out of the reply; a null payload leaves the
                // screen unchanged.
                String data = ErrorCode.getData(getBaseContext(), t);
                ErrorCode.getDesc(t);
                getWaitDialog().cancel();
                try {
                    if (null != data) {
                        // The payload arrives URL-encoded and is decoded as UTF-8 before JSON
                        // parsing.
                        data = URLDecoder.decode(data, "utf-8");
                        Logger.v(TAG, data);
                        // "[]" or "0" means there is no info, so the description and rules keep
                        // their current values.
                        if (data.equals("[]") || data.equals("0")
                                || data.equals(0)) {

                        } else {
                            // The first array element holds "activityInfo" as a JSON string that
                            // is parsed a second time; its description is rendered as HTML and its
                            // remark kept for detailAction.
                            JSONArray jsonArray = JSONArray.parseArray(data);
                            String activityInfo = jsonArray.getJSONObject(0).getString(
                                    "activityInfo");
                            JSONObject jsb = JSON.parseObject(activityInfo);
                            String des = jsb.getString("description");
                            competitionDec.setText(Html.fromHtml(des));
                            detailRules = jsb.getString("remark");
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getWaitDialog().cancel();
            }
        });
    }

    @Override
    public boolean isRegisterReceiver() {
        return true;
    }

    @Override
    public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
        // Request 13 is the entry list sent by setRequest; request 15 carries a song request
        // result and only produces a toast.
        if (reqId == 13) {
            if (dataList != null) {
                // Only the first ActivityContext is read, and its "state" must be "1" for the data
                // to be used.
                HashMap<String, Object> map = dataList.get(0).getMap();
                String state;

                if (map.get("state") == null) {
                    state = "";
                } else {
                    state = map.get("state").toString();
                }

                if (!TextUtils.isEmpty(state) && "1".equals(state)) {
                    try {
                        List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) map
                                .get("data");
                        Logger.v(TAG, "收到data:" + data);
                        // The received map list is turned back into JSON so fastjson can map it
                        // onto SongVo objects.
                        String jsondata = JsonUtils.listTojson(data);
                        Logger.v(TAG, "jsondata:" + jsondata);
                        if (!TextUtils.isEmpty(jsondata)
                                && !"[]".equals(jsondata)) {

                            list = JSON.parseArray(jsondata, SongVo.class);
                            // Entries with sing id "0" or no downloads are left unmarked;
                            // otherwise userList is scanned, each non-matching record sets isDown
                            // to 0 and a match sets 2 and stops. Example: downloads [a, b] and
                            // entry b set 0 then 2, while entry c ends at 0.
                            for (SongVo songVo : list) {
                                String id = songVo.getSingId();
                                if (userList != null && userList.size() > 0) {
                                    if (!"0".equals(id)) {
                                        for (int i = 0; i < userList.size(); i++) {
                                            if (id.equals(userList.get(i)
                                                    .getData_id())) {
                                                songVo.setIsDown(2);
                                                break;
                                            }
                                            songVo.setIsDown(0);
                                        }
                                    }
                                }
                            }

                            // Clearing first makes each reply replace the shown list rather than
                            // append to it.
                            if (!atdapter1.isEmpty()) {
                                atdapter1.removeAll();
                            }

                            atdapter1.addList(list);
                            atdapter1.notifyDataSetInvalidated();
                        }

                    } catch (Exception e) {
                        Toast.makeText(context, "亲,您暂时无法体验!", 5000).show();
                        Logger.v(TAG, "接收信息失败1");
                    }
                } else {
                    Toast.makeText(context, "亲,您暂时无法体验!", 5000).show();
                    Logger.v(TAG, "接收信息失败2");
                }
            } else {
                Toast.makeText(context, "网络连接异常,请您稍后再尝试", 5000).show();
                Logger.v(TAG, "接收信息失败3");
            }
        } else if (reqId == 15) {
            // Same state check as request 13: "1" counts as success, anything else, including a
            // missing state, as failure.
            if (dataList != null) {
                HashMap<String, Object> map = dataList.get(0).getMap();
                String state;

                if (map.get("state") == null) {
                    state = "";
                } else {
                    state = map.get("state").toString();
                }

                if (!TextUtils.isEmpty(state) && "1".equals(state)) {
                    showToast("点唱成功");
                } else {
                    showToast("点唱失败");
                }
            } else {
                Toast.makeText(context, "网络连接异常,请您稍后再尝试", 5000).show();
                Logger.v(TAG, "接收信息失败3");
            }
        }

    }

    /**
     * Packs the parameters into an ActivityContext parcel and starts SystemDataService with
     * request id 13 and this screen's intent action.
     */
    private void setRequest(String resid, String startDate, String endDate,
            int pageNum, int pageSize) {
        HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("uid", uid);
    	map.put("resid", resid);
    	// Null dates are put into the map as they are.
    	map.put("startDate", startDate);// 开始时间
    	map.put("endDate", endDate);// 结束时间
    	map.put("pageSize", pageSize);
    	map.put("pageNum", pageNum);

        ActivityContext request = new ActivityContext();
        request.setMap(map);

        Intent requestIntent = new Intent(context, SystemDataService.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("requestID",
                13);
        dataBundle.putString("action", getIntentAction());
        dataBundle.putParcelable("request", request);

        requestIntent.putExtras(dataBundle);
        startService(requestIntent);
    }

    /**
     * Reads the checked button from the group and refills the shared adapter for that tab.
     */
    private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            group.getCheckedRadioButtonId();
            switch (group.getCheckedRadioButtonId()) {
            case R.id.competition_btn1:
                atdapter1.removeAll();// 清空之前的数据
                // Setting the adapter again makes the ListView rebuild its rows from the restored
                // full list.
                listView.setAdapter(atdapter1);
                atdapter1.addList(list);
                break;
            case R.id.competition_btn2:
                // With no full list yet, this tab does nothing and the previous rows stay shown.
                if (list != null && list.size() > 0) {
                    mySong = new ArrayList<SongVo>();
                    for (int i = 0; i < list.size(); i++) {
                        String usrName = list.get(i).getName();
                        // An entry belongs to the user when its name, passed through
                        // TranscodingUtil.showData, equals the login name exactly.
                        if (loginName.equals(TranscodingUtil.showData(usrName))) {
                            mySong.add(list.get(i));
                        }
                    }
                    atdapter1.removeAll(); // 清空数据
                    listView.setAdapter(atdapter1);
                    Logger.v(TAG, mySong.size() + "");

                    atdapter1.addList(mySong);
                    atdapter1.notifyDataSetInvalidated();
                }
                break;
            default:
                break;
            }

        }
    };

    /**
     * Keeps its own references to the row data and key and view-id arrays because getView binds
     * rows by hand instead of through SimpleAdapter's binding.
     */
    public class MySimpleAdapter extends SimpleAdapter {
        private final Context context;
        private List<Map<String, Object>> data;
        private int resource;
        private String[] from;
        private int[] to;

        public MySimpleAdapter(Context context,
                List<Map<String, Object>> data, int resource, String[] from,
                int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            this.data = data;
            this.resource = resource;
            this.from = from;
            this.to = to;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // 创建一个新的视图
            View rowView = inflater.inflate(resource, null, true);
            try {
                // Each row map must hold "id", "singpath" and "pointValue"; a missing key throws,
                // the exception is caught and the row is returned unbound.
                Map<String, Object> medMap = data.get(position);
                TextView[] showTv = new TextView[from.length];
                final int dataId = Integer
                        .valueOf(medMap.get("id").toString());
                final String singpath = medMap.get("singpath").toString();
                final String pointValue = medMap.get("pointValue").toString();
                int size = to.length;
                // Pairs to[i] with from[i] over the length of to, so extra keys in from are
                // ignored.
                for (int i = 0; i < size; i++) {
                    showTv[i] = (TextView) rowView.findViewById(to[i]);
                    showTv[i].setText(medMap.get(from[i]) + "");
                }
                Button btn = (Button) rowView
                        .findViewById(R.id.recordList_upload);
                btn.setText("播放");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // The path decides the screen: a ".mp4" file opens the video save screen,
                        // anything else the audio one.
                        boolean isVidetype = isVideo(singpath);
                        if (isVidetype) {
                            intent = new Intent(context,
                                    KG_VideoSaveActivity.class);
                        } else {
                            intent = new Intent(context,
                                    KG_AudioSaveActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("recordFilepath", singpath);
                        bundle.putString("wordPath", "");
                        // The score travels as text in the row map and is parsed back to an int
                        // here; wordPath is sent empty and playtype as 1.
                        bundle.putInt("point",
                                Integer.parseInt(pointValue));
                        bundle.putInt("playtype", 1);
                        bundle.putInt("platform", platform);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                Button delete = (Button) rowView
                        .findViewById(R.id.songList_delete);
                // The delete button is hidden, though its handler stays attached.
                delete.setVisibility(View.GONE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Deletion is refused while any entry in info_list has upload state 3.
                        for (UploadInfo uploadInfo : info_list) {
                            // 如果有正在上传的项，则停止删除
                            if (uploadInfo.getUpLoad() == 3) {
                                Toast.makeText(context, "正在上传中,请稍候删除", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        AlertDialog.Builder buider = new AlertDialog.Builder(
                                CompetitionThemeActivity.this);
                        buider.setMessage("删除将无法还原,确定删除?").setPositiveButton(
                                "确定", new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // 删除列表文件中的数据文件
                                        DBManager db = new DBManager(context);
                                        db.openDB();
                                        db.deleteUserRecord(dataId, platform);
                                        db.closeDB();
                                        // 删除本地文件，录制的音频或者视频文件
                                        File file = new File(singpath);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        listItem.remove(position);// 修改列表
                                        info_list.remove(position);
                                        listItemAdapter.notifyDataSetChanged();
                                    }
                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    private boolean isVideo(String filePath) {
        // Case-sensitive suffix check: "a/b.mp4" gives true, "a/b.MP4", "a/b.aac" and an empty or
        // null path give false.
        return !TextUtils.isEmpty(filePath) && filePath.endsWith(".mp4");
    }
}
