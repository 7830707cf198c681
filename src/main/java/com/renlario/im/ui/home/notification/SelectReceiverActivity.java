/*
 * Lets the user choose who receives a notice, working on a group list passed in under the
 * "groupList" extra. For teachers, a two-page ViewPager switches between department and grade
 * lists, kept in step with two radio buttons. For parents, a single expandable list is grouped by
 * class. Selection changes the same list objects, and confirming returns them under "groupList"
 * with RESULT_OK. Back, cancel and the title back button all ask before discarding.
 */
package com.renlario.im.ui.home.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ExlvPagerAdapter;
import com.renlario.im.ui.adapter.SelectExListAdapter;
import com.renlario.im.vo.exlv.AbsGroupVo;
import com.renlario.im.vo.exlv.ParentGroupVo;

import java.io.Serializable;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_select_receiver)
public class SelectReceiverActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {
    public static final String TAG = "SelectReceiverActivity";

    @ViewInject(R.id.root_layout)
    private RelativeLayout mRootLayout;

    private Context mContext = this;
    private boolean mIsToTeacher;
    /**
     * Value passed to the current adapter's selectAll next, then replaced by what that call
     * returns. The title reads "全选" while it is true and "取消全选" while it is false.
     */
    private boolean mSelectAll = true;

    //导入部门年级控件
    private ViewPager mVp;
    private RadioGroup mRg;
    private RadioButton mRbBm;
    private RadioButton mRbNj;

    //部门年级数据源
    private List<List<? extends AbsGroupVo>> mTeacherList;

    //导入班级，学生控件
    private ExpandableListView mExlv;

    //班级，学生数据源
    private List<ParentGroupVo> mParentList;
    //班级，学生适配器
    private SelectExListAdapter mExlvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        LinearLayout mContentView;
        // Needs mIsToTeacher to be set already; it is assigned only in initTitle.
        if (mIsToTeacher) {
            mContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_add_teacher, null);
            mTeacherList = (List<List<? extends AbsGroupVo>>) getIntent().getSerializableExtra("groupList");
        } else {
            mContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_add_parent, null);
            mParentList = ((List<ParentGroupVo>) getIntent().getSerializableExtra("groupList"));

        }
        // Fills the space between the title bar and the bottom buttons with the inflated content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.title_layout);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
        mRootLayout.addView(mContentView, layoutParams);
        bindView();
    }

    private void bindView() {
        // Teacher mode builds the pager, whose adapter receives both group lists. Parent mode
        // builds the expandable list and restores how each group was expanded and which child was
        // selected.
        if (mIsToTeacher) {
            mVp = (ViewPager) findViewById(R.id.vp);
            mVp.setOnPageChangeListener(this);
            mRg = (RadioGroup) findViewById(R.id.rg);
            mRg.setOnCheckedChangeListener(this);
            mRbBm = (RadioButton) findViewById(R.id.rb_left);
            mRbBm.setText("部门");
            mRbNj = (RadioButton) findViewById(R.id.rb_right);
            mRbNj.setText("年级");
            mVp.setAdapter(new ExlvPagerAdapter(mContext, mTeacherList));
        } else {
            mExlv = (ExpandableListView) findViewById(R.id.exlv_to_parent_by_grade);
            //设置适配器，展开组 ，选中最后一个孩子
            mExlvAdapter = new SelectExListAdapter(mContext, mParentList);
            mExlv.setAdapter(mExlvAdapter);
            mExlv.setOnChildClickListener(mExlvAdapter);
            //展开有孩子的组，并选中默认孩子
            for (int i = 0; i < mParentList.size(); i++) {
                // A fully checked group stays collapsed. Otherwise the scan starts at the last
                // student, and the group is expanded on the first selected one found. A group with
                // no selected student is left as it is.
                ParentGroupVo pgv = mParentList.get(i);
                if (pgv.isChecked()) {//整组已选中时收起该组
                    mExlv.collapseGroup(i);
                    continue;
                }
                List<ParentGroupVo.ParentChildVo> pcvs = pgv.getStudentList();
                for (int j = pcvs.size() - 1; j >= 0; j--) {//从尾部开始，只选择一个最后一个孩子
                    ParentGroupVo.ParentChildVo pcv = pcvs.get(j);
                    if (pcv.isSelect()) {
                        mExlv.expandGroup(i);
                        mExlv.setSelectedChild(i, j, true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleRight("全选");

        // Read here, not in baseInit, so the title and the later layout choice both depend on the
        // same toTeacher extra.
        mIsToTeacher = getIntent().getBooleanExtra("toTeacher", false);
        if (mIsToTeacher) {
            setTitleContent("给老师发通知");
        } else {
            setTitleContent("给家长发通知");
        }
    }

    @Override
    protected void titleBtnRight() {
        if (mIsToTeacher) {
            // Treats the ViewPager child at the current page index as that page's list and toggles
            // select-all only there.
            ExpandableListView exlv = (ExpandableListView) mVp.getChildAt(mVp.getCurrentItem());
            SelectExListAdapter adapter = (SelectExListAdapter) exlv.getExpandableListAdapter();
            mSelectAll = adapter.selectAll(mSelectAll);
        } else {
            mSelectAll = mExlvAdapter.selectAll(mSelectAll);
        }
        if (mSelectAll) {
            setTitleRight("全选");
        } else {
            setTitleRight("取消全选");
        }
    }

    @Override
    protected void titleBtnBack() {
        showPromptDialog();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_left:
                mVp.setCurrentItem(0);
                break;
            case R.id.rb_right:
                mVp.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Matches the title label to the new page's selection state, then checks the matching
        // radio button. onCheckedChanged then asks for the page that is already shown.
        ExpandableListView exlv = (ExpandableListView) mVp.getChildAt(position);
        SelectExListAdapter adapter = (SelectExListAdapter) exlv.getExpandableListAdapter();
        if (adapter.isSelectAll()) {
            mSelectAll = false;
            setTitleRight("取消全选");
        } else {
            mSelectAll = true;
            setTitleRight("全选");
        }
        switch (position) {
            case 0:
                mRbBm.setChecked(true);
                break;
            case 1:
                mRbNj.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                showPromptDialog();
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent();
                if (mIsToTeacher) {
                    // Sends back the same list objects the adapters changed, now holding the
                    // user's selection.
                    intent.putExtra("groupList", (Serializable) mTeacherList);
                } else {
                    intent.putExtra("groupList", (Serializable) mParentList);
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * 返回键被点击时
     */
    @Override
    public void onBackPressed() {
        showPromptDialog();
    }

    /**
     * 弹出提示窗
     */
    private void showPromptDialog() {
        // Asks before leaving: discarding finishes without setting a result, and continuing only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("你要舍弃选择的结果吗？");
        builder.setPositiveButton("舍弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("继续选择", null);
        builder.show();
    }
}
