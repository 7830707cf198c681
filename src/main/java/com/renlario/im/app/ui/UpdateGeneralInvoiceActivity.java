/*
 * Lets the user edit or delete one saved invoice title, passed in by the launching screen. getData
 * reads the object from the intent, shows its address text as the title, keeps its address_id in
 * addId and sets the default switch from its type. The title's right button checks the title is
 * not empty and sends updateUseAddr with the title in the address slot, the other fields null,
 * isDefault, and "2". The delete button sends deleteAddrAction with the same id. Both callbacks
 * show a wait dialog, unwrap and URL-decode the reply, and on "1" return RESULT_OK and close the
 * screen.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvalio.widget.SwitchView;
import com.renlario.im.R;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.vo.GeneralAddressVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 修改发票抬头
 */
public class UpdateGeneralInvoiceActivity extends BaseActivity {
    @ViewInject(id = R.id.edit_invoice)
    private EditText editInvoice;// 发票抬头
    @ViewInject(id = R.id.btn_delete)
    private Button btnDelete;// 删除
    @ViewInject(id = R.id.btn_defaul_address)
    protected SwitchView btnDefaul;

    protected SwitchView.OnSwitchChangeListener onClickSwitch;
    /**
     * Written only by OnClickSwitch. commit sends whatever it holds, which is null until the
     * listener reports a change.
     */
    protected String isDefault;
    private String addId;// 发票的addId
    private GeneralAddressVo geVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_layout);
        btnDelete.setVisibility(View.VISIBLE);
        baseInit();
        onClickSwitch = new OnClickSwitch();
        btnDefaul.setOnSwitchChangeListener(onClickSwitch);
        // Runs after setContentView because it writes into views from that layout.
        getData();

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteAddrAction();
            }
        });
    }

    /**
     * 删除抬头
     */
    private void deleteAddrAction() {
        // When offline, only the network toast is shown and nothing is sent.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getResources().getString(R.string.toast_network));
        } else {
            BusinessApi busA = new BusinessApi();
            busA.deleteAddrAction(getUserInfoVo().getUid(), addId,
                    new PanLvApi.ClientAjaxCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            getWaitDialog().setMessage("正在提交，请稍后。。。");
                            getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            getWaitDialog().cancel();
                            // A null, "[]", "0" or empty payload ends here silently with the
                            // dialog closed and the screen left open.
                            String data = ErrorCode.getData(getBaseContext(), t);
                            if (data != null && !data.equals("[]")
                                    && !data.equals("0") && !data.equals("")) {

                                try {
                                    // After decoding, only an exact "1" counts as success: the
                                    // screen returns RESULT_OK and finishes. Any other non-empty
                                    // value shows the failure toast.
                                    data = URLDecoder.decode(data, "utf-8");
                                    if (data != null && !data.equals("[]")
                                            && !data.equals("")) {

                                        if (data.equals("1")) {
                                            showToast("删除成功");
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            showToast("删除失败，请重试");
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    // Every Java platform supports UTF-8, so this branch is not
                                    // expected to run.
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            // On a transport failure the dialog is closed and the screen stays
                            // open, so the delete can be retried.
                            getWaitDialog().cancel();
                            showToast("删除失败，请重试");
                        }
                    });
        }
    }

    /**
     * 获取传递过来的数据
     */
    private void getData() {
        // The caller must put a GeneralAddressVo under the key "data"; its getters are called on
        // it directly.
        geVo = (GeneralAddressVo) getIntent().getSerializableExtra("data");
        // The invoice title is carried in the object's address field.
        editInvoice.setText(geVo.getAddress());
        addId = geVo.getAddress_id();
        // Only a type of exactly "1" turns the switch on. A null, empty or other type turns it
        // off.
        if (!TextUtils.isEmpty(geVo.getType())
                && geVo.getType().equals("1")) {
            btnDefaul.setSwitchStatus(true);
        } else {
            btnDefaul.setSwitchStatus(false);
        }
    }

    @Override
    protected void baseInit() {
        super.baseInit();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("修改常用发票抬头");
        setTitleRight(R.string.finish_tag);
        setBtnBack();
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        // TextUtils.isEmpty only checks for null or zero length, so a title of only spaces passes
        // and is submitted.
        if (!TextUtils.isEmpty(editInvoice.getText().toString())) {
            commit();
        } else {
            showToast("发票抬头不能为空");
        }
    }

    /**
     * 上传数据
     */
    private void commit() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getResources().getString(R.string.toast_network));
        } else {
            BusinessApi busA = new BusinessApi();
            // The title is read again from the field at submit time. "2" fills the position where
            // the address screen passes "1".
            busA.updateUseAddr(getUserInfoVo().getUid(), addId,
                    editInvoice.getText().toString(), null, null, null, null,
                    isDefault, "2", new PanLvApi.ClientAjaxCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            getWaitDialog().setMessage("正在提交，请稍后。。。");
                            getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // The dialog is cancelled before parsing, so it closes for every
                            // server reply.
                            getWaitDialog().cancel();
                            String data = ErrorCode.getData(getBaseContext(), t);
                            if (data != null && !data.equals("[]")
                                    && !data.equals("0") && !data.equals("")) {

                                try {
                                    data = URLDecoder.decode(data, "utf-8");
                                    if (data != null && !data.equals("[]")
                                            && !data.equals("")) {

                                        // Only the decoded value "1" finishes the screen with
                                        // RESULT_OK. Other non-empty values show the failure
                                        // toast.
                                        if (data.equals("1")) {
                                            showToast("添加成功");
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            showToast("添加失败，请重试");
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            getWaitDialog().cancel();
                            showToast("添加失败，请重试");
                        }
                    });
        }
    }

    /**
     * Sets isDefault to "1" or "0" each time the switch is toggled.
     */
    class OnClickSwitch implements SwitchView.OnSwitchChangeListener {

        @Override
        public void onSwitchChanged(boolean open) {
            if (open) {
                isDefault = "1";
            } else {
                isDefault = "0";
            }
        }

    }
}
