/*
 * Dialog that shows three mark categories in a grid sized to 80% of the screen width. Its adapter
 * both supplies the cells and handles their clicks. Picking a category whose type is not 0 reports
 * that type to the listener with null content and id. Type 0 opens a lazily created
 * MarkSearchDialog whose picks are forwarded to the same listener. Either way this dialog then
 * dismisses itself.
 */
package com.torvalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.ui.MarkSearchDialog;
import com.renlario.im.vo.MarkCatVo;

import java.util.ArrayList;
import java.util.List;

public class MarkCatDialog extends Dialog{
	
	private GridView grdvw_mark;
	private MyAdapter adapter_mark;
	/**
	 * May be null; it is checked and read at click time, so setting it after construction still
	 * takes effect.
	 */
	private MarkSearchDialog.OnItemClick itemClick;
	/**
	 * Created on the first type-0 pick and reused afterwards.
	 */
	private MarkSearchDialog markSearchDialog;
	
	public MarkCatDialog(Context context) {
		super(context, R.style.MarkCatDialog);
		initView(context);
	}

	private void initView(Context context) {
		setContentView(R.layout.layout_mark_cat);
		grdvw_mark = (GridView) findViewById(R.id.grdvw_mark);
		
		// The first constructor argument is the type that onItemClick branches on; only 0 goes
		// through the search dialog.
		List<MarkCatVo> markCatVos = new ArrayList<MarkCatVo>(3);
		markCatVos.add(new MarkCatVo(0, R.drawable.mark_cat_flag, "标签"));
		markCatVos.add(new MarkCatVo(1, R.drawable.mark_cat_addr, "地点"));
		markCatVos.add(new MarkCatVo(2, R.drawable.mark_cat_person, "人物"));
		
		adapter_mark = new MyAdapter(getContext());
		adapter_mark.addList(markCatVos);
		grdvw_mark.setAdapter(adapter_mark);
		grdvw_mark.setOnItemClickListener(adapter_mark);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Example: a 1080-pixel-wide screen gives a dialog 864 pixels wide.
		p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
		dialogWindow.setAttributes(p);
		
		setCanceledOnTouchOutside(true);
	}
	
	public void setItemClick(MarkSearchDialog.OnItemClick itemClick) {
		this.itemClick = itemClick;
	}
	
	
	@Override
	public void show() {
		// A fresh layout animation controller is attached before each super.show().
		grdvw_mark.setLayoutAnimation(getLoadGridlayoutAnim());
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	public LayoutAnimationController getLoadGridlayoutAnim() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_top_to_bottom);
        // A duration of 500 ms replaces the one from the resource. A delay of 0.5 starts each grid
        // item 250 ms after the previous one, in adapter order.
        anim.setDuration(500);
        LayoutAnimationController controller = new LayoutAnimationController(anim, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }
	
	
	private class MyAdapter extends ObjectBaseAdapter<MarkCatVo> implements AdapterView.OnItemClickListener{

		private int iconWidth;
		private LayoutInflater inflater;
		
		public MyAdapter(Context context){
			inflater = LayoutInflater.from(context); 
			// Icons are a fifth of the screen width; for example, 1080 gives 216.
			iconWidth = context.getResources().getDisplayMetrics().widthPixels/5;
		}
		
		@Override
		public void addList(List<MarkCatVo> lists) {
			// Appends rather than replaces, then refreshes the grid.
			this.lists.addAll(lists);
			notifyDataSetChanged();
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			// Reuses a recycled cell and its holder when one is passed in, inflating only when
			// none exists.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.adapter_mark_cat, parent, false);
				hodler = new ViewHodler(convertView);
				convertView.setTag(hodler);
			}else{
				hodler = (ViewHodler) convertView.getTag();
			}
			
			MarkCatVo catVo = getItem(position);
			hodler.icon.setImageResource(catVo.getIcon());
			hodler.content.setText(catVo.getName());
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MarkCatVo markCatVo = getItem(position);
			// Types other than 0 report straight to the listener and close this dialog without
			// searching.
			if(markCatVo.getType() != 0){
				if(itemClick != null) itemClick.onItemClick(markCatVo.getType(), null, null);
				MarkCatDialog.this.dismiss();
				return;
			}
			if(markSearchDialog == null){
				markSearchDialog = new MarkSearchDialog(getContext());
				markSearchDialog.setItemClick(new MarkSearchDialog.OnItemClick() {
					@Override
					public void onItemClick(int type, String content, String id) {
						// Reads itemClick when the search pick happens, so a later setItemClick
						// still applies.
						if(itemClick != null) itemClick.onItemClick(type, content, id);
					}
				});
			}
			markSearchDialog.setType(getItem(position).getType());
			markSearchDialog.show();
			MarkCatDialog.this.dismiss();
		}
		
		class ViewHodler {
			public ImageView icon;
			public TextView content;
			
			public ViewHodler(View v){
				icon = (ImageView) v.findViewById(R.id.imgvw_mark_cat);
				content = (TextView) v.findViewById(R.id.txtvw_mark_content);
				// The icon is made square at iconWidth by editing its existing layout params in
				// place.
				ViewGroup.LayoutParams params = icon.getLayoutParams();
				params.width = iconWidth;
				params.height = params.width;
			}
		}
		
	}
}
