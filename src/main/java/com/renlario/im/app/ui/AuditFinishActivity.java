/*
 * Confirmation screen shown when an audit is complete; its button returns result code 1 to the
 * caller and closes the screen. loginAction runs a logout sequence. It broadcasts ACTION_LOGIN_OUT
 * and shows a wait dialog, then stops the chat and SNS services and calls LocalAuth in the
 * background. Afterwards it clears notifications and opens LoginActivity.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renlario.im.R;
import com.renlario.im.ui.LoginActivity;
import com.torvalio.common.LocalAuth;
import com.renlario.im.service.ChatService;
import com.renlario.im.op.service.SnsService;

import net.tsz.afinal.annotation.view.ViewInject;

public class AuditFinishActivity extends  BaseActivity {
	@ViewInject(id=R.id.audit_comfirt)
	private Button btnFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_completed);
		baseInit();
		btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Result code 1 is not RESULT_OK (-1), so the caller must check for 1
				// specifically.
				setResult(1);
				finish();
			}
		});
	}

	
	void loginAction() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					//发送广播注销帐号
					sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT"));
					getWaitDialog().setMessage("注销");
					getWaitDialog().show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Stopping the services and updating LocalAuth run off the UI thread, inside
					// doInBackground.
					ChatService.ActionStopService(AuditFinishActivity.this);
					SnsService.actionStopService(AuditFinishActivity.this);
					new LocalAuth(AuditFinishActivity.this).logined();
					// The background thread waits 1500 ms after these calls, so the wait dialog
					// stays up at least that long.
					try { Thread.sleep(1500); } catch (InterruptedException e) { e.printStackTrace(); }
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// onPostExecute runs on the UI thread, so notifications are cleared and the
					// dialog closed before LoginActivity starts and this screen finishes.
					getNotificationManager().cancelAll();
					getWaitDialog().cancel();
					Intent intent = new Intent(AuditFinishActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}.execute();
		}
	
	
	@Override
	protected void initTitle() {
		setTitleContent("审核完成");
		setBtnBack();
	}

}
