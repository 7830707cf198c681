/*
 * Shows the payment settings menu, whose three rows each open another screen. The edit-password
 * row starts PayPasswordActivity and the find-password row starts PayPasswordFindActivity, both
 * with tag "1". The account-management row first fetches withdrawal data for the current user
 * through transferInit. It opens AliAccountHisListActivity only when that data holds at least one
 * past account.
 */
package com.renlario.im.ui.me.points.paytransfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.me.points.paytransfer.AliAccountVo;
import com.renlario.im.vo.me.points.paytransfer.TransferInitVo;

import java.io.Serializable;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.payset_layout)
public class PaySetActivity extends BaseActivity {
	@ViewInject(R.id.accountmanagement_layout)
	private LinearLayout accountmanagement_layout;//账号管理
	@ViewInject(R.id.editpaypassword_layout)
	private LinearLayout editpaypassword_layout;//编辑支付密码
	@ViewInject(R.id.findpaypassword_layout)
	private LinearLayout findpaypassword_layout;//找回支付密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();
		addListener();
	}

	@Override
	protected void initTitle(){
		setTitleContent("支付设置");
		setBtnBack();
	}

	public void addListener(){
		editpaypassword_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PaySetActivity.this,PayPasswordActivity.class);
				intent.putExtra("tag","1");
				startActivity(intent);
			}
		});
		findpaypassword_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PaySetActivity.this,PayPasswordFindActivity.class);
				// Any tag but "2" makes PayPasswordFindActivity use its find-password title.
				intent.putExtra("tag","1");
				startActivity(intent);
			}
		});
		accountmanagement_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transferInit();
			}
		});
	}

	/**
	 * 提现支付宝初始化接口
	 */
	private void transferInit() {
			// Stops before any request when checkNetWork returns false.
			if(!checkNetWork()){
				return;
			}
			PaintApi api = new PaintApi();
			api.transferInit(this,getUserInfoVo().getUserId(),new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getLoadingDialog().setMessage("获取中,请稍候...");
					getLoadingDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The loading dialog shown in onStart is dismissed before the error check, so
					// it closes on every reply.
					getLoadingDialog().dismiss();
					if (ErrorCode.isError(PaySetActivity.this, t)) {
						return;
					}
					// The data part of the reply is parsed into TransferInitVo; a parse error or a
					// null vo lands in the catch and shows the server-busy toast.
					String typeVoListCrowd = ErrorCode.getObjectData(t);
					try {
						TransferInitVo vo=JSON.toJavaObject(JSON.parseObject(typeVoListCrowd), TransferInitVo.class);
						List<AliAccountVo> aliAccountHis = vo.getAliAccountHis();
						// A null history and an empty history are handled alike: a toast and no
						// navigation.
						if(aliAccountHis==null||aliAccountHis.size()==0){
							showToast("暂无历史账号!");
							return;
						}
						Intent intent=new Intent(PaySetActivity.this,AliAccountHisListActivity.class);
						// The list is cast to Serializable to fit the extra. This launch sends tag
						// "1", while TransferActivity sends "2" and waits for a result.
						intent.putExtra("list",(Serializable)aliAccountHis);
						intent.putExtra("tag","1");
						startActivity(intent);

					} catch (Exception e) {
						showToast("服务器繁忙,请稍候再试!");

					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getLoadingDialog().dismiss();
					showToast("服务器繁忙,请稍候再试!");

				}
			});
		}
}
