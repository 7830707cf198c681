/*
 * Shows one child's details, passed in through the intent under "data", and lets the user change
 * the child's avatar, open the edit screen, or open a web page for adding a child. To change the
 * avatar, the user taps the head image to open an action sheet. The camera or album item asks for
 * permissions, then hands off to ImageInfoAction, which delivers a 320 by 320 bitmap to
 * getToBitmap. That bitmap is uploaded to the file server, and the returned photoUrl is sent to
 * editStudentPic. Only when that second request succeeds are the student, the user's child list
 * and the head image updated. Edits return through onActivityResult, which swaps in the returned
 * StudentVo, copies it into the user's child list and rebuilds the three list rows, so studentVo
 * is the state every path reads and replaces.
 */
package com.renlario.im.ui.me.childinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.common.FileTool;
import com.torvalio.common.NetworkUtils;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.TextdescTool;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.ImageInfoAction;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ActionSheetDialog;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 孩子信息
 */

@ContentView(R.layout.child_info)
public class ChildInfoActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes the child; its value "data" is also the
     * literal used to send the child to the edit screen and to read it back.
     */
    public static final String KEY_STUDENT = "data";
    private final String TAG = "ChildInfoActivity";
    /**
     * 请求编辑的标示
     */
    private final int EDIT_FLAG = 0x00004001;
    /**
     * 整个列表UI
     */
    @ViewInject(R.id.lstvw_child_info)
    private ListView lstvw_child_info;
    /*
     * 列表适配器,datas
     */
    private SimpleAdapter lstvw_child_adapter;
    /**
     * Rows of the SimpleAdapter, each a map with a "key" label and a "value" text; the adapter
     * holds this same list, so it is cleared and filled in place, never reassigned.
     */
    private List<Map<String, String>> lstvw_child_data;
    /**
     * 对象
     */
    private UserInfoVo userInfoVo;
    /**
     * 自己
     */
    private String uid;
    private MyApplication application;
    private StudentVo studentVo;
    @ViewInject(R.id.details_head_txt_username)
    private TextView tvUserName;
    @ViewInject(R.id.details_head_txt_account)
    private TextView tvAccount;
    @ViewInject(R.id.details_head_img_head)
    private ImageView details_head_img_head;
    @ViewInject(R.id.details_head_txt_username)
    private TextView details_head_txt_username;
    @ViewInject(R.id.details_head_img_sex)
    private ImageView details_head_img_sex;
    @ViewInject(R.id.details_head_txt_age)
    private TextView details_head_txt_age;
    @ViewInject(R.id.txtvw_add_class)
    private TextView txtvw_add_class;
    /**
     * The activity itself, kept so the anonymous callbacks below can pass it where a Context is
     * needed.
     */
    private Context ctx = this;
    /**
     * 图片处理
     */
    private ImageInfoAction imageInfoAction;
    private ActionSheetDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child must be present in the intent, since its name is read a few lines below
        // without a null check.
        studentVo = (StudentVo) getIntent().getSerializableExtra(KEY_STUDENT);
        Log.d(TAG, "修改前的孩子信息：" + studentVo);
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        // The uid is sent with each avatar upload to the file server.
        uid = userInfoVo.getUid();
        // The shared header layout has both an account line and a name line; this screen shows
        // only the child's name.
        tvAccount.setVisibility(View.GONE);
        tvUserName.setVisibility(View.VISIBLE);
        tvUserName.setText(studentVo.getStuName());
        baseInit();
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EDIT_FLAG tells the edit screen's result apart from camera and album results; anything
        // else, including a cancelled edit, goes to imageInfoAction.
        if (requestCode == EDIT_FLAG && resultCode == RESULT_OK) {
            // The edit screen returns the updated child under the same "data" key it was given.
            studentVo = (StudentVo) data.getSerializableExtra("data");
            tvUserName.setText(studentVo.getStuName());
            //同步孩子信息
            syncData();
            // init appends three rows, so without clearing them first each edit would stack
            // another set (six rows after one edit, nine after two).
            lstvw_child_data.clear();
            init();
        } else {
            imageInfoAction.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 编辑完成后同步到用户信息中的孩子列表
     */
    private void syncData() {
        // Replaces the first entry in the user's child list whose sid equals the current child's
        // sid, then writes the list back; if no sid matches, the list is written back unchanged.
        List<StudentVo> vos = getUserInfoVo().getStudentList();

        for (int i = 0; i < vos.size(); i++) {
            if (vos.get(i).getSid().equals(studentVo.getSid())) {
                vos.set(i, studentVo);
                break;
            }
        }
        Log.d(TAG, "修改后的所有孩子信息：" + vos);
        getUserInfoVo().setStudentList(vos);
    }

    @Override
    protected void initTitle() {
        // Built once here and shown by HeadClickListener; the camera item asks for camera and
        // storage permissions, the album item only for storage.
        mDialog = new ActionSheetDialog(ctx)
                .builder()
                .setCancelable(true)
                .setTitle("修改头像")
                .addSheetItem("使用相机",
                        null, null, new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                Logger.d(TAG, "ActionSheetDialog:" + which);
                                //动态申请权限
                                PermissionUtils.checkPermission(getActivity(),
                                        new String[]{"android.permission.CAMERA",
                                                "android.permission.WRITE_EXTERNAL_STORAGE"},
                                        new PermissionUtils.CheckResult() {

                                            @Override
                                            public void success() {
                                                // Starts capture and crop only after both
                                                // permissions are granted; the cropped bitmap comes
                                                // back through getToBitmap below.
                                                imageInfoAction.getCropCameraPhoto();
                                            }

                                            @Override
                                            public void fail(String errorTip) {
                                                // On denial the tip from PermissionUtils is shown
                                                // and the avatar stays as it was.
                                                ToastUtil.showShortTime(getActivity(), errorTip);
                                            }
                                        }
                                );

                            }
                        })
                .addSheetItem("从手机相册选择", null, null,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                Logger.d(TAG, "ActionSheetDialog:" + which);
                                //动态申请权限
                                PermissionUtils.checkPermission(getActivity(),
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        new PermissionUtils.CheckResult() {

                                            @Override
                                            public void success() {
                                                // Album selection needs only the storage permission
                                                // before the crop flow starts.
                                                imageInfoAction.getCropLocolPhoto();
                                            }

                                            @Override
                                            public void fail(String errorTip) {
                                                ToastUtil.showShortTime(getActivity(), errorTip);
                                            }
                                        }
                                );

                            }
                        });

        setTitleContent("孩子信息");
        setBtnBack();
        setTitleRightBackground(R.drawable.title_edit);
        // onActivityResult forwards non-edit results to this object, so it has to exist before any
        // picker result can arrive.
        imageInfoAction = new ImageInfoAction(this);
        //对编辑图片的处理
        imageInfoAction.setOutHeight(320);// 设置选择图片高度
        // Together with the height above, the cropped avatar comes out as 320 by 320.
        imageInfoAction.setOutWidth(320);// 设置选择图片宽度
        imageInfoAction.setOnBitmapListener(new ImageInfoAction.OnBitmapListener() {

            // Receives the cropped bitmap; bimType is not used, and every bitmap is uploaded the
            // same way.
            @Override
            public void getToBitmap(int bimType, final Bitmap bm) {
                // 上传到图片服务器，成功后同步头像地址
                new FileServerApi().upload(uid, bm, new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("上传中...");
                        // The upload dialog cannot be dismissed by the user, so it stays up until
                        // onSuccess or onFailure closes it.
                        getLoadingDialog().setCancelable(false);
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        Logger.i(TAG, t);
                        super.onSuccess(t);
                        getLoadingDialog().dismiss();
                        // An error response returns here after the dialog is closed, leaving the
                        // avatar and the student untouched.
                        if (ErrorCode.isError(ctx, t)) {
                            return;
                        }
                        // The new address is read from the response's object data; if that is
                        // null, nothing further happens.
                        String objectData = ErrorCode.getObjectData(t);
                        if (objectData != null) {
                            String photoUrl = ErrorCode.getObject(objectData, "photoUrl");
                            Logger.v(TAG, "photoUrl returned from picture server: " + photoUrl);
                            // The upload only stores the image; the child's record still has to be
                            // pointed at the new URL by a second request.
                            updateHeadAvatar(photoUrl);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        getLoadingDialog().dismiss();
                        showToast("上传头像失败,请稍候再试");
                    }
                });
            }
        });
        details_head_img_head.setOnClickListener(new HeadClickListener());
        // 初始化孩子信息列表
        lstvw_child_data = new ArrayList<Map<String, String>>();
        // Each row's "key" goes to textView1 and its "value" to detail_info_name in
        // child_info_item.
        lstvw_child_adapter = new SimpleAdapter(this, lstvw_child_data, R.layout.child_info_item, new String[]{"key", "value"}, new int[]{R.id.textView1, R.id.detail_info_name});
        lstvw_child_info.setAdapter(lstvw_child_adapter);
        //添加孩子
        txtvw_add_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The add-child page gets the user id and the session token as query parameters,
                // with isCheck fixed at 0.
                String url = "https://www.school-portal.example/SchoolPage/module/householder.html#/?userId="
                        + userInfoVo.getUserId() + "&isCheck=0&token=" + getToken();

                Intent intent = new Intent(ChildInfoActivity.this, TXWebView.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "添加孩子");
                startActivity(intent);
            }
        });
    }

    /**
     * 同步孩子信息至服务器,更新孩子信息成功后，更新到界面
     */
    private void updateHeadAvatar(final String url) {

        // Saves the new picture URL on the server for this child; only on success are the local
        // child, the app's child list and the image changed, so a failed request leaves the old
        // avatar showing.
        new PaintApi().editStudentPic(ctx, userInfoVo.getUserId(), studentVo.getSid(), url, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("同步中...");
                getLoadingDialog().setCanceledOnTouchOutside(false);
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                if (ErrorCode.isError(ctx, t)) {
                    return;
                }
                // Set before syncData so the copy put into the user's child list carries the new
                // picture URL.
                studentVo.setPicUrl(url);
                //同步孩子信息
                syncData();
                // Uses the options field, which is built when the activity object is constructed.
                XUtilsBitmapFactory.display(details_head_img_head, url, options);
                showToast(ErrorCode.getObjectDesc(t));
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().dismiss();
                showToast("修改失败,请稍候再试");
            }
        });
    }

    //	图片请求的Options
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    /**
     * Fills the header and appends the name, birthday and sex rows from studentVo. It needs
     * lstvw_child_data and its adapter, which are created in initTitle.
     */
    private void init() {
        String sexStr = studentVo.getSex();
        if (TextUtils.isEmpty(sexStr)) {
            details_head_img_sex.setVisibility(View.GONE);
            XUtilsBitmapFactory.display(details_head_img_head, studentVo.getPicUrl(), R.drawable.default_avatar, options);
        } else {
            // Any non-empty code other than "0" gets the female icon and female placeholder, not
            // only "1".
            if (sexStr.equals("0")) {
                details_head_img_sex.setVisibility(View.VISIBLE);
                details_head_img_sex.setImageResource(R.drawable.sex_man);
                XUtilsBitmapFactory.display(details_head_img_head, studentVo.getPicUrl(), R.drawable.default_user_male, options);
            } else {
                details_head_img_sex.setImageResource(R.drawable.sex_woman);
                details_head_img_sex.setVisibility(View.VISIBLE);
                XUtilsBitmapFactory.display(details_head_img_head, studentVo.getPicUrl(), R.drawable.default_user_female, options);
            }
        }

        // With a non-empty URL the image is loaded again without a placeholder, after the load
        // above that had one.
        if (!TextUtils.isEmpty(studentVo.getPicUrl())) {
            XUtilsBitmapFactory.display(details_head_img_head, studentVo.getPicUrl());
        }

        // Age is worked out from the birthday string and shown with the 岁 suffix.
        details_head_txt_age.setText(TextdescTool.dateToAge1(studentVo.getBirthday()) + "岁");

        //主要添加 "姓名","出生日期","性别"信息
        Map<String, String> mapName = new HashMap<String, String>();
        mapName.put("key", "姓名：");
        mapName.put("value", studentVo.getStuName());
        lstvw_child_data.add(mapName);

        Map<String, String> mapBir = new HashMap<String, String>();
        mapBir.put("key", "出生日期：");
        mapBir.put("value", studentVo.getBirthday());
        lstvw_child_data.add(mapBir);

        Map<String, String> mapSex = new HashMap<String, String>();
        mapSex.put("key", "性别：");
        // "0" shows as 男 and "1" as 女; any other code is shown as it is, and a null sex gives the
        // row a null value.
        if (sexStr != null) {
            if (sexStr.equals("0")) {
                sexStr = "男";
            } else if (sexStr.equals("1")) {
                sexStr = "女";
            }
        }
        mapSex.put("value", sexStr);
        lstvw_child_data.add(mapSex);
        // The adapter's list was changed in place, so it has to be told to redraw.
        lstvw_child_adapter.notifyDataSetChanged();
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        // Sends the current child to the edit screen; its reply is handled by the EDIT_FLAG branch
        // of onActivityResult.
        Intent intent = new Intent(ChildInfoActivity.this, ChildInfoEditActivity.class);
        intent.putExtra("data", studentVo);
        startActivityForResult(intent, EDIT_FLAG);
    }

    /**
     * 处理修改图片
     */
    protected void modifyHeadAction() {

        // Checks run in order (storage mounted, SD card available, network); the first that fails
        // shows its toast and returns.
        if (!FileTool.isMounted()) {
            Toast.makeText(this.getBaseContext(), this.getResources().getString(R.string.toast_sdcard_mounted), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!FileTool.isSDCardAvailable()) {
            Toast.makeText(this.getBaseContext(), this.getResources().getString(R.string.toast_sdcard_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetworkUtils.isnetWorkAvilable(this.getBaseContext())) {
            Toast.makeText(this.getBaseContext(), this.getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * Opens the avatar action sheet built in initTitle when the head image is tapped.
     */
    class HeadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            mDialog.show();
        }
    }
}
