/*
 * Shows picture-book categories as a list, each row holding a large category and a flow of tags
 * for its small categories. On create, the adapter is attached first and then the category list is
 * requested, and the parsed result is appended to the adapter. Tapping a row header searches
 * albums by large category only. Tapping a tag searches by small category only. A successful
 * search opens AlbumAndStoryActivity with the result and both category ids.
 */
package com.renlario.im.ui.teach.picbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.flowlayout.FlowLayout;
import com.torvalio.widget.flowlayout.TagAdapter;
import com.torvalio.widget.flowlayout.TagFlowLayout;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.teach.picbook.PaintMuseumSearchVo;
import com.renlario.im.vo.teach.picbook.PaintTypeVo;
import com.renlario.im.vo.teach.picbook.SmallTypeVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.pic_sort_layout)
public class PicSortActivity extends BaseActivity {
	@ViewInject(R.id.listView)
	private ListView listView;
	private SortAdapter adapter;
	private PaintApi api;
	/**
	 * Replaced by the parsed server list on each successful load; the adapter keeps its own copy
	 * of the rows through addList.
	 */
	private List<PaintTypeVo> paintTypeList = new ArrayList<>();
	/**
	 * Built once when the activity object is constructed and shared by every row's category image.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.baseInit();
		initData();
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		super.setTitleContent("全部分类");

	}

	/**
	 * The adapter is set on the list before the request starts, so rows appear as soon as the
	 * callback appends them.
	 */
	public void initData() {
		api = new PaintApi();
		adapter = new SortAdapter();
		listView.setAdapter(adapter);
		getPaintTypeList();
	}

