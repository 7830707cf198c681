/*
 * Shows the logged-in user's video monitors in a two-column pull-to-refresh grid, loaded from
 * PaintApi on start, on pull-down and after the time-setting screen returns RESULT_OK. Tapping a
 * cell asks the server for that monitor's detail; playback opens only when the status is "0" and
 * the remaining time is positive or -1, otherwise a toast or a go-to-charge dialog appears.
 * Tapping the cell's menu opens either a staff menu (opening time, time setting, viewer setting)
 * or the read-only opening-time dialog. Screenshot events received over EventBus fetch a Base64
 * cover, which the adapter stores on the matching item and redraws as a compressed bitmap.
 */
package com.renlario.im.ui.home.monitor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvalio.common.PermissionUtils;
import com.torvalio.image.ImageLoader;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;
import com.renlario.im.ui.me.charge.ChargeActivity;
import com.renlario.im.vo.SchoolConfigVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.home.monitor.MonitorInfoVo;
import com.renlario.im.vo.home.monitor.MonitorListVo;
import com.renlario.im.vo.home.monitor.SetTargetVo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;

/**
 * 视频监控列表
 */
@ContentView(R.layout.monitorlist_layout)
public class MonitorListActivity extends BaseActivity {
    public static final String KEY_SET_TARGET_VO = "setTargetVo";
    private XRecyclerView mXRecyclerView;
    private TextView mTvNameSchool;
    private MonitorListAdapter mMonitorListAdapter;
    /**
     * Static, so every instance shares it and it holds the type from whichever activity ran init()
     * last; VH.bind reads it to choose the menu icon.
     */
    private static String mUserType;
    private MonitorOpeningTimeDialogFragment mOpeningTimeDialogFragment;
    private MonitorListMenuDialogFragment mListMenuDialogFragment;
    /**
     * Request code for MonitorTimeSetActivity; onActivityResult reloads the list only when this
     * code comes back with RESULT_OK.
     */
    public static final int EDITTIME_CODE = 11;
    private StudentVo studentVo;
    /**
     * Stays empty unless the user type is "2", in which case it holds the intent's student id. It
     * is sent with the list and detail requests and passed on to the detail and charge screens.
     */
    private String stuId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.baseInit();
        init();
        // Registered after init() so the adapter already exists when a screenshot event calls
        // updateCover; onDestroy unregisters it to pair this call.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses EventBus's default thread mode, so it runs on whichever thread posted the event and
     * starts the screenshot request from there.
     */
    @Subscribe()
    public void onMonitorScreenshotEvent(MonitorScreenshotRequestedEvent event) {
        requestMonitorScreenshot(event.getMonitorId());
    }

    private void init() {
        mUserType=getUserInfoVo().getType();
        // For type "2" the launching intent must carry a "studentVo" extra, otherwise getSid() is
        // called on null.
        if(mUserType.equals("2")) {
            studentVo= (StudentVo) getIntent().getSerializableExtra("studentVo");
            stuId=studentVo.getSid();
        }
        mTvNameSchool = findViewById(R.id.tv_name_school);
        List<SchoolConfigVo> schoolConfigList = getUserInfoVo().getSchoolConfigList();
        String schoolName;
        // A null or empty config list falls back to the default school name string; otherwise only
        // the first entry's name is shown.
        if (schoolConfigList == null || schoolConfigList.isEmpty()) {
            schoolName = getString(R.string.default_school_name);
        } else {
            schoolName = schoolConfigList.get(0).getSchoolName();
        }
        mTvNameSchool.setText(schoolName);
        // The anonymous subclass supplies the two abstract click callbacks that every VH.bind
        // wires to its cell.
        mMonitorListAdapter=new MonitorListAdapter(getActivity()) {

            @Override
            public void onMenuClick(View v, MonitorListVo vo, int position) {
                //这个列表的校长、专职班主任、老师可以编辑开启时间和指定观看用户
                if (isUserHeadMaster() || isUserExecutiveTeacher() || isUserTeacher()) {
                    // mListMenuDialogFragment is assigned further down in init(), which finishes
                    // before any cell can be clicked, so the field is set by the time this runs.
                    mListMenuDialogFragment.show(getActivity(), vo.getMonitorName(),vo);
                } else {
                    //家长看到是只有看到一个开启时间
                    showOpeningTime(vo);
                }
            }

            @Override
            public void onItemClick(View v, MonitorListVo vo, int position) {
                //打开详情，播放视频
                goToMonitorDetail(vo,position);
            }
        };
        mXRecyclerView = (XRecyclerView) findViewById(R.id.xrv);
        // Two cells per row, scrolling vertically.
        mXRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        mXRecyclerView.setArrowImageView(R.drawable.xlistview_arrow);
        // Only pull-to-refresh is active; the whole list is replaced on each load, so onLoadMore
        // is never needed.
        mXRecyclerView.setLoadingMoreEnabled(false);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestMonitorList();
            }

