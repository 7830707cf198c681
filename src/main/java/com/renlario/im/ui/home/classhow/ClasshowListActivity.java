/*
 * Shows a paged list of class-show albums fetched from the server, ten rows per request. The user
 * type decides how the class filter is chosen: type 1 uses a drop-down title menu over the passed
 * class list, type 2 uses a grade/class picker, and type 3 uses the student passed in. Refresh
 * replaces the rows from offset 0, while load-more appends from the current row count. Tapping an
 * album or the create button opens a child screen, and when one returns with a matching result the
 * list reloads.
 */
package com.renlario.im.ui.home.classhow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.DropDownMenu;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.XListView;
import com.torvalio.widget.pickerview.OptionsPickerView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.classhow.ClasshowListVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_xlv)
public class ClasshowListActivity extends BaseActivity implements XListView.IXListViewListener {
    public static final String TAG = "ClasshowListActivity";
    /**
     * Both child screens (album detail and new album) are started with this code, and
     * onActivityResult does not check it.
     */
    public static final int REQUEST_CLASSHOW_LIST = 0x01;

    private Context mContext = this;

    @ViewInject(R.id.xlv)
    private XListView mLv;

    @ViewInject(R.id.title_relayout)
    private View mTitleBar;

    private ClasshowListAdapter mAdapter;
    private PaintApi mApi;
    private ImageOptions options;
    private UserInfoVo mUserInfo;
    /**
     * Only set for user types 1 and 2; type 3 gets a StudentVo instead.
     */
    private List<ClassVo> mClsList;// 下拉菜单的班级数据

    private StudentVo mStudentVo;

