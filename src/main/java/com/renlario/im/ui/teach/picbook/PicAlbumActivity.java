/*
 * Lists picture-book albums in a pull-to-refresh list, 10 at a time. With no category ids in the
 * intent it fetches the general album list; otherwise it searches albums by the category ids and
 * title. Both paths use offset 0 on refresh or the adapter's count on load-more. A refresh clears
 * the adapter only after a good reply, then the new rows are appended. When fewer than 10 come
 * back, the footer is marked as all loaded. AlbumAdapter shows each album's cover, title and book
 * count, and a tap opens PicStoryActivity for that album.
 */
package com.renlario.im.ui.teach.picbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.ResourceUtils;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.teach.picbook.AlbumVo;
import com.renlario.im.vo.teach.picbook.PaintMuseumSearchVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Title:PicAlbumActivity.java
 * Description: 绘本专辑列表
 */
@ContentView(R.layout.pic_album_layout)
public class PicAlbumActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * These come from the intent. The two ids decide between the general list and search, and
	 * title goes to both the heading and the search.
	 */
	private String bigCategoryId;
	private String smallCategoryId;
	private String title;
	@ViewInject(R.id.listView)
	private XListView listView;
	private AlbumAdapter adapter;
	/**
	 * Replaced by each general-list reply. The search path uses its own local list instead.
	 */
	private List<AlbumVo> albumList = new ArrayList<AlbumVo>();
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	private PaintApi api;

	/**
	 * initData runs before baseInit, so the intent values and the list are ready before the base
	 * setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		addListener();
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		// Without a title extra, a fixed heading is shown.
		if (!TextUtils.isEmpty(title)) {
			setTitleContent(title);
		} else {
			setTitleContent("精选专辑");
		}
	}

	public void initData() {
		bigCategoryId = getIntent().getStringExtra("bigCategoryId");
		smallCategoryId = getIntent().getStringExtra("smallCategoryId");
		title = getIntent().getStringExtra("title");
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		api = new PaintApi();
		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);
		// No direct fetch is made here. The first page starts from the list's load-more.
		listView.startLoadMore();
	}

	public void getPaintAlbumList(final boolean isRefresh) {

		if (!checkNetWork()) {
			stopLoad();
			return;
		}

		int index;
		// Refresh restarts at 0. Load-more continues after the rows already shown, for example
		// offset 30 after three full pages.
		if (isRefresh) {
			index = 0;
		} else {
			index = adapter.getCount();
		}
		api.getPaintAlbumList(PicAlbumActivity.this, getUserInfoVo().getUserId(), index + "", 10 + "",
		        new PanLvApi.ClientAjaxCallback() {
			        @Override
			        public void onSuccess(String t) {
				        super.onSuccess(t);

				        stopLoad();

				        // On an error reply the indicators are already stopped and the adapter
				        // stays unchanged.
				        if (ErrorCode.isError(PicAlbumActivity.this, t)) {
					        return;
				        }

				        String object = ErrorCode.getObjectData(t);
				        albumList = JSON.parseArray(object, AlbumVo.class);

				        // The old rows are cleared only here, after a good reply, so a failed
				        // refresh keeps them on screen.
				        if (isRefresh) {
					        adapter.removeAll();
				        }
				        adapter.addList(albumList);

				        // A short page, for example 4 items, is taken as the end, and the footer
				        // shows everything loaded.
				        if (albumList.size() < 10) {
					        listView.setFooterLoadAll();
				        }

			        }

			        @Override
			        public void onFailure(Throwable t, String errorMessage) {
				        super.onFailure(t, errorMessage);
				        stopLoad();
			        }
		        });
	}

	@Override
	public void onRefresh() {
		// The general list runs only when both ids are empty. If either id is set, search is used.
		if (TextUtils.isEmpty(bigCategoryId) && TextUtils.isEmpty(smallCategoryId)) {
			getPaintAlbumList(true);
		} else {
			searchPaintAlbum(bigCategoryId, smallCategoryId, title, true);
		}
	}

	@Override
	public void onLoadMore() {
		if (TextUtils.isEmpty(bigCategoryId) && TextUtils.isEmpty(smallCategoryId)) {
			getPaintAlbumList(false);
		} else {
			searchPaintAlbum(bigCategoryId, smallCategoryId, title, false);
		}
	}

	public void searchPaintAlbum(String bigCategoryId, String smallCategoryId, String title,
	        final boolean isRefresh) {

		if (!checkNetWork()) {
			stopLoad();
			return;
		}

		int index;
		if (isRefresh) {
			index = 0;
		} else {
			index = adapter.getCount();
		}

		// Unlike the general list, the offset and page size go to search as ints, not strings.
		api.searchPaintAlbum(PicAlbumActivity.this, getUserInfoVo().getUserId(), 2, bigCategoryId, smallCategoryId, "",
		        title, index, 10, new PanLvApi.ClientAjaxCallback() {
			        @Override
			        public void onSuccess(String t) {
				        super.onSuccess(t);

				        stopLoad();

				        if (ErrorCode.isError(PicAlbumActivity.this, t)) {
					        return;
				        }

				        String object = ErrorCode.getObjectData(t);
				        PaintMuseumSearchVo dataObj = JSON.parseObject(object, PaintMuseumSearchVo.class);
				        // The albums are read from a field of the search result object, not from a
				        // top-level array.
				        List<AlbumVo> albumList = dataObj.getAlbumList();

				        if (isRefresh) {
					        adapter.removeAll();
				        }
				        adapter.addList(albumList);

				        if (albumList.size() < 10) {
					        listView.setFooterLoadAll();
				        }

			        }

			        @Override
			        public void onFailure(Throwable t, String errorMessage) {
				        super.onFailure(t, errorMessage);
				        stopLoad();
			        }
		        });
	}

	/**
	 * Also stamps the refresh time, and stops both indicators whichever was running.
	 */
	private void stopLoad() {
		// 停止加载,刷新日期
		listView.setRefreshDateTime();
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	public void addListener() {

	}

	class AlbumAdapter extends ObjectBaseAdapter<AlbumVo> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag. A new row is inflated and gets
			// its own holder.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(PicAlbumActivity.this).inflate(R.layout.pic_album_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}

			// A binding error is printed, and the row is still returned without the new data.
			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void bindView(final ViewHolder holder, final int position, View v) {
			// The cover URL gets a square size parameter from the dimen resource. A width of 200
			// gives "?wh=200/200/s1".
			final AlbumVo vo = lists.get(position);

			// 获取图片显示大小
			int ImgWidth = ResourceUtils.getXmlDef(PicAlbumActivity.this, R.dimen.pic_img_width);
			// 图片地址附带宽高参数
			String imgUrl = vo.getFaceUrl() + "?wh=" + ImgWidth + "/" + ImgWidth + "/s1";
			XUtilsBitmapFactory.display(holder.cover_img, imgUrl, R.drawable.df_pic, options);
			holder.album_name.setText(vo.getTitle());
			// The book count is shown with a unit suffix.
			holder.album_num.setText(vo.getPaintNum() + "本");
			holder.album_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the story screen for this album's id.
					PicStoryActivity.getStartIntent(PicAlbumActivity.this, true, vo.getId());
				}
			});
		}

	}

	static class ViewHolder {

		public ShapedImageView cover_img;
		public TextView album_name;
		public TextView album_num;
		public RelativeLayout album_layout;

		/**
		 * Looks up the four child views once per inflated row, so recycled rows skip findViewById.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.cover_img = (ShapedImageView) view.findViewById(R.id.cover_img);
			holder.album_name = (TextView) view.findViewById(R.id.album_name);
			holder.album_num = (TextView) view.findViewById(R.id.album_num);
			holder.album_layout = (RelativeLayout) view.findViewById(R.id.album_layout);
			return holder;
		}

	}

}
