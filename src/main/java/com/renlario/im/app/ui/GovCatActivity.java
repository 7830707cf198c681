package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.vo.GovMenuVo;
import com.renlario.im.vo.GovNoticeVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class GovCatActivity extends BaseActivity {

    @ViewInject(id=R.id.grdvw) private GridView grdvw;
    private GovReceiver receiver;
    private GovCatAdapter govCatAdapter;
    private int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gov_cat);
		baseInit();
		registerBroadcast();
	}

	protected void baseInit() {
		super.baseInit();
		setBtnBack();
		setTitleContent("\u653f\u52a1\u4fe1\u606f");
		List<GovMenuVo> govMenuVos=new ArrayList<GovMenuVo>(2);
		Intent govNotit = new Intent(this,GovNoticeActivity.class);
		govNotit.putExtra(GovNoticeActivity.GovTitle, "\u653f\u52a1\u901a\u77e5");
		govNotit.putExtra(GovNoticeActivity.GovType, "3");
		govMenuVos.add(new GovMenuVo(0, R.drawable.gov_notice, govNotit));
		Intent govInfo = new Intent(this,GovNoticeActivity.class);
		govInfo.putExtra(GovNoticeActivity.GovTitle, GovNoticeActivity.GovTitleValue2);
		govInfo.putExtra(GovNoticeActivity.GovType, "4");
		govMenuVos.add(new GovMenuVo(0, R.drawable.gov_info, govInfo));
		govCatAdapter=new GovCatAdapter(this);
		govCatAdapter.addList(govMenuVos);
		grdvw.setAdapter(govCatAdapter);
		grdvw.setOnItemClickListener(govCatAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		govCatAdapter.getItem(0).setRead(PromptUtil.govStub(getFinalDb(),0,"3"));
		govCatAdapter.getItem(1).setRead(PromptUtil.govStub(getFinalDb(),0,"4"));
		govCatAdapter.notifyDataSetChanged();
	}
	
	private void registerBroadcast(){
		receiver = new GovReceiver();
		IntentFilter filter = new IntentFilter("intent.action.ACTION_GOV");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	public static void go(Context context){
		Intent go = new Intent(context, GovCatActivity.class);
		context.startActivity(go);
	}
	
	private class GovCatAdapter extends ObjectBaseAdapter<GovMenuVo> implements AdapterView.OnItemClickListener{

		private int height;
		private LayoutInflater inflater;
		private Context context;
		
		public GovCatAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			double temp = (context.getResources().getDisplayMetrics().widthPixels -
					context.getResources().getDimensionPixelOffset(R.dimen.gov_cat_margin)*3)/2.0;
			height = (int)(199 * temp / 290);
		}
		
		public void addList(List<GovMenuVo> lists){
			this.lists.addAll(lists);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.adapter_gov_cat, parent,false);
				hodler = new ViewHodler(convertView);
				convertView.setTag(hodler);
			}else{
				hodler = (ViewHodler) convertView.getTag();
			}
			
			GovMenuVo vo = getItem(position);
			if(vo.getRead() != 0){
				hodler.txtvw_cat_sub.setVisibility(View.VISIBLE);
				hodler.txtvw_cat_sub.setText(vo.getRead()+"");
			}else{
				hodler.txtvw_cat_sub.setVisibility(View.GONE);
			}
			
			if(vo.getBg() != 0){
				hodler.imgvw_cat.setImageResource(vo.getBg());
			}
			
			return convertView;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GovMenuVo vo = getItem(position);
			if(vo.getIntent() != null){
				index = position;
				context.startActivity(vo.getIntent());
				overridePendingTransition(R.anim.push_right_to_left, R.anim.exit_right_to_left);
			}
		}
		
		class ViewHodler{
			ImageView imgvw_cat;
			TextView txtvw_cat_sub;
			
			public ViewHodler(View v) {
				imgvw_cat = (ImageView)v.findViewById(R.id.imgvw_cat);
				txtvw_cat_sub = (TextView)v.findViewById(R.id.txtvw_cat_sub);
				
				ViewGroup.LayoutParams params = imgvw_cat.getLayoutParams();
				params.height = height;
			}
		}
	}
	
	
	private class GovReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			GovNoticeVo vo =(GovNoticeVo) intent.getSerializableExtra("intent.action.DATA_GOV");
			if(vo.getInfoType() == 3){
				govCatAdapter.getItem(0).setRead(PromptUtil.govStub(getFinalDb(),0,"3"));
				govCatAdapter.notifyDataSetChanged();
			}else if(vo.getInfoType() == 4){
				govCatAdapter.getItem(1).setRead(PromptUtil.govStub(getFinalDb(),0,"4"));
				govCatAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
}
