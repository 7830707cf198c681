/*
 * Shows one sign-in record passed as a SigninVo under the "data" intent extra: its status text,
 * its body temperature when a real value is present, and one tappable image per photo URL. The
 * photo URLs arrive as a JSON array string, and each non-empty entry gets its own ImageView
 * appended to the linear layout.
 */
package com.renlario.im.ui.home.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torvalio.image.XUtilsBitmapFactory;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.registration.SigninVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.safe_school_detail_layout)
public class RegistrationDetailActivity extends BaseActivity {
    private SigninVo signinVo;
    private LinearLayout layout;

    @ViewInject(R.id.safe_temp)
    private TextView tempView;
    @ViewInject(R.id.safe_tip)
    private TextView tipView;

    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(RegistrationDetailActivity.this);

    @Override
    protected void initTitle() {
        UserInfoVo userInfoVo = getUserInfoVo();
        if (userInfoVo.getType().equals("2")) {
            setTitleContent("报平安");
        } else {
            setTitleContent("教师签到");
        }
        setBtnBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be a SigninVo; the cast and the calls below depend on it being present.
        Serializable serializable = getIntent().getSerializableExtra("data");
        signinVo = (SigninVo) serializable;

        layout = (LinearLayout) findViewById(R.id.liner);

        String status = signinVo.getStatus();
        if (!TextUtils.isEmpty(status)) {
            tipView.setText(status);
        }

        String personHeat = signinVo.getPersonHeat();
        // The temperature line is shown only for a non-empty value other than "0" and "0.00"; for
        // example "36.5" shows "体温：36.5", while "0.00" leaves the view as the layout set it.
        if (!TextUtils.isEmpty(personHeat)&&!personHeat.equals("0")&&!personHeat.equals(""))
            if (!personHeat.equals("0.00")){
                tempView.setVisibility(View.VISIBLE);
                tempView.setText("体温：" + personHeat);
            }

        // When parsing yields null, the list stays empty and no images are added.
        JSONArray jsonArry = JSON.parseArray(signinVo.getPics());
        final List<String> pics = new ArrayList();
        if (jsonArry != null) for (Object string : jsonArry) {
            pics.add(string.toString());
        }

        for (int i = 0; i < pics.size(); i++) {
            String string = pics.get(i);
            if (TextUtils.isEmpty(string)) {
                continue;
            }

            final ImageView imageView = new ImageView(this);
            imageView.setPadding(10, 10, 10, 10);
            // Every image opens the viewer with the full pics list, empty entries included, not
            // just the tapped photo.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegistrationDetailActivity.this, ImageDisplayActivity.class);
                    intent.putExtra("list", (Serializable) pics);
                    startActivity(intent);
                }
            });

            layout.addView(imageView);

            XUtilsBitmapFactory.display(imageView, string, options);
        }

        // baseInit runs last, after the content and images are in place; the override below only
        // delegates to BaseActivity.
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
    }
}