	/**
	 * Asks for the category tree of the current user; an error response is handled by ErrorCode
	 * and leaves the list unchanged.
	 */
	public void getPaintTypeList() {
		api.getPaintTypeList(this, getUserInfoVo().getUserId(),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (ErrorCode.isError(PicSortActivity.this, t)) {
							return;
						}
						String temp = ErrorCode.getObjectData(t);
						// An empty payload or the literal "[]" adds nothing, so the list keeps
						// whatever it already shows.
						if (!TextUtils.isEmpty(temp) && !temp.equals("[]")) {
							paintTypeList = JSON.parseArray(temp,
									PaintTypeVo.class);
							adapter.addList(paintTypeList);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	/**
	 * Callers pass exactly one of the two category ids as a non-empty string and the other as "",
	 * so the search is scoped to either a large or a small category. The parsed result and both
	 * ids go to the next screen.
	 */
	public void searchPaintAlbum(final String bigCategoryId, final String smallCategoryId,
			String title) {
		api.searchPaintAlbum(this, getUserInfoVo().getUserId(),0, bigCategoryId,
				smallCategoryId, "", title, 0, 6,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (ErrorCode.isError(PicSortActivity.this, t)) {
							return;
						}
						String temp = ErrorCode.getObjectData(t);
						// Unlike the category load, this parses the payload without an empty check
						// and opens the next screen whenever ErrorCode reports no error.
						PaintMuseumSearchVo searchVo = JSON.parseObject(temp,PaintMuseumSearchVo.class);
						Intent intent = new Intent(PicSortActivity.this,AlbumAndStoryActivity.class);
						intent.putExtra("searchVo", searchVo);
						intent.putExtra("bigCategoryId", bigCategoryId);
						intent.putExtra("smallCategoryId", smallCategoryId);
						startActivity(intent);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	/**
	 * Rows live in the inherited lists field; each bound row also owns a TagAdapter over that
	 * category's small types.
	 */
	class SortAdapter extends ObjectBaseAdapter<PaintTypeVo> {
		@Override
		public void addList(List<PaintTypeVo> lists) {
			if (lists == null) {
				return;
			}
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		/**
		 * Inserts the batch at the given index, so existing rows from that index shift down by
		 * lists.size(). A null batch is ignored.
		 */
		@Override
		public void addList(List<PaintTypeVo> lists, int position) {
			if (lists == null) {
				return;
			}
			getLists().addAll(position, lists);
			notifyDataSetChanged();
		}

		/**
		 * Returns the live backing list, so additions made through it change what the adapter
		 * shows.
		 */
		@Override
		public List<PaintTypeVo> getLists() {
			return lists;
		}

		@Override
		public PaintTypeVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored as the row's tag when a recycled view arrives, and inflates
			// and tags a new row otherwise.
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(PicSortActivity.this).inflate(
						R.layout.pic_sort_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// A failure while binding one row is printed and the row is still returned, so the
			// list keeps drawing the other rows.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Adds without notifyDataSetChanged, so the list only shows the new item after a later
		 * notify.
		 */
		@Override
		public void addObject(PaintTypeVo t) {
			lists.add(t);
		}

		/**
		 * Rebuilds all per-row state on every call: divider visibility, image, name, tag adapter
		 * and both click listeners. Recycled rows therefore never keep data or listeners from an
		 * earlier position.
		 */
		private void bindView(final ViewHolder viewHolder, int position,
				View convtView) {
			final PaintTypeVo paintTypeVo = lists.get(position);
			LayoutInflater mInflater = LayoutInflater.from(PicSortActivity.this);
			// The divider above a row is hidden only for the first row. Every other row shows it,
			// and it must be set in both branches because views are recycled.
			if(position == 0){
				viewHolder.sort_line_img.setVisibility(View.GONE);
			}else{
				viewHolder.sort_line_img.setVisibility(View.VISIBLE);
			}
			XUtilsBitmapFactory.display(viewHolder.paint_type_img, paintTypeVo.getTypeUrl(), R.drawable.menu1, options);
			viewHolder.paint_type_tv.setText(paintTypeVo.getTypeName());
			final List<SmallTypeVo> smallTypeList = paintTypeVo.getSmallTypeList();
			// A new TagAdapter is created on each bind, with one TextView inflated per small
			// category.
			viewHolder.tag_flowlayout.setAdapter(new TagAdapter<SmallTypeVo>(smallTypeList) {
				@Override
				public View getView(FlowLayout parent, int position, SmallTypeVo hotKey) {					
					TextView tv = (TextView) mInflater.inflate(
									R.layout.small_sort_item,
									viewHolder.tag_flowlayout, false);
					tv.setText(hotKey.getSmallTypeName());
					return tv;
				}
			});
			viewHolder.tag_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
				@Override
				public boolean onTagClick(View view, int position, FlowLayout parent) {
				   // The tag position indexes the same smallTypeList captured for this row. The
				   // search sends an empty large-category id and uses the small-category name as
				   // the title.
				   searchPaintAlbum("", smallTypeList.get(position).getSmallTypeId(),smallTypeList.get(position).getSmallTypeName());
				   return false;
				}
			});
			
			viewHolder.paint_type_layout.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Searches by this row's large-category id with an empty small-category id.
					searchPaintAlbum(paintTypeVo.getId(), "",paintTypeVo.getTypeName());
				}
			});
			

		}

	}

	/**
	 * Caches the row's child views so getView does not look them up again on every bind.
	 */
	static class ViewHolder {
		public ImageView paint_type_img;
		public TextView paint_type_tv;
		public TagFlowLayout tag_flowlayout;
		public View sort_line_img;
		public LinearLayout paint_type_layout;
		public TextView sort_name;

		public static ViewHolder getInstance(View covertViews) {
			ViewHolder viewHoler = new ViewHolder();
			viewHoler.paint_type_img = (ImageView) covertViews
					.findViewById(R.id.paint_type_img);
			viewHoler.paint_type_tv = (TextView) covertViews
					.findViewById(R.id.paint_type_tv);
			viewHoler.paint_type_layout = (LinearLayout) covertViews
					.findViewById(R.id.paint_type_layout);
			viewHoler.sort_line_img = covertViews
					.findViewById(R.id.sort_line_img);
			viewHoler.tag_flowlayout = (TagFlowLayout) covertViews.findViewById(R.id.tag_flowlayout);
			return viewHoler;
		};
	}

}
