/*
 * Shows one handmade work fetched by the goodsId extra: a header with title, intro, author, read
 * count and optional video entry, a list of image-and-text steps, comments, rewarder avatars and a
 * staggered grid of other works. onCreate runs baseInit, bindView, initData and addListener, then
 * getDiyDetail. The first initData only creates the adapters and returns because detailVo is still
 * null. When the detail arrives, the callback stores detailVo and calls initData again, which
 * fills the views and fires the comment and hot-work requests. Comment posting, replying,
 * collecting, sharing and the video screen all read and write the shared goodsId, index and
 * btn_collection state.
 */
package com.renlario.im.ui.teach.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.common.FormatUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.HorizontalListView;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.torvalio.widget.grid.StaggeredGridView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.KG_SharePopupWindow;
import com.renlario.im.ui.ShareBaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.diy.DiyCommentVo;
import com.renlario.im.vo.teach.diy.DiyContentVo;
import com.renlario.im.vo.teach.diy.DiyDetailVo;
import com.renlario.im.vo.teach.diy.DiyInfoVo;
import com.renlario.im.vo.teach.diy.DiyMemoVo;
import com.renlario.im.vo.teach.diy.RewardHeadVo;
import com.renlario.im.vo.teach.wonderfulsecond.RewardGoodsVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * baseInit dereferences mBtnComment, so the injected view fields must already be populated when
 * onCreate calls it.
 */
@ContentView(R.layout.edit_detail_layout)
public class DiyDetailActivity extends ShareBaseActivity {

	/**
	 * Log tag used by the Logger.d call in getDiyMemo.
	 */
	private static final String TAG = "EditDetailActivity";

	/**
	 * Request code for the more-comments screen; a RESULT_OK return reloads the comment list.
	 */
	public static final int MORE_COMMENT = 0x0B;

	/**
	 * Request code for DiyVideoActivity; on RESULT_OK its "isCollect" extra overwrites the collect
	 * button state.
	 */
	public static final int DIY_VIDEO = 0x0C;

	/**
	 * Request code for RewardActivity; on RESULT_OK the reward avatars are cleared and the whole
	 * detail is fetched again.
	 */
	public static final int DIY_REWARD = 0x0D;

	private TextView read_num;

	private String videoUrl;
	private String title;

	/**
	 * Replaced by the detail's content list in initData; the rows shown are the ones appended to
	 * MyAdapter.
	 */
	private List<DiyContentVo> list = new ArrayList<DiyContentVo>();

	private MyAdapter adapter;

	private CommentAdapter comAdapter;

	private PaintApi api;

	private UserInfoVo userInfoVo;

	/**
	 * Image options shared by every XUtilsBitmapFactory.display call in the activity and its
	 * adapters.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

	/**
	 * Offset sent to the comment and hot-work requests; nothing here changes it, so both always
	 * request from the first record.
	 */
	private int startRecord = 0;
	/**
	 * Page size for getCommentList; it matches the threshold of 5 that decides whether the "more"
	 * row is shown.
	 */
	private int pageSize = 5;

	/**
	 * Last comment page received, either embedded in the detail or from getCommentList.
	 */
	private List<DiyCommentVo> comList = new ArrayList<DiyCommentVo>();

	@ViewInject(R.id.listView)
	private StaggeredGridView listView;

	@ViewInject(R.id.edit_comment)
	private EditText edit_comment;

	@ViewInject(R.id.btn_collection)
	private ImageView btn_collection;

	@ViewInject(R.id.btn_share)
	private ImageView btn_share;

	@ViewInject(R.id.btn_reward)
	private ImageView btn_reward;

	@ViewInject(R.id.btn_comment)
	private Button mBtnComment;

	/**
	 * Rebuilt on every share click so it carries the current share URL, title and intro.
	 */
	private KG_SharePopupWindow menuWindow;

	private String shareUrl;
	private String introduct;

	private TextView title_tv;
	private ImageView vedio_img;
	private ShapedImageView head_img;
	private TextView nickname_tv;
	private TextView content_tv;
	private LinearLayout video_layout;

	private NoScrollListView comment_listview;
	private HorizontalListView horizontalListview;

	private TextView reward_tag;
	private TextView more_btn;

	private LinearLayout more_layout;
	private LinearLayout comment_layout;

	private List<RewardHeadVo> rewardList;
	private RewardAdapter rewardAdapter;

