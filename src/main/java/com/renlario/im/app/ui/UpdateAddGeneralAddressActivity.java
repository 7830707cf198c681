/*
 * Lets the user edit one saved postal address, passed in by the launching screen, and save or
 * delete it on the server. setData fills the receiver, phone, address and postcode fields and the
 * default switch from the passed object, and keeps its id in addrId. The title's right button runs
 * getData, checks the four fields, then commit sends updateUseAddr; the delete button sends
 * deleteAddrAction with the same id. Both request callbacks show a wait dialog, unwrap the reply
 * with ErrorCode.getData and URL-decode it. On "1" they return RESULT_OK and close the screen.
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
 * 修改常用地址页面
 */
public class UpdateAddGeneralAddressActivity extends BaseActivity {
    @ViewInject(id = R.id.add_receiver)
    protected EditText addReceive;// 收件人
    @ViewInject(id = R.id.add_phone)
    protected EditText addPhone;// 联系号码
    @ViewInject(id = R.id.add_address)
    protected EditText addAddress;// 详细地址
    @ViewInject(id = R.id.add_code)
    protected EditText addCode;// 邮政编码
    @ViewInject(id = R.id.btn_defaul_address)
    protected SwitchView btnDefaul;
    @ViewInject(id = R.id.btn_delete)
    protected Button btnDelete;

    protected SwitchView.OnSwitchChangeListener onClickSwitch;

    protected String receive;
    protected String phone;
    protected String address;
    protected String code;
    /**
     * Holds "1" or "0". OnClickSwitch sets it on each toggle, and getData overwrites it from the
     * switch state just before submit, so the value sent always matches the switch.
     */
    protected String isDefault;
    private GeneralAddressVo generalVo;
    /**
     * Set only in setData from the passed object, and used as the target id by both the update and
     * the delete request.
     */
    private String addrId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_genal_address);
        baseInit();
        // Runs after setContentView because it writes into views from that layout.
        setData();
        btnDelete.setVisibility(View.VISIBLE);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteAddrAction();
            }
        });
        onClickSwitch = new OnClickSwitch();
        btnDefaul.setOnSwitchChangeListener(onClickSwitch);
    }

    /**
     * 删除地址
     */
    private void deleteAddrAction() {
        // When offline, only the network toast is shown and no request is sent.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getResources().getString(R.string.toast_network));
        } else {
            BusinessApi busA = new BusinessApi();
            busA.deleteAddrAction(getUserInfoVo().getUid(), addrId,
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
                            // A null, "[]", "0" or empty payload ends here with the dialog closed,
                            // no toast, and the screen left open.
                            String data = ErrorCode.getData(getBaseContext(), t);
                            if (data != null && !data.equals("[]")
                                    && !data.equals("0") && !data.equals("")) {

                                try {
                                    // The payload is checked a second time after decoding. Only an
                                    // exact "1" counts as success: "1" closes the screen, while
                                    // any other non-empty value such as "2" shows the failure
                                    // toast.
                                    data = URLDecoder.decode(data, "utf-8");
                                    if (data != null && !data.equals("[]")
                                            && !data.equals("")) {

                                        if (data.equals("1")) {
                                            showToast("删除成功");
                                            // RESULT_OK tells the caller a change was made; finish
                                            // then closes this screen.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            showToast("删除失败，请重试");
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
                            // On a transport failure the dialog is closed and the screen stays
                            // open with its edits kept, so the user can retry.
                            getWaitDialog().cancel();
                            showToast("删除失败，请重试");
                        }
                    });
        }
    }

    @Override
    protected void baseInit() {
        super.baseInit();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("修改常用地址");
        setTitleRight(R.string.finish_tag);
        setBtnBack();
    }

    /**
     * 设置数据
     */
    private void setData() {
        // The caller must put a GeneralAddressVo under the key "data". Each getter below is called
        // on it directly.
        generalVo = (GeneralAddressVo) getIntent().getSerializableExtra("data");
        // Empty values are skipped, so the matching field keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(generalVo.getAddress())) {
            addAddress.setText(generalVo.getAddress());
        }
        if (!TextUtils.isEmpty(generalVo.getPostcode())) {
            addCode.setText(generalVo.getPostcode());
        }
        if (!TextUtils.isEmpty(generalVo.getPhone())) {
            addPhone.setText(generalVo.getPhone());
        }
        if (!TextUtils.isEmpty(generalVo.getName())) {
            addReceive.setText(generalVo.getName());
        }
        // Only a type of exactly "1" turns the default switch on. A null, empty or other type
        // turns it off.
        if (!TextUtils.isEmpty(generalVo.getType())
                && generalVo.getType().equals("1")) {
            btnDefaul.setSwitchStatus(true);
        } else {
            btnDefaul.setSwitchStatus(false);
        }
        addrId = generalVo.getAddress_id();
    }

    /**
     * 获取数据
     */
    protected void getData() {
        // Snapshots the current text of all four fields into the fields that titleBtnRight
        // validates and commit sends.
        receive = addReceive.getText().toString();
        phone = addPhone.getText().toString();
        address = addAddress.getText().toString();
        code = addCode.getText().toString();
        if (btnDefaul.getSwitchStatus()) {
            isDefault = "1";
        } else {
            isDefault = "0";
        }
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        // getData must run first because the checks below read the fields it fills.
        getData();
        // Only the first empty field in the order receiver, phone, address, postcode is reported.
        // For example, with phone and postcode both empty, only the phone message appears.
        if (TextUtils.isEmpty(receive)) {
            showToast("收件人不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            showToast("联系电话不能为空");
        } else if (TextUtils.isEmpty(address)) {
            showToast("详细地址不能为空");
        } else if (TextUtils.isEmpty(code)) {
            showToast("邮政编码不能为空");
        } else {
            commit();
        }
    }

    /**
     * 提交数据
     */
    private void commit() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getResources().getString(R.string.toast_network));
        } else {
            BusinessApi busA = new BusinessApi();
            // The sixth argument is null and the last is "1". The invoice screen makes the same
            // call with "2" in the last position and only its title text filled.
            busA.updateUseAddr(getUserInfoVo().getUid(), addrId, address,
                    phone, code, null, receive, isDefault, "1",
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
                            // The dialog is cancelled before parsing, so it closes for every reply
                            // the server returns.
                            getWaitDialog().cancel();
                            String data = ErrorCode.getData(getBaseContext(), t);
                            if (data != null && !data.equals("[]")
                                    && !data.equals("0") && !data.equals("")) {

                                try {
                                    data = URLDecoder.decode(data, "utf-8");
                                    if (data != null && !data.equals("[]")
                                            && !data.equals("")) {

                                        if (data.equals("1")) {
                                            showToast("修改成功");
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            showToast("修改失败，请重试");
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
                            showToast("修改失败，请重试");
                        }
                    });
        }
    }

    /**
     * Keeps isDefault in step with the switch while the user toggles it.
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
