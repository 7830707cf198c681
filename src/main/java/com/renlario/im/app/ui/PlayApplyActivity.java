/*
 * Collects a sign-up for the play activity passed in the "activityVo" extra, submits it through
 * BusinessApi, then routes to payment or back to the caller. initData loads the user id, activity
 * id and cost; titleBtnRight validates the form fields in turn; addApply sends them and reads the
 * reply's result and orderId. A paid activity with an orderId continues to
 * TegetherPlayFinishActicity for a result. Otherwise, or once that screen returns RESULT_OK, this
 * activity hands orderId back to its caller with RESULT_OK and closes.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.TogetherPlayVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title PlayApplyActivity.java
 * @Desc 玩乐报名Activity
 */
public class PlayApplyActivity extends BaseActivity {

    /**
     * alipay start
     */
    public static final int ALIPAYREQUEST_CODE = 11;

    // VO对象
    private TogetherPlayVo activityVo;
    private MyApplication application;
    private UserInfoVo userInfoVo;

    /**
     * The signed-in user's uid, sent with every apply request.
     */
    private String uid;
    private String activityId;
    private String userName; // 姓名
    private String counts; // 人数
    private String phone; // 联系电话
    private String remark; // 备注
    /**
     * The activity's cost string, replaced by "0" when empty so Integer.parseInt in the success
     * handler always has a number to parse.
     */
    private String costs; // 消费
    /**
     * Starts empty and changes only when a reply carries "orderId"; both exit paths send its
     * current value to the caller, so an empty string means no order came back.
     */
    private String orderId = "";

