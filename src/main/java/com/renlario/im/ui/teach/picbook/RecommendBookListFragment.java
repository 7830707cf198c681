/*
 * A paged, pull-to-load grid of recommended picture books. Each loaded item is marked as
 * downloaded when its id matches a downloaded record in the user's local database. The fragment
 * reads its filters from arguments, builds the adapter, loads the downloaded records and then
 * starts the first page load. Each later page is requested from the current adapter count. A busy
 * flag keeps a request from starting while another one is still running. The same downloaded check
 * is run again on every item whenever the fragment becomes visible.
 */
package com.renlario.im.ui.teach.picbook;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FileTool;
import com.torvalio.common.NetworkUtils;
import com.torvalio.db.XUtilsDbFactory;
import com.torvalio.widget.grid.XStaggeredGridView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.adapter.BookListAdapter;
import com.renlario.im.vo.teach.picbook.PicBook;
import com.renlario.im.vo.teach.picbook.PicBookVo;
import com.renlario.im.vo.teach.picbook.UserDown;

import java.util.ArrayList;
import java.util.List;

public class RecommendBookListFragment extends Fragment implements XStaggeredGridView.IXListViewListener {
    private Context activity;

    private Context context;
    /**
     * Offset of the next page, taken from the adapter's current item count just before each
     * request.
     */
    private int startRecord = 0;
    /**
     * Page size. A response with fewer items than this turns off pull-to-load.
     */
    private int pageCount = 10;
    private int platform = 2;
    private int type = 0;
    private String searchVal;
    private XStaggeredGridView listView;
    private BookListAdapter adapter;
    /**
     * True from the moment a request is sent until its callback runs; refresh and load-more return
     * early while it is set.
     */
    private boolean isReving = false;
    private MyApplication application;

    private String sid;
    private String clsId;
    /**
     * Filled from PicBook rows whose ismusic column equals "1". Each entry's data_id is compared
     * against item ids to set the downloaded flag.
     */
    private List<UserDown> userList = new ArrayList<>(); // 用户已经下载的乐曲集合
    private View view;

