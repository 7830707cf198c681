/*
 * Shows one circle's header (avatar, title, memo, counts, join button) above a paged list of its
 * articles, with two tabs for newest and replied articles and a collapsible list of top articles.
 * The circle comes in through the launching intent in initData and fills the header. The tab is
 * remembered through rb1/rb2's selected state. onRefresh and onLoadMore each call
 * newestArticleList or replyArticleList for that tab. Those calls page the server by the article
 * adapter's current count, and their callbacks append rows and switch paging off once a short page
 * arrives. Leaving through the back button or back key returns the caller's position and whether
 * the join button was still showing.
 */
package com.renlario.im.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.EmojiUtil;
import com.torvalio.common.FormatUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.AppShareDialog;
import com.torvalio.widget.NoScrollGridView;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.XListView;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.ShareBaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.circle.posting.PostingActivity;
import com.renlario.im.vo.circle.CircleInfoVo;
import com.renlario.im.vo.circle.NewestArticleVo;
import com.renlario.im.vo.circle.OtherCircleVo;
import com.renlario.im.vo.circle.PubLikeVo;
import com.renlario.im.vo.circle.TopArticleVo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils fills fields marked ViewInject from this layout. bindView reads artitle_listview
 * directly, so that injection must already have happened when onCreate runs it.
 */
@ContentView(R.layout.circle_list)
public class ArticleListActivity extends ShareBaseActivity implements XListView.IXListViewListener {

	/**
	 * One client shared by the list, like and top-article requests. joinCircle builds its own.
	 */
	private PaintApi api;
	private ArticleAdapter adapter;
	private RecommendAdapter reAdapter;
	@ViewInject(R.id.artitle_listview)
	private XListView artitle_listview;
	private ImageView face_img;
	private TextView circle_title;
	private TextView content;
	private TextView artitle_num;
	private TextView member_num;
	private TextView circle_nickname;
	@ViewInject(R.id.rg)
	private RadioGroup rg;
	/**
	 * The tab is tracked with setSelected on these buttons rather than the RadioGroup's checked
	 * state. onRefresh and onLoadMore read isSelected to pick the endpoint.
	 */
	private RadioButton rb1, rb2;
	private LinearLayout add_layout;
	private LinearLayout more_top_article_layout;
	private NoScrollListView recommend_listview;
	@ViewInject(R.id.post_img)
	private ImageView post_img;
	private ImageView more_btn;
	/**
	 * True while the top-article list is expanded with pages fetched from the server, false while
	 * it shows only the articles that came with the circle.
	 */
	private boolean isUp;

	private CircleInfoVo circleInfoVo;
	/**
	 * One set of xUtils image options reused by every image load in this screen and its adapters.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	/**
	 * The top articles delivered with the circle in the intent. They are kept so collapsing the
	 * recommend list can restore exactly this set.
	 */
	private List<TopArticleVo> list = new ArrayList<TopArticleVo>();
	private int tag = 1;