    /**
     * Empty or null means no class filter for type 2, so the request sends an empty classId.
     */
    private String mSelectedClsId; // 选择器中选中的班级ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        baseInit();
        addListener();
    }

    private void initData() {
        mUserInfo = getUserInfoVo();
        // The user type chooses which intent extra is read; initTitle and getClasshowList later
        // branch on the same value.
        int userType = getUserType();
        switch (userType) {
            case 1:
            case 2:
                mClsList = (List<ClassVo>) getIntent().getSerializableExtra(
                        "classVoList");
                break;
            case 3:
                mStudentVo = (StudentVo) getIntent().getSerializableExtra("studentVo");
                break;
        }
        mApi = new PaintApi();
        options = XUtilsBitmapFactory.getImageOptions(this);

        mLv.setPullLoadEnable(true);
        mLv.setPullRefreshEnable(true);
        mLv.setXListViewListener(this);
        mAdapter = new ClasshowListAdapter();
        mLv.setAdapter(mAdapter);
        // The first page is fetched through the load-more path; the adapter is still empty, so the
        // offset sent is "0".
        mLv.startLoadMore();// 手动加载数据
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        switch (getUserType()) {
            case 1:
                setTitleRight("新建相册");
                // The drop-down menu is built only here, so mMenu stays null for types 2 and 3.
                initDropDownMenu();
                break;
            case 2:
                setTitleContent(R.string.txt_classhow);
                setTitleRight("新建相册");
                setTitleRight2("筛选");
                // The picker is built only for type 2, the only type that also gets the second
                // right button that opens it.
                initPickerView();
                break;
            case 3:
                if (mStudentVo != null) {
                    setTitleContent(mStudentVo.getStuName());
                } else {
                    setTitleContent(R.string.txt_classhow);
                }
                break;
        }
    }

    private DropDownMenu mMenu;

    /**
     * 切换当前班级标题
     */
    private void initDropDownMenu() {
        // A menu is built only when there is more than one class; with a single class
        // getClasshowList sends no classId because of the same size check.
        if (mClsList != null && mClsList.size() > 1) {
            List<String> mTxtList = new ArrayList<>();
            // Position 0 is the "all" entry, so menu position p maps to mClsList index p - 1; e.g.
            // classes [A, B] give menu [All, A, B], and picking 2 selects B.
            mTxtList.add(getString(R.string.txt_all_classhow));
            for (ClassVo cv : mClsList) {
                mTxtList.add(cv.getClsName());
            }
            setTitleContent(R.string.txt_classhow);
            mMenu = new DropDownMenu(mContext, mTxtList, getBtnTitleSelect());
        } else if (mClsList != null && mClsList.size() == 1) {
            setTitleContent(R.string.txt_classhow);
        }
    }

    /**
     * 初始化班级选择器，按年级分组班级
     */
    private void initPickerView() {


        mSortedClsList = new ArrayList<>();
        mGradeList = new ArrayList<>();

        Log.d(TAG, "mClsList.size = " + mClsList.size());
        //mGradeList格式化年级（重复的GradeList）
        for (ClassVo cv : mClsList) {
            // A class with an empty grade gets a fixed default grade string, so such classes form
            // one group in the picker.
            if (TextUtils.isEmpty(cv.getGrade())) {
                cv.setGrade("小点点");
            }
            mGradeList.add(cv.getGrade());
            Log.d(TAG, "grade: " + cv.getGrade() + ",class: " + cv.getClsName());
        }
        // 年级去重
        HashSet hs = new HashSet(mGradeList);
        mGradeList.clear();
        mGradeList.addAll(hs);
        // 给mSortedClsList赋值
        Log.d(TAG, "sorted by grade-----------------------");
        // For each distinct grade, this collects its classes in original order; e.g. classes
        // c1(G1), c2(G2), c3(G1) give grades [G1, G2] and lists [[c1, c3], [c2]]. Index i of
        // mSortedClsList always belongs to index i of mGradeList.
        for (String grade : mGradeList) {
            ArrayList<ClassVo> sortedClsList = new ArrayList<>();
            for (ClassVo cv : mClsList) {
                if (grade == null && grade == cv.getGrade()) {
                    sortedClsList.add(cv);
                } else if (grade != null && grade.equals(cv.getGrade())) {
                    sortedClsList.add(cv);
                }
            }
            Log.d(TAG, "grade: " + grade + ",班级个数: " + sortedClsList.size());
            mSortedClsList.add(sortedClsList);
        }
        mPvOptions = new OptionsPickerView(mContext); // 年级、班级选择器
        mPvOptions.setCancelable(true);

        // The grade list and the per-grade class lists are passed together, so their indexes must
        // stay aligned for onOptionsSelect to resolve the picked class.
        mPvOptions.setPicker(mGradeList, mSortedClsList, true);
        mPvOptions.setTitle("选择班级");//标题
        mPvOptions.setCyclic(false, false, false);
        mPvOptions.setTextSize(18);
    }

    @Override
    protected void titleBtnSelect() {
        mMenu.showAsDropDown(mTitleBar);
    }

    @Override
    protected void titleOnClick() {
        // mMenu is null unless the user is type 1 with more than one class.
        if (mMenu != null) {
            mMenu.showAsDropDown(mTitleBar);//显示menu
        }
    }

    @Override
    protected void titleBtnRight() {
        // A new album is created in GalleryInfoActivity; a RESULT_OK return makes onActivityResult
        // reload the list.
        Intent i = new Intent();
        i.setClass(mContext, GalleryInfoActivity.class);
        startActivityForResult(i, REQUEST_CLASSHOW_LIST);
    }

    @Override
    protected void titleBtnRight2() {
        super.titleBtnRight2();
        mPvOptions.show();
    }

    private void addListener() {
        // Listeners can only attach to a menu or picker that already exists; both are created in
        // initTitle.
        if (mMenu != null) {
            mMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Jumping to the top first keeps the reloaded first page in view.
                    mLv.setSelection(0);
                    if (position == 0) {
                        setTitleContent(R.string.txt_classhow);
                    } else {
                        setTitleContent(mMenu.getTxt(position));
                    }
                    // No class id is passed along; getClasshowList reads the menu's selected
                    // position itself.
                    onRefresh();
                }
            });
        }
        //设置班级选择器监听
        if (mPvOptions != null) {
            mPvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    //返回的分别是三个级别的选中位置
                    String tx = mSortedClsList.get(options1).get(option2).getClsName();
                    // The chosen id persists in the field, so later load-more pages and refreshes
                    // keep the same class filter.
                    mSelectedClsId = mSortedClsList.get(options1).get(option2).getClsId();
                    setTitleContent(tx);
                    mLv.setSelection(0);
                    onRefresh();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open picker first, and only leaves the screen when no picker is showing.
        if (mPvOptions != null && mPvOptions.isShowing()) {
            mPvOptions.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any finished child screen that returns RESULT_OK or RESULT_DELETE_ALBUM triggers a
        // reload, whatever the request code.
        if (resultCode == RESULT_OK || resultCode == GalleryInfoActivity.RESULT_DELETE_ALBUM) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        getClasshowList(true);
    }

    @Override
    public void onLoadMore() {
        getClasshowList(false);
    }

    private class ClasshowListAdapter extends ObjectBaseAdapter<ClasshowListVo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = ViewHolder.get(mContext, convertView, parent,
                    R.layout.item_classhow_list, position);
            final View v = vh.getConvertView();
            final ClasshowListVo vo = getItem(position);
            ShapedImageView iv = vh.getView(R.id.siv);
            TextView tvTitle = vh.getView(R.id.tv_clshow_title);
            TextView tvPublisher = vh.getView(R.id.tv_clshow_publisher);
            TextView tvPhotoNum = vh.getView(R.id.tv_photo_num);
            View divider = vh.getView(R.id.divider_line);

            XUtilsBitmapFactory.display(iv, vo.getCoverUrl(),
                    R.drawable.ic_classhow_def, options);
            tvTitle.setText(vo.getAlbumName());
            tvPublisher.setText(vo.getCreater());
            tvPhotoNum.setText(vo.getPhotoNum() + "张");

            // The divider under the last row is hidden, but it stays INVISIBLE rather than GONE,
            // so row height is unchanged.
            if (position == getCount() - 1) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping opens the album by id with the shared request code, so a delete or
                    // OK result from it reloads this list.
                    Intent i = GalleryActivity.getStartIntent(getActivity(), false, vo.getAlbumId());
                    startActivityForResult(i, REQUEST_CLASSHOW_LIST);
                }
            });
            return v;
        }
    }

    /**************************************************************************/

    private void getClasshowList(final boolean isRefresh) {
        // Without a network both spinners are stopped, so the list does not stay in a loading
        // state.
        if (!checkNetWork()) {
            stopLoad();
            return;
        }

        // The student id is sent only for type 3; for other types it is an empty string.
        String sid = mStudentVo == null ? "" : mStudentVo.getSid();
        int pos = 0;
        if (mMenu != null) {
            pos = mMenu.getSelectedPos();
        }
        String classId = "";
        switch (getUserType()) {
            case 1:
                if (mClsList.size() > 1) {
                    if (pos != 0) {
                        classId = mClsList.get(pos - 1).getClsId();
                    }// pos为0表示全部班级
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(mSelectedClsId)) {
                    classId = mSelectedClsId;
                }
                break;
            case 3:
                if (mStudentVo != null) {
                    classId = mStudentVo.getClsId();
                }
                break;
        }
        Log.d(TAG, "班级秀列表传递的classId:" + classId);

        // The current row count is the paging offset; e.g. with 20 rows loaded, load-more asks for
        // offset "20" and 10 rows, while refresh always asks for offset "0".
        int size = mAdapter.getCount();

        mApi.getClassShowList(mContext, mUserInfo.getUserId(), classId, sid, isRefresh ? "0" : String.valueOf(size), "10",
                new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // The spinners are stopped before the error check, so an error reply also
                        // ends the loading state.
                        stopLoad();
                        if (ErrorCode.isError(mContext, result)) {
                            return;
                        }
                        String data = ErrorCode.getObjectData(result);
                        // An empty or "0" payload means no more rows; on refresh the old rows are
                        // cleared, so an empty filtered class shows an empty list.
                        if (TextUtils.isEmpty(data) || data.equals("0")) {
                            if (isRefresh) {
                                mAdapter.removeAll();
                            }
                            mLv.setFooterLoadAll();
                        } else {
                            List<ClasshowListVo> mList = JSON.parseArray(data, ClasshowListVo.class);
                            // On refresh the old rows are cleared. An empty or "0" reply also
                            // marks the footer as all loaded.
                            if (isRefresh) {
                                mAdapter.removeAll();
                            }
                            mAdapter.addList(mList);
                            // A short page marks the end; e.g. 7 rows means nothing follows. A
                            // final page of exactly 10 rows needs one more request, and that
                            // request returns empty.
                            if (mList.size() < 10) {// 当返回数据小于10条
                                mLv.setFooterLoadAll();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        stopLoad();
                        // The server's failure message is shown as a toast; existing rows are
                        // kept.
                        showToast(strMsg);
                    }
                });
    }

    /**
     * Both indicators are stopped because either a refresh or a load-more may be running.
     */
    private void stopLoad() {
        mLv.stopLoadMore();
        mLv.stopRefresh();
        mLv.setRefreshDateTime();
    }

    private OptionsPickerView mPvOptions; // 选择班级的picker
    /**
     * Outer index is the grade position in mGradeList; inner lists hold that grade's classes.
     */
    private ArrayList<ArrayList<ClassVo>> mSortedClsList;//班级选择器中分类好的数据
    private ArrayList<String> mGradeList;//班级选择器中的年级列表

}
