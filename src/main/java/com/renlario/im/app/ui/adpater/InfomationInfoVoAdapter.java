/*
 * Renders a list of information categories (InfomationInfoVo), each row showing an icon, the type
 * name and an unread marker. An icon is loaded remotely through FinalBitmap when the type URL
 * starts with "http:". Otherwise it comes from the entry's icon resource or from a fixed drawable
 * picked by a few known type keys. Rows recycle their views through a ViewHolder kept as the view
 * tag.
 */
package com.renlario.im.app.ui.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.torvalio.common.PromptUtil;
import com.renlario.im.vo.InfomationInfoVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class InfomationInfoVoAdapter extends ObjectBaseAdapter<InfomationInfoVo> {
	
	private Context ctx;
	private FinalBitmap finalBitmap;
	
	public InfomationInfoVoAdapter(Context ctx) {
		this.ctx = ctx;
	}
	
	
	@Override
	public void addList(List<InfomationInfoVo> lists) {
		if (lists != null) {
			this.getLists().addAll(lists);
			notifyDataSetChanged();
		}
	}

	@Override
	public void addObject(InfomationInfoVo t) {
		this.lists.add(t);
	}

	@Override
	public InfomationInfoVo getItem(int position) {
		return super.getItem(position);
	}

	public List<InfomationInfoVo> getLists() {
		return lists;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// finalBitmap is reassigned on every getView call, before bindView uses it for remote
		// images.
		finalBitmap = FinalFactory.createFinalAlbumBitmap(ctx);
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.information_list, null);
			viewHolder = ViewHolder.getInstance(convertView);
			
		}
		convertView.setTag(viewHolder);
		bindView(viewHolder, position);
		return convertView;

	}

	private void bindView(ViewHolder viewHolder, int position) {
		InfomationInfoVo test = getItem(position);
		// Only the "http:" prefix counts as remote, so an "https:" value goes to the local icon
		// branch.
		if(!TextUtils.isEmpty(test.getTypeUrl()) && test.getTypeUrl().startsWith("http:")){
			finalBitmap.display(viewHolder.imageView, test.getTypeUrl());
		}else{
			// A nonzero icon resource id wins over the key names; 0 means no icon was given.
			if(test.getTypeIcon()!=0)
				viewHolder.imageView.setImageResource(test.getTypeIcon());
			else{
				// Example: typeUrl "subscribeUrl" with icon 0 shows dyfw; a null or unknown value
				// falls through to logo, and calling equals on the constant keeps null from
				// throwing.
				if ("expertUrl".equals(test.getTypeUrl()))
					viewHolder.imageView.setImageResource(R.drawable.zjzx);
				else if ("subscribeUrl".equals(test.getTypeUrl()))
					viewHolder.imageView.setImageResource(R.drawable.dyfw);
				else if ("recommendUrl".equals(test.getTypeUrl()))
					viewHolder.imageView.setImageResource(R.drawable.mztj);
				else 
					viewHolder.imageView.setImageResource(R.drawable.logo);
			}
		}
		viewHolder.textView.setText(test.getTypeName());
		// The row's sub view and the unread value are handed to PromptUtil.onPrompt.
		PromptUtil.onPrompt(viewHolder.sub, test.getUnread());
	}
	
	static class ViewHolder {
		public ImageView imageView;
		public TextView textView;
		public  TextView sub;
		public static ViewHolder getInstance(View convertView) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.information_item_imageview);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.information_item_text);
			viewHolder.sub = (TextView) convertView.findViewById(R.id.class_moving_subscript);
			convertView.setTag(viewHolder);
			return viewHolder;
		}
	}
	
}
