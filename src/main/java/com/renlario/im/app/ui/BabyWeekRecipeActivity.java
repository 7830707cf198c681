/*
 * Loads stored notifications of type '21' from the per-user database, decodes each one's content
 * into a JSON array of recipe entries, and merges entries that share a week-of-year and weekday
 * into one row holding breakfast, lunch, second lunch and dinner. onCreate must first read the
 * user and the student id, because baseInit opens the database with that user and then attaches
 * the adapter before filling it. MyAdapter inflates rows through ViewHolder and turns the weekday
 * number into a day label. Helper methods post content to the growth archive through BusinessApi,
 * and refresh notification state by updating the database and sending a broadcast.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.vo.BabyWeekRecipeVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class BabyWeekRecipeActivity extends BaseActivity {

    private LinearLayout mainContent;

    @ViewInject(id = R.id.class_moving_list)
    private ListView listMsgView;
    private MyAdapter adapter;

    private String uid;
    private UserInfoVo userInfoVo;

    private String data;
    private String str;

    private String type;
    private MyApplication application;
    private FinalDb stDB;
    /**
     * Holds the sid of the last StudentVo read in onCreate, or null when the table is empty.
     * addGrowth sends it as the student id.
     */
    private String sid;

    private FinalDb finalDb;
    private Handler handler = new Handler();
    private PromptDialog promptDialog;
    private BroadcastReceiver receiver;

    private static final String END = "完成";
    private static final String EDIT = "编辑";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_interactive_main);
        mainContent = (LinearLayout) findViewById(R.id.main_content);
        // type comes from getUserInfoVo(), but userInfoVo is then replaced by the application's
        // copy. uid and the database opened in baseInit both use that second object.
        userInfoVo = getUserInfoVo();
        type = userInfoVo.getType();

        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();

        stDB = this.getFinalDb();
        List<StudentVo> svs = stDB.findAll(StudentVo.class);
        // Each pass overwrites sid, so with three stored students only the third one's sid is
        // kept.
        for (int i = 0; i < svs.size(); i++) {
            StudentVo sv = svs.get(i);
            sid = sv.getSid();
            System.out.println("sid------" + sid);
        }

        System.out.println("班级动态用户type=" + type);
        // Must run after userInfoVo is set, because baseInit passes it to
        // FinalFactory.createFinalDb.
        baseInit();
    }
    @Override
    protected void baseInit() {
        super.baseInit();
        registerReceiver();
        finalDb = FinalFactory.createFinalDb(this.getBaseContext(), userInfoVo);

        // The adapter has to be attached before initAdaperView, since that method appends rows to
        // it and calls notifyDataSetChanged.
        adapter = new MyAdapter();
        listMsgView.setAdapter(adapter);
        initAdaperView();
    }
    /**
     * Rebuilt for each notification, so after initAdaperView it holds only the merged rows of the
     * last notification read.
     */
    List<BabyWeekRecipeVo> listRecipeVo;
    private void initAdaperView() {
        // Only notifications whose type column is '21' carry recipe data.
        List<NotifiyVo> notify = finalDb.findAllByWhere(NotifiyVo.class, "type = '21'");
        for (int i = 0; i < notify.size(); i++) {
            NotifiyVo notifiyVo = notify.get(i);
            TranscodingUtil.showData(notifiyVo.getContent());
        }

        for (int i = 0; i < notify.size(); i++) {
            // A fresh list per notification means entries from two different notifications are
            // never merged into one row. Each notification's rows are appended to the adapter
            // separately.
            listRecipeVo = new ArrayList<BabyWeekRecipeVo>();
            // The stored content is decoded by TranscodingUtil.showData before fastjson parses it
            // as an array of BabyWeekRecipeVo.
            List<BabyWeekRecipeVo> object = JSON.parseArray(TranscodingUtil.showData(notify.get(i).getContent()), BabyWeekRecipeVo.class);
            Boolean flag = false;
            for (int j = 0; j < object.size(); j++) {
                flag = false;
                // This local cook type shadows the activity's type field. Integer.parseInt throws
                // NumberFormatException if it is not numeric.
                String type = object.get(j).getCookType();
                if (listRecipeVo.size() > 0) {
                    for (int k = 0; k < listRecipeVo.size(); k++) {
                        // Rows match on both woy and week. For example, entries (woy 12, week 3,
                        // type 1) and (woy 12, week 3, type 4) end as one row with breakfast and
                        // dinner filled. Every matching row is updated, not just the first.
                        if ((listRecipeVo.get(k).getWoy().equals(object.get(j).getWoy())) && (listRecipeVo.get(k).getWeek().equals(object.get(j).getWeek()))) {
                            // Cook types 1 to 4 fill breakfast, lunch, second lunch and dinner in
                            // that order. Any other value leaves flag false, so a new row is added
                            // even when a match exists.
                            switch (Integer.parseInt(type)) {
                                case 1:
                                    listRecipeVo.get(k).setBreakFast(object.get(j).getCookContent());
                                    flag = true;
                                    break;
                                case 2:
                                    listRecipeVo.get(k).setLunch(object.get(j).getCookContent());
                                    flag = true;
                                    break;
                                case 3:
                                    listRecipeVo.get(k).setLunch2(object.get(j).getCookContent());
                                    flag = true;
                                    break;
                                case 4:
                                    listRecipeVo.get(k).setDinner(object.get(j).getCookContent());
                                    flag = true;
                                    break;
                            }
                        }

                    }
                    // No existing row took the entry, so a new row is started with its woy, week
                    // and cook type.
                    if (!flag) {
                        BabyWeekRecipeVo row = new BabyWeekRecipeVo();
                        row.setWoy(object.get(j).getWoy());
                        row.setWeek(object.get(j).getWeek());
                        row.setCookType(object.get(j).getCookType());
                        switch (Integer.parseInt(type)) {
                            case 1:
                                row.setBreakFast(object.get(j).getCookContent());
                                break;
                            case 2:
                                row.setLunch(object.get(j).getCookContent());
                                break;
                            case 3:
                                row.setLunch2(object.get(j).getCookContent());
                                break;
                            case 4:
                                row.setDinner(object.get(j).getCookContent());
                                break;
                        }
                        listRecipeVo.add(row);
                    }
                } else {
                    // The list is empty, so the first entry of a notification always creates a
                    // row.
                    BabyWeekRecipeVo row = new BabyWeekRecipeVo();
                    row.setWoy(object.get(j).getWoy());
                    row.setWeek(object.get(j).getWeek());
                    row.setCookType(object.get(j).getCookType());
                    switch (Integer.parseInt(type)) {
                        case 1:
                            row.setBreakFast(object.get(j).getCookContent());
                            break;
                        case 2:
                            row.setLunch(object.get(j).getCookContent());
                            break;
                        case 3:
                            row.setLunch2(object.get(j).getCookContent());
                            break;
                        case 4:
                            row.setDinner(object.get(j).getCookContent());
                            break;
                    }
                    listRecipeVo.add(row);
                }
            }
            Log.v("食谱", "listRecipeVo.size()==" + listRecipeVo.size());
            // Appends to rows already in the adapter rather than replacing them.
            adapter.addList(listRecipeVo);
        }

    }
    /**
     * Caches the row's child views on the inflated view's tag, so findViewById runs once per
     * inflated row rather than on every bind.
     */
    static class ViewHolder {
        TextView    txtWeek;
        TextView    txtDate;
        TextView    txtBreakfast;
        TextView    txtLunch;
        TextView    txtLunch2;
        TextView    txtDinner;
        Button       btnShare;


        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtWeek   = (TextView)view.findViewById(R.id.week);
            viewHolder.txtDate = (TextView) view.findViewById(R.id.data);
            viewHolder.txtBreakfast = (TextView) view.findViewById(R.id.breakfast);
            viewHolder.txtLunch = (TextView) view.findViewById(R.id.lunch);
            viewHolder.txtLunch2 = (TextView) view.findViewById(R.id.lunch2);
            viewHolder.txtDinner = (TextView) view.findViewById(R.id.dinner);

            viewHolder.btnShare = (Button)view.findViewById(R.id.add_recipe_to_growth);
            return viewHolder;
        }
    }
    @Override
    protected void initTitle() {
        // Sets the screen title and shows the back button.
        setTitleContent("宝宝食谱");
        setBtnBack();
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
    }

    class MyAdapter extends ObjectBaseAdapter<BabyWeekRecipeVo> {
        /**
         * edit and end flip this flag and call notifyDataSetInvalidated so the whole list redraws.
         */
        private boolean isEdit = false;
        private FinalBitmap finalBitmap;

        public void edit() {
            isEdit = true;
            notifyDataSetInvalidated();
        }

        public void end() {
            isEdit = false;
            notifyDataSetInvalidated();
        }

        @Override
        public void addList(List<BabyWeekRecipeVo> sv) {
            if (sv != null) {
                this.getLists().addAll(sv);
                notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(BabyWeekRecipeVo t) {
            this.lists.add(t);
        }

        @Override
        public BabyWeekRecipeVo getItem(int pos) {
            return super.getItem(pos);
        }

        public List<BabyWeekRecipeVo> getLists() {
            return lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as a tag. Only new rows are inflated
            // and tagged.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(BabyWeekRecipeActivity.this.getBaseContext()).inflate(R.layout.baby_week_recipe_layout, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            bindView(viewHolder, position);
            return convertView;
        }

        private void bindView(ViewHolder viewHolder, int position) {
            final BabyWeekRecipeVo recipe = getItem(position);

            finalBitmap = FinalFactory.createFinalAlbumBitmap(BabyWeekRecipeActivity.this);


            // woy is shown inside the "第…周" pattern, so woy 12 displays as the twelfth week.
            viewHolder.txtWeek.setText("第" + recipe.getWoy() + "周");

            String date = recipe.getWeek();
            viewHolder.txtBreakfast.setText(recipe.getBreakFast());
            viewHolder.txtLunch.setText(recipe.getLunch());
            viewHolder.txtLunch2.setText(recipe.getLunch2());
            viewHolder.txtDinner.setText(recipe.getDinner());
            // Weekday numbers 1 to 5 map to Monday through Friday labels. Any other number sets no
            // label, and parseInt throws on a non-numeric week.
            switch (Integer.parseInt(date)) {
                case 1:
                    viewHolder.txtDate.setText("星期一");
                    break;
                case 2:
                    viewHolder.txtDate.setText("星期二");
                    break;
                case 3:
                    viewHolder.txtDate.setText("星期三");
                    break;
                case 4:
                    viewHolder.txtDate.setText("星期四");
                    break;
                case 5:
                    viewHolder.txtDate.setText("星期五");
                    break;
            }



        }
        /**
         * Posts content with uid and sid through BusinessApi.addGrowAction. The callback shows a
         * wait dialog on start and cancels it on both success and failure.
         */
        private void addGrowth(String pushType, String content) {
            BusinessApi busA = new BusinessApi();
            busA.addGrowAction(uid, sid, "9", "0", "0", "", pushType, null, content, null, new PanLvApi.ClientAjaxCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    getWaitDialog().setMessage("加入成长档案......");
                    getWaitDialog().show();
                }
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // ErrorCode.getData pulls the payload from the response. When it returns null,
                    // no toast is shown.
                    String data = ErrorCode.getData(getBaseContext(), t);
                    getWaitDialog().cancel();
                    if (data != null) {
                        try {
                            System.out.println("加入成长档案=" + URLDecoder.decode(data, "utf-8"));
                            // A URL-decoded payload of exactly "1" means the content was added.
                            // Any other value shows the failure toast.
                            if ("1".equals(URLDecoder.decode(data, "utf-8"))) {
                                showToast("提交成功!");
                            } else {
                                showToast("提交失败!");
                            }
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


    }

    /**
     * Listens for the system-message notify action, using whatever receiver object the field
     * holds.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
        registerReceiver(receiver, filter);
    }

    /**
     * Must be paired with registerReceiver, since Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    private void unregisterReceiver() {
        unregisterReceiver(receiver);
    }

    /**
     * Delegates to the adapter, which switches it into edit mode and redraws.
     */
    private void editSessionList() {
        adapter.edit();
    }

    /**
     * Delegates to the adapter, which leaves edit mode and redraws.
     */
    private void endEdit() {
        adapter.end();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Redraws the list, then broadcasts the refresh action so other listeners reload notification
     * state.
     */
    void notifiyIndexUpdateNotify() {
        adapter.notifyDataSetInvalidated();
        Intent it = new Intent("intent.action.ACTION_REFRESH_NOTIFIY");
        sendBroadcast(it);
    }
    /**
     * Any exception from the database update is swallowed, and the refresh broadcast is sent
     * either way.
     */
    void modifyNotifiyItem(NotifiyVo notifiyVo) {
        try {
            finalDb.update(notifiyVo);
        } catch (Exception e) {}

        notifiyIndexUpdateNotify();
    }

    /**
     * Clears the status-bar notification posted under SystemNotifiy.NOTION_ID.
     */
    void removeNotify() {
        getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
    }

}
