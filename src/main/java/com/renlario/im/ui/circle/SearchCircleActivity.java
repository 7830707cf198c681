/*
 * Shows combined search results for circles and articles and lets the user search again, join a
 * circle, or open a circle or an article. The first results come as a SearchListVo in the
 * launching intent; bindView inflates a header holding the circle list and the two section labels
 * and attaches it to the article list, so circles sit above articles in one scrolling view.
 * initData and searchAction take the same steps: copy both lists out of the result, hide the label
 * of an empty section, and load the two adapters. CircleAdapter rows call joinCircle and
 * getCircleInfo, which talk to the server through PaintApi and then hide the join button or start
 * ArticleListActivity.
 */
package com.renlario.im.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.EmojiUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.circle.CircleInfoVo;
import com.renlario.im.vo.circle.SearchArticleVo;
import com.renlario.im.vo.circle.SearchCircleVo;
import com.renlario.im.vo.circle.SearchListVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pic_book_search)
public class SearchCircleActivity extends BaseActivity {

	@ViewInject(R.id.title_search)
	private EditText title_search;
	@ViewInject(R.id.leftlayout)
	private RelativeLayout leftlayout;
	@ViewInject(R.id.title_right)
	private TextView title_right;
	@ViewInject(R.id.iv_clear_input)
	private ImageView mIvClearInput;
	@ViewInject(R.id.article_listview)
	private XListView article_listview;

