/*
 * Shows a class's weekly sign-in roll: a Monday-to-Friday date header, a list of student names,
 * and a status grid with five cells per student. initData builds the adapters, sets the range that
 * can be browsed (from the first day of the previous month up to now), and shows the current week.
 * Horizontal flings move one week back or forward within that range by starting a slide animation.
 * When the animation ends, SwitchListener clears the grid and calls initWeek with the target time.
 * initWeek rebuilds the header and either reuses the seats cached under the week's key or calls
 * GetMuster. GetMuster's response goes through parseData, which builds five seats per student and
 * records a week label.
 */
package com.renlario.im.ui.home.rollcall;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.torvalio.common.FormatUtil;
import com.torvalio.common.ToastUtil;
import com.torvalio.widget.NoScrollGridView;
import com.torvalio.widget.NoScrollListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.home.rollcall.SeatVo;
import com.renlario.im.vo.home.rollcall.WeekVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 签到制单历史
 */
@ContentView(R.layout.activity_sign_history)
public class RallcallHistoryActivty extends BaseActivity {

    @ViewInject(R.id.grdvw_history_week)
    private GridView grdvw_history_week;
    @ViewInject(R.id.lstvw_history_student)
    private NoScrollListView lstvw_history_student;
    @ViewInject(R.id.grdvw_history_status)
    private NoScrollGridView grdvw_history_status;
    @ViewInject(R.id.txtvw_history_month)
    private TextView txtvw_history_month;
    @ViewInject(R.id.lnrlyt_stu)
    private LinearLayout lnrlyt_stu;

    /**
     * Passed in by the caller under the "classVo" extra; its class id selects the roster to
     * request.
     */
    private ClassVo classVo;

    private List<WeekVo> data_history_week;
    private ArrayAdapter<WeekVo> adapter_history_week;

    /**
     * Filled only from the first successful response and kept as weeks change.
     */
    private List<String> data_history_student;
    private ArrayAdapter<String> adapter_history_student;
    private SeatAdapter adapter_history_status;