    // 输入框
    @ViewInject(id = R.id.name)
    private TextView nameTextView;
    @ViewInject(id = R.id.userName)
    private EditText userNameEditText;
    @ViewInject(id = R.id.counts)
    private EditText countsEditText;
    @ViewInject(id = R.id.phone)
    private EditText phoneEditText;
    @ViewInject(id = R.id.remark)
    private EditText remarkEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playapply_layout);
        BindView();
        // initData writes to nameTextView, so the ViewInject fields must already hold their views
        // when it runs; baseInit comes after the data is loaded.
        initData();
        addLisener();
        super.baseInit();
    }

    private void BindView() {

    }

    @SuppressLint("SimpleDateFormat")
    private void initData() {
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();


        // The caller must pass a TogetherPlayVo under "activityVo"; its id and cost are copied
        // into the fields addApply sends.
        activityVo = (TogetherPlayVo) getIntent().getSerializableExtra("activityVo");
        activityId = activityVo.getActivityId();
        costs = activityVo.getCost();
        // Example: an activity with no cost gives costs "0", so after a successful apply the cost
        // > 0 check fails and the caller gets orderId directly, without the payment screen.
        if(TextUtils.isEmpty(costs))
        	costs="0";
        // 设置title
        String tempString = activityVo.getActivityName();
        // An empty name clears the label rather than leaving the layout's text in place.
        if (TextUtils.isEmpty(tempString)) {
            nameTextView.setText("");
            Logger.v("xdyLog.Show", "标题为空");
        } else {
            nameTextView.setText(tempString);
            Logger.v("xdyLog.Show", "标题:" + tempString);
        }



    }

    private void addLisener() {

    }


    @Override
    protected void initTitle() {
        super.setBtnBack();
        setTitleContent("我要报名");
        setTitleRight("提交");
    }

    @Override
    protected void titleBtnBack() {
        super.titleBtnBack();
        hideSoftKeyboard();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回结果页面
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // Reached when the payment screen returns RESULT_OK; the orderId from the apply
                // reply is passed on, so the caller sees the same order.
                case ALIPAYREQUEST_CODE:
                    Intent intent = new Intent();
                    intent.putExtra("orderId", orderId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void titleBtnRight() {
        // Checks run in order and stop at the first failure with a toast: name, count present,
        // count at least 1, then phone; the remark may be empty.
        userName = userNameEditText.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            showToast("姓名不能为空");
        } else {
            counts = countsEditText.getText().toString();
            if (TextUtils.isEmpty(counts)) {
                showToast("报名人数不能为空");
            } else if (Integer.parseInt(counts) < 1) {
                showToast("报名人数不能小于1");
            } else {
                phone = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast("联系电话不能为空");
                } else {
                    remark = remarkEditText.getText().toString();
                    addApply();
                }
            }
        }

    }

    // 报名接口
    @SuppressLint("SimpleDateFormat")
    public void addApply() {
        BusinessApi busA = new BusinessApi();
        busA.ApplyActivityAction(uid, activityId, userName, counts,
                phone, remark, costs, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog stays up until onSuccess or onFailure cancels it, and
                        // touches outside it are ignored.
                        getWaitDialog().setMessage("正在提交报名信息...");
                        Logger.v("xdyLog.Send", "正在提交报名信息...");
                        getWaitDialog().setCanceledOnTouchOutside(false);
                        getWaitDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        getWaitDialog().cancel();
                        Logger.v("xdyLog.Rev", "报名结果:" + t);
                        // ErrorCode splits the raw reply into a data part and a description; a
                        // non-empty desc replaces the default toast text in both the success and
                        // failure branches.
                        String data = ErrorCode.getData(getBaseContext(), t);
                        String desc = ErrorCode.getDesc(t);

                        if (TextUtils.isEmpty(data)) {
                            Logger.v("xdyLog.Rev", "data为空");
                        } else {
                            String revString = null;
                            try {
                                // The data part arrives URL-encoded; if decoding throws, revString
                                // stays null and the empty check below treats it as an empty
                                // reply.
                                revString = URLDecoder.decode(data, "utf-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            Logger.v("xdyLog.Rev", "报名结果data:" + revString + "  desc:" + desc);
                            // An empty decode or an empty JSON array "[]" gets the same message as
                            // a network failure.
                            if (TextUtils.isEmpty(revString) || revString.equals("[]")) {
                                Toast.makeText(PlayApplyActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
                            } else {

                                String result = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(revString);
                                    // Both keys are optional: a missing result stays empty and
                                    // counts as failure below, while a missing orderId keeps
                                    // whatever value the field already held.
                                    if (jsonObject.has("result"))
                                        result = jsonObject.getString("result");
                                    if (jsonObject.has("orderId")) {
                                        orderId = jsonObject.getString("orderId");
                                    }

                                    // Only result "1" counts as success; any other value, such as
                                    // "0", goes to the failure toast.
                                    if (!TextUtils.isEmpty(result) && result.equals("1")) {
                                        if (TextUtils.isEmpty(desc)) {
                                            showToast("报名成功,等待审核!");
                                            Logger.v("xdyLog.Rev", "报名成功");
                                        } else {
                                            showToast(desc);
                                            Logger.v("xdyLog.Rev", "desc:" + desc);
                                        }

                                        // Payment is needed only when an orderId came back and the
                                        // parsed cost is positive; for example costs "30" with an
                                        // orderId opens the payment screen, while costs "30"
                                        // without one returns to the caller at once.
                                        int cost = Integer.parseInt(costs);
                                        // 进入支付宝
                                        if (!TextUtils.isEmpty(orderId) && cost > 0) {
                                            Intent mIntent = new Intent(PlayApplyActivity.this, TegetherPlayFinishActicity.class);
                                            mIntent.putExtra("data", activityVo);
                                            mIntent.putExtra("orderId", orderId);
                                            mIntent.putExtra("userName", userName);
                                            mIntent.putExtra("counts", countsEditText.getText().toString());
                                            // That screen's RESULT_OK comes back to
                                            // onActivityResult under ALIPAYREQUEST_CODE, which
                                            // finishes this screen with the orderId.
                                            startActivityForResult(mIntent, ALIPAYREQUEST_CODE);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.putExtra("orderId", orderId);
                                            // Free or order-less sign-ups return RESULT_OK
                                            // straight away and leave through titleBtnBack, which
                                            // also hides the soft keyboard.
                                            setResult(Activity.RESULT_OK, intent);
                                            titleBtnBack();
                                        }

                                    } else {
                                        if (TextUtils.isEmpty(desc)) {
                                            showToast("报名失败!");
                                            Logger.v("xdyLog.Rev", "报名失败!");
                                        } else {
                                            showToast(desc);
                                            Logger.v("xdyLog.Rev", "desc:" + desc);
                                        }
                                    }

                                } catch (JSONException e) {
                                    // A malformed reply is only printed; the dialog is already
                                    // cancelled, and no toast is shown.
                                    e.printStackTrace();

                                }
                            }

                        }

                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // Failure cancels the dialog as well and shows the same timeout message as
                        // an empty reply.
                        getWaitDialog().cancel();
                        Toast.makeText(PlayApplyActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
                        Logger.v("xdyLog.Rev", "报名请求失败" + strMsg);
                    }
                });

    }

}
