/*
 * Lets the user choose which teachers, and which parents' students, a monitor is visible to, and
 * saves that choice. The SetTargetVo from the intent supplies two grouped lists that are shown as
 * two pages of a ViewPager. The pager's position is kept in step with a two-button RadioGroup. The
 * save button reads the checked and selected flags on those same list objects, builds ID lists
 * from them, and saveTarget posts the lists through PaintApi.
 */
package com.renlario.im.ui.home.monitor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ExlvPagerAdapter;
import com.renlario.im.vo.exlv.AbsGroupVo;
import com.renlario.im.vo.exlv.ParentGroupVo;
import com.renlario.im.vo.exlv.TeacherGroupVo;
import com.renlario.im.vo.home.monitor.SetTargetVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>Description: 监控对象设置</p>
 */
@ContentView(R.layout.activity_set_target)
public class SetTargetActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {


    @ViewInject(R.id.rb_left)
    private RadioButton mRbLeft;
    @ViewInject(R.id.rb_right)
    private RadioButton mRbRight;
    @ViewInject(R.id.rg)
    private RadioGroup  mRg;
    @ViewInject(R.id.vp)
    private ViewPager   mVp;

    private SetTargetVo mSetTargetVo;
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before baseInit, because the baseInit override builds the pager only
        // when mSetTargetVo has already been read.
        initData();
        baseInit();
    }

    private void initData() {
        mRbLeft.setText("老师");
        mRbRight.setText("家长");
        mRg.setOnCheckedChangeListener(this);
        mSetTargetVo = (SetTargetVo) getIntent().getSerializableExtra("setTargetVo");
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        if (mSetTargetVo != null) {
            // Page 0 holds the teacher groups and page 1 the parent groups, matching the left and
            // right radio buttons labelled in initData.
            List<List<? extends AbsGroupVo>> vpGroupChildList = new ArrayList<>();
            vpGroupChildList.add(mSetTargetVo.getTeacherMap());
            vpGroupChildList.add(mSetTargetVo.getParentMap());
            mVp.setAdapter(new ExlvPagerAdapter(mContext, vpGroupChildList));
            mVp.setOnPageChangeListener(this);
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("对象设置");
        // Without a SetTargetVo, there is no pager content and no save button.
        if (mSetTargetVo != null) {
            setTitleRight("保存");
        }
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        if (!checkNetWork()) {
            return;
        }

        // 获取家长页选中的学生id
        List<ParentGroupVo> parentList = mSetTargetVo.getParentMap();
        List<String> parentIds = new ArrayList<>();
        // A checked group contributes every student in it, whatever their own flags, while an
        // unchecked group contributes only selected students. For example, a checked group of 3
        // adds 3 IDs, and an unchecked group with 1 of 3 selected adds 1. IDs are not
        // deduplicated, so a student listed in two groups is sent twice.
        for (ParentGroupVo vo : parentList) {
            List<ParentGroupVo.ParentChildVo> studentList = vo.getStudentList();
            if (vo.isChecked()) { // 选中了父group,子列表默认选中
                for (ParentGroupVo.ParentChildVo childVo : studentList) {
                    parentIds.add(childVo.getStudentId());
                }
            } else {
                for (ParentGroupVo.ParentChildVo childVo : studentList) {
                    if (childVo.isSelect()) {
                        parentIds.add(childVo.getStudentId());
                    }
                }
            }
        }

        // 获取老师id
        List<TeacherGroupVo> teacherList = mSetTargetVo.getTeacherMap();
        List<String> teacherIds = new ArrayList<>();
        // Teacher groups follow the same rule but contribute user IDs.
        for (TeacherGroupVo vo : teacherList) {
            List<TeacherGroupVo.TeacherChildVo> teachers = vo.getTeacherList();
            if (vo.isChecked()) {
                for (TeacherGroupVo.TeacherChildVo childVo : teachers) {
                    teacherIds.add(childVo.getUserId());
                }
            } else {
                for (TeacherGroupVo.TeacherChildVo childVo : teachers) {
                    if (childVo.isSelect()) {
                        teacherIds.add(childVo.getUserId());
                    }
                }
            }

        }
        // Both lists are sent even when empty, so saving with nothing selected submits empty
        // lists.
        saveTarget(parentIds, teacherIds);
    }


    private void saveTarget(final List<String> parentIds, final List<String> teacherIds) {
        new PaintApi().saveTarget(mContext, getUserInfoVo().getUserId(), mSetTargetVo.getMonitorId(), parentIds, teacherIds, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("保存中...");
                getLoadingDialog().show();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // The loading dialog is dismissed only if it is still showing.
                if (getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
                showToast(strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                String obj = ErrorCode.getObjectDesc(t);
                // Only a reply with no description counts as a plain success and closes the
                // screen. A description is shown as a toast, and the screen stays open.
                if (TextUtils.isEmpty(obj)) {
                    showToast("保存成功");
                    finish();
                } else {
                    showToast(obj);
                }
            }
        });
    }


    /*
     |------------------------------------------------------------------------------------------
     | ViewPager 相关回调
     |------------------------------------------------------------------------------------------
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping updates the radio buttons. The resulting onCheckedChanged call targets the page
        // already shown, and checking an already-checked button does nothing, so the round trip
        // ends there.
        switch (position) {
            case 0:
                mRbLeft.setChecked(true);
                break;
            case 1:
                mRbRight.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tapping a button moves the pager to the matching page, which in turn calls
        // onPageSelected.
        switch (checkedId) {
            case R.id.rb_left:
                mVp.setCurrentItem(0);
                break;
            case R.id.rb_right:
                mVp.setCurrentItem(1);
                break;
        }
    }
}
