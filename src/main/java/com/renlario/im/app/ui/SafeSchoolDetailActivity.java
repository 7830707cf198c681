/*
 * Shows one safe-school notice in detail: its status text, a temperature when present, and one
 * tappable image per picture URL. onCreate parses the "data" extra as JSON, fills the two injected
 * text views, then appends an ImageView to the layout for each non-empty URL in "pics". Tapping an
 * image opens GrowthFileShowActivity with that URL. The title depends on the user type.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.NewNoticeVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class SafeSchoolDetailActivity extends BaseActivity {
    private NewNoticeVo notifiyVo;
    private FinalBitmap finalBitmap;
    private LinearLayout layout;
    private String TAG = "SafeSchoolDetailActivity";
 	private static final int REQUEST = 0x0f;
    @ViewInject(id = R.id.safe_tip)
	private TextView tipView;
    @ViewInject(id = R.id.safe_temp)
	private TextView tempView;
    private String data;
    @Override
	protected void initTitle() {
		// User type "3" gets the teacher sign-in title, and every other type gets the
		// report-safety title.
		if(getUserInfoVo().getType().equals("3"))
			setTitleContent("教师签到");
		else
			setTitleContent("报平安");
		setBtnBack();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_school_detail_layout);
        Object data = getIntent().getSerializableExtra("data"); // NewSafeSchoolAdapter (the safe-school and sign-in lists) hands the notice, the other callers its content text
        JSONObject object = JSON.parseObject(data instanceof NewNoticeVo ? ((NewNoticeVo) data).getContents() : (String) data);
        layout = (LinearLayout) findViewById(R.id.liner);
        finalBitmap = FinalFactory
                .createFinalAlbumBitmap(SafeSchoolDetailActivity.this);
        String tipString=object.getString("status");
        if(!TextUtils.isEmpty(tipString)){
        	tipView.setText(tipString);
        }
        if(object.containsKey("personHeat")){
        	String tempString=object.getString("personHeat");
        	// The temperature line stays hidden for an empty value, "0" or "0.00"; for example,
        	// "36.5" shows "体温：36.5".
        	if(!TextUtils.isEmpty(tempString)&&!tempString.equals("0")&&!tempString.equals("")&&!tempString.equals("0.00")){
        		tempView.setVisibility(View.VISIBLE);
        		tempView.setText("体温："+tempString);
        	}
        }
        ImageView im;
        Logger.v(TAG, "pics1");
        String pics = object.getString("pics");
        Logger.v(TAG, "pics2");
        // "pics" is stored as a JSON string and parsed a second time. When that yields null, an
        // empty array stands in, so the loop runs zero times.
        JSONArray picArray = JSON.parseArray(pics);
        Logger.v(TAG, "pics3");
        final List<Object> urlList = picArray != null ? picArray : new JSONArray();

        Logger.v(TAG, "pics4");
        for (int i = 0; i < urlList.size(); i++) {
       
            final String url=(String) urlList.get(i);
            if (!TextUtils.isEmpty(url)) {
                im = new ImageView(SafeSchoolDetailActivity.this);
                im.setPadding(10, 10, 10, 10);
                // Each listener captures its own URL and wraps it in a GrowthFileVo with an empty
                // name before launching with the REQUEST code.
                im.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								SafeSchoolDetailActivity.this,
								GrowthFileShowActivity.class);
						GrowthFileVo f = new GrowthFileVo();
						f.setName("");
						f.setUrl(url);
						intent.putExtra("worksName", "");
						intent.putExtra("data", f);
						intent.putExtra("photoindex", "");
						startActivityForResult(intent, REQUEST);
					}
				});
                layout.addView(im);
                // The view is added to the layout first, and the image is then loaded into it.
                finalBitmap.display(im, url);
            }
        }

        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();

    }
}
