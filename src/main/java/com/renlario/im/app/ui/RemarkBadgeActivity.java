/*
 * Shows the current user's badge images in a grid, loaded from the server, and hands the tapped
 * badge back to the calling activity. onCreate reads the uid from the application's user info and
 * starts the request in getRemarkBadge, then baseInit creates the adapter. The success callback
 * fills that adapter. A tap on an image puts its ModelVo into the result intent with RESULT_OK and
 * closes the screen through titleBtnBack. A failed precondition, or an empty or "0" reply, shows a
 * toast and closes the screen as well.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ModelVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RemarkBadgeActivity extends BaseActivity implements XListView.IXListViewListener {

    private MyApplication application;
    /**
     * Created and bound to the grid in baseInit; the request callback adds each parsed badge to
     * it.
     */
    MyAdapter listAdapter;
    private GridView gridView;
    private String uid;
    private UserInfoVo userInfoVo;
    /**
     * Loads each badge image from its URL into the grid's ImageViews.
     */
    private FinalBitmap finalBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_layout);
        this.gridView = (GridView) findViewById(R.id.gridView);
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        // Sent as the first argument of the badge list request.
        uid = userInfoVo.getUid();
        finalBitmap = FinalFactory.createFinalAlbumBitmap(RemarkBadgeActivity.this);
        Logger.v("xdyLog.Show", "当前uid:" + uid);
        getRemarkBadge();
        baseInit();
    }

    /**
     * Runs four checks in order: checkNetWork, live connectivity, storage mounted, storage
     * available. The first one that fails closes the screen, and only the last three show a toast
     * before closing. The request is sent only when all four pass.
     */
    private void getRemarkBadge() {
        if (!checkNetWork()) {
            titleBtnBack();
        } else if (!NetworkUtils.isConnected(this)) {
            showToast(getResources().getString(R.string.toast_network));
            titleBtnBack();
        } else if (!FileTool.isMounted()) {
            showToast(getResources().getString(R.string.toast_sdcard_mounted));
            titleBtnBack();
        } else if (!FileTool.isSDCardAvailable()) {
            showToast(getResources().getString(R.string.toast_sdcard_available));
            titleBtnBack();
        } else {
            NewBusinessApi busA = new NewBusinessApi();
            busA.modelListAction(uid, "2", "0", "1000", new PanLvApi.ClientAjaxCallback() {
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // An empty payload is treated like a busy server: a toast is shown and the
                    // screen closes.
                    String data = ErrorCode.getData(getBaseContext(), t);
                    if (TextUtils.isEmpty(data)) {
                        Logger.v("xdyLog.Rev", "data为空");
                        showToast("服务器繁忙,请稍候再试!");
                        titleBtnBack();
                    } else {
                        String revString = null;
                        try {
                            // If UTF-8 decoding throws, revString stays null, and the isEmpty
                            // check below sends it down the same failure path as an empty reply.
                            revString = URLDecoder.decode(data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Logger.v("xdyLog.Rev", "获取徽章信息" + revString);
                        // An empty JSON list "[]" and the literal "0" are both treated as failure
                        // and close the screen, so only a non-empty array reaches the parser.
                        if (TextUtils.isEmpty(revString) || revString.equals("[]")) {
                            showToast("服务器繁忙,请稍候再试!");
                            titleBtnBack();
                        } else if (revString.equals("0")) {
                            showToast("服务器繁忙,请稍候再试!");
                            titleBtnBack();
                        } else {
                            // Entries with an empty URL are skipped. Each kept entry is added on
                            // its own, so the grid is refreshed once per badge rather than once
                            // per reply.
                            List<ModelVo> modelVoList = JSON.parseArray(revString, ModelVo.class);
                            for (ModelVo modelVo : modelVoList) {
                                if (!TextUtils.isEmpty(modelVo.getUrl())) {
                                    listAdapter.addObject(modelVo);
                                }
                            }
                        }
                    }
                }

                // Unlike the other error paths, a failed request only shows a toast and logs; the
                // screen stays open with an empty grid.
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    showToast("发生错误,请稍候再试!");
                    Logger.v("xdyLog.Rev", "获取点评模板信息请求失败");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initTitle() {
        setTitleContent("徽章");
        setBtnBack();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        listAdapter = new MyAdapter();
        gridView.setAdapter(listAdapter);
    }

    /**
     * Stores badges in the lists field inherited from ObjectBaseAdapter. getLists returns that
     * same list, so addList and addObject grow one shared backing list.
     */
    class MyAdapter extends ObjectBaseAdapter<ModelVo> {

        @Override
        public void addList(List<ModelVo> lists) {
            if (lists != null) {
                getLists().addAll(lists);
                notifyDataSetChanged();
            }
        }

        @Override
        public void addObject(ModelVo t) {
            lists.add(t);
            notifyDataSetChanged();
        }

        @Override
        public ModelVo getItem(int position) {
            return super.getItem(position);
        }

        public List<ModelVo> getLists() {
            return lists;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ModelVo modelVo = getItem(position);
            ViewHolder viewHolder;
            // A recycled convertView already carries its ViewHolder in its tag. A new view is
            // inflated with a null parent and gets a fresh holder attached.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.gridview_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            Logger.v("xdyLog.Show", "------------position:" + position + "------------");
            String url = modelVo.getUrl();
            Logger.v("xdyLog.Show", "url:" + url);
            // Runs on every bind, so a recycled ImageView is pointed at the URL of the item now in
            // that position.
            finalBitmap.display(viewHolder.imageView, url);
            // The listener is replaced on each bind and captures this position's modelVo. A tap
            // therefore returns the badge currently shown, not the one the view first held.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("ModelVo", modelVo);
                    setResult(RESULT_OK, intent);
                    titleBtnBack();
                }
            });
            return convertView;
        }
    }

    static class ViewHolder {
        public ImageView imageView;

        /**
         * Looks up the ImageView once per inflated item so later binds skip findViewById.
         */
        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
            return viewHolder;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs titleBtnBack and then still passes the event on to the superclass
        // handler.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            titleBtnBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