	/**
	 * Null until getDiyDetail succeeds; initData returns early while it is null.
	 */
	private DiyDetailVo detailVo;
	private NoScrollListView preview_edit_listview;
	@ViewInject(R.id.layout_content)
	private View layout_content;
	private MyApplication application;
	@ViewInject(R.id.root_layout)
	private View root_layout;

	/**
	 * Filled in bindView and used only to derive keyHeight.
	 */
	private int screenHeight = 0;//屏幕高度
	/**
	 * Minimum change in the root layout's bottom edge that counts as the soft keyboard opening or
	 * closing.
	 */
	private int keyHeight = 0; //软件盘弹起后所占高度
	/**
	 * Adapter position of the comment being replied to, stored as a string; null or empty means a
	 * top-level comment.
	 */
	private String index;
	private LikeAdapter likeAdapter;

	/**
	 * Replaced by each hot-work response and handed to DiyVideoActivity.
	 */
	private List<DiyInfoVo> hotList = new ArrayList<DiyInfoVo>();

	/**
	 * Id of the work on screen, read from the intent in onCreate and sent with every request.
	 */
	private String goodsId;

	/**
	 * Builds an intent carrying goodsId and the type name used as title; when toast is true it
	 * also starts the activity. getDiyDetail passes true with an empty type name, so the opened
	 * screen falls back to the default title.
	 */
	public static Intent getStartIntent(Context context,boolean toast,String goodsId,String typeName) {
		Intent intent = new Intent(context, DiyDetailActivity.class);
		intent.putExtra("goodsId", goodsId);
		intent.putExtra("diyTypeName", typeName);
		if(toast){
			context.startActivity(intent);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();

		goodsId= getIntent().getStringExtra("goodsId");
		baseInit();
		bindView();
		initData();
		addListener();

		getDiyDetail(goodsId,false);


	}




	@Override
	protected void baseInit() {
		super.baseInit();
		// Throws ClassCastException unless the button's background is a GradientDrawable.
		GradientDrawable gradientDrawable = (GradientDrawable) mBtnComment.getBackground();
		// mutate() gives this button its own drawable state, so the colour and radius changes do
		// not leak to other views sharing the same background resource.
		gradientDrawable.mutate();
		gradientDrawable.setColor(getResources().getColor(R.color.my_orange));
		gradientDrawable.setCornerRadius(DensityUtil.dip2px(20));
	}



	@Override
	protected void initTitle() {
		setBtnBack();
		String diyTypeName = getIntent().getStringExtra("diyTypeName");
		setTitleContent(TextUtils.isEmpty(diyTypeName) ? "手工DIY" : diyTypeName);
	}

	@Override
	protected void titleBtnBack() {
		// Returns RESULT_OK so the caller's onActivityResult handles this screen closing.
		setResult(Activity.RESULT_OK);
		finish();
	}


	public void bindView() {
		// This view becomes the header of the staggered grid. It holds the step list, the video
		// entry, comments and rewards.
		View view = LayoutInflater.from(this).inflate(
				R.layout.head_staggered_view, null);
		listView.addHeaderView(view);

		// The step list is nested in the grid header and gets its own header below, with the
		// title, author and intro views.
		preview_edit_listview = (NoScrollListView) view.findViewById(R.id.preview_edit_listview);

		//头文件
		View header_view = LayoutInflater.from(this).inflate(R.layout.head_preview_edit_view, null);
		preview_edit_listview.addHeaderView(header_view);
		title_tv = (TextView) header_view.findViewById(R.id.title_tv);
		vedio_img = (ImageView) header_view.findViewById(R.id.vedio_img);

		head_img = (ShapedImageView) header_view.findViewById(R.id.head_img);
		read_num = (TextView) header_view.findViewById(R.id.read_num);
		nickname_tv = (TextView)header_view.findViewById(R.id.nickname_tv);
		content_tv = (TextView)header_view.findViewById(R.id.content_tv);

		// The video, comment, reward and "more" views come from the outer header view, not the
		// step-list header.
		video_layout = (LinearLayout) view.findViewById(R.id.video_layout);

		comment_listview = (NoScrollListView) view
				.findViewById(R.id.comment_listview);

		horizontalListview = (HorizontalListView) view
				.findViewById(R.id.horizontalListview);

		reward_tag = (TextView) view.findViewById(R.id.reward_tag);

		more_btn = (TextView) view.findViewById(R.id.more_btn);

		more_layout=(LinearLayout) view
				.findViewById(R.id.more_layout);
		comment_layout=(LinearLayout) view
				.findViewById(R.id.comment_layout);

		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
		// For example, a 1920-pixel screen gives a threshold of 640 pixels.
		keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3

	}

	public void initData() {

		// The api null check makes adapter creation happen once. The second call from the detail
		// callback skips straight to filling data.
		if (api == null) {
			api = new PaintApi();
			adapter = new MyAdapter();
			preview_edit_listview.setAdapter(adapter);

			comAdapter = new CommentAdapter();
			comment_listview.setAdapter(comAdapter);

			likeAdapter = new LikeAdapter();
			listView.setAdapter(likeAdapter);

			rewardAdapter = new RewardAdapter();
			horizontalListview.setAdapter(rewardAdapter);
		}

		// On the first call from onCreate there is no detail yet, so the content layout stays
		// hidden.
		if (detailVo == null) return;
		layout_content.setVisibility(View.VISIBLE);
		list = detailVo.getContent();
		title = detailVo.getTitle();
		introduct =detailVo.getDesc();
		videoUrl = detailVo.getVideoUrl();
		shareUrl = detailVo.getShareUrl();
		rewardList = detailVo.getRewardList();

		title_tv.setText(title);
		content_tv.setText(introduct);
		nickname_tv.setText(detailVo.getNickName());
		// Shows "0" when the server sends no read count.
		if(!TextUtils.isEmpty(detailVo.getReadNum())) {
			read_num.setText(detailVo.getReadNum());
		}else{
			read_num.setText("0");
		}
		comList = detailVo.getCommentList();

		// The video thumbnail and the tappable video entry appear only when the detail has a video
		// URL.
		if(TextUtils.isEmpty(videoUrl)){
			vedio_img.setVisibility(View.GONE);
			video_layout.setVisibility(View.GONE);
		}else{
			vedio_img.setVisibility(View.VISIBLE);
			video_layout.setVisibility(View.VISIBLE);
		}

		XUtilsBitmapFactory.display(head_img, detailVo.getHeadUrl(),
				R.drawable.default_avatar, options);
		// Any value other than "0" marks the work as collected.
		if(detailVo.getIsCollect().equals("0")){
			btn_collection.setSelected(false);
		}else{
			btn_collection.setSelected(true);
		}

		// Appends the steps to the adapter's existing rows.
		if (list != null) {
			adapter.addList(list);
		}

		if (comList != null) {
			comAdapter.addList(comList);
			// 0 comments hides the whole section, 1 to 4 hide only the "more" row, and 5 or more
			// show both. For example, 3 comments hide the "more" row.
			if (comList.size() < 5) {
				if (comList.size() == 0) {
					comment_layout.setVisibility(View.GONE);
				} else {
					more_layout.setVisibility(View.GONE);
				}
			} else {
				more_layout.setVisibility(View.VISIBLE);
				comment_layout.setVisibility(View.VISIBLE);
			}

		}
		if (rewardList != null) {
			// Uses the list size as the count of people who rewarded. The avatar strip and tag are
			// hidden when it is empty.
			reward_tag.setText("已有 " + rewardList.size() + " 人打赏");
			rewardAdapter.addList(rewardList);

			if (rewardList.size() == 0) {
				horizontalListview.setVisibility(View.GONE);
				reward_tag.setVisibility(View.GONE);
			} else {
				horizontalListview.setVisibility(View.VISIBLE);
				reward_tag.setVisibility(View.VISIBLE);
			}
		}

		// Reloads comments from the server, which replaces the embedded list just shown. It also
		// appends another batch of hot works.
		getCommentList();
		getHotWorkList();


	}

	/**
	 * Requires a network check, then fetches the video memo. On success it opens DiyVideoActivity
	 * with the video image URL, the full detail, the current collect state as "1" or "0" and the
	 * hot-work list, for result DIY_VIDEO.
	 */
	private void getDiyMemo() {
		if (!checkNetWork()) return;
		api.getDiyMemoAction(this, userInfoVo.getUserId(), goodsId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("获取中,请稍候...");
				// The dialog is not cancelable. Every exit path below (success, parse exception,
				// failure) dismisses it.
				getLoadingDialog().setCancelable(false);
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				try {
					if (ErrorCode.isError(null, t))return;
					String data = ErrorCode.getObjectData(t);
					Logger.d(TAG, "data:" + data);
					if (data != null) {

						DiyMemoVo diyMemoVo = JSON.parseObject(data, DiyMemoVo.class);
						Intent intent = new Intent(DiyDetailActivity.this, DiyVideoActivity.class);
						intent.putExtra("videoImgUrl", diyMemoVo.getVideoImgUrl());
						intent.putExtra("detailVo", detailVo);
						intent.putExtra("isCollect", btn_collection.isSelected() ? "1" : "0");
						// The cast is needed because putExtra takes a Serializable, so the runtime
						// list object must be serializable.
						intent.putExtra("hotList", (Serializable) hotList);
						startActivityForResult(intent, DIY_VIDEO);

					}
				} catch (Exception e) {
					e.printStackTrace();
					getLoadingDialog().dismiss();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
			}

		});
	}

