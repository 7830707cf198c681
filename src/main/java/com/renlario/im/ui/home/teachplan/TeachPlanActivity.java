/*
 * Shows a paged, pull-to-refresh list of work reports for the logged-in user and opens each
 * report, or the report editor, in a web view. GetTeachPlayList asks for the next page using the
 * adapter's current item count as the offset. The isReving flag stops refresh and load-more from
 * starting a second request while one is still pending. User types "1" and "11" take a class from
 * the launching intent, get an edit button in the title bar and see read/unread row backgrounds. A
 * RESULT_OK from any web view started here clears the list and reloads it from the first record.
 */
package com.renlario.im.ui.home.teachplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.teachplan.TeachPlanVo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.home_interactive_main)
public class TeachPlanActivity extends BaseActivity implements XListView.IXListViewListener {

    //ListView
    @ViewInject(R.id.class_moving_list)
    private XListView listView;

    private MyApplication application;
    private UserInfoVo userInfoVo;
    /**
     * User type string; only "1" and "11" enable the class-scoped features in initTitle,
     * titleBtnRight and bindView.
     */
    private String type;
    /**
     * Set only for those two types; otherwise it stays null and is passed as is to the report
     * request and the editor URL.
     */
    private String clsId;
    private ClassVo classVo;
    //加载、刷新标识
    private boolean isReving = false;
    //请求页码
    private int startRecord = 0;
    //页面数量
    private int pageSize = 4;
    //图片参数
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
    /**
     * Static so the static ViewHolder.getInstance can size row icons; initData sets it to the
     * screen width before the adapter is attached.
     */
    private static int imgWidth;
    private MyAdapter listAdapter;
    /**
     * Shared by the editor and the detail launches, so onActivityResult reloads the list after
     * either one.
     */
    public static final int REQUEST_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData fills type, clsId, imgWidth and the adapter, which the title handlers and row
        // views read later.
        initData();
        baseInit();
    }

    private void initData() {
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        type = userInfoVo.getType();
        // Only these types get a ClassVo extra; clsId is copied from it.
        if(!TextUtils.isEmpty(type)){
            if(type.equals("1") || type.equals("11")){
                classVo = (ClassVo) getIntent().getSerializableExtra("classVo");
                clsId = classVo.getClsId();
            }
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        imgWidth = dm.widthPixels;
        Logger.v("xdyLog.Show", "屏幕宽度:"+imgWidth);

        // Created after imgWidth is set, because inflating a row reads that width.
        listAdapter = new MyAdapter();
        listView.setAdapter(listAdapter);
        // 设置刷新监听器
        listView.setXListViewListener(this);
        // 设置刷新功能是否启用(true:启用,false:不启用)
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // 立即手动刷新
        listView.startLoadMore();
        listView.setRefreshDateTime();
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("工作汇报");
        if(!TextUtils.isEmpty(type)){
            if(type.equals("1") || type.equals("11")){
                setTitleRightBackground(R.drawable.title_edit);
            }
        }
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        if(!TextUtils.isEmpty(type)){
            if(type.equals("1") || type.equals("11")){
                String url = "https://www.school.example/SchoolPage/module/contentReport.html#/?userId="+userInfoVo.getUserId()+"&classId="+clsId+"&token=" + getToken();
                Intent intent = new Intent(TeachPlanActivity.this, TXWebView.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "工作汇报");
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is pending, so two responses can't append to the same list.
        if (!isReving) {
            listView.setRefreshDateTime();
            // Emptying the adapter resets the next offset to 0, since GetTeachPlayList reads
            // getCount; pull-load is re-enabled in case an earlier short page turned it off.
            listAdapter.removeAll();
            listView.setPullLoadEnable(true);
            GetTeachPlayList();
        } else {
            Logger.v("xdyLog.Send", "正在接收数据中");
        }
    }

    @Override
    public void onLoadMore() {
        if (!isReving) {
            GetTeachPlayList();
        } else {
            Logger.v("xdyLog.Send", "正在接收数据中");
        }
    }

    /**
     * A single request serves both gestures, so both indicators are stopped whichever one started
     * it.
     */
    private void stopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The web view reported a change, so the list is dropped and loaded again from the
                // start.
                listAdapter.removeAll();
                listView.setPullLoadEnable(true);
                listView.startLoadMore();
            }
        }
    }

    /**
     * 获得工作汇报列表
     */
    public void GetTeachPlayList() {
        // Offline: the indicators are stopped and the flag is cleared so that a later pull can try
        // again.
        if (!checkNetWork()) {
            stopLoad();
            isReving = false;
            return;
        }
        PaintApi paintApi = new PaintApi();
        isReving = true;
        // The offset equals the rows already shown; after two full pages of 4 it sends startRecord
        // "8" and pageSize "4".
        startRecord = listAdapter.getCount();
        paintApi.getreportList(this, userInfoVo.getUserId(), clsId, startRecord + "", pageSize + "", new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                stopLoad();
                // On an error response the list is left as it is; stopLoad has already run.
                if (ErrorCode.isError(TeachPlanActivity.this, t)) {
                    isReving = false;
                    return;
                }
                String lists = ErrorCode.getObjectData(t);
                // An empty body or an empty JSON array means there is no more data.
                if (TextUtils.isEmpty(lists) || lists.equals("[]")) {
                    //没有更多数据了
                    listView.setPullLoadEnable(false);
                } else {
                    // "0" marks a failed fetch: it is only logged and nothing is added.
                    if (lists.equals("0")) {
                        //0 获取失败
                        Logger.v("xdyLog.Rev", "获取工作汇报错误");
                    } else {
                        List<TeachPlanVo> list = JSON.parseArray(lists, TeachPlanVo.class);
                        listAdapter.addList(list);
                        // For example, 3 items against a page size of 4 means the server has run
                        // out, so load-more is disabled.
                        if(list.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        }
                    }
                }
                // Cleared only after the response has been applied, so the next request sees the
                // updated count.
                isReving = false;
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopLoad();
                isReving = false;
                showToast("网络堵车，请稍后再试!");
                Logger.v("xdyLog.Rev", "获取工作汇报失败");
            }
        });
    }

    /**
     * bindView leaves name and title unchanged when their values are empty, so text is cleared
     * first or a recycled row would show the previous report's text.
     */
    public static void ViewHolderInit(ViewHolder viewHolder) {
        viewHolder.name.setText("");
        viewHolder.time.setText("");
        viewHolder.title.setText("");
        viewHolder.content.setText("");
    }

    static class ViewHolder {
        public RelativeLayout relayout;
        public TextView name;
        public TextView time;
        public ImageView image;
        public ImageView status;
        public TextView title;
        public TextView content;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.relayout = (RelativeLayout)view.findViewById(R.id.relayout);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.status = (ImageView) view.findViewById(R.id.status);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.content = (TextView) view.findViewById(R.id.content);
            //动态设置头像大小
            ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
            // Avatar is a quarter of the screen width and square; on a 1080 px screen it is
            // 270×270, and the status icon below is 108×108.
            layoutParams.width = imgWidth / 4;
            layoutParams.height = layoutParams.width;
            //动态设置状态图标大小
            ViewGroup.LayoutParams status = viewHolder.status.getLayoutParams();
            status.width = imgWidth / 10;
            status.height = status.width;
            return viewHolder;
        }
    }

    class MyAdapter extends ObjectBaseAdapter<TeachPlanVo> {

        @Override
        public void addList(List<TeachPlanVo> list) {
            // A null page is ignored and leaves the list unchanged.
            if (list == null) {
                return;
            }
            getLists().addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(TeachPlanVo t) {
            // Unlike addList, this does not call notifyDataSetChanged; the caller must do it.
            lists.add(t);
        }

        @Override
        public TeachPlanVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public List<TeachPlanVo> getLists() {
            return lists;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row already carries its holder as its tag; a new row is inflated and
            // tagged once.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.teachplan_item, null);
                viewHolder = ViewHolder.getInstance(view);
                view.setTag(viewHolder);
            }
            ViewHolderInit(viewHolder);
            // An exception while binding is only logged, so the row shows whatever fields were set
            // before it.
            try {
                bindView(viewHolder, position, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        private void bindView(ViewHolder viewHolder, final int position, View view) {
            TeachPlanVo vo = getItem(position);
            //姓名+时间
            String name = vo.getClassName();
            String teaName = vo.getTeacherName();
            if(!TextUtils.isEmpty(name)){
                if(!TextUtils.isEmpty(teaName)){
                    // Class name and teacher name are joined with no separator.
                    viewHolder.name.setText(name + teaName);
                }else{
                    viewHolder.name.setText(name);
                }
            }else if(!TextUtils.isEmpty(teaName)){
                viewHolder.name.setText(teaName);
            }
            String time = vo.getCreTime();
            if(!TextUtils.isEmpty(time)){
                viewHolder.time.setText(time);
            }else{
                viewHolder.time.setText("");
            }
            //批注状态
            String isBack = vo.getIsBack();
            // isBack "1" shows the annotated icon; any other value, or none, shows the
            // not-annotated icon.
            if(!TextUtils.isEmpty(isBack) && isBack.equals("1")){
                viewHolder.status.setImageResource(R.drawable.notation);
            }else{
                viewHolder.status.setImageResource(R.drawable.notnotation);
            }

            //日志标题
            String title = vo.getTitle();
            if(!TextUtils.isEmpty(title)){
                viewHolder.title.setText(title);
            }
            //日志内容
            String content = vo.getWeeks();
            if(!TextUtils.isEmpty(content)){
                viewHolder.content.setText(content);
            }else{
                viewHolder.content.setText("");
            }
            // The read/unread background is set only for these types; other users keep the
            // layout's own background.
            if("1".equals(type) || "11".equals(type)){
                String isRead = vo.getIsRead();
                if (!TextUtils.isEmpty(isRead) && isRead.equals("1")) {
                    viewHolder.relayout.setBackgroundResource(R.drawable.shape_read);
                } else {
                    viewHolder.relayout.setBackgroundResource(R.drawable.shape_unread);
                }
            }
            // A new listener is set on every bind, so a recycled row opens its current report.
            viewHolder.relayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = vo.getUrl();
                    // Rows without a URL do nothing when tapped.
                    if(!TextUtils.isEmpty(url)){
                        // Marks the item read locally so that its background changes to the read
                        // style right away.
                        listAdapter.getItem(position).setIsRead("1");
                        listAdapter.notifyDataSetChanged();

                        Intent intent = new Intent(TeachPlanActivity.this, TXWebView.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "工作汇报详情");
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            });
        }
    }

}
