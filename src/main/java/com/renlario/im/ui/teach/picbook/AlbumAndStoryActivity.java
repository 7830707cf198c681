/*
 * Shows one picture-book category as a header of albums above a paged list of stories. The album
 * list and the story count used to enable paging come from a serialized PaintMuseumSearchVo passed
 * in the intent. The stories on screen come from searchPaintAlbum, which requests six records
 * starting at the adapter's current count and appends them. While a request is in flight, isReving
 * makes pull-to-refresh and load-more do nothing, and each callback clears it again. Tapping a
 * story starts an audio download, reports one in progress, or fetches the story's detail and opens
 * the reader with the local audio path.
 */
package com.renlario.im.ui.teach.picbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.NetworkUtils;
import com.torvalio.common.TextdescTool;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.teach.picbook.AlbumVo;
import com.renlario.im.vo.teach.picbook.ImgListVo;
import com.renlario.im.vo.teach.picbook.PaintDetailVo;
import com.renlario.im.vo.teach.picbook.PaintMuseumSearchVo;
import com.renlario.im.vo.teach.picbook.PaintVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.pic_album_story_layout)
public class AlbumAndStoryActivity extends BaseActivity implements XListView.IXListViewListener{
	
	@ViewInject(R.id.listView)
	private XListView listView;
	
	private PaintMuseumSearchVo searchVo;
	private StoryAdapter adapter;
	private AlbumAdapter albumAdapter;
	
