/*
 * Collects a points withdrawal to an Alipay account and hands the checked values to
 * PayPasswordDialog. The TransferInitVo that arrives as the "vo" extra supplies the limits shown
 * in the tip, the available balance, and an account history whose first entry pre-fills account
 * and name. The user requests an SMS code with a 60-second countdown, can pick another past
 * account through AliAccountHisListActivity with request code 11, and presses OK, where
 * transferAli checks each field in turn. Leaving by the back key or the title button asks for
 * confirmation first.
 */
package com.renlario.im.ui.me.points.paytransfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.points.paytransfer.AliAccountVo;
import com.renlario.im.vo.me.points.paytransfer.TransferInitVo;

import java.io.Serializable;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *余额提现
 */
@ContentView(R.layout.transfer_layout)
public class TransferActivity extends BaseActivity {
	private static final long COUNTDOWNTIMER= 60000;
	@ViewInject(R.id.ok)
	private Button ok;
	@ViewInject(R.id.phone)
	private EditText phone;
	@ViewInject(R.id.points)
	private TextView points;
	@ViewInject(R.id.tx_points)
	private EditText tx_points;
	@ViewInject(R.id.account)
	private EditText account;
	@ViewInject(R.id.name)
	private EditText name;
	@ViewInject(R.id.code)
	private EditText code;
	@ViewInject(R.id.code_btn)
	private Button code_btn;
	@ViewInject(R.id.tip)
	private TextView tip;
	@ViewInject(R.id.history)
	private ImageView history;
	/**
	 * Set once in initData from the intent and read again by the history button and by
	 * transferAli.
	 */
	private TransferInitVo vo;
	private UserInfoVo userInfoVo;
	private String phoneString;
	private MyApplication application;
	private CountDownTimer timer=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("余额提现");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, super is not called and false is returned, so leaving depends on the
		// dialog's positive button.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			titleBtnBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void titleBtnBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage("是否放弃本次提现？")
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}

	private void initData() {
		application=(MyApplication)getApplication();
		userInfoVo=application.getUserInfoVo();
		phoneString=userInfoVo.getPhone();
		// An invalid number leaves the phone field as laid out instead of closing the screen;
		// transferAli and getcodeAction reject it later.
		if(!TextUtils.isEmpty(phoneString)&&phoneString.length()==11){
			String prePhone = phoneString.substring(0, 3);
			String pos = phoneString.substring(7, phoneString.length());
			String maskedPhone = prePhone + "****" + pos;
			phone.setText(maskedPhone);
		}

		// The caller must put a TransferInitVo under "vo"; the tip, the balance and the history
		// below all read from it.
		vo=(TransferInitVo) getIntent().getSerializableExtra("vo");
		tip.setText("请填写正确的提现资料，资料不正确导致提现失败或其他未列事项，示例平台概不负责。每个账户每月提" +
				"现次数不超过"+ vo.getWithdrawMonthTime()+"次，每次提现积分不低于" + vo.getWithdrawMinCash()+"分，不超过" +
				vo.getWithdrawMaxCash()+"分");
		points.setText(vo.getMoneyCredits());
		List<AliAccountVo> aliAccountHis = vo.getAliAccountHis();
		if(aliAccountHis!=null&&aliAccountHis.size()>0) {
			// Only the first history entry pre-fills the form; the others can be reached through
			// the history button.
			AliAccountVo aliAccountVo=aliAccountHis.get(0);
			account.setText(aliAccountVo.getAccount());
			name.setText(aliAccountVo.getTrueName());
		}
	}
	private void addListener() {
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transferAli();
			}
		});
		code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getcodeAction();
			}
		});
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<AliAccountVo> aliAccountHis = vo.getAliAccountHis();
				if(aliAccountHis!=null&&aliAccountHis.size()>0){
					Intent intent=new Intent(TransferActivity.this,AliAccountHisListActivity.class);
					intent.putExtra("list",(Serializable) aliAccountHis);
					intent.putExtra("tag","2");
					// Request code 11 is matched in onActivityResult, which copies the chosen
					// account back into the form.
					startActivityForResult(intent,11);
				}else{
					showToast("暂无历史账号!");
				}
			}
		});
	}

	/**
	 * 提现支付宝
	 */
	private void transferAli() {
		if(TextUtils.isEmpty(phoneString)||phoneString.length()!=11){
			showToast("手机号不正确,无法提现!");
			return;
		}
		String points = tx_points.getText().toString();
		if(TextUtils.isEmpty(points)){
			showToast("请输入提现积分!");
			return;
		}
		// The three limit values must be whole numbers within int range, since parseInt throws on
		// anything else. An entered amount that cannot be parsed shows a toast and stops.
		int maxInt=Integer.parseInt(vo.getWithdrawMaxCash());
		int minInt=Integer.parseInt(vo.getWithdrawMinCash());
		int moneyInt=Integer.parseInt(vo.getMoneyCredits());
		int pointsInt;
		try {
			pointsInt=Integer.parseInt(points);
		} catch (NumberFormatException e) {
			showToast("请输入正确的提现积分!");
			return;
		}
		// The checks run minimum, then maximum, then balance, and the first failure wins: with min
		// 100, max 5000 and balance 3000, entering 50 gets the minimum toast, 6000 the maximum
		// toast and 4000 the balance toast showing 3000.
		if(pointsInt<minInt){
			showToast("提现积分不能小于"+minInt+"分");
			return;
		}
		if(pointsInt>maxInt){
			showToast("提现积分不能超过"+maxInt+"分");
			return;
		}
		if(pointsInt>moneyInt){
			showToast("超过可提现积分("+moneyInt+"分)");
			return;
		}
		// Code, account and name are checked only after the amount passes; account and name are
		// trimmed, the code is not.
		String codeString=code.getText().toString();
		if(TextUtils.isEmpty(codeString)){
			showToast("请输入短信验证码!");
			return;
		}
		String accountString=account.getText().toString().trim();
		if(TextUtils.isEmpty(accountString)){
			showToast("请输入支付宝账号!");
			return;
		}
		String nameString=name.getText().toString().trim();
		if(TextUtils.isEmpty(nameString)){
			showToast("请输入真实姓名!");
			return;
		}
		// Nothing is sent here; the dialog gets the raw amount text and the other checked values,
		// together with the user info and the full phone number.
		PayPasswordDialog dialog=new PayPasswordDialog(this,userInfoVo,points,codeString,accountString,nameString,phoneString);
		dialog.show();
	}

	/**
	 * 获取短信验证码
	 */
	private void getcodeAction() {
		if(TextUtils.isEmpty(phoneString)||phoneString.length()!=11){
			showToast("手机号不正确,无法获取验证码!");
			return;
		}
		// The phone check comes before the enabled check, so an invalid number never disables the
		// button or starts the timer.
		if(!code_btn.isEnabled()){return;}
		code_btn.setEnabled(false);
		startTimer();
		PaintApi api=new PaintApi();
		api.getCodeAction(this, phoneString, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(TransferActivity.this, t)) {
					return;
				}
				String typeVoListCrowd = ErrorCode.getObjectDesc(t);
				if (!TextUtils.isEmpty(typeVoListCrowd)) {
					showToast(typeVoListCrowd);
				} else {
					showToast("短信已下发,请注意查收!");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("短信发送失败,请稍候再试!");
			}
		});
	}

	private void startTimer() {
		timer= new CountDownTimer(COUNTDOWNTIMER, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				code_btn.setText(millisUntilFinished / 1000 + "");
			}
			@Override
			public void onFinish() {
				code_btn.setText("获取验证码");
				code_btn.setEnabled(true);
			}
		};
		timer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer!=null){
			// Cancelling keeps onTick and onFinish from touching code_btn after the activity is
			// destroyed.
			timer.cancel();
		}
		timer=null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns another result code and leaves the form unchanged.
		if(resultCode == RESULT_OK) {
			if(requestCode ==11) {
				AliAccountVo aliAccountVo=(AliAccountVo)data.getSerializableExtra("accountVo");
				account.setText(aliAccountVo.getAccount());
				name.setText(aliAccountVo.getTrueName());
			}
		}
	}
}
