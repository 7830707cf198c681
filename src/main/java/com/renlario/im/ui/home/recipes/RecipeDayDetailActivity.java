/*
 * Shows one day of a baby recipe passed in the launching intent under "data": the date heading,
 * then the text and cover image of each meal entry. Each entry's typeKey picks one of five slots
 * (1 to 5), and only slots that receive an entry are switched to visible here. onCreate runs
 * baseInit, then reads the extra, then calls initData to fill the views.
 */
package com.renlario.im.ui.home.recipes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.image.XUtilsBitmapFactory;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.home.recipes.RecipeContentVo;
import com.renlario.im.vo.home.recipes.RecipeDataVo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.baby_week_recipe_detail)
public class RecipeDayDetailActivity extends BaseActivity {
	@ViewInject(R.id.baby_week_recipe_detail_week)
	private TextView weekView;//星期几

	@ViewInject(R.id.baby_week_recipe_detail_breakfast)
	private TextView tagBreakFastView;// 早餐 的标题

	@ViewInject(R.id.baby_week_recipe_detail_breakfast1)
	private TextView tagBreakfast1;//早点

	@ViewInject(R.id.baby_week_recipe_detail_lunch)
	private TextView tagLunchView;// 上午加餐的标题

	@ViewInject(R.id.baby_week_recipe_detail_lunch2)
	private TextView tagLunchView2;//中餐 标题

	@ViewInject(R.id.baby_week_recipe_detail_dinner)
	private TextView tagDinnerView;//晚餐标题


	@ViewInject(R.id.baby_week_recipe_detail_img_breakfast)
	private ImageView imgBreakFastView;//早餐图标

	@ViewInject(R.id.baby_week_recipe_detail_img_breakfast1)
	private ImageView imgBreakfast1;//早点图标

	@ViewInject(R.id.baby_week_recipe_detail_img_lunch)
	private ImageView imgLunchView;// 上午加餐图标

	@ViewInject(R.id.baby_week_recipe_detail_img_lunch2)
	private ImageView imgLunchView2;// 中午加餐图标

	@ViewInject(R.id.baby_week_recipe_detail_img_dinner)
	private ImageView imgDinnerView;// 晚餐图标


	@ViewInject(R.id.baby_week_recipe_detail_txt_breakfast)
	private TextView txtBreakFastView;//早餐内容

	@ViewInject(R.id.baby_week_recipe_detail_txt_breakfast1)
	private TextView txtBreakFastView1;// 早点内容

	@ViewInject(R.id.baby_week_recipe_detail_txt_lunch)
	private TextView txtLunchView;// 上午加餐内容

	@ViewInject(R.id.baby_week_recipe_detail_txt_lunch2)
	private TextView txtLunchView2;// 中餐内容

	@ViewInject(R.id.baby_week_recipe_detail_txt_dinner)
	private TextView txtDinnerView;// 晚餐内容

	@ViewInject(R.id.baby_week_recipe_detail_breakfast)
	private TextView txtbreak;

	@ViewInject(R.id.baby_week_recipe_detail_breakfast1)
	private TextView txtbreak1;

	@ViewInject(R.id.baby_week_recipe_detail_lunch)
	private TextView txtlunch;

	@ViewInject(R.id.baby_week_recipe_detail_lunch2)
	private TextView txtlunch2;

	@ViewInject(R.id.baby_week_recipe_detail_dinner)
	private TextView txtdinner;

	/**
	 * The image display options are built once per activity and shared by all five slot images.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	private RecipeContentVo data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();
		// The extra must be present before initData runs, because initData reads its list and date
		// directly.
		data = (RecipeContentVo) getIntent().getSerializableExtra("data");
		initData();
	}

	@Override
	protected void initTitle() {
		setTitleContent("宝宝食谱");
		setBtnBack();
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		List<RecipeDataVo> daList = data.getData();

		// A null date and an empty date both fall through to the explicit empty string.
		if(!TextUtils.isEmpty(data.getDate())){
			weekView.setText(data.getDate());
		}else {
			weekView.setText("");
		}


		// Entries are applied in list order. If two share a typeKey, the later one overwrites that
		// slot's text and image. A typeKey outside 1 to 5 matches no case and is skipped.
		for (RecipeDataVo vo : daList) {
			int index = vo.getTypeKey();
			switch (index) {
				// Type 1 fills the breakfast1 slot (the one commented as the morning snack), not
				// the breakfast slot, which type 2 fills.
				case 1:
					imgBreakfast1.setVisibility(View.VISIBLE);
					txtBreakFastView1.setVisibility(View.VISIBLE);
					tagBreakfast1.setVisibility(View.VISIBLE);

					// Content that is null or empty is shown as blank text, and the same pattern
					// repeats in every case.
					if(!TextUtils.isEmpty(vo.getCookContent())){
						txtBreakFastView1.setText(vo.getCookContent());
					}else {
						txtBreakFastView1.setText("");
					}

					// The cover loads from the entry's URL with default_avatar as the placeholder
					// drawable, using the shared options.
					XUtilsBitmapFactory.display(imgBreakfast1, vo.getCoverurl(), R.drawable.default_avatar, options);
					break;
				case 2:
					imgBreakFastView.setVisibility(View.VISIBLE);
					txtBreakFastView.setVisibility(View.VISIBLE);
					tagBreakFastView.setVisibility(View.VISIBLE);

					if(!TextUtils.isEmpty(vo.getCookContent())){
						txtBreakFastView.setText(vo.getCookContent());
					}else {
						txtBreakFastView.setText("");
					}


					XUtilsBitmapFactory.display(imgBreakFastView, vo.getCoverurl(), R.drawable.default_avatar, options);
					break;
				// Types 3, 4 and 5 fill the mid-morning, midday and dinner slots in that order,
				// each with the same visibility, text and image steps.
				case 3:
					tagLunchView.setVisibility(View.VISIBLE);
					imgLunchView.setVisibility(View.VISIBLE);
					txtLunchView.setVisibility(View.VISIBLE);

					if(!TextUtils.isEmpty(vo.getCookContent())){
						txtLunchView.setText(vo.getCookContent());
					}else {
						txtLunchView.setText("");
					}

					XUtilsBitmapFactory.display(imgLunchView, vo.getCoverurl(), R.drawable.default_avatar, options);
					break;

				case 4:
					tagLunchView2.setVisibility(View.VISIBLE);
					imgLunchView2.setVisibility(View.VISIBLE);
					txtLunchView2.setVisibility(View.VISIBLE);

					if(!TextUtils.isEmpty(vo.getCookContent())){
						txtLunchView2.setText(vo.getCookContent());
					}else {
						txtLunchView2.setText("");
					}

					XUtilsBitmapFactory.display(imgLunchView2, vo.getCoverurl(), R.drawable.default_avatar, options);
					break;

				case 5:
					tagDinnerView.setVisibility(View.VISIBLE);
					imgDinnerView.setVisibility(View.VISIBLE);
					txtDinnerView.setVisibility(View.VISIBLE);

					if(!TextUtils.isEmpty(vo.getCookContent())){
						txtDinnerView.setText(vo.getCookContent());
					}else {
						txtDinnerView.setText("");
					}

					XUtilsBitmapFactory.display(imgDinnerView, vo.getCoverurl(), R.drawable.default_avatar, options);
					break;
			}
		}
	}
}