	private void addListener() {

		// Treats a large change of the root view's bottom edge as the keyboard opening or closing.
		// Zero values are skipped so the first layout pass is ignored.
		root_layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom) > keyHeight){
					//软键盘弹起，无需处理
				}
				else if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom) > keyHeight){
					mBtnComment.setVisibility(View.VISIBLE);
					edit_comment.setVisibility(View.GONE);
				}
			}
		});

		//评论框
		mBtnComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the button for the input field and opens the keyboard at once. The layout
				// listener swaps them back when the keyboard closes.
				mBtnComment.setVisibility(View.GONE);
				edit_comment.setVisibility(View.VISIBLE);
				edit_comment.requestFocus();
				((InputMethodManager) edit_comment.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).showSoftInput(edit_comment, 0);

			}
		});


		//编辑作品点击评论内容
		comment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only comments written by other users can be replied to. Tapping your own comment
				// does nothing.
				if(!userInfoVo.getUserId().equals(comAdapter.getItem(position).getOpenId())) {
					String nickName = comAdapter.getItem(position).getNickName();
					edit_comment.setText("");
					// Falls back to a placeholder name in the hint when the commenter has no
					// nickname.
					if(TextUtils.isEmpty(nickName)){
						edit_comment.setHint("回复*:");
					}else {
						edit_comment.setHint("回复" + nickName + ":");
					}
					// The position is stored so the send action can look up the target's openId
					// and comment id.
					index = "" + position;
					edit_comment.requestFocus();
					edit_comment.setFocusable(true);
					edit_comment.setFocusableInTouchMode(true);
					// Opens the keyboard after a short delay instead of right away.
					popupInputMethodWindow(edit_comment);


				}
			}
		});

		// 实现EditText完成提交功能
		edit_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the IME send action, or on any key-up event delivered with the action.
				// Empty or whitespace-only text only shows a toast.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
					String text = edit_comment.getText().toString().trim();
					if (TextUtils.isEmpty(text)) {
						edit_comment.setText("");
						Toast.makeText(DiyDetailActivity.this, "输入内容不能为空", Toast.LENGTH_LONG).show();
					} else {
						edit_comment.setText("");
						String openId = "";
						String commentId = "";
						// Parses index back into the adapter position captured on click, to read
						// the reply target's openId and comment id. A top-level comment sends both
						// as empty strings.
						if(!TextUtils.isEmpty(index)) {
							openId = comAdapter.getItem(Integer.parseInt(index)).getOpenId();
							commentId = comAdapter.getItem(Integer.parseInt(index)).getId();
						}
						publishCommentAction(commentId, userInfoVo.getUserId(), openId, text);
						// Clears the reply target and hint after sending, so the next comment is
						// top-level unless a row is tapped again.
						index = "";
						edit_comment.setHint("");
					}
					//评论后收起键盘
					((InputMethodManager) edit_comment.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit_comment.getWindowToken(), 0);

				}
				// Returning false lets the default editor action handling continue.
				return false;
			}
		});


		edit_comment.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Pressing delete while the field is already empty cancels the reply target and
				// restores the empty hint.
				if (keyCode == KeyEvent.KEYCODE_DEL) { //删除键且输入框已空时取消回复对象
					if(edit_comment.getText().toString().length()==0){
						index = "";
						edit_comment.setHint("");
					}

				}
				return false;
			}
		});

		video_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the video first needs the memo request, which supplies the video image
				// URL.
				getDiyMemo();
			}
		});

		// 更多评论
		more_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(DiyDetailActivity.this,
						DiyMoreCommentActivity.class);
				i.putExtra("goodsId", goodsId);
				// DiyMoreCommentActivity gets only the goodsId. Its RESULT_OK return reloads this
				// screen's comment page.
				startActivityForResult(i, MORE_COMMENT);
			}

		});

		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Share content comes from the last loaded detail.
				menuWindow = new KG_SharePopupWindow(DiyDetailActivity.this,shareUrl,title,introduct);
				//显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.btn_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		btn_collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends "1" when the item is currently collected and "0" when it is not. The
				// button state flips only after the server reports success in CollectionAction.
				if(btn_collection.isSelected()){
					CollectionAction("1");
				}else {
					CollectionAction("0");
				}

			}
		});

		btn_reward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("此功能暂未开放");
			}
		});
	}



	//当点击back键时
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK and finishes, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();// back键的关闭activity
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Reads the width between the first '=' and the first '&', and the height after the last '=',
	 * and returns height divided by width. For "img/a?w=400&h=600" the width is 400, the height is
	 * 600 and the ratio is 1.5. Empty input, no '/', or a missing '=' or '&' gives 1. Non-numeric
	 * parts throw NumberFormatException, which getView catches.
	 */
	private double calculateHeightRatio(String val1) {
		double ratio = 1;
		if (TextUtils.isEmpty(val1)) {
			return ratio;
		} else {
			int x = val1.indexOf("=")+1;
			int y = val1.indexOf("&");
			int he = val1.lastIndexOf("=")+1;
			if (val1.contains("/") && (x-1) != -1 && y != -1 && (he-1) != -1) {
				String width = val1.substring(x, y);
				String height = val1.substring(he);
				double widthValue = Double.valueOf(width);
				ratio = Double.valueOf(height) / widthValue;
				return ratio;
			}
			return ratio;
		}
	}

	/**
	 * Requests pageSize comments starting at startRecord. A non-empty response replaces all
	 * comment rows. An empty response leaves the list unchanged, and failures are silent.
	 */
	public void getCommentList() {

		api.getCommentList(goodsId, ""
				+ pageSize, "" + startRecord, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				if (ErrorCode.isError(DiyDetailActivity.this, t))
					return;
				String data = ErrorCode.getObjectData(t);
				if (!TextUtils.isEmpty(data)) {
					comList = JSON.parseArray(data, DiyCommentVo.class);
					comAdapter.removeAll();
					comAdapter.addList(comList);
					if (comList.size() < 5) {
						if (comList.size() == 0) {
							comment_layout.setVisibility(View.GONE);
						} else {
							// Unlike initData, this branch re-shows the section, which may have
							// been hidden while there were no comments, for example right after
							// the first comment is posted.
							comment_layout.setVisibility(View.VISIBLE);
							more_layout.setVisibility(View.GONE);
						}
					} else {
						more_layout.setVisibility(View.VISIBLE);
						comment_layout.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

		});

	}


	/**
	 * Sends the collect request with the given type. On success it flips the button's selected
	 * state and shows the server's description when there is one.
	 */
	public void CollectionAction(String type) {

		api.collectAction(DiyDetailActivity.this,userInfoVo.getUserId(), goodsId,type, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(DiyDetailActivity.this, t))
					return;

				btn_collection.setSelected(!btn_collection.isSelected());
				String dataDesc = ErrorCode.getObjectDesc(t);
				if(!TextUtils.isEmpty(dataDesc))
					showToast(dataDesc);

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

		});

	}

	/**
	 * openId is the commenting user and comOpenId is the reply target; commentId is empty for
	 * top-level comments. Success shows a toast and reloads the comment page so the new comment
	 * appears.
	 */
	public void publishCommentAction(String commentId, final String openId,
									 String comOpenId, String Content) {

		api.publishCommentAction(goodsId, commentId, openId, comOpenId,
				Content, new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						if (ErrorCode.isError(DiyDetailActivity.this, t))
							return;

						showToast("评论成功");
						//发布成功后刷新评论列表
						getCommentList();

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}

				});

	}

	/**
	 * Requests 8 other works from startRecord. The data is URL-decoded before parsing. Results are
	 * appended to the grid, and hotList is replaced by the latest batch.
	 */
	public void getHotWorkList() {

		api.getHotWorkList(DiyDetailActivity.this,userInfoVo.getUserId(), goodsId, "" + startRecord,"8",
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						if (ErrorCode.isError(DiyDetailActivity.this, t))
							return;
						String data = ErrorCode.getObjectData(t);
						try {
							// On UnsupportedEncodingException the undecoded data is parsed as is.
							data = URLDecoder.decode(data,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(data)) {
							hotList = JSON.parseArray(data,DiyInfoVo.class);
							likeAdapter.addList(hotList);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}

				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK returns are handled, and each request code triggers its own refresh.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == MORE_COMMENT) {
				getCommentList();
			} else if (requestCode == DIY_VIDEO) {
				// The video screen's result must carry "isCollect"; "1" means collected and
				// anything else means not collected.
				if(data.getStringExtra("isCollect").equals("1")){
					btn_collection.setSelected(true);
				}else {
					btn_collection.setSelected(false);
				}
			} else if (requestCode == DIY_REWARD) {
				// Clearing first keeps old avatars from staying alongside the list that initData
				// re-adds after the detail reloads.
				rewardAdapter.removeAll();
				refreshRewardList();

			}

		}
	}

	/**
	 * One holder type serves all four adapters. getInstance looks up every id, and ids missing
	 * from a row layout leave their fields null, so each adapter touches only the fields its own
	 * layout provides.
	 */
	static class ViewHolder {
		public DynamicHeightImageView imgUrl;

		public TextView title;
		public ShapedImageView headimg;
		public TextView name;
		public TextView readNum;
		public LinearLayout detaillayout;
		private ShapedImageView headcircleimage;

		private ImageView preview_img;
		private ShapedImageView head_img;
		private TextView desc;
		private TextView username_tv;
		private TextView content_tv;


		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.preview_img = (ImageView) view.findViewById(R.id.preview_img);
			viewHolder.head_img = (ShapedImageView) view.findViewById(R.id.head_img);
			viewHolder.desc = (TextView) view.findViewById(R.id.desc);
			viewHolder.username_tv = (TextView) view.findViewById(R.id.username_tv);
			viewHolder.content_tv = (TextView) view.findViewById(R.id.content_tv);

			viewHolder.detaillayout = (LinearLayout)view.findViewById(R.id.detaillayout);
			viewHolder.imgUrl = (DynamicHeightImageView)view.findViewById(R.id.imgUrl);
			viewHolder.title = (TextView)view.findViewById(R.id.title);
			viewHolder.headimg = (ShapedImageView)view.findViewById(R.id.headimg);
			viewHolder.name =  (TextView)view.findViewById(R.id.name);
			viewHolder.readNum =  (TextView)view.findViewById(R.id.readNum);
			viewHolder.headcircleimage =  (ShapedImageView)view.findViewById(R.id.dhiv);

			return viewHolder;
		}
	}

	/**
	 * Backs the staggered grid of other works. addList ignores null and appends; addObject adds
	 * without notifying, so the caller must refresh the view.
	 */
	class LikeAdapter extends ObjectBaseAdapter<DiyInfoVo> {

		@Override
		public List<DiyInfoVo> getLists() {
			return lists;
		}

		@Override
		public void addList(List<DiyInfoVo> lists) {
			if (lists == null)
				return;
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<DiyInfoVo> lists, int location) {
			if (lists == null)
				return;

			getLists().addAll(location, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(DiyInfoVo lists) {
			this.lists.add(lists);
		}

		@Override
		public DiyInfoVo getItem(int position) {
			return super.getItem(position);
		}



		/**
		 * Reuses the holder stored in the recycled view's tag. Exceptions while binding are
		 * printed and the row is still returned.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder temp;
			if (convertView != null)
				temp = (ViewHolder) convertView.getTag();
			else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.diy_item, null);
				temp = ViewHolder.getInstance(convertView);
				convertView.setTag(temp);
			}
			try {
				bindView(temp, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}


		private void bindView(final ViewHolder viewHolder, int position, View convertView) {
			final DiyInfoVo diyInfoVo = getItem(position);

			String face = diyInfoVo.getFaceUrl();
			viewHolder.imgUrl.setTag(face);
			// The height ratio is taken from the cover URL before the image loads, so each grid
			// cell reserves its final height.
			viewHolder.imgUrl.setHeightRatio(calculateHeightRatio(face));
			if (((String)viewHolder.imgUrl.getTag()).equals(diyInfoVo.getFaceUrl())) {
				XUtilsBitmapFactory.display(viewHolder.imgUrl, face,R.drawable.df_pic, options);
			}

			String titlestr = diyInfoVo.getTitle();
			if(!TextUtils.isEmpty(titlestr)) {
				viewHolder.title.setText(titlestr);
				viewHolder.title.setVisibility(View.VISIBLE);
			}else{
				viewHolder.title.setText("");
				viewHolder.title.setVisibility(View.GONE);
			}

			String headImg = diyInfoVo.getHeadUrl();
			XUtilsBitmapFactory.display(viewHolder.headimg,headImg,R.drawable.default_avatar, options);

			String nickNameStr = diyInfoVo.getNickName();
			if(!TextUtils.isEmpty(nickNameStr)) {
				viewHolder.name.setText(nickNameStr);
				viewHolder.name.setVisibility(View.VISIBLE);
			}else{
				viewHolder.name.setText("");
				viewHolder.name.setVisibility(View.GONE);
			}

			String readNumstr = diyInfoVo.getReadNum();
			// Shows "0" when the read count is missing.
			if(!TextUtils.isEmpty(readNumstr))
				viewHolder.readNum.setText(readNumstr);
			else
				viewHolder.readNum.setText("0");

			// Tapping a work opens a new detail screen for its goodsId without any request from
			// this screen.
			viewHolder.detaillayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDiyDetail(diyInfoVo.getGoodsId(),true);
				}
			});

		}

	}

	/**
	 * Comment rows show avatar, nickname and text. A row with a reply target gets a "reply to"
	 * prefix and the target's nickname, for example a prefix, then the target's nickname, a colon
	 * and the content.
	 */
	class CommentAdapter extends ObjectBaseAdapter<DiyCommentVo> {

		@Override
		public List<DiyCommentVo> getLists() {
			return lists;
		}

		@Override
		public void addList(List<DiyCommentVo> lists) {
			if (lists == null)
				return;
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<DiyCommentVo> lists, int location) {
			if (lists == null)
				return;

			getLists().addAll(location, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(DiyCommentVo lists) {
			this.lists.add(lists);
		}

		@Override
		public DiyCommentVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder temp;
			if (convertView != null)
				temp = (ViewHolder) convertView.getTag();
			else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.diy_comment_item, null);
				temp = ViewHolder.getInstance(convertView);
				convertView.setTag(temp);
			}
			try {
				bindView(temp, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}


		private void bindView(final ViewHolder viewHolder, int position, View convertView) {
			final DiyCommentVo data = getItem(position);


			XUtilsBitmapFactory.display(viewHolder.head_img,data.getHeadUrl(),R.drawable.default_avatar, options);

			viewHolder.username_tv.setText(data.getNickName());

			String content = "";
			// A non-empty comOpenId is what marks a comment as a reply.
			if (!TextUtils.isEmpty(data.getComOpenId())) {
				content = "回复 " + data.getComNickName() + ":" + data.getContent();
			}else{
				content = data.getContent();
			}
			viewHolder.content_tv.setText(content);

		}

	}



	/**
	 * Horizontal strip of rewarder avatars, each drawn into the holder's dhiv image view.
	 */
	class RewardAdapter extends ObjectBaseAdapter<RewardHeadVo> {

		@Override
		public List<RewardHeadVo> getLists() {
			return lists;
		}

		@Override
		public void addList(List<RewardHeadVo> lists) {
			if (lists == null)
				return;
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<RewardHeadVo> lists, int location) {
			if (lists == null)
				return;

			getLists().addAll(location, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(RewardHeadVo lists) {
			this.lists.add(lists);
		}

		@Override
		public RewardHeadVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder temp;
			if (convertView != null)
				temp = (ViewHolder) convertView.getTag();
			else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_rewarder_avatar, null);
				temp = ViewHolder.getInstance(convertView);
				convertView.setTag(temp);
			}
			try {
				bindView(temp, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}


		private void bindView(final ViewHolder viewHolder, int position, View convertView) {
			final RewardHeadVo data = getItem(position);

			XUtilsBitmapFactory.display(viewHolder.headcircleimage,data.getHeadPic(),R.drawable.default_avatar, options);

		}

	}

	/**
	 * Rows for the work's steps: one full-width image per step with its optional caption.
	 */
	class MyAdapter extends ObjectBaseAdapter<DiyContentVo> {

		/**
		 * Holds the ratio of the most recently bound row and is recomputed on every bind.
		 */
		private float localRatio;

		@Override
		public List<DiyContentVo> getLists() {
			return lists;
		}

		@Override
		public void addList(List<DiyContentVo> lists) {
			if (lists == null)
				return;

			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<DiyContentVo> lists, int location) {
			if (lists == null)
				return;

			getLists().addAll(location, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(DiyContentVo lists) {
			this.lists.add(lists);
		}

		@Override
		public DiyContentVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder temp;
			if (convertView != null)
				temp = (ViewHolder) convertView.getTag();
			else {
				convertView = LayoutInflater.from(getBaseContext())
						.inflate(R.layout.edit_detail_item_view,
								null);
				temp = ViewHolder.getInstance(convertView);
				convertView.setTag(temp);
			}
			try {
				bindView(temp, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position,
							  View convertView) {
			DiyContentVo contentVo = lists.get(position);
			// The row height is the screen width divided by this ratio, so the image keeps the
			// proportions encoded in its URL.
			localRatio = FormatUtil.getRatio(contentVo.getVal1(), true);
			viewHolder.preview_img.setTag(contentVo.getVal1());
			int windowsWidth = getResources().getDisplayMetrics().widthPixels;
			viewHolder.preview_img.getLayoutParams().height = (int) (windowsWidth / localRatio);
			XUtilsBitmapFactory.display(viewHolder.preview_img,
					contentVo.getVal1(), R.drawable.common_defalt_bg, options);


			if (!TextUtils.isEmpty(contentVo.getVal2())) {
				viewHolder.desc.setText(contentVo.getVal2());
			} else {
				// Cleared explicitly so a recycled row does not keep the previous step's caption.
				viewHolder.desc.setText("");
			}

			viewHolder.preview_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collects every step image URL in order, so the viewer can page through all
					// steps, starting at the tapped position.
					List<String> paths = new ArrayList<String>();
					for (int i = 0; i < adapter.getCount(); i++) {
						paths.add(adapter.getItem(i).getVal1());
					}
					Intent intent = new Intent(DiyDetailActivity.this, ImageDisplayActivity.class);
					intent.putExtra("list", (Serializable) paths);
					intent.putExtra("index", position);
					startActivity(intent);
				}
			});

		}
	}

	/**
	 * With isJump true it only starts a new instance for that goodsId and returns. Otherwise it
	 * needs network, then loads the detail, stores it in detailVo and calls initData.
	 */
	private void getDiyDetail(final String goodsId,Boolean isJump) {

		if(isJump) {
			getStartIntent(DiyDetailActivity.this,true,goodsId,"");
			return;
		}

		if (!checkNetWork()) return;
		// Passes "0" and "5" as fixed paging values. A new PaintApi is used here instead of the
		// api field.
		new PaintApi().getDiyDetailAction(this, userInfoVo.getUserId(), goodsId,"0","5",new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				hideLoadingDialog();
				try {
					if (ErrorCode.isError(null, t))
						return;
					String data = ErrorCode.getObjectData(t);
					// The detail data is URL-decoded before JSON parsing. Any decode or parse
					// exception is printed and leaves the screen as it was.
					data = URLDecoder.decode(data, "UTF-8");
					JSONObject jsonObject = JSON.parseObject(data);
					DiyDetailVo infoVo = JSON.toJavaObject(jsonObject, DiyDetailVo.class);

					detailVo = infoVo;


					initData();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				hideLoadingDialog();
				// Network failures hide the loader and show the server-busy message.
				showToast(R.string.server_busy);
			}
		});
	}

	/**
	 * Rewards come only with the detail, so refreshing them means reloading the whole detail and
	 * running initData again.
	 */
	public void refreshRewardList() {
		getDiyDetail(goodsId,false);
	}

	public void getRewardGoodsList() {
		// Requests up to 100 reward goods from offset 0. The reward screen opens only when the
		// data is neither empty nor "[]". Its RESULT_OK return triggers the DIY_REWARD refresh.
		api.getRewardGoodsList(this, "0", "100", new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("获取中,请稍候...");
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				if(ErrorCode.isError(null, t))return;

				String rewardgoodvo = ErrorCode.getObjectData(t);

				if(!TextUtils.isEmpty(rewardgoodvo) && !rewardgoodvo.equals("[]")) {
					// 将JSON字符串转换为RewardGoodsVo的List列表
					List<RewardGoodsVo> rewardGoods = JSON.parseArray(rewardgoodvo, RewardGoodsVo.class);

					Intent intent = new Intent(DiyDetailActivity.this, RewardActivity.class);
					intent.putExtra("rewardGoodsVo", (Serializable) rewardGoods);
					intent.putExtra("goodsIdRelation",goodsId);
					startActivityForResult(intent, DIY_REWARD);
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast(R.string.server_busy);
			}

		});
	}
	/**
	 * Posts the showSoftInput call 100 ms later on a Handler of the calling thread, giving the
	 * preceding focus request time to take effect before the keyboard is asked to open.
	 */
	private void popupInputMethodWindow(final EditText editText){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((InputMethodManager) editText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
			}
		}, 100);
	}

}