	/**
	 * Index of this circle in the caller's list, or -1 when the intent carried none; only a
	 * non-negative value makes the screen return a result.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: bindView creates the header views that initData writes to, and
		// addLisener attaches to views and uses the adapters and circle created by those two
		// steps.
		bindView();
		initData();
		addLisener();
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(circleInfoVo.getTitle());
		setTitleRightBackground(R.drawable.title_share);
	}

	@Override
	protected void titleBtnBack() {
		// Sends the circle broadcast on every exit, whether or not a result is returned.
		sendBroadcast(new Intent("intent.action.ACTION_CIRCLE"));
		if (position != -1) {
			Intent data = new Intent();
			data.putExtra("position", position);
			// 0 when the join button is still visible (not joined), 1 when it is hidden. After a
			// successful joinCircle the caller therefore receives 1.
			int show = add_layout.getVisibility() == TextView.VISIBLE ? 0 : 1;
			data.putExtra("show", show);
			setResult(Activity.RESULT_OK, data);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors titleBtnBack for the hardware back key, so both exits send the same broadcast
		// and result before finishing. The event is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		// keyCode 就是返回键的按键码
		{
			sendBroadcast(new Intent("intent.action.ACTION_CIRCLE"));
			if (position != -1) {
				Intent data = new Intent();
				data.putExtra("position", position);
				int show = add_layout.getVisibility() == TextView.VISIBLE ? 0
						: 1;
				data.putExtra("show", show);
				setResult(Activity.RESULT_OK, data);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// The share thumbnail is the first image of the first top article. url stays null when
		// there are no top articles or that article has no images.
		List<TopArticleVo> topArticleList = circleInfoVo.getTopArticleList();
		String url = null;
		if (topArticleList != null && topArticleList.size() != 0
				&& topArticleList.get(0).getImgList() != null
				&& topArticleList.get(0).getImgList().size() != 0) {
			url = topArticleList.get(0).getImgList().get(0);
		}
		AppShareDialog shareDialog = new AppShareDialog();
		shareDialog.show(this, Platform.SHARE_WEBPAGE, circleInfoVo.getTitle(), null, null, url,
				circleInfoVo.getShareUrl(), null);
	}

	private void bindView() {
		// The circle info is inflated as a list header, so it scrolls with the articles. Every
		// view in bindView except the injected ones is looked up inside it.
		View head_layout = LayoutInflater.from(this).inflate(
				R.layout.article_head_layout, null);
		artitle_listview.addHeaderView(head_layout);
		face_img = (ImageView) head_layout.findViewById(R.id.face_img);
		add_layout = (LinearLayout) head_layout.findViewById(R.id.add_layout);
		circle_title = (TextView) head_layout.findViewById(R.id.circle_title);
		content = (TextView) head_layout.findViewById(R.id.content);
		artitle_num = (TextView) head_layout.findViewById(R.id.artitle_num);
		member_num = (TextView) head_layout.findViewById(R.id.member_num);
		circle_nickname = (TextView) head_layout
				.findViewById(R.id.circle_nickname);
		// Replaces the injected rg with the RadioGroup inside the header, which is the one
		// addLisener listens to.
		rg = (RadioGroup) head_layout.findViewById(R.id.rg);
		rb1 = (RadioButton) head_layout.findViewById(R.id.rb1);
		rb2 = (RadioButton) head_layout.findViewById(R.id.rb2);
		recommend_listview = (NoScrollListView) head_layout
				.findViewById(R.id.recommend_listview);
		more_top_article_layout = (LinearLayout) head_layout
				.findViewById(R.id.more_top_article_layout);
		more_btn = (ImageView) head_layout.findViewById(R.id.more_btn);
		artitle_listview.setXListViewListener(this);
		// 设置允许加载更多
		artitle_listview.setPullLoadEnable(true);
		// 允许下拉刷新
		artitle_listview.setPullRefreshEnable(true);

		// The newest tab starts selected, so the first load fetches newest articles.
		rb1.setSelected(true);
		rb2.setSelected(false);
	}

	private void initData() {
		// The intent must carry a non-null circleInfoVo; its getIsJoin value must also be non-null
		// because equals is called on it.
		circleInfoVo = (CircleInfoVo) getIntent().getSerializableExtra(
				"circleInfoVo");
		tag = getIntent().getIntExtra("tag", 1);
		position = getIntent().getIntExtra("position", -1);
		XUtilsBitmapFactory.display(face_img, circleInfoVo.getFaceUrl(),
				R.drawable.default_avatar, options);
		circle_title.setText(circleInfoVo.getTitle());
		content.setText(circleInfoVo.getMemo());
		if (!TextUtils.isEmpty(circleInfoVo.getArticleNum())) {
			artitle_num.setText(circleInfoVo.getArticleNum());
		} else {
			artitle_num.setText("0");
		}
		if (!TextUtils.isEmpty(circleInfoVo.getMemberNum())) {
			member_num.setText(circleInfoVo.getMemberNum());
		} else {
			member_num.setText("0");
		}
		// "0" shows the join button and "1" hides it. Any other value leaves the visibility set in
		// the layout.
		if (circleInfoVo.getIsJoin().equals("0")) {
			add_layout.setVisibility(View.VISIBLE);
		} else if (circleInfoVo.getIsJoin().equals("1")) {
			add_layout.setVisibility(View.GONE);
		}
		circle_nickname.setText(circleInfoVo.getCircleNickName());

		// May be null, which RecommendAdapter.addList ignores.
		list = circleInfoVo.getTopArticleList();
		api = new PaintApi();
		adapter = new ArticleAdapter();
		reAdapter = new RecommendAdapter();

		recommend_listview.setAdapter(reAdapter);
		artitle_listview.setAdapter(adapter);
		reAdapter.addList(list);

		// Starts the first page load through the list view instead of calling a fetch method
		// directly.
		artitle_listview.startLoadMore();
	}

	/**
	 * Holds only the most recently parsed page, not all loaded articles; the adapter keeps the
	 * full set.
	 */
	private List<NewestArticleVo> articleList = new ArrayList<NewestArticleVo>();
	private List<TopArticleVo> topArticleList = new ArrayList<TopArticleVo>();
	/**
	 * Page size for both article tabs and the top-article list. A page shorter than this ends
	 * paging.
	 */
	private int pageSize = 6;