    /**
     * Stores sid and clsId in the arguments along with the fixed platform, type and null search
     * value; initData hands them to the adapter.
     */
    static Fragment getFragment(String sid, String clsId) {
        RecommendBookListFragment fragment = new RecommendBookListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("platform", 2);
        bundle.putInt("type", 0);
        bundle.putString("searchVal", null);
        bundle.putString("sid", sid);
        bundle.putString("clsId", clsId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same arguments without sid and clsId, so both read back as null in initData.
     */
    static Fragment getFragment() {
        RecommendBookListFragment fragment = new RecommendBookListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("platform", 2);
        bundle.putInt("type", 0);
        bundle.putString("searchVal", null);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.book_list_layout, container, false);
        context = activity = getActivity();
        initData();
        return view;
    }

    /**
     * Runs the downloaded check again each time the fragment becomes visible. It returns early if
     * onCreateView has not yet set context, because the adapter and application are created there
     * too.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (context == null) {
                return;
            }

            try {
                // Appends the current downloaded rows to userList; a database failure is printed
                // and matching goes on with the entries already held.
                List<PicBook> uDownLisr = XUtilsDbFactory.createFinalDb(context, application.getUserInfoVo())
                        .selector(PicBook.class).where("ismusic", "=", "1").findAll();

                for (PicBook ud : uDownLisr) {
                    UserDown userDown = new UserDown();
                    userDown.setId(ud.getId());
                    userDown.setName(ud.getName());
                    userDown.setData_id(ud.getData_id());
                    userDown.setOriginal_path(ud.getOriginal_path());
                    userDown.setAccompany_path(ud.getAccompany_path());
                    userDown.setLyrics_path(ud.getLyrics_path());
                    userDown.setSonger(ud.getSonger());
                    userDown.setIsMusic(ud.getIsMusic());
                    userDown.setPoint(ud.getPoint());
                    userList.add(userDown);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Items whose id is "0" are skipped, and nothing changes if userList is empty.
            // Otherwise an item ends with isDown 2 if any entry's data_id equals its id, and 0 if
            // none does. For example, id 7 against data_ids "3" and "7" is set to 0 and then to 2.
            for(int i=0;i < adapter.getCount();i++){
                String data_id = adapter.getItem(i).getId()+"";
                if(userList != null && userList.size() >0 && !"0".equals(data_id)){
                    for(int j=0;j<userList.size();j++){
                        if(data_id.equals(userList.get(j).getData_id())){
                            adapter.getItem(i).setIsDown(2); // 把data_id相同的已经下载了
                            break;
                        }else{
                            adapter.getItem(i).setIsDown(0);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Must run after the view is inflated, because it looks up the grid in view and reads the
     * arguments set by getFragment. Only pull-to-load is enabled; pull-to-refresh is off.
     */
    private void initData() {
        application = (MyApplication) getActivity().getApplication();
        listView = (XStaggeredGridView) view.findViewById(R.id.list_listView);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        // Defaults 2 and 0 match what both getFragment methods store, so a missing key yields the
        // same values.
        platform = getArguments().getInt("platform", 2);
        type = getArguments().getInt("type", 0);
        searchVal = getArguments().getString("searchVal", null);
        sid = getArguments().getString("sid");
        clsId = getArguments().getString("clsId");
        adapter = new BookListAdapter(activity, platform, type, application.getUserInfoVo().getUserId(), sid, clsId,application.getUserInfoVo());
        listView.setAdapter(adapter);
        // 从本地数据库读取已下载记录
        try {
            List<PicBook> uDownLisr = XUtilsDbFactory.createFinalDb(context, application.getUserInfoVo())
                    .selector(PicBook.class).where("ismusic", "=", "1").findAll();

            for (PicBook ud : uDownLisr) {
                UserDown userDown = new UserDown();
                userDown.setId(ud.getId());
                userDown.setName(ud.getName());
                userDown.setData_id(ud.getData_id());
                userDown.setOriginal_path(ud.getOriginal_path());
                userDown.setAccompany_path(ud.getAccompany_path());
                userDown.setLyrics_path(ud.getLyrics_path());
                userDown.setSonger(ud.getSonger());
                userDown.setIsMusic(ud.getIsMusic());
                userDown.setPoint(ud.getPoint());
                userList.add(userDown);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Triggers the first page through onLoadMore, after userList is filled, so the first page
        // is already matched against the downloaded records.
        listView.startLoadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks the network, then that storage is mounted, then that the SD card is available. Any
     * failure shows a toast and stops the loading indicators without sending a request.
     */
    public void getRecommendList() {
        if (!NetworkUtils.isnetWorkAvilable(getActivity())) {
            Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
            stopLoad();
        } else {
            if (!FileTool.isMounted()) {
                Toast.makeText(activity, getResources().getString(R.string.toast_sdcard_mounted), Toast.LENGTH_SHORT).show();
                stopLoad();
            } else {
                if (!FileTool.isSDCardAvailable()) {
                    Toast.makeText(activity, getResources().getString(R.string.toast_sdcard_unavailable), Toast.LENGTH_SHORT).show();
                    stopLoad();
                } else {
                    // Set before the call so that a load-more or refresh arriving before the
                    // callback returns early.
                    isReving = true;
                    PaintApi api = new PaintApi();
                    // With 20 items already shown and a page size of 10, the request asks for
                    // records starting at 20.
                    startRecord = adapter.getCount();
                    api.GetPaintHotListAction(activity, application.getUserInfoVo().getUserId(), type + "", searchVal, startRecord + "", pageCount + "", new callBackClass());
                }
            }
        }
    }

    /**
     * Stamps the refresh time and loads the next page by offset, the same as load-more; it does
     * not clear the items already loaded.
     */
    @Override
    public void onRefresh() {
        if (!NetworkUtils.isnetWorkAvilable(activity)) {
            Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
            stopLoad();
            return;
        }
        if (isReving) {
            return;
        }
        listView.setRefreshDateTime();
        getRecommendList();
    }

    @Override
    public void onLoadMore() {
        if (!NetworkUtils.isnetWorkAvilable(activity)) {
            Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
            stopLoad();
            return;
        }
        if (isReving) {
            return;
        }
        getRecommendList();
    }

    /**
     * Ends both the load-more and the refresh indicator, whichever one started the request.
     */
    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    // ============================= inner class ====================================

    private String TAG = "RecommendBookListFragment";

    /**
     * Handles one page response. Success and failure both stop the indicators and clear isReving,
     * so the next load is allowed.
     */
    class callBackClass extends PanLvApi.ClientAjaxCallback {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);

            try {
                // Loading state is reset before parsing, so even a parse error caught below leaves
                // the grid able to request again.
                stopLoad();
                isReving = false;
                String strData = ErrorCode.getObjectData(t);
                Logger.d(TAG, strData);
                // An empty payload or "[]" means there is no further page, so pull-to-load is
                // turned off and nothing is added.
                if (TextUtils.isEmpty(strData) || strData.equals("[]")) {
                    listView.setPullLoadEnable(false);

                } else {
                    List<PicBookVo> dataList = JSON.parseArray(strData, PicBookVo.class);
                    // 如果小于每页数量代表已经是全了
                    if (dataList.size() < pageCount) {
                        listView.setPullLoadEnable(false);
                    }
                    // Applies the same downloaded matching used in setUserVisibleHint to the new
                    // page, before it reaches the adapter.
                    for(int i=0;i<dataList.size();i++){
                        String data_id = dataList.get(i).getId()+"";
                        if(userList != null && userList.size() >0 && !"0".equals(data_id)){
                            for(int j=0;j<userList.size();j++){
                                if(data_id.equals(userList.get(j).getData_id())){
                                    dataList.get(i).setIsDown(2); // 把data_id相同的已经下载了
                                    break;
                                }else{
                                    dataList.get(i).setIsDown(0);
                                }
                            }
                        }
                    }
                    // Appends the page after the existing items, which moves the offset forward
                    // for the next request.
                    adapter.addList(dataList);
                }
            } catch (Exception e) {
            }
        }

        /**
         * The failure path only resets the loading state and changes nothing in the list.
         */
        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            stopLoad();
            isReving = false;
        }
    }
}
