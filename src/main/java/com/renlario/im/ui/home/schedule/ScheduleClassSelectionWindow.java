/*
 * Popup as wide as the screen that lists classes or students in a vertical RecyclerView.
 * setDataListClass and setDataListStudent turn their inputs into CommonItemVo pairs of id and name
 * and hand them to the adapter. The height is chosen from the number of rows. A tapped row is
 * reported through the abstract onItemSelected, after which the popup dismisses itself. The popup
 * is focusable and also closes on a touch outside it.
 */
package com.renlario.im.ui.home.schedule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvalio.common.AdjustViewUtil;
import com.renlario.im.R;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CommonItemVo;
import com.renlario.im.vo.StudentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 周程表班级选择视图
 */
public abstract class ScheduleClassSelectionWindow extends PopupWindow {

    private View mViewContent;
    private RecyclerView mRvClassList;
    private ScheduleClassListAdapter mListAdapter;
    private Context mContext;

    public ScheduleClassSelectionWindow(Context context) {
        super(context);
        this.mContext = context;
        setWidth(AdjustViewUtil.getScreenWidthPx(context));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A background drawable is set alongside setOutsideTouchable because on older Android
        // versions PopupWindow only closes on outside touches when it has a background.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(),
                (Bitmap) null));
        mViewContent = LayoutInflater.from(context).inflate(
                R.layout.layout_rv, null);
        mRvClassList = (RecyclerView) mViewContent.findViewById(R.id.rv);
        mRvClassList
                .setLayoutManager(new LinearLayoutManager(context,
                        LinearLayoutManager.VERTICAL, false));
        mListAdapter = new ScheduleClassListAdapter(context) {

            @Override
            public void onItemClick(View view, CommonItemVo entity,
                                    int position) {
                // The subclass callback runs before dismiss, so it sees the popup still showing.
                ScheduleClassSelectionWindow.this.onItemSelected(view, entity,
                        position);
                ScheduleClassSelectionWindow.this.dismiss();
            }
        };
        mRvClassList.setAdapter(mListAdapter);
        setContentView(mViewContent);
    }

    /**
     * A null or empty list returns early, leaving the previous rows and height in place. Otherwise
     * each class becomes an item of clsId and clsName.
     */
    public void setDataListClass(List<ClassVo> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        List<CommonItemVo> dataListItem = new ArrayList<>();
        for (int i = 0, count = dataList.size(); i < count; i++) {
            ClassVo classVo = dataList.get(i);
            dataListItem.add(new CommonItemVo(classVo.getClsId(), classVo
                    .getClsName()));
        }
        mListAdapter.setDataList(dataListItem);
        setH(dataListItem.size());
    }

    /**
     * Same conversion as for classes, using each student's sid and stuName.
     */
    public void setDataListStudent(List<StudentVo> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        List<CommonItemVo> dataListItem = new ArrayList<>();
        for (int i = 0, count = dataList.size(); i < count; i++) {
            StudentVo studentVo = dataList.get(i);
            dataListItem.add(new CommonItemVo(studentVo.getSid(), studentVo
                    .getStuName()));
        }
        mListAdapter.setDataList(dataListItem);
        setH(dataListItem.size());
    }

    /**
     * More than five rows caps the height at 40% of the screen height, for example 0.4 × 1920 =
     * 768 px; five or fewer rows wrap their content.
     */
    private void setH(int count) {
        if (count > 5) {
            setHeight((int) (AdjustViewUtil.getScreenHeightPx(mContext) * 0.4));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public abstract void onItemSelected(View v, CommonItemVo entity,
                                        int position);

}
