/*
 * Collects an invoice title from one text field and submits it to the server once the title bar's
 * right button is pressed. The right button checks for empty input, then commit() checks the
 * network and sends the text through BusinessApi.setUseAddr. The response callback shows a wait
 * dialog while the request runs, decodes the reply, and closes the screen with RESULT_OK only when
 * the server answers "1".
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.command.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 添加普通发票抬头
 */
public class AddGeneralInvoiceActivity extends BaseActivity {

	@ViewInject(id = R.id.edit_invoice)
	private EditText editInvoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_layout);
		baseInit();

	}

	@Override
	protected void baseInit() {
		super.baseInit();

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleContent(R.string.add_general_address);
		setTitleRight(R.string.finish_tag);
		setBtnBack();

	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// TextUtils.isEmpty only rejects null or zero-length text, so a title made only of spaces
		// still gets submitted.
		if (!TextUtils.isEmpty(editInvoice.getText().toString())) {
			commit();
		} else {
			showToast("发票抬头不能为空");
		}

	}

	private void commit() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
			return;
		}
		BusinessApi busA = new BusinessApi();
		// Only the user id, the typed title and the literal "2" carry values; the five other
		// fields go as null.
		busA.setUseAddr(getUserInfoVo().getUid(),
				editInvoice.getText().toString(), null, null, null, null, null,
				"2", new PanLvApi.ClientAjaxCallback() {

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
						String strData = ErrorCode.getData(getBaseContext(), t);
						// Empty-looking replies ("[]", "0", "" or null) end here silently: the
						// dialog is already cancelled and no toast is shown.
						if ((strData != null && !strData.equals("[]")
								&& !strData.equals("0") && !strData.equals(""))) {
							try {
								// The reply is URL-decoded as UTF-8 before comparing, so an
								// encoded "1" also counts; any other decoded value shows the retry
								// toast and keeps the screen open.
								strData = URLDecoder.decode(strData, "utf-8");
								if (strData != null && !strData.equals("[]")
										&& !strData.equals("")) {
									// 解析返回信息
									if (strData.equals("1")) {

										showToast("添加成功");

										// RESULT_OK tells the launching activity that a title was
										// added.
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
						// A failed request only closes the wait dialog; no message is shown and
						// the typed text stays for another try.
						getWaitDialog().cancel();
					}
				});

	}

}