    /**
     * Seats already fetched, stored per week under the same key as weekMap.
     */
    private Map<String, List<SeatVo>> seatMap;
    /** 星期范围 **/
    private int week = 0;
    private final static String TAG = "SignHistoryActivty";
    /** 星期标识 **/
    private Map<String, String> weekMap;
    /**
     * WeekVo dates are stored in this format and parsed back with FormatUtil.getDate.
     */
    private final static String DATEFORMAT = "yyyyMMdd";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, since Calendar numbers Sunday as 1.
     */
    private final static String[] dayNames = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    private GestureDetectorCompat mDetector;
    private Animation lastAnimation, preAnimation;
    /**
     * Earliest and latest times, in milliseconds, that week navigation may reach.
     */
    private long limitPreDate, limitLastDate;
    private SwitchListener anmationListener;
    /**
     * Identifies the week on screen for both caches; it is cleared once that week's seats are
     * stored.
     */
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        initData();

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("点名册");
        setBtnBack();
    }

    private void initData() {
        classVo = (ClassVo) getIntent().getSerializableExtra("classVo");
        seatMap = new HashMap<String, List<SeatVo>>();
        weekMap = new HashMap<String, String>();
        data_history_week = new ArrayList<WeekVo>();
        adapter_history_week = new ArrayAdapter<WeekVo>(this, R.layout.adapter_sign_history_date, data_history_week);
        // Five columns match the five weekdays, and the status grid uses the same count, so each
        // grid row lines up with one student.
        grdvw_history_week.setNumColumns(5);
        grdvw_history_week.setAdapter(adapter_history_week);
        mDetector = new GestureDetectorCompat(this, new SliderGesture());

        data_history_student = new ArrayList<String>();
        adapter_history_student = new ArrayAdapter<String>(this, R.layout.adapter_sign_history_student, R.id.txtvw_stu,
                                                           data_history_student);
        lstvw_history_student.setAdapter(adapter_history_student);

        adapter_history_status = new SeatAdapter(this);
        grdvw_history_status.setNumColumns(5);
        grdvw_history_status.setAdapter(adapter_history_status);

        // initDate must set limitLastDate before initWeek reads it, and the animations must exist
        // before any fling can call preWeek or nextWeek.
        initDate();
        initAnimation();
        initWeek(limitLastDate);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through the detector first, so a swipe anywhere on the screen changes
        // the week; SliderGesture.onFling returns false, so flings are still passed on to the
        // child views.
        if (mDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initDate() {
        limitLastDate = System.currentTimeMillis();
        Calendar calendara = Calendar.getInstance();
        // Moves back to day 1 of the current month and then one month earlier; for example, day 15
        // of month M becomes day 1 of month M-1.
        calendara.add(Calendar.DAY_OF_MONTH, 1 - calendara.get(Calendar.DAY_OF_MONTH));
        calendara.add(Calendar.MONTH, -1);
        // Formatting to yyyyMMdd and parsing back drops the time of day, leaving the lower limit
        // at midnight.
        limitPreDate = FormatUtil.getDate(DATEFORMAT, FormatUtil.longToDate(calendara.getTimeInMillis(), DATEFORMAT));
        Logger.i(TAG,
                 FormatUtil.longToDate(limitPreDate, DATEFORMAT) + "~"
                        + FormatUtil.longToDate(limitLastDate, DATEFORMAT));
    }

    private void initWeek(long time) {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so stepping back dayOfWeek-1 days reaches Sunday
        // and one more day reaches Monday; a Wednesday (4) steps back 3, then forward 1.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 0) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        }

        // 到星期日为止
        calendar.add(Calendar.DAY_OF_MONTH, 1 - dayOfWeek);
        // 跳过星期日
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        data_history_week.clear();
        // The loop runs for i = 1 to 5, adding Monday through Friday, each labelled with the day
        // of the month, a line break and the weekday name.
        for (int i = 1, length = dayNames.length - 1; i < length; i++) {
            int indexOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            data_history_week.add(new WeekVo(FormatUtil.longToDate(calendar.getTimeInMillis(), DATEFORMAT), dayOfMonth
                    + "号\n" + dayNames[indexOfWeek - 1]));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // After the loop the calendar sits on Saturday, so a week that crosses a month boundary is
        // labelled with Saturday's month and week of the month.
        int month = calendar.get(Calendar.MONTH);
        week = calendar.get(Calendar.WEEK_OF_MONTH);
        txtvw_history_month.setText((month + 1) + "月份 ");

        adapter_history_week.notifyDataSetChanged();

        int lastIndex = data_history_week.size() - 1;
        // The key is the first day's date string joined to the last entry's string form.
        key = data_history_week.get(0).getDate() + data_history_week.get(lastIndex);
        // A cached, non-empty list is shown directly; otherwise the week is fetched. Either way
        // the grid must already be empty, which onAnimationEnd ensures before calling this.
        if (seatMap.containsKey(key)) {
            List<SeatVo> seatVos = seatMap.get(key);
            if (seatVos != null && !seatVos.isEmpty()) {
                adapter_history_status.addList(seatVos);
            }
            else {
                GetMuster();
            }
        }
        else {
            GetMuster();
        }

        // The stored week label is appended only when the week was seen before; on the fetch path
        // parseData appends it.
        if (weekMap.containsKey(key)) {
            String txt = weekMap.get(key);
            if (txt != null) {
                txtvw_history_month.append(txt);
            }
        }
    }

    private void preWeek() {
        // Two days before Monday is the previous Saturday, and initWeek snaps that back to the
        // previous week's Monday; the move is refused if that Saturday falls before limitPreDate.
        final WeekVo vo = data_history_week.get(0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(FormatUtil.getDate(DATEFORMAT, vo.getDate()));
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        long time = calendar.getTimeInMillis();
        if (limitPreDate <= time) {
            // Ignoring flings while a slide is running keeps the pending target time from being
            // overwritten.
            if (anmationListener.isRunning()) {
                return;
            }
            anmationListener.setTime(time);
            lnrlyt_stu.startAnimation(preAnimation);
        }
        else {
            ToastUtil.showLongTime(this, "已经超过可查询的日期");
        }
    }

    private void nextWeek() {
        int lastIndex = data_history_week.size() - 1;
        // Two days after Friday is the next Sunday, which initWeek turns into the following
        // Monday; the move is allowed only once the current time has reached that Sunday.
        final WeekVo vo = data_history_week.get(lastIndex);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(FormatUtil.getDate(DATEFORMAT, vo.getDate()));
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        long time = calendar.getTimeInMillis();
        if (limitLastDate >= time) {
            if (anmationListener.isRunning()) {
                return;
            }
            anmationListener.setTime(time);
            lnrlyt_stu.startAnimation(lastAnimation);
        }
        else {
            ToastUtil.showLongTime(this, "已经超过可查询的日期");
        }
    }

    private class SliderGesture extends GestureDetector.SimpleOnGestureListener {

        /**
         * A fling counts only when it covers more than 120 px horizontally at more than 200 px/s;
         * right-to-left goes to the next week and left-to-right to the previous one.
         */
        private final static int verticalMinistance = 120;
        private final static int minVelocity = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if ((e1.getX() - e2.getX() > verticalMinistance) && (Math.abs(velocityX) > minVelocity)) {
                nextWeek();
            }
            else if ((e2.getX() - e1.getX() > verticalMinistance) && (Math.abs(velocityX) > minVelocity)) {
                preWeek();
            }
            return false;
        }
    }

    /**
     * Shared by both slide animations; it holds the target week's time and reports whether a slide
     * is in progress.
     */
    private class SwitchListener implements Animation.AnimationListener {

        private long time = System.currentTimeMillis();
        private boolean isRunning = false;

        public SwitchListener() {
        }

        public void setTime(long time) {
            this.time = time;
        }

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            isRunning = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The grid is emptied first because addList appends, and the old week's seats would
            // otherwise stay on screen.
            adapter_history_status.removeAll();
            initWeek(time);
            isRunning = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private void initAnimation() {
        // lastAnimation slides toward the next week, and preAnimation toward the previous one.
        lastAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_to_left);
        preAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_to_right);
        anmationListener = new SwitchListener();
        preAnimation.setAnimationListener(anmationListener);
        lastAnimation.setAnimationListener(anmationListener);
    }

    private class SeatAdapter extends ObjectBaseAdapter<SeatVo> {

        private LayoutInflater inflater;
        private Map<String, Integer> illData;

        public SeatAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            illData = new HashMap<String, Integer>();
            // Maps the type codes in the response to icons; "-1" marks padding seats and shows
            // nothing.
            illData.put("1", R.drawable.sign_work_sel);
            illData.put("2", R.drawable.sign_work_unsel);
            illData.put("3", R.drawable.sign_ill_sel);
            illData.put("-1", android.R.color.transparent); //透明
        }

        @Override
        public void addList(List<SeatVo> lists) {
            // Appends without a null check; callers pass only lists they have already checked.
            this.lists.addAll(lists);
            this.notifyDataSetChanged();
        }

        @Override
        public void removeAll() {
            lists.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imgView_status;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_sign_history_seat, parent, false);
                imgView_status = (ImageView) convertView.findViewById(R.id.imgvw_status);
                convertView.setTag(imgView_status);
            }
            else {
                imgView_status = (ImageView) convertView.getTag();
            }

            final SeatVo vo = getItem(position);
            // An empty type hides the icon but keeps its cell (INVISIBLE, not GONE), so the
            // columns stay aligned; codes not in the map show a transparent image.
            if (TextUtils.isEmpty(vo.getType())) {
                imgView_status.setVisibility(View.INVISIBLE);
            }
            else {
                imgView_status.setVisibility(View.VISIBLE);
                if (illData.containsKey(vo.getType())) {
                    imgView_status.setImageResource(illData.get(vo.getType()));
                }
                else {
                    imgView_status.setImageResource(android.R.color.transparent);
                }
            }
            return convertView;
        }

    }

    /** 解析 **/
    private List<SeatVo> parseData(String t) throws JSONException {
        /*
         *签到记录的信息
         *@param sid:学生id
         *@param sname:学生姓名
         *@param type:逗号分隔的签到类型
         * */

        JSONObject objectAll = new JSONObject(t);
        String weekstr = objectAll.optString("week");
        String cWeek;
        if (weekstr != null) {
            cWeek = "第" + week + "周";
        }
        else {
            cWeek = "第" + weekstr + "周";
        }
        // The label is appended after the month text and stored under key, so revisiting the week
        // shows it without parsing again.
        txtvw_history_month.append(cWeek);
        if (key != null) {
            weekMap.put(key, cWeek);
        }

        JSONArray array = objectAll.getJSONArray("data");
        int length = array.length();
        List<SeatVo> seatVos = new ArrayList<SeatVo>();

        boolean setStudent;
        // Names are added only when the list is still empty, so later weeks reuse the first week's
        // names and order.
        if (data_history_student.size() > 0) {
            setStudent = false;
        }
        else {
            setStudent = true;
        }

        for (int i = 0; i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            String sid = object.optString("sid");
            String sname = object.optString("sname");
            String data_type = object.optString("type");
            // One seat per comma-separated code; "1,2,1" gives three seats, and an empty type
            // gives one seat with an empty code, whose icon is hidden.
            String[] arrayType = data_type.split(",");
            for (String type : arrayType) {
                SeatVo seatVo = new SeatVo();
                seatVo.setSid(sid);
                seatVo.setSname(sname);
                seatVo.setType(type);
                seatVos.add(seatVo);
            }

            // 补满五天的数据
            int sub = 5 - arrayType.length;
            if (sub > 0) {
                for (int j = 0; j < sub; j++) {
                    SeatVo seatVo = new SeatVo();
                    seatVo.setSid(sid);
                    seatVo.setSname(sname);
                    seatVo.setType("-1");
                    seatVos.add(seatVo);
                }
            }
            else {
                for (; sub < 0; sub++) {
                    seatVos.remove(seatVos.size() - 1);
                }
            }

            // 加载学生姓名
            if (setStudent) {
                data_history_student.add(sname);
            }
        }

        if (setStudent) {
            adapter_history_student.notifyDataSetChanged();
        }

        return seatVos;
    }

    private void GetMuster() {
        // The request sends Monday (index 0) and Friday (index 4, from dayNames.length - 3) in
        // yyyy-MM-dd form.
        SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT);
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;
        try {
            date = format.parse(data_history_week.get(0).getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String startweek = dFormat.format(date);

        try {
            date = format.parse(data_history_week.get(dayNames.length - 3).getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String endweek = dFormat.format(date);
        PaintApi _api = new PaintApi();

        _api.getMuster(this, getUserInfoVo().getUserId(), classVo.getClsId(), startweek, endweek,
                       new PanLvApi.ClientAjaxCallback() {
                           @Override
                           public void onStart() {
                               super.onStart();
                               // The dialog cannot be cancelled, so the screen waits for the
                               // request to end.
                               getLoadingDialog().setMessage("正在获得数据,请稍候...");
                               getLoadingDialog().setCancelable(false);
                               getLoadingDialog().show();
                           }

                           @Override
                           public void onSuccess(String t) {
                               super.onSuccess(t);
                               getLoadingDialog().dismiss();
                               if (ErrorCode.isError(RallcallHistoryActivty.this, t)) {
                                   return;
                               }

                               try {
                                   // Parse errors are caught and ignored, and an empty result
                                   // leaves nothing cached, so the next visit to this week fetches
                                   // it again.
                                   List<SeatVo> seatVos = parseData(t);
                                   if (seatVos == null || seatVos.size() <= 0) {
                                       return;
                                   }
                                   adapter_history_status.addList(seatVos);
                                   getLoadingDialog().dismiss();
                                   // Caching under key and then clearing it ties the stored seats
                                   // to the week that triggered this request.
                                   if (key != null) {
                                       seatMap.put(key, seatVos);
                                       key = null;
                                   }

                               } catch (Exception e) {
                               }
                           }

                           @Override
                           public void onFailure(Throwable t, String strMsg) {
                               super.onFailure(t, strMsg);
                               getLoadingDialog().dismiss();
                               showToast("服务器繁忙,请稍候再试!");
                           }
                       });
    }
}
