/*
 * Shows the user's own songs a page at a time and marks the ones already saved on the device.
 * onCreateView reads the saved songs from the local database into userList and then starts the
 * list's load-more state. onLoadMore and onRefresh call getSongList, which asks for the page
 * starting at the adapter's current count. The callback flags fetched items found in userList and
 * appends the page. isReving is set for each request and cleared in both callback paths, so only
 * one request runs at a time.
 */
package com.renlario.im.ui.teach.song;

import android.app.Activity;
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
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.adapter.MySongsAdapter;
import com.renlario.im.vo.teach.picbook.MyPicBookVo;
import com.renlario.im.vo.teach.picbook.UserDown;
import com.renlario.im.vo.teach.song.DownMySong;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的歌曲列表
 */
public class MySongListFragment extends Fragment implements XListView.IXListViewListener {
    private Activity activity;
    private View view;

    private MyApplication application;
    private MySongsAdapter adapter;
    private XListView listView;

    /**
     * Offset for the next request, taken from the adapter's count just before each call.
     */
    private int startRecord = 0;
    /**
     * Page size; a reply shorter than this marks the list as fully loaded.
     */
    private int pageCount = 10;
    private int type = 1;

    /**
     * True from sending a request until its callback runs; onRefresh and onLoadMore return early
     * while it is set.
     */
    private boolean isReving = false;
    private Context context;
    /**
     * Saved songs read once in initData; their data_id values are matched against the ids in each
     * fetched page.
     */
    private List<UserDown> userList = new ArrayList<>();
    private String searchVal;
    private String TAG = "MyPicBookListActivity";

    /**
     * initData reads these arguments back, with type defaulting to 1 and searchVal to null.
     */
    public static Fragment getFragment() {
        MySongListFragment fragment = new MySongListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("platform", 5);
        bundle.putInt("type", 1);
        bundle.putString("searchVal", null);//搜索内容
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pic_book_list_layout, container, false);
        context = activity = getActivity();
        initData();
        return view;
    }

    private void initData() {
        application = (MyApplication) getActivity().getApplication();
        listView = (XListView) view.findViewById(R.id.list_listView);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Only the footer's load-more is enabled, so new pages come from scrolling to the end, not
        // from a pull-down refresh.
        listView.setPullRefreshEnable(false);


        type = getArguments().getInt("type", 1);
        searchVal = getArguments().getString("searchVal", null);

        adapter = new MySongsAdapter(activity, type, application.getUserInfoVo());
        listView.setAdapter(adapter);
        // A database failure is only printed; fetched items are then matched against whatever
        // entries were read before it.
        try {
            // 已下载的歌曲，用于标记列表中的下载状态
            for (DownMySong sys : XUtilsDbFactory.createFinalDb(context, application.getUserInfoVo())
                    .selector(DownMySong.class).where("ismusic", "=", "1").findAll()) {
                UserDown user = new UserDown();
                user.setId(sys.getId());
                user.setName(sys.getName());
                user.setData_id(sys.getData_id());
                user.setOriginal_path(sys.getOriginal_path());
                user.setAccompany_path(sys.getAccompany_path());
                user.setLyrics_path(sys.getLyrics_path());
                user.setSonger(sys.getSonger());
                user.setIsMusic(sys.getIsMusic());
                user.setPoint(sys.getPoint());
                userList.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // userList is filled before this, so any page that comes back can be matched against it.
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

    /***
     *
     * 获取歌曲列表
     **/
    public void getSongList() {
        // Each of the three checks stops the loading indicators and returns without setting
        // isReving, so a later load can try again.
        if (!NetworkUtils.isnetWorkAvilable(context)) {
            Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT)
                    .show();
            stopLoad();
            return;
        }
        if (!FileTool.isMounted()) {
            Toast.makeText(activity, getResources().getString(R.string.toast_sdcard_mounted), Toast.LENGTH_SHORT)
                    .show();
            stopLoad();
            return;
        }
        if (!FileTool.isSDCardAvailable()) {
            Toast.makeText(activity, getResources().getString(R.string.toast_sdcard_unavailable), Toast.LENGTH_SHORT)
                    .show();
            stopLoad();
            return;
        }
        isReving = true;
        PaintApi lessonsApi = new PaintApi();
        // After two full pages the adapter holds 20 items, so the next request asks for 10 records
        // from offset 20.
        startRecord = adapter.getCount();
        lessonsApi.GetOwnPaintListAction(activity, application.getUserInfoVo().getUserId(), type + "", searchVal, startRecord + "", pageCount + "", new callBackClass());
    }

    @Override
    public void onRefresh() {

        if (!NetworkUtils.isnetWorkAvilable(context)) {
            Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT)
                    .show();
            stopLoad();
            return;
        }
        if (isReving) {
            return;
        }

        // Refresh also goes through getSongList, so it too asks for records from the current
        // adapter count onward.
        listView.setRefreshDateTime();
        getSongList();
    }

    @Override
    public void onLoadMore() {

        if (!NetworkUtils.isnetWorkAvilable(context)) {
            Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT)
                    .show();
            stopLoad();
            return;
        }
        if (isReving) {
            return;
        }
        getSongList();
    }

    private void stopLoad() {

        listView.stopLoadMore();
        listView.stopRefresh();
    }

    class callBackClass extends PanLvApi.ClientAjaxCallback {
        @Override
        public void onSuccess(String returnDate) {
            super.onSuccess(returnDate);
            try {
                // Loading state and isReving are cleared before parsing, so a bad reply, whose
                // exception the empty catch drops, still leaves the list ready for another
                // request.
                stopLoad();
                isReving = false;


                returnDate = ErrorCode.getObjectData(returnDate);
                Logger.d(TAG, returnDate);

                // An empty or "[]" reply adds nothing and leaves the footer state as it was.
                if (!TextUtils.isEmpty(returnDate) && !returnDate.equals("[]")) {
                    List<MyPicBookVo> goodsInfoVos = JSON.parseArray(returnDate, MyPicBookVo.class);
                    // For example, 7 items against a page size of 10 tells the list that no
                    // further pages exist.
                    if (goodsInfoVos.size() < pageCount) {
                        listView.setFooterLoadAll();
                    }
                    for (int i = 0; i < goodsInfoVos.size(); i++) {
                        String id = goodsInfoVos.get(i).getId() + "";
                        // Ids are compared as strings with each saved data_id. An id of "0" or an
                        // empty userList skips the check and leaves isDown as parsed.
                        if (userList != null && userList.size() > 0 && !"0".equals(id)) {
                            for (int j = 0; j < userList.size(); j++) {
                                // A match sets isDown to 2 and ends the scan. Each miss before it
                                // sets 0, so the result is 2 when any saved song matches and 0
                                // otherwise.
                                if (id.equals(userList.get(j).getData_id())) {
                                    goodsInfoVos.get(i).setIsDown(2);
                                    break;
                                }
                                goodsInfoVos.get(i).setIsDown(0);
                            }
                        }
                    }
                    adapter.addList(goodsInfoVos);
                }
            } catch (Exception e) {
            }

        }

        /**
         * Failure only clears the loading state and isReving; nothing is added to the list.
         */
        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            stopLoad();
            isReving = false;
        }
    }


}
