/*
 * Offers two tabs for a head teacher: student attendance and teacher attendance. Each tab is a
 * fragment that sits in a ViewPager. onCreate reads the class id from the intent and gives it only
 * to the student fragment. It then puts both fragments and their titles into a
 * SimpleFragmentPagerAdapter and links the TabLayout to the pager.
 */
package com.renlario.im.ui.home.attendancenew.headmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.SimpleFragmentPagerAdapter;
import com.renlario.im.ui.home.attendancenew.headmaster.student.AttendanceHeadMasterStudentFragment;
import com.renlario.im.ui.home.attendancenew.headmaster.teacher.AttendanceHeadMasterTeacherFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * 班主任考勤查看
 */
@ContentView(R.layout.activity_attendance_headmaster)
public class AttendanceHeadMasterActivity extends BaseActivity {
    private View mViewBack;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SimpleFragmentPagerAdapter mFragmentPagerAdapter;
    private AttendanceHeadMasterStudentFragment mStudentFragment;
    private AttendanceHeadMasterTeacherFragment mTeacherFragment;
    /**
     * Taken from the "classId" extra; it is null when the activity is started without it.
     */
    private String mClassId;

    public static void start(Context context, String classId) {
        context.startActivity(getStartIntent(context, classId));
    }

    public static Intent getStartIntent(Context context, String classId) {
        Intent intent = new Intent(context, AttendanceHeadMasterActivity.class);
        intent.putExtra("classId", classId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClassId = getIntent().getStringExtra("classId");

        // 初始化fragment
        mStudentFragment = AttendanceHeadMasterStudentFragment.newInstance(mClassId);
        // The teacher tab gets no class id, unlike the student tab.
        mTeacherFragment = AttendanceHeadMasterTeacherFragment.newInstance();

        mViewBack = findViewById(R.id.view_back);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.vp);

        // The layout uses its own back view in place of a title bar button, and a click on it
        // behaves like the system back key.
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The order of this list must match the title list below: index 0 is the student tab and
        // index 1 is the teacher tab.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(mStudentFragment);
        fragmentList.add(mTeacherFragment);

        mFragmentPagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager());
        mFragmentPagerAdapter.setFragments(fragmentList);
        mFragmentPagerAdapter.setTitles(Arrays.asList("学生考勤", "教师考勤"));
        mViewPager.setAdapter(mFragmentPagerAdapter);

        // setupWithViewPager builds the tabs from the adapter's page titles and keeps the selected
        // tab and the visible page in step.
        mTabLayout.setupWithViewPager(mViewPager);

    }

}
