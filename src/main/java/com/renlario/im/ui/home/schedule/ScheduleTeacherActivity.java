/*
 * Shows a teacher's schedule for one class at a time, one week per screen, as a text list, an
 * image, or both with a button to switch between them. The class list and the selected index
 * arrive through the intent built by start, and picking a class in the title drop-down resets the
 * week offset and reloads. Weeks are addressed by an offset from a base year-week: the first
 * offset-0 response supplies that base, and later prev and next requests send it along with the
 * offset. Each response goes through requestSchedule, which keeps or rolls back the offset and
 * fills the list, image and date range through setUpData. A ScheduleRefreshEvent on the EventBus
 * reloads the current week once a week has loaded.
 */
package com.renlario.im.ui.home.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvalio.image.ImageLoader;
import com.torvalio.widget.PinchImageView;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CommonItemVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;

/**
 * 老师排课表
 */
@ContentView(R.layout.activity_schedule_teacher)
public class ScheduleTeacherActivity extends BaseActivity {

    private static final String KEY_EXTRA_CLASS_LIST = "KEY_EXTRA_CLASS_LIST";
    private static final String KEY_EXTRA_SELECTED_CLASS_POSITION = "KEY_EXTRA_SELECTED_CLASS_POSITION";

    /**
     * Classes passed in through the intent; they are also handed to the drop-down and to the edit
     * screen.
     */
    private ArrayList<ClassVo> mClassList;
    /**
     * Index into mClassList and the id of the class whose schedule is shown; both change together
     * when a class is picked in the drop-down.
     */
    private int mSelectedClassPosition;
    private String mCurrentClassId;

    /**
     * Last response that had schedule content. It is null until one loads, and again after a class
     * switch or an empty base week, which makes refresh events do nothing and the edit screen open
     * with no data.
     */
    private ScheduleTeacherVo mScheduleTeacherVo;

    private View mViewSwitch;
    private TextView mTvSwitch;
    private View mLayoutScheduleImage;
    private View mLayoutScheduleImagePhoto;
    private TextView mTvScheduleDuration;
    private PinchImageView mIvSchedule;
    private View mLayoutScheduleList;
    private XRecyclerView mXRVSchedule;

    private View mViewWeekSwitchPrev;
    private View mViewWeekSwitchCurrent;
    private View mViewWeekSwitchNext;

    private ScheduleClassSelectionWindow mClassSelectionWindow;

    /**
     * Base year-week sent with every request. It is null on the first request and is then taken
     * from the offset-0 response, so the server decides which week is current.
     */
    private String mInitYearWeek = null;
    /**
     * Week offset from mInitYearWeek of the week on screen: 0 is the base week, -1 the week before
     * and +1 the week after.
     */
    private int mCurrentWeekStartRecord = 0;
    /**
     * Offset that was current before the latest usable response; it is used only to decide whether
     * an empty prev or next week rolls the offset back.
     */
    private int mLastTimeWeekStartRecord = 0;

