/*
 * Pages the people of a class or school from BusinessApi into an XListView. The constructor
 * enables load-more and loads from row 0; onRefresh loads from row 0 again, and onLoadMore loads
 * from the number of rows already held. Each answer turns SameVo rows into CustomerVo. A load from
 * 0 replaces the list, and a short page turns load-more off.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.StrangerChattingActivity;
import com.renlario.im.app.ui.common.FinalOnloadBitmap;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.SameVo;
import com.torvalio.widget.XListView;

import java.util.List;

/**
 * People of the same class (type 1, by clsId) or school (type 2, by schoolId), a page at a time
 * (pull to refresh, load more at the end); tapping a row opens a chat with that person.
 */
public class CustomerVoSearchAdapter extends ObjectBaseAdapter<CustomerVo>
		implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * The rows asked for per request. A shorter answer means there are no further pages.
	 */
	private static final int PAGE = 10;
	private XListView listView;
	private BaseActivity activity;
	private int type;
	private String clsId, schoolId;

	public CustomerVoSearchAdapter(XListView listView, BaseActivity activity, int type, String clsId, String schoolId) {
		this.listView = listView;
		this.activity = activity;
		this.type = type;
		this.clsId = clsId;
		this.schoolId = schoolId;
		listView.setPullLoadEnable(true);
		load(0);
	}

	private void load(final int start) {
		// type decides which id is sent: type 1 sends only clsId, type 2 sends only schoolId, and
		// any other type sends neither.
		new BusinessApi().getPersonList(activity.getUserInfoVo().getUid(), type == 1 ? clsId : null, type == 2 ? schoolId : null,
				type, activity.getUserInfoVo().getType(), start, PAGE,
				new ArrayAjaxCallback<SameVo>(activity, SameVo.class, false) {
					@Override
					public void onResult(List<SameVo> t) {
						// Both indicators are stopped whichever gesture started the load.
						listView.stopRefresh();
						listView.stopLoadMore();
						// A start of 0 means the first load or a refresh, so the old rows are
						// dropped; other starts append.
						if (start == 0) lists.clear();
						if (t != null) {
							for (SameVo s : t) {
								CustomerVo c = new CustomerVo();
								c.setUid(s.getUid());
								c.setName(s.getTrue_name());
								c.setHead(s.getPic_addr());
								c.setPhone(s.getPhone());
								c.setSex(s.getUser_sex());
								lists.add(c);
							}
						}
						// An answer of 10 rows keeps load-more on, while 7 rows or null turns it
						// off. When the last page holds exactly 10 rows, one more request is
						// needed, and its empty answer turns load-more off.
						if (t == null || t.size() < PAGE) listView.setPullLoadEnable(false);
						notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onRefresh() {
		listView.setPullLoadEnable(true);
		load(0);
	}

	@Override
	public void onLoadMore() {
		// The offset is the number of rows held: after two full pages it is 20, so the next
		// request starts at 20.
		load(lists.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.contact_item1, parent, false);
			// These parts are hidden only when a row is inflated. Recycled rows come from the same
			// layout, so they stay hidden.
			convertView.findViewById(R.id.contactitem_catalog).setVisibility(View.GONE);
			convertView.findViewById(R.id.parents).setVisibility(View.GONE);
			convertView.findViewById(R.id.contactitem_call).setVisibility(View.GONE);
		}
		CustomerVo customerVo = getItem(position);
		ImageView imgHead = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
		// A head URL that is present and non-empty is loaded with the activity's default head
		// bitmap. Otherwise sex "1" gets the man picture, and any other value, null included, gets
		// the woman picture.
		if (customerVo.getHead() != null && !customerVo.getHead().equals("")) {
			FinalOnloadBitmap.finalDisplay(activity, customerVo, imgHead, activity.getHeadBitmap());
		} else {
			imgHead.setImageResource("1".equals(customerVo.getSex()) ? R.drawable.head_man : R.drawable.head_woman);
		}
		((TextView) convertView.findViewById(R.id.parents_name)).setText(customerVo.getName());
		((TextView) convertView.findViewById(R.id.phone_number)).setText(customerVo.getPhone());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list view's header is row 0.
		CustomerVo customerVo = (CustomerVo) parent.getItemAtPosition(position);
		// A position that has no item opens nothing.
		if (customerVo != null) {
			Intent intent = new Intent(activity, StrangerChattingActivity.class);
			intent.putExtra("data", customerVo);
			activity.startActivity(intent);
		}
	}
}