	private NoScrollListView album_listview;
	private TextView more_btn;
	private TextView story_num;
	private RelativeLayout story_layout;
	private TextView album_tv;
	private View gray_line;
	private PaintApi api;
	private String bigCategoryId,smallCategoryId;
	/**
	 * Replaced in initData by the intent's list, which may be null; it is only used to decide
	 * whether paging starts enabled.
	 */
	private List<PaintVo> storyList = new ArrayList<PaintVo>();
	private List<AlbumVo> albumList = new ArrayList<AlbumVo>();
	/**
	 * One set of image options, shared by both adapters for cover images.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	/**
	 * True from the start of a search request until its success or failure callback runs.
	 */
	private boolean isReving=false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindView must run before initData, because initData sets the visibility of the header
		// views that bindView looks up.
		bindView();
		initData();
		addListener();
		this.baseInit();		
	}
	

	@Override
	protected void initTitle() {
		setBtnBack();
		// searchVo is read here, so it must already have been set by initData.
		setTitleContent(searchVo.getTitle());
	}

	public void bindView() {
		// The header carries the album list, the "more" button and the story count, and scrolls
		// with the story rows.
		View headView = LayoutInflater.from(this).inflate(R.layout.album_story_head, null);
		listView.addHeaderView(headView);
		album_listview=(NoScrollListView) headView.findViewById(R.id.album_listview);
		more_btn=(TextView) headView.findViewById(R.id.more_btn);
		story_num=(TextView)headView.findViewById(R.id.story_num);
		story_layout=(RelativeLayout)headView.findViewById(R.id.story_layout);
		album_tv=(TextView)headView.findViewById(R.id.album_tv);
		gray_line=headView.findViewById(R.id.gray_line);
	}

	public void initData() {
		api = new PaintApi();
		// The searchVo extra is required: without it, the call to getAlbumList below throws a
		// NullPointerException.
		searchVo=(PaintMuseumSearchVo) getIntent().getSerializableExtra("searchVo");
		bigCategoryId=getIntent().getStringExtra("bigCategoryId");
		smallCategoryId=getIntent().getStringExtra("smallCategoryId");
		albumList = searchVo.getAlbumList();
		storyList = searchVo.getPaintList();
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		adapter = new StoryAdapter();
		listView.setAdapter(adapter);
		// The story adapter starts empty, and the rows are filled by the paging requests.
		listView.startLoadMore();
		albumAdapter=new AlbumAdapter();
		album_listview.setAdapter(albumAdapter);
		// A null album list is ignored by addList, leaving the header list empty.
		albumAdapter.addList(albumList);
		// With no albums, the album title, the "more" button and the divider are hidden together.
		if(albumList==null||albumList.size()==0){
			more_btn.setVisibility(View.GONE);
			album_tv.setVisibility(View.GONE);
			gray_line.setVisibility(View.GONE);
		}else{
			more_btn.setVisibility(View.VISIBLE);
			album_tv.setVisibility(View.VISIBLE);
			gray_line.setVisibility(View.VISIBLE);
			
		}
		// Six is the page size used in searchPaintAlbum, so fewer than six stories means there is
		// no next page to pull.
		if (storyList == null || storyList.size() < 6) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		
	}

	public void addListener() {
		more_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full album list for the same category ids and title.
				Intent intent=new Intent(AlbumAndStoryActivity.this,PicAlbumActivity.class);
				intent.putExtra("bigCategoryId", bigCategoryId);
				intent.putExtra("smallCategoryId", smallCategoryId);
				intent.putExtra("title", searchVo.getTitle());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Used by both item layouts, so a field whose id is absent from the inflated layout is left
	 * null.
	 */
	static class ViewHolder {
		public ImageView story_cover_img;
		public TextView story_name;
		public TextView story_time;
		public RelativeLayout story_layout;
		public ImageView cover_img;
		public TextView album_name;
		public TextView album_num;
		public RelativeLayout album_layout;
		private FrameLayout fl;
		private ProgressBar pbBar;
		private TextView point;
		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.story_cover_img=(ImageView) view.findViewById(R.id.story_cover_img);
			holder.story_name=(TextView)view.findViewById(R.id.story_name);
			holder.story_time=(TextView)view.findViewById(R.id.story_time);
			holder.story_layout=(RelativeLayout) view.findViewById(R.id.story_layout);
			holder.cover_img=(ImageView) view.findViewById(R.id.cover_img);
			holder.album_name=(TextView)view.findViewById(R.id.album_name);
			holder.album_num=(TextView)view.findViewById(R.id.album_num);
			holder.album_layout=(RelativeLayout) view.findViewById(R.id.album_layout);
			holder.pbBar = (ProgressBar) view.findViewById(R.id.songItem_progress);
			holder.point = (TextView) view.findViewById(R.id.songItem_point);
			holder.fl=(FrameLayout)view.findViewById(R.id.songItem_fram);
			return holder;

		}
		
	};
	
	class AlbumAdapter extends ObjectBaseAdapter<AlbumVo> {

		@Override
		public List<AlbumVo> getLists() {
			return lists;
		}

		@Override
		public void addList(List<AlbumVo> list) {
			if (list == null) {
				return;
			}
			lists.addAll(list);
			notifyDataSetChanged();
		}

		// 在指定位置插入list
		public void addList(List<AlbumVo> list, int index) {
			if (list == null) {
				return;
			}
			int n = 0;
			for (AlbumVo vo : list) {
				lists.add(index + n, vo);
				n++;
			}
			notifyDataSetChanged();
		}

		@Override
		public void addObject(AlbumVo e) {
			// Does not notify the list, so a caller adding single items must call
			// notifyDataSetChanged itself.
			lists.add(e);
		}

		@Override
		public AlbumVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(AlbumAndStoryActivity.this).inflate(R.layout.pic_album_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			// A failed bind is only printed, and the recycled view is still returned, possibly
			// partly filled.
			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position, View view) {
			final AlbumVo albumStoryVo = lists.get(position);
			XUtilsBitmapFactory.display(viewHolder.cover_img, albumStoryVo.getFaceUrl(), R.drawable.df_pic, options);
			viewHolder.album_name.setText(albumStoryVo.getTitle());
			viewHolder.album_num.setText(albumStoryVo.getPaintNum()+"本");
			viewHolder.album_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PicStoryActivity.getStartIntent(getActivity(), true, albumStoryVo.getId());
				}
			});
		}
	}
	
	class StoryAdapter extends ObjectBaseAdapter<PaintVo> {

		@Override
		public List<PaintVo> getLists() {
			return lists;
		}

		@Override
		public void addList(List<PaintVo> list) {
			if (list == null) {
				return;
			}
			lists.addAll(list);
			notifyDataSetChanged();
		}

		// 在指定位置插入list
		public void addList(List<PaintVo> list, int index) {
			if (list == null) {
				return;
			}
			int n = 0;
			for (PaintVo vo : list) {
				lists.add(index + n, vo);
				n++;
			}
			notifyDataSetChanged();
		}

		@Override
		public void addObject(PaintVo e) {
			lists.add(e);
		}

		@Override
		public PaintVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(AlbumAndStoryActivity.this).inflate(R.layout.album_story_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			try {
				// Hides the progress frame first, because a recycled row may still show the frame
				// from an item that was downloading.
				ViewHolderInit(holder);
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position, View view) {
			final PaintVo albumStoryVo = lists.get(position);
			//下载进度条
			if (albumStoryVo.getIsDown() == 1) {
				viewHolder.pbBar.setProgress(albumStoryVo.getProgressLength());
				viewHolder.point.setText(albumStoryVo.getDownpoint());
				viewHolder.fl.setVisibility(View.VISIBLE);
			}
			XUtilsBitmapFactory.display(viewHolder.story_cover_img, albumStoryVo.getFaceUrl(), R.drawable.df_pic, options);
			viewHolder.story_name.setText(albumStoryVo.getPaintName());
			String timeStr=TextdescTool.formatMilliseconds(albumStoryVo.getAudioLen());
			viewHolder.story_time.setText(timeStr);
			viewHolder.story_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every tap needs a network connection, even when the audio file is already on
					// disk.
					if(!NetworkUtils.isnetWorkAvilable(AlbumAndStoryActivity.this)){
						showToast(R.string.toast_network);
						return;
					}
					int isDown = 0;
					isDown = albumStoryVo.getIsDown();
					String params = albumStoryVo.getAudioUrl();
					if (!TextUtils.isEmpty(params)) {
						// Null when the audio URL is the text "null", which causes the
						// file-existence check below to be skipped.
						String path = getLocalPath(params);
						// Any state other than 0 or 1 counts as downloaded, so that state is
						// checked against the file on disk, and a missing file drops it back to 0.
						if (isDown == 0 || isDown == 1) {//在什么状态IsDown值，可保持原值
							// 不处理
						} else {
							if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
								Logger.v("xdyLog.Error","文件被删除,需重新下载");
								isDown = 0;
							}
						}
						if (isDown == 0) {// 未下载
							// The download helper gets the adapter, its list and the row position
							// so that it can update this row. isDown is set to 1 at once, so a
							// second tap only shows the "downloading" toast.
							new UploadUtilsStory(AlbumAndStoryActivity.this, adapter, adapter.getLists(), position, "mp3", params, getUserInfoVo());//开始下载
							albumStoryVo.setIsDown(1);
							adapter.notifyDataSetChanged();
						} else if (isDown == 1) {// 下载中
							showToast("努力下载中,请稍等");
						} else {
							// Already downloaded: fetches the detail and passes the local file
							// path on to the reader.
							getPaintDetail(albumStoryVo.getId(), path);
						}
					} else {
						// A story without audio still opens its detail, with an empty local path.
						getPaintDetail(albumStoryVo.getId(),"");
					}
				}
			});
		}

		public void ViewHolderInit(final ViewHolder viewHolder) {
			viewHolder.fl.setVisibility(View.GONE);
		}

		/**
		 * Keeps only the last segment after splitting on "/": for example, "x/y/tale.mp3" becomes
		 * getPatch("mp3") + "tale.mp3".
		 */
		public String getLocalPath(String ori_path) {// 从绝对路径中获取文件名字作为本地路径
			String path = null;
			if (TextUtils.isEmpty(ori_path) || ori_path.equals("null")) {
			} else {
				String[] strs = ori_path.split("/");
				path = getPatch("mp3") + strs[strs.length - 1];
			}
			return path;
		}

		/**
		 * Returns "<external storage>/youqusong/<type>/" and creates the folder if it is missing.
		 * It returns "" when storage is not mounted (after a toast) or when resolving the
		 * canonical path fails, so getLocalPath then yields a bare file name.
		 */
		protected String getPatch(String type) {// 用于找到类型为type的文件的路径
			String path = "";
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				try {
					path = Environment.getExternalStorageDirectory().getCanonicalFile() + "/youqusong/" + type + "/";
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				showToast("SD卡不存在，请插入SD卡");
			}
			return path;
		}
	}
	

	@Override
	public void onRefresh() {
		if(!isReving){
			// The rows are cleared first, so the adapter count is 0 and the request starts again
			// from the first record.
			adapter.removeAll();
			searchPaintAlbum(searchVo.getTitle());
		}
	}

	@Override
	public void onLoadMore() {
		if(!isReving){
			searchPaintAlbum(searchVo.getTitle());
		}
	}

	/**
	 * Stops both indicators, because one callback serves both refresh and load-more.
	 */
	private void stopLoad() {
		listView.setRefreshDateTime();
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	public void getPaintDetail(String paintId, final String local_path) {
		api.getPaintDetail(this, getUserInfoVo().getUserId(), paintId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(AlbumAndStoryActivity.this, t)) {
					return;
				}
				try {
					String data = ErrorCode.getObjectData(t);
					// An empty string or "[]" means no detail, and nothing is opened.
					if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
						PaintDetailVo vo = JSON.parseObject(data, PaintDetailVo.class);
						// Appends an empty image entry to the end of the page list before handing
						// it on. If the image list is null, the exception is caught and nothing
						// opens.
						vo.getImgList().add(new ImgListVo());
						Intent intent=new Intent(AlbumAndStoryActivity.this, PicBookDetailActivity.class);
						intent.putExtra("detailVo", vo);
						intent.putExtra("ori_path", local_path);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast(strMsg);
			}

		});
	}
	
	public void searchPaintAlbum(String title) {
		// When offline, the indicators are stopped and the flag is cleared without sending any
		// request.
		if(!checkNetWork()){
			stopLoad();
			isReving=false;
			return;
		}
		isReving=true;
		// Missing category ids are sent as empty strings.
		if (TextUtils.isEmpty(bigCategoryId)) {
			bigCategoryId = "";
		}
		if (TextUtils.isEmpty(smallCategoryId)) {
			smallCategoryId = "";
		}
		// The offset is the number of rows already loaded: with 12 rows the request asks for
		// records 12 to 17. An offset of 0 marks the first page, which also sets the story count
		// text.
		final int startRecord = adapter.getCount();
		api.searchPaintAlbum(this,getUserInfoVo().getUserId(),1, bigCategoryId, smallCategoryId, "", title, startRecord, 6, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				stopLoad();
				isReving = false;
				if (ErrorCode.isError(AlbumAndStoryActivity.this, t)) {
					return;
				}
				String data = ErrorCode.getObjectData(t);
				// An empty result means no more pages, so load-more is switched off.
				if (TextUtils.isEmpty(data) || data.equals("[]")) {
					listView.setPullLoadEnable(false);
					return;
				}
				PaintMuseumSearchVo vo = JSON.parseObject(data, PaintMuseumSearchVo.class);
				if (startRecord == 0) {
					story_num.setText("共"+vo.getPaintCount()+"个故事");
				}
				List<PaintVo> list = vo.getPaintList();
				// A short page such as 4 of 6 is the last page, but its rows are still appended
				// below.
				if (list.size() < 6) {
					listView.setPullLoadEnable(false);
				}
				adapter.addList(list);
			}

			@Override
			public void onFailure(Throwable t, String errorMessage) {
				super.onFailure(t, errorMessage);
				stopLoad();
				// Clearing the flag lets the next pull retry; no message is shown on failure.
				isReving = false;
			
			}
		});
	}
	
}