    /**
     * Starts nothing when the list is null or the position lies past its end; the list travels as
     * a Serializable extra and is read back in onCreate.
     */
    public static void start(Context context, ArrayList<ClassVo> classList, int selectPosition) {
        if (classList == null) {
            return;
        }
        if (selectPosition > classList.size() - 1) {
            return;
        }
        Intent intent = new Intent(context, ScheduleTeacherActivity.class);
        intent.putExtra(KEY_EXTRA_CLASS_LIST, classList);
        intent.putExtra(KEY_EXTRA_SELECTED_CLASS_POSITION, selectPosition);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseInit();

        // Registered here and unregistered in onDestroy, so ScheduleRefreshEvent reaches
        // onEventScheduleRefresh only while the screen exists.
        EventBus.getDefault().register(this);

        mClassList = (ArrayList<ClassVo>) getIntent().getSerializableExtra(KEY_EXTRA_CLASS_LIST);
        mSelectedClassPosition = getIntent().getIntExtra(KEY_EXTRA_SELECTED_CLASS_POSITION, 0);

        // Relies on start having checked the position; the default 0 is used if the extra is
        // absent.
        mCurrentClassId = mClassList.get(mSelectedClassPosition).getClsId();

        setTitleContent(mClassList.get(mSelectedClassPosition).getClsName());

        mViewSwitch = findViewById(R.id.view_schedule_switch);
        mTvSwitch = (TextView) findViewById(R.id.tv_schedule_switch);

        mLayoutScheduleImage = findViewById(R.id.layout_schedule_image);
        mLayoutScheduleImagePhoto = findViewById(R.id.layout_photo_schedule_image);
        mTvScheduleDuration = (TextView) findViewById(R.id.tv_schedule_duration);
        mIvSchedule = (PinchImageView) findViewById(R.id.iv_schedule);

        mLayoutScheduleList = findViewById(R.id.layout_schedule_list);
        mXRVSchedule = (XRecyclerView) findViewById(R.id.xrv);

        mViewWeekSwitchPrev = findViewById(R.id.view_week_switch_prev);
        mViewWeekSwitchCurrent = findViewById(R.id.view_week_switch_current);
        mViewWeekSwitchNext = findViewById(R.id.view_week_switch_next);

        // With both flags false, toggleScheduleDisplay flips between the list and the image.
        mViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScheduleDisplay(false, false);
            }
        });

        mViewWeekSwitchPrev.setOnClickListener(this);
        mViewWeekSwitchCurrent.setOnClickListener(this);
        mViewWeekSwitchNext.setOnClickListener(this);

        // Switching class drops the loaded week and resets the offset to 0, then reloads offset 0
        // against the existing base year-week.
        mClassSelectionWindow = new ScheduleClassSelectionWindow(getActivity()) {
            @Override
            public void onItemSelected(View view, CommonItemVo item, int position) {
                mSelectedClassPosition = position;
                mCurrentClassId = item.getId();
                setTitleContent(item.getTitle());

                clearScheduleHistory();

                refreshCurrentSchedule();
            }
        };
        // Undoes the checked state that titleOnClick and titleBtnSelect set when the drop-down
        // opens.
        mClassSelectionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getBtnTitleSelect().setChecked(false);
            }
        });

        mClassSelectionWindow.setDataListClass(mClassList);

        // First load: offset 0 with a null base year-week.
        switchWeekSchedule(true, false);
    }

    /**
     * Returns to the state of nothing loaded at the base week; mInitYearWeek is kept.
     */
    private void clearScheduleHistory() {
        mScheduleTeacherVo = null;
        mCurrentWeekStartRecord = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initTitle() {
        setTitleContent(getString(R.string.schedule));
        setBtnBack();

        showTitleSelect();
        setTitleRightBackground(R.drawable.ic_schedule_edit);
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();

        // When no usable week is loaded, every value passed to the edit screen is null, so it
        // opens empty for the selected class.
        boolean hasVo = mScheduleTeacherVo != null && mScheduleTeacherVo.isOk();
        String yearWeek = hasVo ? mScheduleTeacherVo.getData().getYearWeek() : null;
        String dateStart = hasVo ? mScheduleTeacherVo.getData().getStartDate() : null;
        String dateEnd = hasVo ? mScheduleTeacherVo.getData().getEndDate() : null;
        String imgUrl = hasVo ? mScheduleTeacherVo.getData().getImgUrl() : null;
        ArrayList<ScheduleListVo> scheduleListVoList = hasVo ? (ArrayList<ScheduleListVo>) mScheduleTeacherVo.getData().getCourseDetailList() : null;

        ScheduleEditActivity.start(getActivity(), mClassList, mSelectedClassPosition, yearWeek, dateStart, dateEnd, imgUrl, scheduleListVoList);
    }

    @Override
    protected void titleOnClick() {
        super.titleOnClick();

        getBtnTitleSelect().setChecked(true);
        mClassSelectionWindow.showAsDropDown(getTitleView());
    }

    @Override
    protected void titleBtnSelect() {
        super.titleBtnSelect();

        getBtnTitleSelect().setChecked(true);
        mClassSelectionWindow.showAsDropDown(getTitleView());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Drops a second tap that arrives too soon, so one tap does not fire two week requests.
        if (isFastDoubleClick()) {
            return;
        }

        int id = v.getId();

        if (id == mViewWeekSwitchPrev.getId()) {
            switchWeekSchedule(false, false);

        } else if (id == mViewWeekSwitchCurrent.getId()) {
            switchWeekSchedule(true, false);

        } else if (id == mViewWeekSwitchNext.getId()) {
            switchWeekSchedule(false, true);
        }
    }

    @Subscribe
    public void onEventScheduleRefresh(ScheduleRefreshEvent event) {
        // Refreshes are ignored until a week has loaded.
        if (mScheduleTeacherVo == null) {
            return;
        }

        refreshCurrentSchedule();
    }

    private void switchWeekSchedule(boolean current, boolean next) {
        // Offset for the request: 0 for the current week, otherwise one step from the offset on
        // screen, for example 2 becomes 3 for next and 1 for prev. mCurrentWeekStartRecord itself
        // changes only when a response arrives.
        final int startRecord = current ? 0 : next ? mCurrentWeekStartRecord + 1 : mCurrentWeekStartRecord - 1;
        requestSchedule(getUserInfoVo().getUserId(), mCurrentClassId, mInitYearWeek, startRecord);
    }

    private void refreshCurrentSchedule() {
        // Re-requests the week on screen, as after a class switch or a refresh event.
        final int startRecord = mCurrentWeekStartRecord;
        requestSchedule(getUserInfoVo().getUserId(), mCurrentClassId, mInitYearWeek, startRecord);
    }

    private void requestSchedule(String userId, String classId, final String yearWeek, final int startRecord) {

        PaintApi.getInstance().getScheduleTeacher(getActivity(), userId, classId, yearWeek, startRecord, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                hideLoadingDialog();

                // A response that does not parse into an object, or whose isOk is false, changes
                // nothing on screen or in the offsets.
                ScheduleTeacherVo vo = JSON.parseObject(result, ScheduleTeacherVo.class);
                if (vo == null || !vo.isOk()) {
                    return;
                }

                // The offset is taken over before the content is checked, so an empty week may
                // have to be rolled back below.
                mLastTimeWeekStartRecord = mCurrentWeekStartRecord;
                mCurrentWeekStartRecord = startRecord;

                List<ScheduleListVo> scheduleList = vo.getData().getCourseDetailList();

                // Empty week. Going forward from offset 2 to an empty week 3, the previous offset
                // 2 is positive, so the offset returns to 2 and the displayed week stays. The
                // backward branch mirrors this with negative offsets.
                if (!BaseScheduleVo.hasSchedule(scheduleList, vo.getData().getImgUrl())) {
                    if (startRecord > 0) {
                        if (mLastTimeWeekStartRecord > 0) {
                            mCurrentWeekStartRecord--;
                        }
                        showToast(getString(R.string.schedule_no_week_next));

                    } else if (startRecord < 0) {
                        if (mLastTimeWeekStartRecord < 0) {
                            mCurrentWeekStartRecord++;
                        }
                        showToast(getString(R.string.schedule_no_week_prev));

                    } else {
                        // An empty base week still becomes the base for later prev and next steps,
                        // and the views are cleared.
                        clearScheduleHistory();

                        mInitYearWeek = vo.getData().getYearWeek();
                        setUpData(null, null, null, null);
                        showToast(getString(R.string.schedule_no_week_current));
                    }
                    return;
                }

                mScheduleTeacherVo = vo;

                // Only an offset-0 response sets the base, so prev and next requests keep sending
                // the same base week.
                if (startRecord == 0) {
                    mInitYearWeek = vo.getData().getYearWeek();
                }

                setUpData(scheduleList, vo.getData().getStartDate(), vo.getData().getEndDate(), vo.getData().getImgUrl());

                final String imgUrl = vo.getData().getImgUrl();
                // Shows the image when the week has one, otherwise the list.
                toggleScheduleDisplay(!TextUtils.isEmpty(imgUrl), true);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // On failure only the dialog is hidden; offsets and views stay as they were.
                hideLoadingDialog();
            }
        });
    }

    private void setUpData(List<ScheduleListVo> scheduleList, String dateStart, String dateEnd, String imgUrl) {
        setUpScheduleList(scheduleList);
        setUpScheduleImage(dateStart, dateEnd, imgUrl);

        // The switch button is shown only when the week has both list entries and an image; with
        // only one kind there is nothing to switch to.
        boolean needToggle = BaseScheduleVo.hasScheduleText(scheduleList) && BaseScheduleVo.hasScheduleImage(imgUrl);
        mViewSwitch.setVisibility(needToggle ? View.VISIBLE : View.GONE);
    }

    private ScheduleListAdapter mScheduleListAdapter;

    private void setUpScheduleList(List<ScheduleListVo> scheduleList) {
        // The adapter and layout manager are created once, and later calls only replace the list.
        // Pull-to-refresh and load-more are turned off, so week changes come only from the week
        // buttons.
        if (mScheduleListAdapter == null) {
            mScheduleListAdapter = new ScheduleListAdapter(getActivity());

            mXRVSchedule.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mXRVSchedule.setPullRefreshEnabled(false);
            mXRVSchedule.setLoadingMoreEnabled(false);

            mXRVSchedule.setAdapter(mScheduleListAdapter);
        }

        mScheduleListAdapter.setScheduleList(scheduleList);

        if (BaseScheduleVo.hasScheduleText(scheduleList)) {
            mXRVSchedule.setVisibility(View.VISIBLE);

        } else {
            mXRVSchedule.setVisibility(View.GONE);
        }
    }

    private void setUpScheduleImage(String dateStart, String dateEnd, String imgUrl) {
        // Empty dates become empty strings, so with no dates the text is just the separator; nulls
        // give " 至 ".
        mTvScheduleDuration.setText(new StringBuilder()
                .append(TextUtils.isEmpty(dateStart) ? "" : dateStart)
                .append(" 至 ")
                .append(TextUtils.isEmpty(dateEnd) ? "" : dateEnd)
                .toString());

        mLayoutScheduleImagePhoto.setVisibility(TextUtils.isEmpty(imgUrl) ? View.GONE : View.VISIBLE);

        // Clears the zoom and pan left from the previous image before the new one loads. When the
        // week is cleared, a null URL is passed on to ImageLoader.
        mIvSchedule.reset();
        ImageLoader.load(getActivity(), imgUrl, mIvSchedule);
    }

    /**
     * image takes precedence over text. With both false, the current list visibility is flipped
     * and the button label is set to offer the other view.
     */
    private void toggleScheduleDisplay(boolean image, boolean text) {
        if (image) {
            mLayoutScheduleList.setVisibility(View.GONE);
            mLayoutScheduleImage.setVisibility(View.VISIBLE);
            mTvSwitch.setText(getString(R.string.schedule_switch_to_text));

        } else if (text) {
            mLayoutScheduleList.setVisibility(View.VISIBLE);
            mLayoutScheduleImage.setVisibility(View.GONE);
            mTvSwitch.setText(getString(R.string.schedule_switch_to_image));

        } else {
            boolean isListVisible = mLayoutScheduleList.getVisibility() == View.VISIBLE;
            mLayoutScheduleList.setVisibility(isListVisible ? View.GONE : View.VISIBLE);
            mLayoutScheduleImage.setVisibility(isListVisible ? View.VISIBLE : View.GONE);

            isListVisible = mLayoutScheduleList.getVisibility() == View.VISIBLE;
            mTvSwitch.setText(isListVisible ? getString(R.string.schedule_switch_to_image) : getString(R.string.schedule_switch_to_text));
        }
    }
}