	private ArticleAdapter articleAdapter;
	private CircleAdapter circleAdapter ;
	private PaintApi api;
	private String searchVal;
	/**
	 * Latest search result; replaced by each successful searchAction.
	 */
	private SearchListVo searchVo;
	private List<SearchArticleVo> articleList = new ArrayList<SearchArticleVo>();
	private List<SearchCircleVo> circleList = new ArrayList<SearchCircleVo>();
	/**
	 * Lives in the header inflated by bindView rather than in the content layout, so it is looked
	 * up by hand instead of injected.
	 */
	private NoScrollListView circle_listview;
	private TextView circle_tv;
	private TextView article_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindView has to run first: initData sets visibility on circle_tv and article_tv and sets
		// an adapter on circle_listview, all of which bindView looks up.
		bindView();
		initData();
		addLisener();
	}
	
	
	public void bindView() {
		View header = LayoutInflater.from(this).inflate(R.layout.search_circle_head,null);
		circle_listview = (NoScrollListView)header.findViewById(R.id.circle_listview);
		// The circle list and the section labels scroll together with the article rows because
		// they form the article list's header.
		article_listview.addHeaderView(header);
		circle_tv = (TextView)header.findViewById(R.id.circle_tv);
		article_tv = (TextView)header.findViewById(R.id.article_tv);
	}

	/**
	 * Shared by every circle row when loading its face image.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	private void initData() {
		api  = new PaintApi();
		
		// The caller must supply searchVo with non-null lists; a missing extra makes the
		// getArticleList call below throw a NullPointerException.
		searchVo = (SearchListVo) getIntent().getSerializableExtra("searchVo");
		searchVal = getIntent().getStringExtra("searchVal");
		
		title_search.setText(searchVal);
		
		articleList = searchVo.getArticleList();
		circleList = searchVo.getCircleList();
		
		// An empty section hides its label: 3 articles and 0 circles shows only article_tv, and 0
		// of both also shows the no-results toast.
		if (articleList.size() == 0) {
			article_tv.setVisibility(View.GONE);
		} else {
			article_tv.setVisibility(View.VISIBLE);
		}

		if (circleList.size() == 0) {
			circle_tv.setVisibility(View.GONE);
		} else {
			circle_tv.setVisibility(View.VISIBLE);
		}
		
		if (articleList.size() == 0 && circleList.size() == 0) {
			showToast("无结果");
		}
		
		circleAdapter = new CircleAdapter();
		articleAdapter = new ArticleAdapter();
		
		// Pull refresh and load-more are off; the shown results change only through searchAction.
		article_listview.setPullRefreshEnable(false);
		article_listview.setPullLoadEnable(false);
		
		article_listview.setAdapter(articleAdapter);
		circle_listview.setAdapter(circleAdapter);
		
		circleAdapter.addList(circleList);
		articleAdapter.addList(articleList);
	}

	private void addLisener() {
		title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when the window's soft input mode equals
				// SOFT_INPUT_STATE_VISIBLE; the screen closes either way.
				if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
					hideSoftKeyboard();
				}
				finish();
			}
		});		
		
		title_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs a new search with the raw field text, then after 200 ms moves focus to
				// leftlayout so the search field loses it; returning false leaves the event to
				// default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){//监听IME_ACTION_SEARCH--即搜索操作
					String keyWord = v.getText().toString();
					
					searchAction(keyWord);
					leftlayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							leftlayout.requestFocus();
						}
					}, 200);
				}
				return false;
			}
		});
	}
	
	/**
	 * Clearing the text fires afterInputTextChange, which hides this button again.
	 */
	@Event(R.id.iv_clear_input)
	private void onClearInputClick(View v) {
		title_search.setText(null);
	}

	@Event(value = R.id.title_search, type = TextWatcher.class, setter = "addTextChangedListener", method = "afterTextChanged")
	private void afterInputTextChange(Editable text) {
		if (TextUtils.isEmpty(text)) {
			mIvClearInput.setVisibility(View.GONE);
		} else {
			mIvClearInput.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * view is the row's join button; it is hidden once the server accepts the request and stays
	 * visible on an error response. No failure handling is added beyond the base callback.
	 */
	public void joinCircle(String circleId, final View view){
		api.joinCircleAction(this, circleId, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(ErrorCode.isError(SearchCircleActivity.this, t)){
					return;
				}
				
				String desc = ErrorCode.getObjectDesc(t);
				if(!TextUtils.isEmpty(desc)){
					showToast(desc);
				}        
				view.setVisibility(View.GONE);
			}
			
		});
	}
	
	/**
	 * A loading dialog shows from onStart until success or failure. A valid payload is parsed into
	 * a CircleInfoVo and passed as the circleInfoVo extra to ArticleListActivity; an error, empty
	 * or "[]" payload only closes the dialog.
	 */
	public void getCircleInfo(String circleId){
		api.circleInfoAction(this, circleId, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				
				if (getLoadingDialog().isShowing()) {
					getLoadingDialog().dismiss();
				}
				
			}

			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("获取中,请稍候...");
				getLoadingDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Dismissed before the error check, so the dialog closes on every response.
				if (getLoadingDialog().isShowing()) {
					getLoadingDialog().dismiss();
				}
				
				if(ErrorCode.isError(SearchCircleActivity.this, t)){
					return;
				}
				String json = ErrorCode.getObjectData(t);
				if(!TextUtils.isEmpty(json) && !json.equals("[]")){
					CircleInfoVo circleInfoVo = JSON.parseObject(json, CircleInfoVo.class);
					Intent it = new Intent(SearchCircleActivity.this, ArticleListActivity.class);
					it.putExtra("circleInfoVo", circleInfoVo);
					startActivity(it);
				}
			}
			
		});
	}
	
	public void articleDetailAction(final String articleId, final String url){
		ArticleDetailActivity.getStartIntent(getActivity(), true, articleId);
	}
	
	/**
	 * On success the old rows are replaced rather than added to: both adapters are emptied with
	 * removeAll before the new lists are loaded. An error, empty or "[]" payload leaves the shown
	 * results as they were.
	 */
	public void searchAction(final String searchVal){
		api.circleSearchAction(this, getUserInfoVo().getUserId(), searchVal, new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				if(ErrorCode.isError(SearchCircleActivity.this, t)){
					return;
				}
				
				String json = ErrorCode.getObjectData(t);
				if(!TextUtils.isEmpty(json) && !json.equals("[]")){
					searchVo = JSON.parseObject(json, SearchListVo.class);
					
					// Emptying the field also hides the clear button through afterInputTextChange.
					title_search.setText("");
					articleList = searchVo.getArticleList();
					circleList = searchVo.getCircleList();
					
					if (articleList.size() == 0) {	// 0为无结果
						article_tv.setVisibility(View.GONE);
					} else {
						article_tv.setVisibility(View.VISIBLE);
					}

					if (circleList.size() == 0) {	// 0为无结果
						circle_tv.setVisibility(View.GONE);
					} else {
						circle_tv.setVisibility(View.VISIBLE);
					}
					
					if (articleList.size() == 0 && circleList.size() == 0) {
						showToast("无结果");
					}
					
					circleAdapter.removeAll();
					articleAdapter.removeAll();
					
					circleAdapter.addList(circleList);
					articleAdapter.addList(articleList);
				}
			}
			
		});
	}
	
	class ArticleAdapter extends ObjectBaseAdapter<SearchArticleVo> {

		public ArticleAdapter() {
			super();
		}

		@Override
		public void addList(List<SearchArticleVo> lst) {
			if (lst == null)
				return;
			getLists().addAll(lst);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<SearchArticleVo> lst, int location) {
			if (lst == null)
				return;
			// As with List.addAll, a location beyond the current size throws
			// IndexOutOfBoundsException.
			getLists().addAll(location, lst);
			notifyDataSetChanged();
		}

		/**
		 * Does not call notifyDataSetChanged, so the caller must refresh the list.
		 */
		@Override
		public void addObject(SearchArticleVo t) {

			this.lists.add(t);
		}

		@Override
		public SearchArticleVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<SearchArticleVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				// Inflated with a null parent, so the row's root layout parameters from XML are
				// not applied; the shared ViewHolder is used only for its article fields here.
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.search_article_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// Binding errors are printed and the partly bound row is still returned.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
			final SearchArticleVo articleVo = lists.get(position);
			viewHolder.circle_title.setText(articleVo.getTitle());
			
			try {
				// The content goes through EmojiUtil.getEmojiText into a SpannableStringBuilder;
				// on IOException the content view keeps whatever text it already had.
				SpannableStringBuilder emojiText = EmojiUtil.getEmojiText(articleVo.getContent(), SearchCircleActivity.this);
				viewHolder.content.setText(emojiText);
			} catch (IOException e) {
				e.printStackTrace();
			}
			viewHolder.read_num.setText(articleVo.getLikeNum());
			viewHolder.comment_num.setText(articleVo.getCommentNum());
			viewHolder.circle_tag.setText(articleVo.getResCircle());
			// Tapping the row hands the article id and share URL to articleDetailAction.
			viewHolder.seach_article_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					articleDetailAction(articleVo.getArticleId(), articleVo.getShareUrl());
				}
			});
		}
		
	}
	
	class CircleAdapter extends ObjectBaseAdapter<SearchCircleVo> {

		public CircleAdapter() {
			super();
		}

		@Override
		public void addList(List<SearchCircleVo> lst) {
			if (lst == null)
				return;
			getLists().addAll(lst);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<SearchCircleVo> lst, int location) {
			if (lst == null)
				return;
			getLists().addAll(location, lst);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(SearchCircleVo t) {

			this.lists.add(t);
		}

		@Override
		public SearchCircleVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<SearchCircleVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.other_circle_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
			final SearchCircleVo circleVo = lists.get(position);
			// The face image loads through XUtilsBitmapFactory with df_pic as the placeholder and
			// the shared options.
			XUtilsBitmapFactory.display(viewHolder.img, circleVo.getFaceUrl(), R.drawable.df_pic, options);
			viewHolder.other_circle_name.setText(circleVo.getTitle());
			viewHolder.artitle_num.setText(circleVo.getArticleNum());
			viewHolder.member_num.setText(circleVo.getMemberNum());
			
			// The join button passes itself so joinCircle can hide it on success; tapping
			// elsewhere in the row loads the circle's details through getCircleInfo.
			viewHolder.add_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					joinCircle(circleVo.getId(), viewHolder.add_layout);
				}
			});
			viewHolder.other_circle_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getCircleInfo(circleVo.getId());
				}
			});
		}
		
	}
	
	/**
	 * One holder class serves both row layouts: getInstance looks up every id, ids absent from the
	 * inflated layout give null from findViewById, and each adapter touches only the fields of its
	 * own layout.
	 */
	static class ViewHolder {
		// circle item
		public ImageView img; 	
		public TextView other_circle_name;
		public TextView artitle_num;
		public TextView member_num;
		public LinearLayout add_layout;
		public LinearLayout other_circle_layout;
		
		// article item
		public ImageView face_img;
		public TextView circle_title;
		public TextView content;
		public TextView read_num;
		public TextView comment_num;
		public TextView circle_tag;
		public RelativeLayout  seach_article_layout;
		
		public static ViewHolder getInstance(View convertView) {
			ViewHolder vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			vh.other_circle_name = (TextView) convertView.findViewById(R.id.other_circle_name);
			vh.artitle_num = (TextView) convertView.findViewById(R.id.artitle_num);
			vh.member_num  = (TextView) convertView.findViewById(R.id.member_num);
			vh.add_layout  = (LinearLayout) convertView.findViewById(R.id.add_layout);
			vh.other_circle_layout =  (LinearLayout) convertView.findViewById(R.id.other_circle_layout);
			
			vh.face_img = (ImageView) convertView.findViewById(R.id.face_img);
			vh.circle_title = (TextView) convertView.findViewById(R.id.circle_title);
			vh.content = (TextView) convertView.findViewById(R.id.content);
			vh.read_num = (TextView) convertView.findViewById(R.id.read_num);
			vh.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
			vh.circle_tag = (TextView) convertView.findViewById(R.id.circle_tag);
			vh.seach_article_layout = (RelativeLayout) convertView.findViewById(R.id.seach_article_layout);
			return vh;
		}
	}
}
