/*
 * Lets the signed-in user type a question and send it to an expert passed in the launching intent.
 * onCreate reads the expert and a "tag" id from the intent, takes uid and type from the
 * application's user info and picks a sid from the local StudentVo table. The right title button
 * checks the text and calls askExpert, which posts through BusinessApi. When the server returns a
 * question id above zero, a NotifiyVo record is saved to the per-user database and a dialog lets
 * the user close the screen.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.ExpertVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class AskExpertActivity extends BaseActivity {

	@ViewInject(id = R.id.edit_talk_content)
	private EditText editTextContent;

	private String uid;
	/**
	 * Holds the sid of the last StudentVo row read in onCreate, or null when that table is empty.
	 */
	private String sid;
	private String type;
	private FinalDb stDB;
	private ExpertVo expertVo;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	
	/**
	 * restypeid comes from the "tag" extra; expertid is filled from expertVo only when the user
	 * presses send.
	 */
	private String restypeid;
	private String expertid;
	
	@Override
	protected void initTitle() {
		setTitleContent("专家咨询");
		setBtnBack();
		setTitleRight("发送");
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talking);
		Intent intent= getIntent();
		// titleBtnRight later reads the expert's user id from this object.
		expertVo = (ExpertVo) intent.getSerializableExtra("data");
		restypeid=(String) intent.getSerializableExtra("tag");
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		stDB = getFinalDb();
		List<StudentVo> stvoList = stDB.findAll(StudentVo.class);
		// Each pass overwrites sid, so after the loop it holds the last row's sid.
		for (int i = 0; i < stvoList.size(); i++) {
			final StudentVo stvo = stvoList.get(i);
			sid = stvo.getSid();
			System.out.println("sid------"+sid);
		}
		baseInit();
		
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	protected void titleBtnBack() {
		// RESULT_OK is set before the base back handling, so the caller gets it whether the user
		// backs out or finishes through the success dialog.
		this.setResult(RESULT_OK);
		super.titleBtnBack();

	}
	
	
	protected void submitSuccess() {
		// The dialog's single button closes it, then runs titleBtnBack (which sets RESULT_OK) and
		// finish.
		getPromptDialog().addCannel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPromptDialog().cancel();
				titleBtnBack();
				finish();
			}
		});
		getPromptDialog().setCannelText("确定");
		getPromptDialog().setMessage("提交成功,等待专家回复！");
		getPromptDialog().show();
	}
	
	
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		String content = editTextContent.getText().toString();
		// TextUtils.isEmpty only rejects null or zero-length text, so whitespace-only content is
		// still sent.
		if (TextUtils.isEmpty(content)) {
			showToast("内容不能为空!");
		} else {
			expertid = expertVo.getUserId();
			askExpert(restypeid, expertid, content);

		}
	}
	
	

	public void askExpert(String restypeid, String expertid, String content) {
		// Final copies let the anonymous callback use the arguments when it builds the saved
		// record.
		final String tempContent = content;
		final String tempRestypeid = restypeid;
		final String tempRxpertid = expertid;
		BusinessApi busA = new BusinessApi();
		busA.expertListAction(uid, null, restypeid, expertid, content, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在提问。。。。");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				String desc = ErrorCode.getDesc(t);

				getWaitDialog().cancel();

				// When data is null the wait dialog is closed and nothing else is shown.
				if (data != null) {
					try {
						System.out.println("提问专家="
								+ URLDecoder.decode(data, "utf-8"));
						String questionId = URLDecoder.decode(data, "utf-8");
						// Only an id above zero counts as success; 0 or a negative value shows the
						// failure toast.
						if (Integer.parseInt(questionId) > 0) {
							FinalDb db = FinalFactory.createFinalDb(AskExpertActivity.this, userInfoVo);
							NotifiyVo vo = new NotifiyVo();
							// Fields are joined with "xinoask#" separators; for example restype 3,
							// expert 12, question 45 and text "hi" give
							// "xinoask#3xinoask#12xinoask#45xinoask#hi".
							String content="xinoask#"+tempRestypeid+"xinoask#"+tempRxpertid
									+"xinoask#"+questionId
									+"xinoask#"+tempContent;
							vo.setContent(content);
							vo.setSent("{\"online\":\"离线\"}");
							String time = System.currentTimeMillis() + "";
							vo.setTime(System.currentTimeMillis() + "");
							vo.setType(29);
							vo.setState("finish");
							db.save(vo);
							// The server's description, if any, is shown as a toast before the
							// success dialog.
							if (!TextUtils.isEmpty(desc)) {
								showToast(desc);
							}
							submitSuccess();
						} else {
							showToast("提交失败!");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A failed request closes the wait dialog, shows the failure toast and logs the
				// message.
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("提交失败!");
				Log.v("提问请求失败", strMsg);
			}
		});
	}

}
