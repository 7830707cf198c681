/*
 * Shows one student's weekly schedule as either a text list or an image, fetched from the server
 * by a week offset from an anchor week. The anchor (mInitYearWeek) comes from the reply to an
 * offset-0 request, and mCurrentWeekStartRecord holds the offset of the week on screen. The
 * previous, current and next buttons request offset-1, 0 and offset+1, and only a reply that has a
 * schedule keeps the new offset. Picking another student from the title dropdown resets the offset
 * and reloads, and a ScheduleRefreshEvent for the student and week on screen reloads the same
 * week.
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
import com.renlario.im.vo.CommonItemVo;
import com.renlario.im.vo.StudentVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_schedule_parent)
public class ScheduleParentActivity extends BaseActivity {

    /**
     * Intent extra carrying the id of the student whose schedule opens first; it must match a sid
     * in the user's student list, or the activity finishes.
     */
    private static final String KEY_EXTRA_STUDENT_ID = "KEY_EXTRA_STUDENT_ID";

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, ScheduleParentActivity.class);
        intent.putExtra(KEY_EXTRA_STUDENT_ID, id);
        context.startActivity(intent);
    }

    /**
     * Unlike start, returns the intent without launching it, so the caller decides how to start
     * it.
     */
    public static Intent getStartIntent(Context context, String id) {
        Intent intent = new Intent(context, ScheduleParentActivity.class);
        intent.putExtra(KEY_EXTRA_STUDENT_ID, id);

        return intent;
    }

    // ui
    private View mViewSwitch;
    private TextView mTvSwitch;

    private View mLayoutScheduleList;
    private XRecyclerView mXRVSchedule;

    private View mLayoutScheduleImage;
    private View mLayoutScheduleImagePhoto;
    private TextView mTvScheduleDuration;
    private PinchImageView mIvSchedule;

    private View mViewWeekSwitchPrev;
    private View mViewWeekSwitchCurrent;
    private View mViewWeekSwitchNext;

    // data
    private ArrayList<StudentVo> mStudentList;
    private ScheduleClassSelectionWindow mClassSelectionWindow;
    private ScheduleListAdapter mScheduleListAdapter;

    private String mCurrentStudentId;
    /**
     * Reply last shown with schedule content; it is null before that and after
     * clearScheduleHistory, and while it is null refresh events are ignored.
     */
    private ScheduleParentVo mScheduleVo;
    /**
     * Year-week string sent with every request as the base for the offset; it is null until the
     * first reply and is then replaced only by replies to offset-0 requests.
     */
    private String mInitYearWeek = null;
    /**
     * Offset in weeks from mInitYearWeek of the schedule on screen: 0 for the anchor week,
     * positive for later weeks and negative for earlier ones.
     */
    private int mCurrentWeekStartRecord = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        // Registered here and unregistered in onDestroy, so refresh events reach the activity only
        // while it exists.
        EventBus.getDefault().register(this);

        mStudentList = (ArrayList<StudentVo>) getUserInfoStudentList();
        mCurrentStudentId = getIntent().getStringExtra(KEY_EXTRA_STUDENT_ID);
        StudentVo student = getStudentVo(mStudentList, mCurrentStudentId);

        // The list or the id may be empty, or the id may match no student's sid; in each case the
        // activity closes before any view is wired.
        if (student == null) {
            finish();
            return;
        }
        setTitleContent(student.getStuName());

        mViewSwitch = findViewById(R.id.view_schedule_switch);
        mTvSwitch = findViewById(R.id.tv_schedule_switch);
        mLayoutScheduleImage = findViewById(R.id.layout_schedule_image);
        mLayoutScheduleImagePhoto = findViewById(R.id.layout_photo_schedule_image);
        mTvScheduleDuration = findViewById(R.id.tv_schedule_duration);
        mIvSchedule = findViewById(R.id.iv_schedule);
        mLayoutScheduleList = findViewById(R.id.layout_schedule_list);
        mXRVSchedule = findViewById(R.id.xrv);

        mViewWeekSwitchPrev = findViewById(R.id.view_week_switch_prev);
        mViewWeekSwitchCurrent = findViewById(R.id.view_week_switch_current);
        mViewWeekSwitchNext = findViewById(R.id.view_week_switch_next);

        mViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch button passes false for both flags, which flips between list and
                // image.
                toggleScheduleDisplay(false, false);
            }
        });
        // The three week buttons share this activity's onClick, which tells them apart by view id.
        mViewWeekSwitchPrev.setOnClickListener(this);
        mViewWeekSwitchCurrent.setOnClickListener(this);
        mViewWeekSwitchNext.setOnClickListener(this);

        mClassSelectionWindow = new ScheduleClassSelectionWindow(getActivity()) {
            @Override
            public void onItemSelected(View v, CommonItemVo entity, int position) {
                // Selecting an entry switches the student, resets to offset 0 and reloads.
                // mInitYearWeek is kept, so the reload asks for the anchor week, and its offset-0
                // reply sets the anchor again.
                mCurrentStudentId = entity.getId();

                setTitleContent(entity.getTitle());
                clearScheduleHistory();
                refreshCurrentSchedule();
            }
        };
        mClassSelectionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Unchecks the title toggle whenever the dropdown closes, whether by selection or
                // by dismissal.
                getBtnTitleSelect().setChecked(false);
            }
        });
        mClassSelectionWindow.setDataListStudent(mStudentList);

        // The first load requests offset 0 with a null anchor.
        switchWeekSchedule(true, false);
    }

    private StudentVo getStudentVo(ArrayList<StudentVo> studentList, String stuId) {
        if (studentList == null || studentList.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(stuId)) {
            return null;
        }
        for (StudentVo entity : studentList) {
            // Matches on sid; calling equals on the requested id means a student with a null sid
            // never matches.
            if (stuId.equals(entity.getSid())) {
                return entity;
            }
        }
        return null;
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
        // Repeated taps that isFastDoubleClick rejects are dropped before the id checks.
        if (isFastDoubleClick()) return;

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
        // Nothing is reloaded while no week with content is on screen.
        if (mScheduleVo == null) {
            return;
        }

        String yearWeek = mScheduleVo.getData().getYearWeek();
        // The student id and the displayed year-week must both be non-empty and equal to the
        // event's values. The reload keeps the current offset.
        boolean classEqual = !TextUtils.isEmpty(mCurrentStudentId) && mCurrentStudentId.equals(event.getClassId());
        boolean yearWeekEqual = !TextUtils.isEmpty(yearWeek) && yearWeek.equals(event.getYearWeek());
        if (classEqual && yearWeekEqual) {
            refreshCurrentSchedule();
        }
    }

    /**
     * 改变课程表周次
     */
    private void switchWeekSchedule(boolean current, boolean next) {
        // Example: while offset 2 is shown, next asks for 3 and previous for 1, and current always
        // asks for 0. mCurrentWeekStartRecord itself changes only in the success handler.
        int recordStart;
        if (current) {
            recordStart = 0;
        } else if (next) {
            recordStart = mCurrentWeekStartRecord + 1;
        } else {
            recordStart = mCurrentWeekStartRecord - 1;
        }

        String userId = getUserInfoVo().getUserId();
        requestSchedule(userId, mCurrentStudentId, mInitYearWeek, recordStart);
    }

    /**
     * 刷新当前周课程表
     */
    private void refreshCurrentSchedule() {
        // Re-requests the week on screen with the same anchor and offset.
        requestSchedule(getUserInfoVo().getUserId(), mCurrentStudentId, mInitYearWeek, mCurrentWeekStartRecord);
    }

    /**
     * 请求课程表
     */
    private void requestSchedule(String userId, String stuId, final String initYearWeek, final int recordStart) {
        PaintApi.getInstance().getScheduleParent(getActivity(), userId, stuId, initYearWeek, recordStart, new PanLvApi.ClientAjaxCallback(){
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                hideLoadingDialog();
                ScheduleParentVo vo = JSON.parseObject(t, ScheduleParentVo.class);
                // Offset captured before the reply is applied, so a week without content can be
                // rolled back to it.
                int previousRecord = mCurrentWeekStartRecord;

                // An unparsable or not-ok reply leaves all state and views as they were.
                if (vo == null || !vo.isOk()) {
                    return;
                }

                // Commits the new offset tentatively; the branches below revert it when the week
                // is empty.
                mCurrentWeekStartRecord = recordStart;
                List<ScheduleListVo> courseDetailList = vo.getData().getCourseDetailList();
                // The requested week has neither list nor image. A later or earlier week restores
                // the previous offset and shows a toast, leaving the old schedule on screen; only
                // an empty offset-0 week clears the views and state.
                if (!BaseScheduleVo.hasSchedule(courseDetailList, vo.getData().getImgUrl())) {
                    if (recordStart != 0 && recordStart > previousRecord) {          // 下一周
                        mCurrentWeekStartRecord = previousRecord;
                        showToast(getString(R.string.schedule_no_week_next));
                    } else if (recordStart != 0) {   // 上一周
                        mCurrentWeekStartRecord = previousRecord;
                        showToast(getString(R.string.schedule_no_week_prev));
                    } else {                        // 当前周
                        // Resets to offset 0, takes the reply's year-week as the anchor and clears
                        // list and image. mScheduleVo stays null, so refresh events are ignored
                        // afterwards.
                        clearScheduleHistory();
                        mInitYearWeek = vo.getData().getYearWeek();
                        setUpData(null, null, null, null);
                        showToast(getString(R.string.schedule_no_week_current));
                    }
                    return;
                }

                mScheduleVo = vo;
                // Only an offset-0 reply moves the anchor; replies for other offsets are relative
                // to it and leave it unchanged.
                if (recordStart == 0) {
                    mInitYearWeek = vo.getData().getYearWeek();
                }

                setUpData(
                    courseDetailList,
                    vo.getData().getStartDate(),
                    vo.getData().getEndDate(),
                    vo.getData().getImgUrl()
                );

                String imgUrl = vo.getData().getImgUrl();
                // Shows the image when the reply has an image URL, otherwise the list.
                toggleScheduleDisplay(!TextUtils.isEmpty(imgUrl), true);
            }

            @Override
            public void onFailure(Throwable t, String errorNo) {
                // A failed request only hides the loading dialog; the offset and the displayed
                // week stay as they were.
                super.onFailure(t, errorNo);
                hideLoadingDialog();
            }
        });
    }

    private void clearScheduleHistory() {
        // After this, refresh events are ignored until a reply with content sets mScheduleVo
        // again.
        mScheduleVo = null;
        mCurrentWeekStartRecord = 0;
    }

    private void setUpData(List<ScheduleListVo> scheduleListVos, String durationStart, String durationEnd, String imgUrl) {
        setUpScheduleList(scheduleListVos);
        setUpScheduleImage(durationStart, durationEnd, imgUrl);

        // The list/image switch is shown only when the week has both text entries and an image.
        mViewSwitch.setVisibility(BaseScheduleVo.hasScheduleText(scheduleListVos) && BaseScheduleVo.hasScheduleImage(imgUrl) ? View.VISIBLE : View.GONE);
    }

    private void setUpScheduleList(List<ScheduleListVo> list) {
        // The adapter and layout manager are created on the first call and reused. The adapter is
        // built without edit mode, so its fields are read-only and empty content shows the
        // placeholder.
        if (mScheduleListAdapter == null) {
            mScheduleListAdapter = new ScheduleListAdapter(getActivity());
            mXRVSchedule.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mXRVSchedule.setPullRefreshEnabled(false);
            mXRVSchedule.setLoadingMoreEnabled(false);
            mXRVSchedule.setAdapter(mScheduleListAdapter);
        }

        mScheduleListAdapter.setScheduleList(list);
        // The list view is hidden when there are no text entries, e.g. after an empty current week
        // passes null.
        if (BaseScheduleVo.hasScheduleText(list)) {
            mXRVSchedule.setVisibility(View.VISIBLE);
        } else {
            mXRVSchedule.setVisibility(View.GONE);
        }
    }

    private void setUpScheduleImage(String durationStart, String durationEnd, String imgUrl) {
        // Missing dates print as blank, so two null dates give " 至 ".
        mTvScheduleDuration.setText("" +
                (TextUtils.isEmpty(durationStart) ? "" : durationStart) +
                " 至 " +
                (TextUtils.isEmpty(durationEnd) ? "" : durationEnd));
        // The photo area is hidden when there is no image URL.
        mLayoutScheduleImagePhoto.setVisibility(TextUtils.isEmpty(imgUrl) ? View.GONE : View.VISIBLE);
        mIvSchedule.reset();
        ImageLoader.load(getActivity(), imgUrl, mIvSchedule);
    }

    /**
     * @param showImage 是否显示课程图
     * @param showList  是否显示课程列表
     */
    private void toggleScheduleDisplay(boolean showImage, boolean showList) {
        // showImage takes precedence over showList. The label always names the other view, the one
        // the switch leads to.
        if (showImage) {
            mLayoutScheduleList.setVisibility(View.GONE);
            mLayoutScheduleImage.setVisibility(View.VISIBLE);
            mTvSwitch.setText(getString(R.string.schedule_switch_to_text));
            return;
        }

        if (showList) {
            mLayoutScheduleList.setVisibility(View.VISIBLE);
            mLayoutScheduleImage.setVisibility(View.GONE);
            mTvSwitch.setText(getString(R.string.schedule_switch_to_image));
            return;
        }

        // With both flags false the views swap: if the list was visible, it is hidden, the image
        // is shown and the label becomes the switch-to-text string.
        boolean firstIsListShow = mLayoutScheduleList.getVisibility() == View.VISIBLE;

        mLayoutScheduleList.setVisibility(firstIsListShow ? View.GONE : View.VISIBLE);
        mLayoutScheduleImage.setVisibility(firstIsListShow ? View.VISIBLE : View.GONE);
        mTvSwitch.setText(mLayoutScheduleList.getVisibility() == View.VISIBLE ? getString(R.string.schedule_switch_to_image) : getString(R.string.schedule_switch_to_text));
    }
}
