/*
 * Shows a dialog for sending a friend request with a verification message and records the pending
 * request locally. Builder.create makes the dialog, calls initView, fills in the message and sets
 * the width to 80% of the screen. initView must run before setText or show, since it creates the
 * text field, links AddFriendCallback to the result handler and takes the activity's FinalDb. The
 * caller then uses show(uid, customerVo), which stores the two ids; the agree button sends
 * FriendApi.toFriend, and on success the handler saves a FriendVo for the target.
 */
package com.renlario.im.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.app.api.FriendApi;
import com.renlario.im.app.api.callback.AddFriendCallback;
import com.renlario.im.app.api.callback.IHttpBoolResult;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.FriendVo;

import net.tsz.afinal.FinalDb;

public class AddFriendDialog extends Dialog{

	private EditText edtxt_verfy_msg;
	private Button btn_agree,btn_cancel;
	private FriendApi friendApi=new FriendApi();
	private AddFriendCallback callback;
	private String uid;
	private String fuid;
	private CustomerVo customerVo;
	private FinalDb finalDb;
	/**
	 * Always uses the dialog style.
	 */
	public AddFriendDialog(Context context) {
		super(context,R.style.dialog);
	}
	
	public AddFriendDialog(Context context, int theme) {
		super(context, R.style.dialog);
		
	}
	
	protected AddFriendDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public void initView(BaseActivity activity){
		callback=new AddFriendCallback(activity);
		// The callback reports to the result handler below, which writes the local FriendVo.
		callback.setResult(result);
		this.finalDb=activity.getFinalDb();
		View view=LayoutInflater.from(activity).inflate(R.layout.dialog_add_friend, null);
		edtxt_verfy_msg=(EditText)view.findViewById(R.id.edtxt_verfy_msg);
		btn_agree=(Button)view.findViewById(R.id.btn_agree);
		btn_agree.setOnClickListener(listener);
		btn_cancel=(Button)view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(listener);
		setContentView(view);
	}
	
	
	
	public void setText(String msg){
		edtxt_verfy_msg.setText(msg);
	}
	
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_agree:
				// Sends the current text of the verification field, including any edits the user
				// made to the preset message.
				friendApi.toFriend(uid, fuid, edtxt_verfy_msg.getText().toString(), callback);
				break;
			default:break;
			}
			// Runs for every button, so cancel simply closes the dialog without a request.
			dismiss();
		}
	};
	
	
	/**
	 * Stores the ids before showing, because the agree button and the result handler read uid,
	 * fuid and customerVo.
	 */
	public void show(String uid,CustomerVo customerVo){
		this.uid=uid;
		this.fuid=customerVo.getUid();
		this.customerVo=customerVo;
		super.show();
		
	}
	
	
	private IHttpBoolResult result=new IHttpBoolResult() {
		
		@Override
		public void onSuccess(boolean result) {
			// Deletes any stored FriendVo with this id and then saves a new one, so at most one
			// row per friend id remains. The boolean argument is not checked.
			FriendVo friendVo=finalDb.findById(fuid,FriendVo.class);
			if(friendVo!=null){
				finalDb.deleteById(FriendVo.class, fuid);
			}
			FriendVo friendVo1=new FriendVo(customerVo.getUid(), customerVo.getHead(), customerVo.getName(), "等待验证", edtxt_verfy_msg.getText().toString(), "READ");
			finalDb.save(friendVo1);
		}
	};
	
	public static  class Builder{
		private BaseActivity ctx;
		private String msg;
		public Builder(BaseActivity ctx) {
			this.ctx = ctx;
		}
		
		
		public Builder setVerfyMsg(String msg){
			this.msg=msg;
			return this;
		}
		
		public AddFriendDialog create(){
			AddFriendDialog dialog=new AddFriendDialog(ctx);
			dialog.initView(ctx);
			dialog.setText(msg);
			dialog.setCanceledOnTouchOutside(false);
			Window dialogWindow = dialog.getWindow(); 
			WindowManager m = dialogWindow.getWindowManager(); 
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用 
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值 
			// Example: on a display 1080 pixels wide the dialog becomes 864 pixels wide.
			p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8 
			dialogWindow.setAttributes(p);
			return dialog;
		}
		
		
	}

}
