/*
 * Shows a class's attendance roster one Monday-to-Friday week at a time, as a five-column date
 * header, a list of student names and a five-column grid of status icons with one row per student.
 * initWeek builds the week's dates, then either reuses the seat list cached under the week's key
 * or requests it through BusinessApi.getMuster. seatCallback turns the JSON reply into seats
 * through parseData, fills the grid and caches the result. Horizontal flings seen in
 * dispatchTouchEvent call preWeek or nextWeek, which check the limits set by initDate and start a
 * slide animation. SwitchListener clears the grid and rebuilds the target week when that animation
 * ends.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.view.GestureDetectorCompat;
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

import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.ui.common.FormatUtil;
import com.torvalio.common.ToastUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.SeatVo;
import com.renlario.im.vo.WeekVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.NoScrollGridView;

/**
 * 
 * @ClassName: SignHistoryActivty
 * @Description: 点名册
 *
 */
public class SignHistoryActivty extends BaseActivity {

	private static final String TAG = "SignHistoryActivty";
	// 所有星期
	private static final String[] dayNames = new String[] { "周日", "周一", "周二",
			"周三", "周四", "周五", "周六" };
	/**
	 * The same pattern writes the WeekVo dates and parses them back in preWeek and nextWeek, so
	 * the two must stay in step.
	 */
	private static final String DATEFORMAT = "yyyyMMdd";
	// 日期列表
	private List<WeekVo> data_history_week;
	// 学员列表
	private List<String> data_history_student;
	// 日期GridView
	@ViewInject(id = R.id.grdvw_history_week)
	private GridView grdvw_history_week;
	// 日期Adapter
	private ArrayAdapter<WeekVo> adapter_history_week;
	// 学员列表
	@ViewInject(id = R.id.lstvw_history_student)
	private NoScrollListView lstvw_history_student;
	private ArrayAdapter<String> adapter_history_student;
	// 手势监听
	private GestureDetectorCompat mDetector;
	// 日期label
	@ViewInject(id = R.id.txtvw_history_month)
	private TextView txtvw_history_month;
	// 显示的块
	@ViewInject(id = R.id.lnrlyt_stu)
	private LinearLayout lnrlyt_stu;
	// 下一个的动画
	private Animation lastAnimation;
	// 上一个动画
	private Animation preAnimation;
	// 动画监听
	private SwitchListener anmationListener;
	// 主动传进来的班级
	private ClassVo classVo;
	// api
	private BusinessApi api;
	// 缓存数据
	private Map<String, List<SeatVo>> seatMap;
	/**
	 * Holds the "第N周" label suffix for each week key, so a week served from seatMap still gets its
	 * label without parsing a reply.
	 */
	private Map<String, String> weekMap;
	private SeatAdapter adapter_history_status;
	// 座位表
	@ViewInject(id = R.id.grdvw_history_status)
	private NoScrollGridView grdvw_history_status;
	// 点名册数据的回调
	private ArrayAjaxCallback<SeatVo> seatCallback;
	// 可查询的最早时间
	private long limitPreDate;
	// 可查询的最晚时间
	private long limitLastDate;
	/**
	 * Week-of-month taken from the Saturday after the shown week; parseData uses it when the reply
	 * has no "week" value.
	 */
	private int week = 0;
	/**
	 * Set by initWeek and read by parseData and onResult to cache that week's data; onResult then
	 * sets it back to null.
	 */
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_history);
		baseInit();
	}

	@SuppressLint("NewApi")
	@Override
	protected void baseInit() {
		super.baseInit();
		setTitleContent("点名册");
		setBtnBack();
		// The extra key matches the one used by go.
		classVo = (ClassVo) getIntent()
				.getSerializableExtra(SignHistoryActivty.class.getSimpleName());
		seatMap = new HashMap<String, List<SeatVo>>();
		weekMap = new HashMap<String, String>();
		data_history_week = new ArrayList<WeekVo>();
		adapter_history_week = new ArrayAdapter<WeekVo>(this,
				R.layout.adapter_sign_history_date, data_history_week);
		// Five columns hold the five weekdays that initWeek produces.
		grdvw_history_week.setNumColumns(5);
		grdvw_history_week.setAdapter(adapter_history_week);
		mDetector = new GestureDetectorCompat(this, new SliderGesture());
		data_history_student = new ArrayList<String>();
		adapter_history_student = new ArrayAdapter<String>(this,
				R.layout.adapter_sign_history_student, R.id.txtvw_stu,
				data_history_student);
		lstvw_history_student.setAdapter(adapter_history_student);
		adapter_history_status = new SeatAdapter(this);
		// Five columns match the five slots that parseData gives each student, so each row is one
		// student.
		grdvw_history_status.setNumColumns(5);
		grdvw_history_status.setAdapter(adapter_history_status);
		api = new BusinessApi();
		// Must exist before initWeek runs at the end of baseInit, because initWeek may call
		// getMuster at once.
		seatCallback = new ArrayAjaxCallback<SeatVo>(this, SeatVo.class, true) {

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在获得数据,请稍候...");
				getWaitDialog().setCancelable(false);
				getWaitDialog().show();
			}

			@Override
			public void onFinish(String t) {
				// A null body falls through to onResult(null), which only closes the wait dialog.
				if (t == null) {
					onResult(null);
				} else {
					getWaitDialog().setMessage("正在解析数据");
					try {
						// parseData also appends the week label and may fill the student list as
						// side effects.
						onResult(SignHistoryActivty.this.parseData(t));
					} catch (JSONException e) {
						e.printStackTrace();
						onResult(null);
					}
				}
			}

			@Override
			public void onResult(List<SeatVo> t) {
				super.onResult(t);
				if (t == null) {
					getWaitDialog().dismiss();
				} else {
					adapter_history_status.addList(t);
					getWaitDialog().dismiss();
					// Caches under the key of the week that was requested, then clears the key so
					// a later reply cannot reuse it.
					if (key != null) {
						seatMap.put(key, t);
						key = null;
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				getWaitDialog().dismiss();
				super.onFailure(t, strMsg);
			}
		};
		// initDate must run before initWeek(limitLastDate), and initAnimation before any fling can
		// reach preWeek or nextWeek.
		initDate();
		initAnimation();
		initWeek(limitLastDate);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// onFling always returns false, so flings still pass on to the child views.
		if (mDetector.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 
	 * @Title: initDate
	 * @Description: 初始化最大最小时间
	 */
	private void initDate() {
		limitLastDate = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Example: on the 15th, day is 15 and adding -14 moves to the 1st; the next line moves to
		// the 1st of the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, 1 - day);
		calendar.add(Calendar.MONTH, -1);
		// Formatting to yyyyMMdd and parsing back keeps only the date, so the earliest limit is
		// that day rather than the current time of day.
		String temp = FormatUtil.longToDate(calendar.getTimeInMillis(),
				DATEFORMAT);
		limitPreDate = FormatUtil.getDate(DATEFORMAT, temp);
		Logger.i(TAG, FormatUtil.longToDate(limitPreDate, DATEFORMAT) + "~"
				+ FormatUtil.longToDate(limitLastDate, DATEFORMAT));
	}

	/**
	 * 
	 * @Title: initWeek
	 * @Description: 获得指定时间所在一周的工作日
	 */
	private void initWeek(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int index = calendar.get(Calendar.DAY_OF_WEEK);
		// A Sunday is moved back to Saturday so it maps to the week just ended. Example: on a
		// Wednesday the index is 4, adding -3 reaches Sunday and the +1 below reaches Monday. On a
		// Sunday the index becomes 7, so the same steps reach the previous Monday.
		if (index == Calendar.SUNDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			index = calendar.get(Calendar.DAY_OF_WEEK);
		}
		calendar.add(Calendar.DAY_OF_MONTH, 1 - index);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		data_history_week.clear();
		int len = dayNames.length - 1;
		int week_;
		int day;
		// len is 6, so i runs from 1 to 5 and yields Monday to Friday; DAY_OF_WEEK counts from 1
		// for Sunday, hence dayNames[week_ - 1].
		for (int i = 1; i < len; i++) {
			week_ = calendar.get(Calendar.DAY_OF_WEEK);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			data_history_week.add(new WeekVo(FormatUtil.longToDate(
					calendar.getTimeInMillis(), DATEFORMAT), day + "号"
					+ "\n" + dayNames[week_ - 1]));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// After the loop the calendar sits on Saturday, so the month label and week come from that
		// day.
		int month = calendar.get(Calendar.MONTH);
		week = calendar.get(Calendar.WEEK_OF_MONTH);
		txtvw_history_month.setText((month + 1) + "月份 ");
		adapter_history_week.notifyDataSetChanged();
		// 设置显示点名信息
		len = data_history_week.size() - 1;
		// The key joins the first day's date string with the string form of the last WeekVo.
		key = data_history_week.get(0).getDate() + data_history_week.get(len);
		if (seatMap.containsKey(key)) {
			List<SeatVo> seatVos = seatMap.get(key);
			// A cached null or empty list is treated like a cache miss and fetched again.
			if (seatVos == null || seatVos.isEmpty()) {
				api.getMuster(getUserInfoVo().getUid(), classVo.getClsId(), 0,
						data_history_week.get(0).getDate(), data_history_week
								.get(len).getDate(), null, null, seatCallback);
			} else {
				adapter_history_status.addList(seatVos);
			}
		} else {
			api.getMuster(getUserInfoVo().getUid(), classVo.getClsId(), 0,
					data_history_week.get(0).getDate(), data_history_week.get(
							len).getDate(), null, null, seatCallback);
		}
		// A cached label suffix is appended only when this week was parsed before.
		if (weekMap.containsKey(key)) {
			String temp = weekMap.get(key);
			if (temp != null)
				txtvw_history_month.append(temp);
		}
	}

	/**
	 * 
	 * @ClassName: SliderGesture
	 * @Description: 向右边是上一个,向左是下一个
	 *
	 */
	private class SliderGesture extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Horizontal distance in pixels and speed in pixels per second that a fling must exceed
		 * before it changes the week.
		 */
		private static final int verticalMinistance = 120;
		private static final int minVelocity = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			if (e1.getX() - e2.getX() > verticalMinistance
					&& Math.abs(velocityX) > minVelocity) {
				// 确定是向左
				nextWeek();
			} else if (e2.getX() - e1.getX() > verticalMinistance
					&& Math.abs(velocityX) > minVelocity) {
				// 确定是向右
				preWeek();
			}
			return false;
		}

	}

	/**
	 * 
	 * @Title: preWeek
	 * @Description: 上一个星期
	 */
	private void preWeek() {
		WeekVo weekVo = data_history_week.get(0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(FormatUtil.getDate(DATEFORMAT,
				weekVo.getDate()));
		// Monday minus two days is the previous Saturday, which initWeek maps back to that week's
		// Monday. A week is refused once that Saturday falls before limitPreDate.
		calendar.add(Calendar.DAY_OF_MONTH, -2);
		long time = calendar.getTimeInMillis();
		if (limitPreDate <= time) {
			// Flings during a running slide are ignored, so the target time cannot change
			// mid-animation.
			if (!anmationListener.isRunning()) {
				anmationListener.setTime(time);
				lnrlyt_stu.startAnimation(preAnimation);	
			}
		} else {
			ToastUtil.showLongTime(this, "已经超过可查询的日期");
		}
	}

	/**
	 * 
	 * @Title: nextWeek
	 * @Description: 下一个
	 */
	private void nextWeek() {
		int size = data_history_week.size();
		int len = size - 1;
		WeekVo weekVo = data_history_week.get(len);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(FormatUtil.getDate(DATEFORMAT,
				weekVo.getDate()));
		// Friday plus three days is the next Monday; it must not be later than the current time,
		// so the current week is the latest one shown.
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		long time = calendar.getTimeInMillis();
		if (limitLastDate >= time) {
			if (!anmationListener.isRunning()) {
				anmationListener.setTime(time);
				lnrlyt_stu.startAnimation(lastAnimation);
			}
		} else {
			ToastUtil.showLongTime(this, "已经超过可查询的日期");
		}
	}

	/**
	 * 
	 * @Title: initAnimation
	 * @Description: 加入动画效果
	 */
	private void initAnimation() {
		lastAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_right_to_left);
		preAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_to_right);
		anmationListener = new SwitchListener();
		preAnimation.setAnimationListener(anmationListener);
		lastAnimation.setAnimationListener(anmationListener);
	}

	/**
	 * One listener serves both animations; time holds the date whose week is built when the slide
	 * ends, and isRunning blocks overlapping slides.
	 */
	private class SwitchListener implements Animation.AnimationListener {

		private long time;
		private boolean isRunning;

		public SwitchListener() {
			time = System.currentTimeMillis();
			isRunning = false;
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
			// Clearing first matters because addList appends, so the old week's seats would
			// otherwise stay in the grid.
			adapter_history_status.removeAll();
			initWeek(time);
			isRunning = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Opens the roster for a class, passing it as a serializable extra under the class's simple
	 * name.
	 */
	public static void go(BaseActivity activity, ClassVo classVo) {
		Intent intent = new Intent(activity, SignHistoryActivty.class);
		intent.putExtra(SignHistoryActivty.class.getSimpleName(), classVo);
		activity.startActivity(intent);
	}

	/**
	 * 
	 * @Title: parseData
	 * @Description: 解析数据
	 * @param t
	 * @return List<SeatVo>
	 */
	private List<SeatVo> parseData(String t) throws JSONException {
		// Builds the grid rows and also appends the week label, caches it in weekMap and fills the
		// name list on the first parse.
		JSONObject object = new JSONObject(t);
		String w = object.optString("week");
		String temp;
		if (TextUtils.isEmpty(w)) {
			temp = "第" + week + "周";
		} else {
			temp = "第" + w + "周";
		}
		txtvw_history_month.append(temp);
		if (key != null) {
			weekMap.put(key, temp);
		}
		JSONArray array = object.getJSONArray("data");
		int len = array.length();
		JSONObject obj;
		List<SeatVo> seatVos = new ArrayList<SeatVo>();
		String[] types;
		int tempLen, jLen;
		SeatVo vo;
		String type;
		boolean isDisplayName;
		// Names are added only while the list is empty, so later weeks reuse the first week's
		// names in their order.
		if (data_history_student.size() > 0) {
			isDisplayName = false;
		} else {
			isDisplayName = true;
		}
		for (int i = 0; i < len; i++) {
			obj = array.optJSONObject(i);
			String sid = obj.optString("sid");
			String sname = obj.optString("sname");
			type = obj.optString("type");
			types = type.split(",");
			for (String seatType : types) {
				vo = new SeatVo();
				vo.setSid(sid);
				vo.setSname(sname);
				vo.setType(seatType);
				seatVos.add(vo);
			}
			// 每个学员固定5格,不足补空,超出截掉
			tempLen = 5 - types.length;
			if (tempLen > 0) {
				for (int j = 0; j < tempLen; j++) {
					vo = new SeatVo();
					vo.setSid(sid);
					vo.setSname(sname);
					vo.setType("-1");
					seatVos.add(vo);
				}
			} else {
				// Removing from the end drops only this student's extra seats, because they were
				// the last ones appended.
				for (; tempLen < 0; tempLen++) {
					jLen = seatVos.size() - 1;
					seatVos.remove(jLen);
				}
			}
			if (isDisplayName) {
				data_history_student.add(sname);
			}
		}
		if (isDisplayName) {
			adapter_history_student.notifyDataSetChanged();
		}
		return seatVos;
	}

	private class SeatAdapter extends ObjectBaseAdapter<SeatVo> {

		private LayoutInflater inflater;

		private Map<String, Integer> illData;

		public SeatAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			illData = new HashMap<String, Integer>();
			illData.put("1", R.drawable.sign_work_sel);
			illData.put("2", R.drawable.sign_work_unsel);
			illData.put("3", R.drawable.sign_ill_sel);
			// Types other than these keys show a transparent image, and "-1" marks a padding slot.
			illData.put("-1", android.R.color.transparent);
		}

		@Override
		public void addList(List<SeatVo> lists) {
			this.lists.addAll(lists);
			this.notifyDataSetChanged();
		}

		@Override
		public void removeAll() {
			this.lists.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgvw_status;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_sign_history_seat, parent, false);
				imgvw_status = (ImageView) convertView
						.findViewById(R.id.imgvw_status);
				convertView.setTag(imgvw_status);
			} else {
				imgvw_status = (ImageView) convertView.getTag();
			}
			SeatVo seatVo = getItem(position);
			// An empty type comes from an empty "type" string, whose split yields one empty entry;
			// that slot is hidden but still takes a cell.
			if (TextUtils.isEmpty(seatVo.getType())) {
				imgvw_status.setVisibility(View.INVISIBLE);
			} else {
				imgvw_status.setVisibility(View.VISIBLE);
				if (illData.containsKey(seatVo.getType())) {
					imgvw_status.setImageResource(illData.get(seatVo.getType()));
				} else {
					imgvw_status
							.setImageResource(android.R.color.transparent);
				}
			}
			return convertView;
		}

	}
}
