/*
 * Login screen. A click checks that both fields are non-empty, then starts SystemDataService with
 * request id 4, a username/password map and this instance's broadcast action. The reply comes back
 * through the base class's receiver into setReceiverData. State "1" saves the username and userId
 * to "userInfo" preferences and opens MainActivity. State "0" shows an error dialog, any other
 * state shows a toast, and a missing list shows a network toast.
 */
package com.video.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.renlario.im.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserLoginActivity extends SystemBasicActivity {

    private Context context;
    private EditText username;
    private EditText password;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlogin);
        // The activity is kept as a Context so the click handler, the dialog and the receiver
        // callback can build intents and toasts from it.
        context = this;
        Button register = (Button)findViewById(R.id.userlogin_register);
        register.setOnClickListener(this);
        Button login = (Button)findViewById(R.id.userlgin_btn);
        login.setOnClickListener(this);
        username = (EditText)findViewById(R.id.username);
        password = (EditText)findViewById(R.id.password);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int clickID = v.getId();
        switch (clickID){
            case R.id.userlogin_register:
                intent = new Intent(context,RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.userlgin_btn:
                // Only an exactly empty string is rejected, so whitespace-only input passes; break
                // leaves the switch without sending a request.
                if("".equals(username.getText().toString())){
                    close_Dialog("用户名不能为空");
                    break;
                }
                if("".equals(password.getText().toString())){
                    close_Dialog("密码不能为空");
                    break;
                }
                userLogin();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public boolean isRegisterReceiver() {
        // Returning true makes the base onCreate register the receiver, so login replies can reach
        // setReceiverData.
        return true;
    }

    @Override
    public void setReceiverData(int responseID, ArrayList<ActivityContext> content) {
        // content is null when the reply bundle has no "content" list.
        if(content!=null){
            try {
                // Only the first element is read. An empty list, or a missing "state" or "userId"
                // key, throws here and is only logged by the catch below.
                HashMap<String, Object> map = content.get(0).getMap();
                String state = map.get("state").toString();
                if("1".equals(state)){
                    SharedPreferences pref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("username",username.getText().toString());
                    // Any previously stored password is cleared, leaving only username and userId
                    // in "userInfo".
                    editor.remove("password");
                    editor.putString("userId",map.get("userId").toString());
                    // commit writes synchronously, so the values are saved before the next screen
                    // starts.
                    editor.commit();
                    intent = new Intent(context,MainActivity.class);
                    startActivity(intent);
                    // finish removes the login screen so Back from MainActivity does not return
                    // here.
                    finish();
                }else if("0".equals(state)){
                    close_Dialog("您的账号或者密码有错误,请仔细扫描您的记忆,提取出正确的账号密码");
                }else{
                    Toast.makeText(context, "服务器又出错了,请找开发人员泄愤去",5000).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(context, "网络连接异常,请检查您的手机是否联网了",5000).show();
        }
    }

    /**
     * The bundle carries this instance's action so a reply addressed to it reaches
     * setReceiverData. The password goes into the request map as typed.
     */
    private void userLogin() {
        HashMap<String,Object> map = new HashMap<String, Object>();
        map.put("username",username.getText().toString());
        map.put("password",password.getText().toString());
        ActivityContext request= new ActivityContext();
        request.setMap(map);
        Intent intent = new Intent(context, SystemDataService.class);
        Bundle bundle=new Bundle();
        // 4: 用户登录请求
        bundle.putInt("requestID",4);
        bundle.putString("action", getIntentAction());
        bundle.putParcelable("request",request);
        intent.putExtras(bundle);
        startService(intent);
    }
    /**
     * The built dialog is not stored in the base dialog field, so onPause does not dismiss it. Its
     * single button only dismisses it.
     */
    protected void close_Dialog(String text) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(text);
        alertDialog.setTitle("幼趣提示");
        alertDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
        Dialog createdDialog = alertDialog.create();
        createdDialog.show();
    }
}
