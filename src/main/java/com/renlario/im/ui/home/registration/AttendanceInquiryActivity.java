/*
 * Shows three image buttons for attendance lookups, each sized to half the screen width, that open
 * either a web page or RegistrationActivity. adjustView sizes the buttons and loads the user and
 * its type, and the click listeners read both later. For type "1" or "11" the second button is
 * swapped to the registration image and the third is hidden. The web pages get the user id and
 * token as URL parameters.
 */
package com.renlario.im.ui.home.registration;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.vo.UserInfoVo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.attendance_inquiry_layout)
public class AttendanceInquiryActivity extends BaseActivity{
    private String type;    // 1老师 2家长
    private UserInfoVo userInfoVo;
    @ViewInject(R.id.atten_img1)
    private ImageView btn1;
    @ViewInject(R.id.atten_img2)
    private ImageView btn2;
    @ViewInject(R.id.atten_img3)
    private ImageView btn3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        adjustView();
        // Opens the student attendance web page in TXWebView, passing the URL and the title as
        // extras.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url ="https://www.school-portal.example/SchoolPage/module/student.html#/?userId="+
                        userInfoVo.getUserId()+"&token="+getToken();
                Intent intent = new Intent(AttendanceInquiryActivity.this, TXWebView.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "学生考勤");
                startActivity(intent);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type "1" or "11" the second button shows the registration image set in
                // adjustView and opens RegistrationActivity; any other type opens the teacher
                // attendance web page.
                if (type.equals("1")||"11".equals(type)){
                    Intent intent = new Intent(AttendanceInquiryActivity.this, RegistrationActivity.class);
                    startActivity(intent);
                }else {
                    String url ="https://www.school-portal.example/SchoolPage/module/teacher.html#/?userId="+
                            userInfoVo.getUserId()+"&token="+getToken();
                    Intent intent = new Intent(AttendanceInquiryActivity.this, TXWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "教师考勤");
                    startActivity(intent);
                }
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AttendanceInquiryActivity.this, RegistrationActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Each button is half of the screen width less 15 px, with a height kept at the 290:199 ratio;
     * multiplying before dividing keeps integer precision. On a 1080 px screen: (1080-15)/2 = 532
     * wide, 532*199/290 = 365 high.
     */
    public void adjustView(){
    DisplayMetrics dm = getResources().getDisplayMetrics();
    int  SCREEN_WIDTH = dm.widthPixels;
    int btnW = (SCREEN_WIDTH-15)/2;
    ViewGroup.LayoutParams params1 = btn1.getLayoutParams();
    params1.width = btnW;
    params1.height = params1.width*199/290;
    ViewGroup.LayoutParams params2 = btn2.getLayoutParams();
    params2.width = btnW;
    params2.height = params2.width*199/290;
    ViewGroup.LayoutParams params3 = btn3.getLayoutParams();
    params3.width = btnW;
    params3.height = params3.width*199/290;
    // The user and type are loaded here, so adjustView must run before any click listener fires;
    // onCreate registers the listeners afterwards.
    userInfoVo =getUserInfoVo();
    type = userInfoVo.getType();
    if (type.equals("1")||"11".equals(type)){
        btn2.setImageResource(R.drawable.teacher_registration);
        btn3.setVisibility(View.GONE);

    }
}
    @Override
    protected void initTitle() {
        setTitleContent("考勤查询");
        setBtnBack();
    }
}