            @Override
            public void onLoadMore() {
                //do nothing
            }
        });
        mXRecyclerView.setAdapter(mMonitorListAdapter);
        //开始也刷新一下
        requestMonitorList();

        mOpeningTimeDialogFragment = MonitorOpeningTimeDialogFragment.newInstance();
        // The menu dialog is built with the user type, and its three callbacks route to the
        // opening-time dialog, the time-setting screen and the viewer-setting request.
        mListMenuDialogFragment = MonitorListMenuDialogFragment.newInstance(mUserType);
        mListMenuDialogFragment.setCallback(new MonitorListMenuDialogFragment.Callback() {
            @Override
            public void onClickOpeningTime(View v, MonitorListVo vo, int position) {
                showOpeningTime(vo);
            }

            @Override
            public void onClickSettingTime(View v, MonitorListVo vo, int position) {
                goToTimeSetting(vo);
            }

            @Override
            public void onClickSettingUser(View v, MonitorListVo vo, int position) {
                goToTargetSetting(vo);
            }
        });
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("视频监控");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled result leaves the current list untouched.
        if (EDITTIME_CODE==requestCode&& Activity.RESULT_OK == resultCode) {
            requestMonitorList();
        }

    }

    /**
     * Guards against a refresh callback arriving before the recycler view has been looked up.
     */
    private void stopLoading() {
        if (mXRecyclerView == null) {
            return;
        }
        mXRecyclerView.refreshComplete();
    }


    /**
     * 获取监控列表
     */
    private void requestMonitorList() {
        // Success and failure both end the pull-to-refresh animation and the loading dialog. On an
        // error response ErrorCode.isError handles the reporting and the list is kept. On success
        // the "data" part is parsed as an array, and a null parse also keeps the old items.
        new PaintApi().getMonitorList(this, getUserInfoVo().getUserId(),stuId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                hideLoadingDialog();
                stopLoading();
                if (ErrorCode.isError(MonitorListActivity.this,t)) {
                    return;
                }
                List<MonitorListVo> voList = JSON.parseArray(ErrorCode.getObjectData(t), MonitorListVo.class);
                if (voList != null) {
                    mMonitorListAdapter.setDataList(voList);
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                stopLoading();
                hideLoadingDialog();
            }
        });
    }

    /**
     * Joins the date and the time with a newline. For dateStr "Mon-Fri" and timeStr "08:00-17:00"
     * the dialog shows both on two lines. With an empty date the text starts with a newline, and
     * with both empty the dialog gets an empty string.
     */
    private void showOpeningTime(MonitorListVo vo) {
        StringBuilder builder = new StringBuilder();
        String dateStr = vo.getDateStr();
        String timeStr = vo.getTimeStr();
        if (!TextUtils.isEmpty(dateStr)) {
            builder.append(dateStr);
        }
        if (!TextUtils.isEmpty(timeStr)) {
            builder.append("\n");
            builder.append(timeStr);
        }
        mOpeningTimeDialogFragment.show(getActivity(), builder.toString());
    }

    //设置开启时间
    private void goToTimeSetting(MonitorListVo vo) {
        Intent intent=new Intent(this, MonitorTimeSetActivity.class);
        intent.putExtra("monitorListVo", vo);
        // The result under EDITTIME_CODE is what makes onActivityResult reload the list.
        startActivityForResult(intent,EDITTIME_CODE);
    }

    //进入监控详情
    private void goToMonitorDetail(MonitorListVo vo,int position) {
        // The cell position is carried along so the detail screen can open on this monitor inside
        // the full id array.
        requestMonitorInfoDetail(vo.getMonitorId(),position);
    }

    //指定观看用户
    private void goToTargetSetting(MonitorListVo vo) {
        requestTargetList(vo.getMonitorId());
    }
    private void requestMonitorInfoDetail(String id,final int position) {
        // Without a network connection nothing is sent and no dialog is shown.
        if (!checkNetWork()) {
            return;
        }
        new PaintApi().getMonitorInfoDetail(this, getUserInfoVo().getUserId(),stuId, id, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    if (ErrorCode.isError(MonitorListActivity.this, t)) {
                        getLoadingDialog().dismiss();
                        return;
                    }
                    String data = ErrorCode.getObjectData(t);
                    String desc = ErrorCode.getObjectDesc(t);
                    MonitorInfoVo vo = JSON.parseObject(data, MonitorInfoVo.class);
                    String status = vo.getMonitorStatus();
                    // Only the exact status "0" allows playback. Any other value, or none, shows
                    // the server's description, or a fallback message if that is empty, and stops
                    // here.
                    if(TextUtils.isEmpty(status) || !status.equals("0")) {
                        if(TextUtils.isEmpty(desc)) {
                            desc = "不在时间范围内";
                        }
                        getLoadingDialog().dismiss();
                        showToast(desc);
                        return;
                    }
                    int time;
                    // A missing or non-numeric remaining time becomes 0, which leads to the
                    // go-to-charge dialog below.
                    try {
                        time = Integer.parseInt(vo.getLeaveTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        time = 0;
                    }
                    // For example, "30" or "-1" continue to playback, while "0", "-5" or "abc"
                    // fall to the else branch that offers charging.
                    if(time > 0 || time == -1) {
                        /**
                         * 剩余时间大于零或不限时，播放视频
                         */
                        hideLoadingDialog();
                        // An empty HLS address means there is nothing to play, so a toast is shown
                        // instead of opening the player.
                        if (TextUtils.isEmpty(vo.getHls())) {
                            if(TextUtils.isEmpty(desc)) {
                                desc = "监控不在线";
                            }
                            showToast(desc);
                        } else {
                            // The detail screen starts only after the recording, camera and
                            // storage permissions are granted. It receives every monitor id in
                            // list order plus this cell's position, so both must index the same
                            // data.
                            PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
                                @Override
                                public void success() {
                                MonitorDetailActivity.start(getActivity(), stuId,mMonitorListAdapter.getMonitorIdArr(),position);
                                }

                                @Override
                                public void fail(String error) {
                                    showToast(error);
                                }
                            });
                        }
                    } else {
                        //免费时长已用完，去开通监控
                        hideLoadingDialog();
                            // The negative button opens ChargeActivity with the student id and the
                            // code "SPJK"; the positive button only closes the dialog.
                            new AlertDialog.Builder(MonitorListActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                       .setMessage("免费观看时长已用完，需开通后方可使用")
                                       .setNegativeButton("前往开通", new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent=new Intent(MonitorListActivity.this,ChargeActivity.class);
                                                    intent.putExtra("stuId", stuId);
                                                    intent.putExtra("code", "SPJK");
                                                    startActivity(intent);
                                           }
                                       })
                                       .setPositiveButton(R.string.cancel, null)
                                       .show();

                    }
                } catch (Exception e) {
                    // Any failure while parsing or reading the response, such as a null
                    // MonitorInfoVo, only hides the loading dialog without a message.
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().dismiss();
                showToast(strMsg);
            }
        });
    }

    /**
     * Loads the current viewer settings of one monitor before opening SetTargetActivity, using a
     * non-cancelable loading dialog with its own message.
     */
    private void requestTargetList(String monitorId) {
        if(!checkNetWork()) {
            return;
        }
        new PaintApi().getTargetList(this, getUserInfoVo().getUserId(), monitorId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("获取中，请稍后...");
                getLoadingDialog().setCancelable(false);
                getLoadingDialog().show();
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                getLoadingDialog().dismiss();
                showToast(errorMessage);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The dialog is dismissed before the error check, so it closes on every response.
                getLoadingDialog().dismiss();
                if (ErrorCode.isError(MonitorListActivity.this,t)) {
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                // An empty "data" part means there is nothing to edit, so only a retry toast is
                // shown.
                if (!TextUtils.isEmpty(data)) {
                    SetTargetVo setTargetVo = JSON.parseObject(data, SetTargetVo.class);
                    Intent intent = new Intent(MonitorListActivity.this, SetTargetActivity.class);
                    intent.putExtra(KEY_SET_TARGET_VO, setTargetVo);
                    startActivity(intent);
                } else {
                    showToast("获取失败,请稍后重试");
                }
            }
        });
    }

    private void requestMonitorScreenshot(final String monitorId) {
        // The whole response is parsed directly into MonitorScreenshotVo rather than through
        // ErrorCode, and the cover is updated only when the result is ok.
        PaintApi.getInstance().getMonitorScreenshot(getActivity(), getUserInfoVo().getUserId(), monitorId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                hideLoadingDialog();
                MonitorScreenshotVo vo = JSON.parseObject(t, MonitorScreenshotVo.class);
                if (vo != null && vo.isOk()) {
                    mMonitorListAdapter.updateCover(monitorId, vo.getData().getBase64Img());
                }
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                hideLoadingDialog();
            }
        });
    }

    /**
     * Abstract so that the activity's anonymous subclass decides what a cell tap and a menu tap
     * do.
     */
    private abstract class MonitorListAdapter extends BaseRecyclerViewAdapter<MonitorListVo,MonitorListAdapter.VH> {
        public MonitorListAdapter(Context context) {
            super(context);
        }

        /**
         * Index i holds getData(i)'s monitor id, so a bind position taken from the same data can
         * be used directly as an index into this array.
         */
        public String[] getMonitorIdArr(){
            int size=getItemCount();
            String[] monitorIdArr=new String[size];
            for (int i = 0; i < size; i++) {
                monitorIdArr[i]=getData(i).getMonitorId();
            }
            return monitorIdArr;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_monitor, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bind(getData(position),position);
        }

        /**
         * Empty ids or images are ignored. The image is stored on the list item itself, so a later
         * rebind or scroll still shows it, and the cell is redrawn from there.
         */
        public void updateCover(final String monitorId, String imageByteArrBase64) {
            if (TextUtils.isEmpty(monitorId)||TextUtils.isEmpty(imageByteArrBase64)) return;
            // Finds the data index of the item with this monitor id; -1 means the monitor is no
            // longer in the list, for example after a refresh.
            int position = getDataPosition(new Judgment<MonitorListVo>() {
                @Override
                public boolean test(MonitorListVo vo) {
                    return monitorId.equals(vo.getMonitorId());
                }
            });
            // Data index 2 is notified as adapter position 3 because of the header offset noted
            // below.
            if (-1 == position) return;
            MonitorListVo vo = getData(position);
            if (vo == null) return;
            vo.setImageByteArrBase64(imageByteArrBase64);
            // XRecyclerView 的刷新头占第一个位置
            notifyItemChanged(position+1);
        }

        public abstract void onMenuClick(View v, MonitorListVo vo, int position);

        public abstract void onItemClick(View v, MonitorListVo vo, int position);

        /**
         * Field initializers run after super(itemView) returns, so the four views are looked up
         * once per holder and reused on every bind.
         */
        public class VH extends BaseRecyclerViewHolder<MonitorListVo>{
            private ImageView ivCover = (ImageView) findViewById(R.id.iv_cover);
            private ImageView ivMenu = (ImageView) findViewById(R.id.iv_menu);
            private TextView tvName = (TextView) findViewById(R.id.tv_name);
            private View viewMenu = findViewById(R.id.view_menu);
            /**
             * Records the Base64 string last bound to this holder so that a decode result
             * finishing after the holder was recycled can be recognised and dropped.
             */
            private String boundImage;

            public VH(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(final MonitorListVo entity, final int position) {
                tvName.setText(entity.getMonitorName());
                //管理的身份，如果是班主任或者老师就是配置图标，跟家长的一致的是“闹钟”图标
                if("3".equals(mUserType) || "11".equals(mUserType) || "1".equals(mUserType)) {
                    ivMenu.setImageResource(R.drawable.ic_setting_monitor);
                }  else {
                    ivMenu.setImageResource(R.drawable.ic_time_monitor);
                }

                // Listeners are replaced on each bind so they capture the entity and position this
                // holder now shows.
                viewMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(v, entity,position);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(v, entity,position);
                    }
                });

                final String imageByteArrBase64 = entity.getImageByteArrBase64();
                boundImage = imageByteArrBase64;
                // No stored screenshot: show the default monitor background.
                if (TextUtils.isEmpty(imageByteArrBase64)) {
                    ImageLoader.load(getActivity(), R.drawable.bg_default_monitor, ivCover);
                } else {
                    // Decoding runs on the IO scheduler. Undecodable bytes fall back to the
                    // default background. The bitmap is re-encoded as JPEG at quality 3 (of 0–100)
                    // and decoded again, which gives a heavily degraded preview, and the result is
                    // delivered on the main thread.
                    Observable.just(imageByteArrBase64).map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(String s) throws Exception {
                            byte[] image = Base64.decode(imageByteArrBase64, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_default_monitor);
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 3, baos);
                            byte[] baosByteArray = baos.toByteArray();
                            Bitmap compressBitmap = BitmapFactory.decodeByteArray(baosByteArray, 0, baosByteArray.length);
                            baos.close();
                            return compressBitmap;
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {
                                    // Reference comparison: the bitmap is applied only if this
                                    // holder still holds the same string instance. A rebind to
                                    // another item, or a new cover from updateCover, replaces
                                    // boundImage and discards stale results.
                                    if (imageByteArrBase64 == boundImage) {
                                        ivCover.setImageBitmap(bitmap);
                                    }
                                }
                            });
                }

            }
        }
    }
}