	private void addLisener() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tab switch empties the adapter first, so the following fetch starts at index
				// 0, and it re-enables paging that a short page of the other tab may have switched
				// off.
				switch (checkedId) {
				case R.id.rb1: {
					rb1.setSelected(true);
					rb2.setSelected(false);
					adapter.removeAll();
					artitle_listview.setPullLoadEnable(true);
					newestArticleList();
					break;
				}
				case R.id.rb2: {
					rb2.setSelected(true);
					rb1.setSelected(false);
					adapter.removeAll();
					artitle_listview.setPullLoadEnable(true);
					replyArticleList();
					break;
				}
				default:
					break;
				}
			}
		});
		post_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticleListActivity.this, PostingActivity.class);
				OtherCircleVo circle = new OtherCircleVo();
				circle.setId(circleInfoVo.getId());
				circle.setTitle(circleInfoVo.getTitle());
				intent.putExtra("curCircle", circle);
				startActivity(intent);
			}
		});
		add_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				joinCircle(circleInfoVo.getId());
			}
		});
		more_top_article_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapsing drops fetched rows and re-adds the intent's list. Expanding appends
				// one server page from the current count, e.g. 3 initial articles give start index
				// 3 and a request for 6 more.
				if (isUp) {
					more_btn.setImageResource(R.drawable.btn_down);
					reAdapter.removeAll();
					reAdapter.addList(list);
				} else {
					more_btn.setImageResource(R.drawable.btn_up);
					getTopArticleList();
				}
				isUp = !isUp;
			}
		});
	}

	/** 停止刷新 */
	private void stopLoad() {
		// 刷新时间
		artitle_listview.setRefreshDateTime();
		// 停止加载更多
		artitle_listview.stopLoadMore();
		// 停止刷新
		artitle_listview.stopRefresh();
	}

	public void newestArticleList() {
		// Paging is by count of rows already loaded. With 12 rows the request asks for start "12"
		// and size "6", and after a refresh the adapter is empty, so it asks for "0".
		int start_index = adapter.getCount();
		api.getNewestArticleList(this, start_index + "", pageSize + "",
				circleInfoVo.getId(), getUserInfoVo().getUserId(),
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// Stops the pull indicators before the error check, so they stop even when
						// the response is an error.
						stopLoad();
						// 判断返回值为失败，则返回
						if (ErrorCode.isError(ArticleListActivity.this, result))
							return;
						// 有些时候会接口请求成功，但是数据为空，不用解析
						String ObjectData = ErrorCode.getObjectData(result);
						if (!TextUtils.isEmpty(ObjectData)) {
							articleList = JSON.parseArray(ObjectData,
									NewestArticleVo.class);
							// 如果数据不足pageSize条，则不允许加载更多
							if (articleList.size() < pageSize) {
								artitle_listview.setPullLoadEnable(false);
							}
							adapter.addList(articleList);
						} else {
							artitle_listview.setPullLoadEnable(false);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						stopLoad();
					}
				});

	}

	public void replyArticleList() {
		// Same paging and end-of-list rules as newestArticleList, against the replied-articles
		// endpoint.
		int start_index = adapter.getCount();
		api.getReplyArticleList(this, start_index + "", pageSize + "",
				circleInfoVo.getId(), getUserInfoVo().getUserId(),
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						stopLoad();
						// 判断返回值为失败，则返回
						if (ErrorCode.isError(ArticleListActivity.this, result))
							return;

						// 有些时候会接口请求成功，但是数据为空，不用解析
						String ObjectData = ErrorCode.getObjectData(result);
						if (!TextUtils.isEmpty(ObjectData)) {
							articleList = JSON.parseArray(ObjectData,
									NewestArticleVo.class);
							// 如果数据不足pageSize条，则不允许加载更多
							if (articleList.size() < pageSize) {
								artitle_listview.setPullLoadEnable(false);
							}
							adapter.addList(articleList);
						} else {
							artitle_listview.setPullLoadEnable(false);
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						stopLoad();
					}
				});

	}

	/**
	 * Sends a like for the article and updates the row in place from the response: the item's
	 * isLike flag in the adapter at position, plus the count and icon on the given holder, without
	 * a full list refresh.
	 */
	public void articlePubLikeAction(String article_id,
			final ViewHolder viewHolder, final int position) {
		api.articlePubLikeAction(this, article_id,
				getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// 判断返回值为失败，则返回
						if (ErrorCode.isError(ArticleListActivity.this, result))
							return;

						// Any description the server sends, such as a status message, is shown as
						// a toast before the data is parsed.
						String ObjectDesc = ErrorCode.getObjectDesc(result);
						if (!TextUtils.isEmpty(ObjectDesc)) {
							showToast(ObjectDesc);
						}

						// 有些时候会接口请求成功，但是数据为空，不用解析
						String ObjectData = ErrorCode.getObjectData(result);
						// An empty array payload counts as no data and leaves the row unchanged.
						if (!TextUtils.isEmpty(ObjectData)
								&& !ObjectData.equals("[]")) {
							PubLikeVo parseObject = JSON.parseObject(
									ObjectData, PubLikeVo.class);
							adapter.getItem(position)
									.setIsLike(parseObject.getIsPubLike());

							viewHolder.like_num.setText(parseObject
									.getLikeNum());
							if (!parseObject.getIsPubLike()) {
								viewHolder.like_img
										.setImageResource(R.drawable.like_article);
							} else {
								viewHolder.like_img
										.setImageResource(R.drawable.circle_prise_select);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	public void getTopArticleList() {
		// Starts after the rows the recommend adapter already holds, including the ones from the
		// intent.
		int start_index = reAdapter.getCount();
		api.getTopArticleList(this, start_index + "", pageSize + "",
				getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String result) {
						// Unlike the article fetches, this never calls stopLoad, because it is not
						// driven by the list's pull gestures.
						super.onSuccess(result);

						// 判断返回值为失败，则返回
						if (ErrorCode.isError(ArticleListActivity.this, result)) {
							return;
						}

						// 有些时候会接口请求成功，但是数据为空，不用解析
						String ObjectData = ErrorCode.getObjectData(result);
						if (!TextUtils.isEmpty(ObjectData)
								&& !ObjectData.equals("[]")) {
							topArticleList = JSON.parseArray(ObjectData,
									TopArticleVo.class);
							reAdapter.addList(topArticleList);

						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	public void articleDetailAction(String article_id, String url) {
		// Opens the article detail screen for article_id through
		// ArticleDetailActivity.getStartIntent.
		ArticleDetailActivity.getStartIntent(getActivity(), true, article_id);
	}

	public void joinCircle(String circle_id) {
		PaintApi api = new PaintApi();
		api.joinCircleAction(this, circle_id, getUserInfoVo().getUserId(),
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);

						if (ErrorCode.isError(ArticleListActivity.this, result))
							return;

						// Hiding the button also changes the "show" value returned on exit from 0
						// to 1.
						add_layout.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh clears all rows and reloads the selected tab from index 0,
		// re-enabling paging first.
		adapter.removeAll();
		artitle_listview.setPullLoadEnable(true);
		if (rb1.isSelected()) {
			newestArticleList();
		} else {
			replyArticleList();
		}
	}

	@Override
	public void onLoadMore() {
		// Appends the next page of whichever tab is selected, starting at the adapter's current
		// count.
		if (rb1.isSelected()) {
			newestArticleList();
		} else {
			replyArticleList();
		}
	}

	/**
	 * Rows for the main article list, built from the artitle_list_item layout.
	 */
	public class ArticleAdapter extends ObjectBaseAdapter<NewestArticleVo> {

		@Override
		public void addList(List<NewestArticleVo> lists) {
			// The guard checks the adapter's own list, not the argument, so callers must pass a
			// non-null list.
			if (this.lists == null) {
				return;
			}
			this.lists.addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<NewestArticleVo> lists, int position) {
			if (this.lists == null) {
				return;
			}
			this.lists.addAll(position, lists);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag, and new rows are inflated
			// and tagged. A failure while binding is printed rather than thrown, so the row is
			// still returned.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(ArticleListActivity.this)
						.inflate(R.layout.artitle_list_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position,
				View convertView) {
			final NewestArticleVo articleVo = lists.get(position);
			XUtilsBitmapFactory.display(viewHolder.head_img,
					articleVo.getPicAddr(), R.drawable.default_avatar, options);

			viewHolder.pubtime.setText(articleVo.getPubTime());
			// A missing nickname is shown as "***".
			if (!TextUtils.isEmpty(articleVo.getNickName())) {
				viewHolder.nickname.setText(articleVo.getNickName());
			} else {
				viewHolder.nickname.setText("***");
			}
			// Title and content go through EmojiUtil to become spannable text. Either view is
			// hidden when its text is empty.
			if (!TextUtils.isEmpty(articleVo.getTitle())) {
				viewHolder.article_title.setVisibility(View.VISIBLE);
				String edit_str = articleVo.getTitle();
				try {
					SpannableStringBuilder sb = EmojiUtil.getEmojiText(
							edit_str, ArticleListActivity.this);
					viewHolder.article_title.setText(sb);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				viewHolder.article_title.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(articleVo.getContent())) {
				viewHolder.content.setVisibility(View.VISIBLE);
				try {
					SpannableStringBuilder sb = EmojiUtil.getEmojiText(
							articleVo.getContent(), ArticleListActivity.this);
					viewHolder.content.setText(sb);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				viewHolder.content.setVisibility(View.GONE);
			}

			viewHolder.comment_num.setText(articleVo.getCommentNum());
			viewHolder.like_num.setText(articleVo.getLikeNum());
			// Each bind gives the grid a fresh ImageAdapter, so a recycled row never shows the
			// images of the article it held before.
			ImageAdapter adapter = new ImageAdapter();
			viewHolder.image_gridview.setAdapter(adapter);
			List<String> imgList = articleVo.getImgList();
			if (imgList != null && !imgList.equals("[]")
					&& imgList.size() != 0) {
				viewHolder.image_gridview.setVisibility(View.VISIBLE);
				adapter.addList(imgList);
			} else {
				viewHolder.image_gridview.setVisibility(View.GONE);
			}

			// The like icon follows the item's isLike flag, which articlePubLikeAction updates
			// after a successful like.
			if (!articleVo.getIsLike()) {
				viewHolder.like_img.setImageResource(R.drawable.like_article);
			} else {
				viewHolder.like_img
						.setImageResource(R.drawable.circle_prise_select);
			}

			// Listeners are set again on every bind so the captured articleVo and position belong
			// to the row's current article and not to one it held earlier.
			viewHolder.share_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = null;
					if (articleVo.getImgList() != null && articleVo.getImgList().size() != 0) {
						url = articleVo.getImgList().get(0);
					}

					new AppShareDialog().show(ArticleListActivity.this, Platform.SHARE_WEBPAGE,
							articleVo.getTitle(), null, null, url,
							articleVo.getShareUrl(), null);
				}
			});
			viewHolder.comment_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					articleDetailAction(articleVo.getArticleId(),
							articleVo.getShareUrl());
				}
			});
			viewHolder.like_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					articlePubLikeAction(articleVo.getArticleId(), viewHolder,
							position);

				}
			});

			viewHolder.item_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					articleDetailAction(articleVo.getArticleId(),
							articleVo.getShareUrl());
				}
			});
		}
	}

	/**
	 * Rows for the top-article list inside the header, built from the new_article_item layout.
	 */
	class RecommendAdapter extends ObjectBaseAdapter<TopArticleVo> {

		@Override
		public void addList(List<TopArticleVo> lists) {
			// Unlike ArticleAdapter, this guards the argument, so a null list from the circle or
			// the server is ignored.
			if (lists == null) {
				return;
			}
			this.getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<TopArticleVo> lists, int position) {
			if (lists == null) {
				return;
			}
			this.getLists().addAll(position, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(TopArticleVo t) {
			// Adds without notifying, so the list refreshes only after a later
			// notifyDataSetChanged.
			lists.add(t);
		}

		@Override
		public TopArticleVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<TopArticleVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(ArticleListActivity.this)
						.inflate(R.layout.new_article_item, null);

				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}

			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void bindView(ViewHolder viewHolder, final int position,
				View convertView) {
			final TopArticleVo articleVo = lists.get(position);
			// Shows the title, or the content when the title is empty.
			if (!TextUtils.isEmpty(articleVo.getTitle())) {
				viewHolder.new_article_content.setText(articleVo.getTitle());
			} else {
				viewHolder.new_article_content.setText(articleVo.getContent());
			}
			viewHolder.top_article_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					articleDetailAction(articleVo.getArticleId(),
							articleVo.getShareUrl());
				}
			});
		}

	}

	/**
	 * One holder type for three item layouts. getInstance looks up every id in the given view, so
	 * ids the layout lacks stay null and each adapter touches only the fields its own layout
	 * provides.
	 */
	static class ViewHolder {
		public NoScrollGridView image_gridview;
		public ShapedImageView head_img;
		public TextView article_title, content, nickname, pubtime, share_num,
				like_num, comment_num, new_article_content;
		public DynamicHeightImageView headcircleimage;
		public LinearLayout share_layout, comment_layout, like_layout,
				item_layout, top_article_layout;
		public ImageView like_img;

		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.new_article_content = (TextView) view
					.findViewById(R.id.new_article_content);
			holder.head_img = (ShapedImageView) view
					.findViewById(R.id.head_img);
			holder.nickname = (TextView) view.findViewById(R.id.nickname);
			holder.pubtime = (TextView) view.findViewById(R.id.pubtime);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.article_title = (TextView) view.findViewById(R.id.title);
			holder.image_gridview = (NoScrollGridView) view
					.findViewById(R.id.image_gridview);
			holder.share_layout = (LinearLayout) view
					.findViewById(R.id.share_layout);
			holder.comment_layout = (LinearLayout) view
					.findViewById(R.id.comment_layout);
			holder.like_layout = (LinearLayout) view
					.findViewById(R.id.like_layout);
			holder.share_num = (TextView) view.findViewById(R.id.share_num);
			holder.comment_num = (TextView) view.findViewById(R.id.comment_num);
			holder.like_num = (TextView) view.findViewById(R.id.like_num);
			holder.headcircleimage = (DynamicHeightImageView) view
					.findViewById(R.id.dhiv);
			holder.item_layout = (LinearLayout) view
					.findViewById(R.id.item_layout);
			holder.like_img = (ImageView) view.findViewById(R.id.like_img);
			holder.top_article_layout = (LinearLayout) view
					.findViewById(R.id.top_article_layout);
			return holder;
		}
	}

	/**
	 * Image cells of one article's grid, built from item_image.
	 */
	class ImageAdapter extends ObjectBaseAdapter<String> {

		@Override
		public void addList(List<String> lists) {
			if (lists == null)
				return;
			this.getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public String getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<String> getLists() {
			return lists;
		}

		@Override
		public int getCount() {
			// The grid shows at most nine cells, e.g. 12 images give 9 cells, while the click
			// still passes the full list.
			if (super.getCount() > 9) {
				return 9;
			} else {
				return super.getCount();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(ArticleListActivity.this).inflate(R.layout.item_image, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}

			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();

			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, final int position, View convertView) {
			String url = lists.get(position);
			
			viewHolder.headcircleimage.setHeightRatio(1.0);
			// Thumbnails are requested square at a third of the screen width, matching the 1.0
			// height ratio set above.
			int width = getResources().getDisplayMetrics().widthPixels / 3;
			String generate_path = "";
			try {
				// Keeps the part before the query, e.g. "a.jpg?w=1" gives "a.jpg". Without "?",
				// indexOf returns -1, substring throws, the exception is swallowed and
				// generate_path stays empty.
				generate_path = url.substring(0, url.indexOf("?"));
			} catch (Exception e) {}
			if (!TextUtils.isEmpty(generate_path)) {
				generate_path = FormatUtil.compressPhoto(generate_path, width,
						width, true);
			}

			// Loads the compressed path when one was built and falls back to the raw url
			// otherwise. Nothing is loaded when the url is empty.
			if (!TextUtils.isEmpty(url)) {
				if (!TextUtils.isEmpty(generate_path)) {
					XUtilsBitmapFactory.display(viewHolder.headcircleimage,
							generate_path, R.drawable.df_pic, options);
				} else {
					XUtilsBitmapFactory.display(viewHolder.headcircleimage,
							url, R.drawable.df_pic, options);
				}
			}

			viewHolder.headcircleimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ArticleListActivity.this, ImageDisplayActivity.class);
					// Passes the whole image list and the tapped index so the viewer can open on
					// that image.
					intent.putExtra("list", (Serializable) lists);
					intent.putExtra("index", position);
					startActivity(intent);
				}
			});
		}
	}
}
