/*
 * Shows the recipes for one weekday: the weekday name and, for each meal, a picture and a text.
 * onCreate takes the day from the "data" extra, either as a BabyWeekRecipeVo or as JSON text that
 * fastjson turns into one, and initData copies its fields into the views. A meal whose picture URL
 * and text are both empty has its picture, text and label hidden.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.vo.BabyWeekRecipeVo;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class BabyWeekRecipeDetail extends BaseActivity {
	
	@ViewInject(id = R.id.baby_week_recipe_detail_week)
	private TextView weekView;
	
	@ViewInject(id = R.id.baby_week_recipe_detail_txt_breakfast)
	private TextView txtBreakFastView;
	@ViewInject(id = R.id.baby_week_recipe_detail_img_breakfast)
	private ImageView imgBreakFastView;
	
	@ViewInject(id = R.id.baby_week_recipe_detail_txt_breakfast1)
	private TextView txtBreakFastView1;
	@ViewInject(id = R.id.baby_week_recipe_detail_img_breakfast1)
	private ImageView imgBreakfast1;
	
	@ViewInject(id = R.id.baby_week_recipe_detail_breakfast)
	private TextView txtbreak;
	@ViewInject(id = R.id.baby_week_recipe_detail_breakfast1)
	private TextView txtbreak1;
	@ViewInject(id = R.id.baby_week_recipe_detail_lunch)
	private TextView txtlunch;
	@ViewInject(id = R.id.baby_week_recipe_detail_lunch2)
	private TextView txtlunch2;
	@ViewInject(id = R.id.baby_week_recipe_detail_dinner)
	private TextView txtdinner;

	@ViewInject(id = R.id.baby_week_recipe_detail_txt_lunch)
	private TextView txtLunchView;
	@ViewInject(id = R.id.baby_week_recipe_detail_img_lunch)
	private ImageView imgLunchView;
	
	@ViewInject(id = R.id.baby_week_recipe_detail_txt_lunch2)
	private TextView txtLunchView2;
	@ViewInject(id = R.id.baby_week_recipe_detail_img_lunch2)
	private ImageView imgLunchView2;
	
	@ViewInject(id = R.id.baby_week_recipe_detail_txt_dinner)
	private TextView txtDinnerView;
	
	@ViewInject(id = R.id.baby_week_recipe_detail_img_dinner)
	private ImageView imgDinnerView;

	
	/**
	 * The album FinalBitmap loads the meal pictures from their URLs into the image views.
	 */
	private FinalBitmap finalBitmap;
	private BabyWeekRecipeVo data;
	private String woy;
	private String week;
	
	private String txtBreakFast;//早餐
	private String imgBreakFast;
	private String txtLunch;//午餐
	private String imgLunch;
	private String txtLunch2;//午餐2
	private String imgLunch2;
	private String txtDinner;
	private String imgDinner;
	
	@Override
	protected void initTitle() {
		setTitleContent("宝宝食谱");
		setBtnBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_week_recipe_detail);
		baseInit();
		
		finalBitmap = FinalFactory.createFinalAlbumBitmap(BabyWeekRecipeDetail.this);
		// BabyWeekRecipe puts a BabyWeekRecipeVo under "data"; the growth file and circle screens put the
		// shared day as the JSON text BabyWeekRecipe writes, each field under its name.
		java.io.Serializable extra = getIntent().getSerializableExtra("data");
		// Any other extra type fails the cast, and a missing extra leaves data null, so initData
		// then has nothing to read from.
		data = extra instanceof String ? JSON.parseObject((String) extra, BabyWeekRecipeVo.class) : (BabyWeekRecipeVo) extra;
		initData();
		
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
	}
	
	private void initData() {
		woy = data.getWoy();
		week = data.getWeek();
		txtBreakFast = data.getBreakFast();
		imgBreakFast = data.getCoverurlBreakFast();
		txtLunch = data.getLunch();
		imgLunch = data.getCoverurlLunch();
		txtLunch2 = data.getLunch2();
		imgLunch2 = data.getCoverurlLunch2();
		txtDinner = data.getDinner();
		imgDinner = data.getCoverurlDinner();
		// week must be a decimal string; 1 to 5 map to Monday to Friday, for example "3" gives
		// "星期三", and any other number leaves the weekday view unchanged.
		switch (Integer.parseInt(week)) {
		case 1:
			weekView.setText("星期一");
			break;
		case 2:
			weekView.setText("星期二");
			break;
		case 3:
			weekView.setText("星期三");
			break;
		case 4:
			weekView.setText("星期四");
			break;
		case 5:
			weekView.setText("星期五");
			break;

		default:
			break;
		}
		
		// 图片加载
		if(TextUtils.isEmpty(data.getCoverurlBreakFast1()) && TextUtils.isEmpty(data.getBreadFast1())) {
			imgBreakfast1.setVisibility(View.GONE);
			txtBreakFastView1.setVisibility(View.GONE);
			txtbreak1.setVisibility(View.GONE);
		}
		// The picture and text are still set after hiding; hidden views simply do not show them.
		finalBitmap.display(imgBreakfast1, data.getCoverurlBreakFast1());
		txtBreakFastView1.setText(data.getBreadFast1());
		
		
		
		// The first breakfast, the two lunches and the dinner below each follow the same rule as
		// the second breakfast: hide the picture, text and label only when both values are empty.
		if(TextUtils.isEmpty(imgBreakFast) && TextUtils.isEmpty(txtBreakFast)) {
			imgBreakFastView.setVisibility(View.GONE);
			txtBreakFastView.setVisibility(View.GONE);
			txtbreak.setVisibility(View.GONE);
		}
		finalBitmap.display(imgBreakFastView, imgBreakFast);
		txtBreakFastView.setText(txtBreakFast);
		
		
		
		if(TextUtils.isEmpty(imgLunch) && TextUtils.isEmpty(txtLunch)) {
			imgLunchView.setVisibility(View.GONE);
			txtLunchView.setVisibility(View.GONE);
			txtlunch.setVisibility(View.GONE);
		}
		finalBitmap.display(imgLunchView, imgLunch);
		txtLunchView.setText(txtLunch);
		
		
		
		if(TextUtils.isEmpty(imgLunch2) && TextUtils.isEmpty(txtLunch2)) {
			imgLunchView2.setVisibility(View.GONE);
			txtLunchView2.setVisibility(View.GONE);
			txtlunch2.setVisibility(View.GONE);
		}
		finalBitmap.display(imgLunchView2, imgLunch2);
		txtLunchView2.setText(txtLunch2);
		
		
		
		// The dinner check tests the text first, but hides under the same condition as the other
		// meals.
		if(TextUtils.isEmpty(txtDinner) && TextUtils.isEmpty(imgDinner)) {
			imgDinnerView.setVisibility(View.GONE);
			txtDinnerView.setVisibility(View.GONE);
			txtdinner.setVisibility(View.GONE);
		}
		finalBitmap.display(imgDinnerView, imgDinner);
		txtDinnerView.setText(txtDinner);
	
	}

}
