/*
 * Shows one record's detail page: author, time, a body chosen from the record's numeric type, and
 * a likes/comments section. The record arrives as the "data" extra and the required "tag" extra.
 * The tag decides which comment API, delete call and share dialog are used. recordDetailVo is
 * shared state: the two comment fetchers rebuild its like string, liker list and comment list,
 * initcomcontents renders from it, and RefreshComment patches it locally when a refresh after a
 * submission yields nothing. onCreate must run BindView, initData and addLisener in that order,
 * and must assign d, before the first comment fetch.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.app.DeleteData;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ZhuanZai;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.app.control.NSDateGet;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.RecordDetailVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import com.renlario.im.ui.ContentDetailActivity;
import com.renlario.im.ui.VideoPlayActivity;

public class RecordDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private FinalBitmap finalBitmap;
	private MyApplication application;
	private CustomerVo customerVo;
	private UserInfoVo userInfoVo;
	private RecordDetailVo recordDetailVo;
	private View commentInput;
	private EditText editInput;
	private Button btnSend;
	private ImageButton ImgBtnComment;
	/**
	 * uid, loginname and type come from the logged-in user, so type is the user's role, not the
	 * record's type (that is itype). tag comes from the intent. sid comes from the intent for tag
	 * "2" or from a child pick; clsId is set only when sharing to a class.
	 */
	private String uid, loginname, type, tag, sid, clsId, nickname;
	public View line;

	// 子控件列表
	private LinearLayout comcontents_linearlayout;
	private LinearLayout comcontents_like_linearlayout;
	private TextView comcontents_like_name;
	private ListView comcontents_list;
	MyComAdapter myComAdapter;

	// 控件赋值
	private ImageView headImg;
	private TextView userName;
	private TextView tip;
	private ImageButton share;
	private TextView content;
	private RelativeLayout image_relativelayout;
	private LinearLayout share_linearlayout;
	private ImageView share_image;
	private TextView share_content;
	private ImageView onlyone_image;
	private ImageView video_image;
	private GridView multiple_image;
	private TextView time;
	private TextView delete;

	/**
	 * Both lists are overwritten from userInfoVo when the share dialog's middle button is used; a
	 * size other than 1 sends the user to a picker screen.
	 */
	private List<StudentVo> studentVoList = new ArrayList<StudentVo>();
	private List<ClassVo> classVoList = new ArrayList<ClassVo>();
	/**
	 * The zhuanzai_* fields are filled by ZhuanZai() and read later by dialog buttons and by
	 * onActivityResult, so a picker result reuses the record that opened the dialog.
	 */
	private String zhuanzai_contentString = null;
	private String zhuanzai_urlString = null;
	private String zhuanzai_type = null;
	private String zhuanzai_fuid = null;
	private String zhuanzai_resid = null;
	/**
	 * Assigned in onCreate after initData; getCommentList calls it, so no fetch may start before
	 * this assignment.
	 */
	private NSDateGet d;
	// 0:赞、2:文字
	private int comment_type = 0;
	/**
	 * Text of the last submission, either the like marker or typed text; RefreshComment uses it to
	 * add a local comment when the server refresh gives nothing.
	 */
	private String comment_val = null;
	/**
	 * Reply target taken from a tapped comment row and sent as opuid/opnickname. The comment
	 * button clears both, so likes and new comments from the popup are never replies.
	 */
	private String touid = null;
	private String tonickname = null;
	public static final int REQUEST_CODE = 10;
	public static final int ADDREQUEST_CODE = 11;
	/**
	 * Request codes for the child and class pickers, matched in onActivityResult.
	 */
	public static final int SELECTCHILDRENREQUEST_CODE = 15;
	public static final int SELECTCLASSREQUEST_CODE = 16;
	/**
	 * Starts as the record text; the share-info dialog replaces it with whatever the user edited
	 * before sending.
	 */
	private String shareString;
	/**
	 * Parsed from the record type in initData, with 9 when parsing fails; it picks the body layout
	 * and where a tap on the share card goes.
	 */
	int itype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growthrecord_detail_layout);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		BindView();
		initData();
		addLisener();
		d = NSDateGet.getInstance();
		// Argument 0 means first load: no wait dialog, and no local fallback when the server
		// returns nothing. Tags other than "5" and "2" fetch no comments here.
		if (tag.equals("5")) {
			getFriendCommentList(0);
		} else if (tag.equals("2")) {
			getCommentList(0);
		}

		baseInit();
	}

	/**
	 * Looks up every view and hides all optional parts; initData then shows only what the current
	 * record needs, so this must run first.
	 */
	private void BindView() {

		commentInput = this.findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);

		headImg = (ImageView) findViewById(R.id.headImg);
		userName = (TextView) findViewById(R.id.name);
		tip = (TextView) findViewById(R.id.tip);
		share = (ImageButton) findViewById(R.id.share);
		content = (TextView) findViewById(R.id.content);
		image_relativelayout = (RelativeLayout) findViewById(R.id.image_relativelayout);
		share_linearlayout = (LinearLayout) findViewById(R.id.share_linearlayout);
		share_image = (ImageView) findViewById(R.id.share_image);
		share_content = (TextView) findViewById(R.id.share_content);
		onlyone_image = (ImageView) findViewById(R.id.onlyone_image);
		video_image = (ImageView) findViewById(R.id.video_image);
		multiple_image = (GridView) findViewById(R.id.multiple_image);
		time = (TextView) findViewById(R.id.time);
		delete = (TextView) findViewById(R.id.delete);
		comcontents_linearlayout = (LinearLayout) findViewById(R.id.comcontents_linearLayout);
		comcontents_like_linearlayout = (LinearLayout) findViewById(R.id.comcontents_like_linearLayout);
		comcontents_like_name = (TextView) findViewById(R.id.comcontents_like_name);
		comcontents_list = (ListView) findViewById(R.id.comcontents_list);
		ImgBtnComment = (ImageButton) findViewById(R.id.addcontent);

		line = findViewById(R.id.line_layout);

		// Only the pushed and shared type branches in initData put text here; other types leave it
		// empty even when it is made visible.
		tip.setText("");
		content.setVisibility(View.GONE);
		image_relativelayout.setVisibility(View.GONE);
		share_linearlayout.setVisibility(View.GONE);
		share_image.setVisibility(View.GONE);
		onlyone_image.setVisibility(View.GONE);
		video_image.setVisibility(View.GONE);
		multiple_image.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);
		comcontents_like_linearlayout.setVisibility(View.GONE);
	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		// 当前页面的数据初始化
		Intent intent = getIntent();
		// Both extras are required: every later branch calls tag.equals, and a missing "tag" makes
		// getString return null.
		recordDetailVo = (RecordDetailVo) intent.getSerializableExtra("data");
		tag = getIntent().getExtras().getString("tag");
		// Tag "1" pages cannot be liked or commented on, so the button that opens the like/comment
		// popup is hidden.
		if (tag.equals("1")) {
			ImgBtnComment.setVisibility(View.GONE);
		}
		// Except for tag "5", the passed like data is replaced with a null like string and empty
		// lists. This lets initcomcontents, RefreshComment and the liker scan in the comment
		// button start from non-null lists. With tag "5" the caller's lists are kept until
		// getFriendCommentList replaces them.
		if(!tag.equals("5")){
			String likeString  = null;
			List<String> loginname_list = new ArrayList<String>();
			List<CommentVo> commentVo_list = new ArrayList<CommentVo>();
			recordDetailVo.setComment_like(likeString);
			recordDetailVo.setComment_loginnameList(loginname_list);
			recordDetailVo.setListcommentVos(commentVo_list);
		}
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		customerVo = application.getCustomerVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		loginname = userInfoVo.getLoginname();
		nickname = customerVo.getName();

		// Reset first so that only tag "2" carries a child id into sharing and picture viewing.
		sid = null;
		clsId = null;
		if (tag.equals("2")) {
			sid = getIntent().getExtras().getString("sid");
		}

		String tempString = null;

		// An empty avatar URL shows the bundled default image instead of loading through
		// finalBitmap.
		tempString = recordDetailVo.getHeadImg();
		if (TextUtils.isEmpty(tempString)) {
			Logger.v("xdyLog.Show", "头像为空,加载默认");
			headImg.setImageResource(R.drawable.default_avatar);
		} else {
			Logger.v("xdyLog.Show", "头像:" + tempString);
			finalBitmap.display(headImg, tempString);
		}

		tempString = recordDetailVo.getName();
		if (TextUtils.isEmpty(tempString)) {
			Logger.v("xdyLog.Show", "姓名为空");
			userName.setText("");
		} else {
			Logger.v("xdyLog.Show", "姓名:" + tempString);
			userName.setText(tempString);
		}

		// Only the visibility follows getTip; the tip's text is not taken from it.
		String nameString = recordDetailVo.getTip();
		if (!TextUtils.isEmpty(nameString)) {
			tip.setVisibility(View.VISIBLE);
			Logger.v("xdyLog.Show", "标题:" + nameString);
		}

		String timeString = recordDetailVo.getUpdateTime();
		if (!TextUtils.isEmpty(timeString)) {
			try {
				// Expects a compact 14-digit yyyyMMddHHmmss string and shows it with Chinese
				// year/month/day labels and a colon-separated time. A string that fails to parse,
				// or an empty one, leaves the time field blank.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate = sdf.parse(timeString);
				SimpleDateFormat sdf2 = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm:ss");
				String curDateString = sdf2.format(curDate);
				time.setText(curDateString);
			} catch (ParseException e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show", "时间错误");
				time.setText("");
			}
		} else {
			Logger.v("xdyLog.Show", "时间为空");
			time.setText("");
		}
		 
		
		String typeString = recordDetailVo.getType();
		// Integer.parseInt throws on null or non-numeric input, and the catch maps that to 9. For
		// example, "abc" gives 9, which falls to the plain text-and-pictures branch below.
		try {
			itype = Integer.parseInt(typeString);
		} catch (Exception e) {
			Logger.v("xdyLog.Error", "类型错误:" + typeString);
			e.printStackTrace();
			itype = 9;
		}
		Logger.v("xdyLog.Show", "类型:" + itype);

		// The delete link appears only when the record's author uid equals the logged-in uid.
		if (uid.equals(recordDetailVo.getUid())) {
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}

		share.setVisibility(View.VISIBLE);

		final String contentString = recordDetailVo.getVal();
		Logger.v("xdyLog.Show", "内容:" + contentString);
		// Three layouts: 5 is a pushed assessment card, 21 to 30 is a shared-item card with a
		// fixed per-subtype caption, and every other value shows text plus video, a single image
		// or a grid. For example, 24 shows the vote caption.
		if (itype == 5) {
			Logger.v("xdyLog.Show", "宝宝评估,类型:" + itype);
			image_relativelayout.setVisibility(View.VISIBLE);
			share_linearlayout.setVisibility(View.VISIBLE);
			share_image.setImageDrawable(null);
			
			
			tip.setVisibility(View.VISIBLE);
			 tip.setText("收到了一条推送");
			share_content.setText("这是一条宝宝评估信息，点击查看详情");
		} else if(itype>=21 && itype<=30){
			int share_type = itype;
			Logger.v("xdyLog.Show", "推送分享,类型:" + share_type);
			image_relativelayout.setVisibility(View.VISIBLE);
			share_linearlayout.setVisibility(View.VISIBLE);
			share_image.setImageDrawable(null);
			tip.setVisibility(View.VISIBLE);
			tip.setText("分享了一条信息");
			// 22, 29 and the unreachable default all show the same generic caption.
			switch (share_type) {
			case 21:
				share_content.setText("这是一条食谱信息，点击查看详情");
				break;
			case 22:
				share_content.setText("这是一条信息，点击查看详情");
				break;
			case 23:
				share_content.setText("这是一条教师点评信息，点击查看详情");
				break;
			case 24:
				share_content.setText("这是一条投票信息，点击查看详情");
				break;
			case 25:
				share_content.setText("这是一条资讯推送信息，点击查看详情");
				break;
			case 26:
				share_content.setText("这是一条教学信息，点击查看详情");
				break;
			case 27:
				share_content.setText("这是一条教师通知，点击查看详情");
				break;
			case 28:
				share_content.setText("这是一条考勤接送信息，点击查看详情");
				break;
			case 29:
				share_content.setText("这是一条信息，点击查看详情");
				break;
			case 30:
				share_content.setText("这是一条宝宝评估信息，点击查看详情");
				break;
			default:
				share_content.setText("这是一条信息，点击查看详情");
				break;
			}
		}else{
			if(!TextUtils.isEmpty(contentString)){
				content.setVisibility(View.VISIBLE);
				content.setText(contentString);
			}
			
			final List<String> picvoList = recordDetailVo.getPicUrlList();
			// Type 1 is treated as video: only the first URL counts, and only the play overlay is
			// shown; no thumbnail is loaded into it.
			if (itype == 1) {
				if (picvoList != null && picvoList.size() > 0) {
					String urlString = picvoList.get(0);
					Logger.v("xdyLog.Show", "视频url:" + urlString);
					image_relativelayout.setVisibility(View.VISIBLE);
					video_image.setVisibility(View.VISIBLE);
				}
			}else {
				// One URL shows a single scaled image, two or more fill the grid through
				// MultPhotoAdapter, and a null or empty list leaves the image area hidden.
				if (picvoList != null && picvoList.size() == 1) {
					String urlString = picvoList.get(0);
					Logger.v("xdyLog.Show", "单图,url:" + urlString);
					image_relativelayout.setVisibility(View.VISIBLE);
					onlyone_image.setVisibility(View.VISIBLE);
					finalBitmap.display(onlyone_image, urlString);
				} else if (picvoList != null && picvoList.size() > 1) {
					Logger.v("xdyLog.Show", "多图,张数:" + picvoList.size());
					image_relativelayout.setVisibility(View.VISIBLE);
					multiple_image.setVisibility(View.VISIBLE);
					MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(
							RecordDetailActivity.this, picvoList);
					multiple_image.setAdapter(multPhotoAdapter);
				} 
			}
		}

	}

	/**
	 * Runs after initData because it reads recordDetailVo and captures its text and picture list
	 * as finals now. It also creates myComAdapter, which must exist before any comment fetch
	 * reaches initcomcontents.
	 */
	private void addLisener() {

		myComAdapter = new MyComAdapter(this);
		comcontents_list.setAdapter(myComAdapter);

		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						RecordDetailActivity.this);
				dialog.setMessage("确定删除此条信息吗?");
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// Tags "1" and "2" delete through the growth API and "5" through
								// the circle API; with any other tag, confirming does nothing.
								if (tag.equals("1") || tag.equals("2")) {
									DeleteGrowth(recordDetailVo.getResId());
								} else if (tag.equals("5")) {
									DeleteFriendCircle(recordDetailVo
											.getResId());
								}
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				dialog.show();
			}
		});

		// Captured once, so these listeners keep the text the record had when the page opened.
		final String contentString = recordDetailVo.getVal();
		Logger.v("xdyLog.Show", "内容:" +contentString);
		share_linearlayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Mirrors the captions set in initData. 22 and 29 have no case, so tapping those
				// cards does nothing; the card is only visible for 5 and 21 to 30.
				if (itype == 5) {
					Intent intent111111 = new Intent(RecordDetailActivity.this,
							SystemInfoShowWebView.class);
					intent111111.putExtra("data",
							recordDetailVo.getVal());
					intent111111.putExtra("type", 5);
					startActivity(intent111111);
				} else if (itype>=21&&itype<=30) {
					switch (itype) {
					case 21:
						Intent i = new Intent(RecordDetailActivity.this,
								BabyWeekRecipeDetail.class);
						i.putExtra("data", contentString);
						i.putExtra("type", itype);
						startActivity(i);
						break;
					case 23:
						Intent intent1 = new Intent(RecordDetailActivity.this,
								SystemInfoShowWebView.class);
						intent1.putExtra("data", contentString);
						intent1.putExtra("type", itype);
						startActivity(intent1);
						break;
					case 24:
						Intent intent = new Intent(RecordDetailActivity.this,
								VoteBehaceActivity.class);
						intent.putExtra("tag", 1);
						intent.putExtra("data", contentString);
						startActivity(intent);
						break;
					case 25:
						Intent intent11111 = new Intent(RecordDetailActivity.this,
								SystemInfoShowWebView.class);
						intent11111.putExtra("data", contentString);
						intent11111.putExtra("type", itype);
						startActivity(intent11111);
						break;
					case 26:
						Intent intent11 = new Intent(RecordDetailActivity.this,
								SystemInfoShowWebView.class);
						intent11.putExtra("data", contentString);
						intent11.putExtra("type", itype);
						startActivity(intent11);
						break;
					case 27:
						Intent intent111 = new Intent(RecordDetailActivity.this,
								SystemInfoShowWebView.class);
						intent111.putExtra("data", contentString);
						intent111.putExtra("type", itype);
						startActivity(intent111);
						break;
					case 28:
						Intent intent1111 = new Intent(RecordDetailActivity.this,
								SafeSchoolDetailActivity.class);
						intent1111.putExtra("data", contentString);
						startActivity(intent1111);

						break;

					case 30:
						Intent intent111111 = new Intent(RecordDetailActivity.this,
								SystemInfoShowWebView.class);
						intent111111.putExtra("data", contentString);
						intent111111.putExtra("type", itype);
						startActivity(intent111111);
						break;
					}
				}

			}
		});

		content.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RecordDetailActivity.this,
						ContentDetailActivity.class);
				intent.putExtra("title", "查看全文");
				intent.putExtra("content", contentString);
				startActivity(intent);
			}
		});

		// The video and single-image listeners read index 0; initData only shows those views when
		// this list is non-empty.
		final List<String> picvoList = recordDetailVo.getPicUrlList();

		video_image.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(RecordDetailActivity.this,VideoPlayActivity.class);
				String urlString = picvoList.get(0);
				Logger.v("xdyLog.Send", "url:"+urlString);
				intent.putExtra("url", urlString);
				startActivity(intent);
			}
		});

		onlyone_image.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				String urlString = picvoList.get(0);
				List<String> urllist = new ArrayList<String>();
				urllist.add(urlString);

				Intent intent = new Intent(RecordDetailActivity.this,
						PicShowActivity.class);
				intent.putExtra("tag", tag);
				// Here type is the user's role, so sid is forwarded for role "2" whatever the tag
				// is; it may still be null.
				if ("2".equals(type)) {
					intent.putExtra("sid", sid);
				}
				intent.putExtra("shareString", recordDetailVo.getVal());
				intent.putExtra("fuid", recordDetailVo.getUid());
				intent.putExtra("resid", recordDetailVo.getResId());
				intent.putExtra("list", (Serializable) urllist);
				startActivity(intent);
			}
		});

		// Resets any reply target and hides the input before showing the popup. It then scans the
		// liker list for the current user so the popup can be labelled as already liked. With tag
		// "5" the list holds uids, as built by getFriendCommentList; otherwise it holds login
		// names.
		ImgBtnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				touid = null;
				tonickname = null;
				editInput.setText("");
				commentInput.setVisibility(View.GONE);
				// 隐藏软键盘
				InputMethodManager inputManager = (InputMethodManager) RecordDetailActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						RecordDetailActivity.this.editInput.getWindowToken(), 0);

				List<String> loginnameList = recordDetailVo
						.getComment_loginnameList();
				boolean flag = false;
				// Needs a non-null liker list; initData and both comment fetchers always store
				// one, except when tag is "5" and the caller passed none.
				for (String loginnameString : loginnameList) {
					if (tag.equals("5")) {
						if (loginnameString.equals(uid)) {
							flag = true;
							break;
						}
					} else {
						if (loginnameString.equals(loginname)) {
							flag = true;
							break;
						}
					}
				}

				String islikeString = null;
				if (flag) {
					// 已赞
					islikeString = "已赞";
				}
				// A new popup is created on each tap and kept in changecommentWindow, because
				// changecommentClickListener dismisses it from that field.
				changecommentWindow = new ChangeCommentWindow(
						RecordDetailActivity.this,
						changecommentClickListener, islikeString);
				changecommentWindow.showAsDropDown(view, -400, -75);
			}
		});

		// Trims the text and rejects empty input. Otherwise it sets comment_type to 2 and
		// comment_val before sending, because the request callbacks and RefreshComment read them.
		// touid/tonickname are non-null only when a row was tapped to reply.
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentText = editInput.getText().toString().trim();
				if (TextUtils.isEmpty(commentText)) {
					editInput.setText("");
					showToast("评论内容不能为空");
				} else {
					editInput.setText("");
					commentInput.setVisibility(View.GONE);
					comment_type = 2;
					comment_val = commentText;
					if (tag.equals("5")) {
						addFriendComment(recordDetailVo.getResId(), commentText, touid,
								tonickname);
					} else {
						addComment(recordDetailVo.getResId(), commentText, touid,
								tonickname);
					}
					InputMethodManager imm = (InputMethodManager) editInput
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0); // 强制隐藏键盘
				}
			}
		});

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A user with no role gets a toast and no dialog; ZhuanZai relies on type being
				// non-empty for tag "2".
				if (TextUtils.isEmpty(type)) {
					showToast("亲,您还未加入班级,暂时无法体验!");
				} else {

					ZhuanZai();
				}
			}
		});
	}

	/**
	 * Copies the record's share fields into members before any dialog opens. The button listeners
	 * and onActivityResult read them later. Picture URLs are joined with "#": ["a.jpg","b.jpg"]
	 * gives "a.jpg#b.jpg". An empty or null list leaves the URL null.
	 */
	private void ZhuanZai() {
		zhuanzai_contentString = recordDetailVo.getVal();
		zhuanzai_urlString = null;
		zhuanzai_type = recordDetailVo.getType();
		zhuanzai_fuid = recordDetailVo.getUid();
		zhuanzai_resid = recordDetailVo.getResId();
		shareString = recordDetailVo.getVal();

		List<String> picsList = recordDetailVo.getPicUrlList();
		if (picsList != null)
		for (String pic : picsList) {
			if (TextUtils.isEmpty(zhuanzai_urlString)) {
				zhuanzai_urlString = pic;
			} else {
				zhuanzai_urlString = zhuanzai_urlString + "#" + pic;
			}
		}

		// Tag "1" offers only a repost to the feed, using mode 3 and the original content.
		if (tag.equals("1")) {
			String[] btnStrings = { "转载到动态", "取消" };

			final DialogMultSelect dialogMultSelect = new DialogMultSelect(
					RecordDetailActivity.this, "选择操作", btnStrings);
			dialogMultSelect.show();
			dialogMultSelect.getBtnButton(0).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogMultSelect.dismiss();
							ZhuanZai.ToFriend(RecordDetailActivity.this, 3,
									uid, zhuanzai_fuid, zhuanzai_resid,
									zhuanzai_type, zhuanzai_urlString,
									zhuanzai_contentString, null);

						}
					});
			dialogMultSelect.getBtnButton(1).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogMultSelect.dismiss();

						}
					});
		} else if (tag.equals("2")) {
			if (!type.equals("1") && !type.equals("3") && !type.equals("11")) {
				// 家长的成长档案
				String[] btnStrings = { "转载到动态", "分享到成长档案", "取消" };

				final DialogMultSelect dialogMultSelect = new DialogMultSelect(
						RecordDetailActivity.this, "选择操作", btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialogMultSelect.dismiss();

								// The share-info dialog starts with shareString. Its share button
								// sends the edited text in mode 2 instead of the original content,
								// and cancel just closes it.
								final ClassGrowthShareInfo info = new ClassGrowthShareInfo(
										RecordDetailActivity.this, shareString);
								info.show();
								info.getBtnCancle().setOnClickListener(
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												info.dismiss();
											}
										});
								info.getBtnShare().setOnClickListener(
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												shareString = info
														.getTextShare()
														.getText().toString();
												ZhuanZai.ToFriend(
														RecordDetailActivity.this,
														2, uid, zhuanzai_fuid,
														zhuanzai_resid,
														zhuanzai_type,
														zhuanzai_urlString,
														shareString, null);
												info.dismiss();
											}
										});
							}
						});
				dialogMultSelect.getBtnButton(1).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialogMultSelect.dismiss();
								// Uses the sid that came with the intent for tag "2", not a picked
								// child.
								ZhuanZai.ToGrowth(RecordDetailActivity.this, 2,
										uid, sid, zhuanzai_fuid, zhuanzai_resid,
										zhuanzai_type, zhuanzai_urlString,
										zhuanzai_contentString);
							}
						});
				dialogMultSelect.getBtnButton(2).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialogMultSelect.dismiss();

							}
						});
			} else {
				// 老师与超级用户的成长档案
				String[] btnStrings = { "转载到动态", "取消" };

				final DialogMultSelect dialogMultSelect = new DialogMultSelect(
						RecordDetailActivity.this, "选择操作", btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialogMultSelect.dismiss();

								final ClassGrowthShareInfo info = new ClassGrowthShareInfo(
										RecordDetailActivity.this, shareString);
								info.show();
								info.getBtnCancle().setOnClickListener(
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												info.dismiss();
											}
										});
								info.getBtnShare().setOnClickListener(
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												shareString = info
														.getTextShare()
														.getText().toString();
												ZhuanZai.ToFriend(
														RecordDetailActivity.this,
														2, uid, zhuanzai_fuid,
														zhuanzai_resid,
														zhuanzai_type,
														zhuanzai_urlString,
														shareString, null);
												info.dismiss();
											}
										});
							}
						});
				dialogMultSelect.getBtnButton(1).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialogMultSelect.dismiss();

							}
						});
			}

		} else if (tag.equals("5")) {
			// 动态显示界面
			// 1、普通用户、社区没有教师、班级、成长档案
			// 2、班级教师没有成长档案
			if (TextUtils.isEmpty(type)) {
				showToast("亲,您还未加入班级,暂时无法体验!");
			} else {
				// The first button is always a repost in mode 1, a middle button exists only for
				// roles "1" and "2", and the last is cancel. index walks these: for role "3"
				// cancel is at index 1, for role "2" at index 2.
				String[] btnStrings;
				if (type.equals("1")) {
					// 老师
					btnStrings = new String[] { "转载", "转载到班级秀", "取消" };
				} else if (type.equals("2")) {
					// 家长
					btnStrings = new String[] { "转载", "分享到成长档案", "取消" };
				} else if (type.equals("3") || type.equals("11")) {
					// 超级用户
					btnStrings = new String[] { "转载", "取消" };
				} else {
					showToast("亲,您还未加入班级,暂时无法体验!");
					return;
				}

				final DialogMultSelect dialogMultSelect = new DialogMultSelect(
						RecordDetailActivity.this, "选择操作", btnStrings);

				dialogMultSelect.show();
				int index = 0;
				dialogMultSelect.getBtnButton(index).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								Logger.v("xdyLog.Click", "点击了转载");
								dialogMultSelect.dismiss();
								ZhuanZai.ToFriend(
										RecordDetailActivity.this,
										1,
										uid,
										zhuanzai_fuid,
										zhuanzai_resid,
										zhuanzai_type,
										zhuanzai_urlString,
										zhuanzai_contentString, null);
							}
						});
				if (type.equals("1") || type.equals("2")) {
					index++;
					dialogMultSelect.getBtnButton(index).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View view) {
									dialogMultSelect.dismiss();
									if (type.equals("1")) {
										// 老师
										Logger.v("xdyLog.Click", "点击了转载到班级秀");
										// A teacher with exactly one class shares straight to it.
										// With none or several, ClassListActivity is opened and
										// onActivityResult finishes the share with the chosen
										// class.
										classVoList = userInfoVo
												.getClassList();
										if (classVoList == null
												|| classVoList.size() != 1) {
											Intent intent = new Intent(
													RecordDetailActivity.this,
													ClassListActivity.class);
											intent.putExtra("data", 3);
											startActivityForResult(intent,
													SELECTCLASSREQUEST_CODE);
										} else {
											clsId = classVoList.get(0)
													.getClsId();
											ZhuanZai.ToClass(
													RecordDetailActivity.this,
													1, uid, clsId,
													zhuanzai_fuid,
													zhuanzai_resid,
													zhuanzai_type,
													zhuanzai_urlString,
													zhuanzai_contentString);
										}
									} else {
										// 家长
										Logger.v("xdyLog.Click", "点击了分享到成长档案");
										// A parent with exactly one child shares to that child's
										// growth record; otherwise ChildrenListActivity picks one
										// and onActivityResult completes the share.
										studentVoList = userInfoVo
												.getStudentList();
										if (studentVoList == null
												|| studentVoList.size() != 1) {
											Intent intent = new Intent(
													RecordDetailActivity.this,
													ChildrenListActivity.class);
											intent.putExtra("data", 3);
											startActivityForResult(intent,
													SELECTCHILDRENREQUEST_CODE);
										} else {
											sid = studentVoList.get(0).getSid();
											ZhuanZai.ToGrowth(
													RecordDetailActivity.this,
													1, uid, sid, zhuanzai_fuid,
													zhuanzai_resid,
													zhuanzai_type,
													zhuanzai_urlString,
													zhuanzai_contentString);
										}
									}
								}
							});
				}
				index++;
				dialogMultSelect.getBtnButton(index).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								Logger.v("xdyLog.Click", "点击了取消");
								dialogMultSelect.dismiss();

							}
						});
			}
		}
	}

	/**
	 * Deletes a growth record. Success only when the URL-decoded data is exactly "1": it toasts,
	 * sets RESULT_OK and leaves via titleBtnBack. Empty data dismisses the wait dialog with no
	 * message; any other value shows the failure toast.
	 */
	public void DeleteGrowth(String resId) {
		NewBusinessApi busA = new NewBusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid + "  resid:" + resId);
		busA.deleteGrowAction(uid, resId, new ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在删除,请稍候");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {

				super.onSuccess(t);
				getWaitDialog().dismiss();
				String data = ErrorCode.getData(RecordDetailActivity.this.getBaseContext(),
						t);
				if (!TextUtils.isEmpty(data)) {
					try {
						Logger.v(
								"xdyLog.Rev",
								"删除成长档案信息:"
										+ URLDecoder.decode(data, "utf-8"));
						if (URLDecoder.decode(data, "utf-8").equals("1")) {
							Logger.v("xdyLog.Rev", "删除成功");
							showToast("删除成功!");
							setResult(RESULT_OK);
							titleBtnBack();
						} else {
							Logger.v("xdyLog.Rev", "删除失败");
							showToast("删除失败!");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Log.v("删除请求失败", strMsg);
				getWaitDialog().dismiss();
				showToast("删除失败!");
			};

		});
	}

	/**
	 * Same flow as DeleteGrowth, but calls the circle delete action with the record id as showid.
	 */
	public void DeleteFriendCircle(String showid) {
		NewBusinessApi busA = new NewBusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid + "  showid:" + showid);
		busA.deleteNewCircleAction(uid, showid, new ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在删除,请稍候");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {

				super.onSuccess(t);
				getWaitDialog().dismiss();
				String data = ErrorCode.getData(RecordDetailActivity.this.getBaseContext(),
						t);
				if (!TextUtils.isEmpty(data)) {
					try {
						Logger.v("xdyLog.Rev",
								"删除亲子圈信息:"
										+ URLDecoder.decode(data, "utf-8"));
						if (URLDecoder.decode(data, "utf-8").equals("1")) {
							Logger.v("xdyLog.Rev", "删除成功");
							showToast("删除成功!");
							setResult(RESULT_OK);
							titleBtnBack();
						} else {
							Logger.v("xdyLog.Rev", "删除失败");
							showToast("删除失败!");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Log.v("删除请求失败", strMsg);
				getWaitDialog().dismiss();
				showToast("删除失败!");
			};

		});
	}

	/**
	 * Assigned each time the comment button is tapped; the listener below dismisses it first, so
	 * it must only fire while a popup is showing.
	 */
	private ChangeCommentWindow changecommentWindow;
	private OnClickListener changecommentClickListener = new OnClickListener() {
		public void onClick(View v) {
			changecommentWindow.dismiss();
			switch (v.getId()) {
			// A like is sent as a comment whose text is the marker "goodComment2014". Both list
			// parsers fold that marker into the like string instead of showing it as text. It is
			// never sent as a reply.
			case R.id.comment_like_linearlayout:
				comment_type = 0;
				comment_val = "goodComment2014";
				if (tag.equals("5")) {
					addFriendComment(recordDetailVo.getResId(), comment_val,
							null, null);
				} else {
					addComment(recordDetailVo.getResId(), comment_val, null,
							null);
				}
				break;
			// Only opens the input; the text itself is sent later by btnSend.
			case R.id.comment_linearlayout:
				commentInput.setVisibility(View.VISIBLE);
				editInput.setText("");
				editInput.setHint("评论");
				// 设置获取焦点
				editInput.requestFocus();
				// 可选
				editInput.setFocusable(true);
				// 可选
				editInput.setFocusableInTouchMode(true);
				// 弹出软键盘
				popupInputMethodWindow(editInput);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts showSoftInput 100 ms later instead of calling it at once, after the caller's
	 * visibility and focus changes on the input.
	 */
	private void popupInputMethodWindow(final EditText editText) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		}, 100);
	}

	/**
	 * Posts a comment or like with comment type "6", or "5" when tag is "5". On decoded data "1"
	 * it shows desc, or a like/comment message by comment_type, and calls getCommentList(1). That
	 * call takes over the still-open wait dialog. Any other result closes the dialog with a
	 * failure message.
	 */
	public void addComment(String resId, final String comContent,
			String opuid, String opnickname) {
		BusinessApi busA = new BusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid + "  opuid:" + opuid
				+ "  opnickname:" + opnickname + "  resid:" + resId
				+ "  comContent:" + comContent);

		String commenttype = "6";
		if (tag.equals("5")) {
			commenttype = "5";
		}
		
		busA.addCommentAction(uid, opuid, opnickname, commenttype, resId,
				comContent, null, new ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在提交,请稍候...");
						Logger.v("xdyLog.Send", "正在提交,请稍候...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Logger.v("xdyLog.Rev", "发布评论结果:" + t);
						String data = ErrorCode
								.getData(RecordDetailActivity.this.getBaseContext(), t);
						String desc = ErrorCode.getDesc(t);
						if (!TextUtils.isEmpty(data)) {
							try {
								String revsString = URLDecoder.decode(data,
										"utf-8");
								Logger.v("xdyLog.Rev", "data:" + revsString
										+ "  desc:" + desc);
								if (revsString.equals("1")) {
									if (TextUtils.isEmpty(desc)) {
										if (comment_type == 0) {
											showToast("点赞成功!");
											Logger.v("xdyLog.Rev", "点赞成功");
										} else if (comment_type == 2) {
											showToast("评论成功!");
											Logger.v("xdyLog.Rev", "评论成功");
										}
									} else {
										showToast(desc);
									}
									getCommentList(1);
								} else {
									if (TextUtils.isEmpty(desc)) {
										if (comment_type == 0) {
											showToast("点赞失败!");
											Logger.v("xdyLog.Rev", "点赞失败");
										} else if (comment_type == 2) {
											showToast("评论失败!");
											Logger.v("xdyLog.Rev", "评论失败");
										}
									} else {
										showToast(desc);
									}
									getWaitDialog().cancel();
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								getWaitDialog().cancel();
								showToast("提交失败,请稍候再试");
								Logger.v("xdyLog.Rev", "评论接收异常");
							}
						} else {
							getWaitDialog().cancel();
							showToast("提交失败,请稍候再试");
						}
					}

					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						showToast("提交失败,请稍候再试");
						Logger.v("xdyLog.Rev", "评论请求失败");
					};
				});
	}

	/**
	 * Like addComment but for tag "5": it uses the new comment action with type "5" and refreshes
	 * through getFriendCommentList(1).
	 */
	public void addFriendComment(String resId, final String comContent,
			String opuid, String opnickname) {
		BusinessApi busA = new BusinessApi();

		Logger.v("xdyLog.Send", "uid:" + uid + "  opuid:" + opuid
				+ "  opnickname:" + opnickname + "  resid:" + resId
				+ "  comContent:" + comContent);
		busA.newAddCommentAction(uid, "5", opuid, opnickname, resId,
				comContent, null, new ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在提交,请稍候...");
						Logger.v("xdyLog.Send", "正在提交,请稍候...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Logger.v("xdyLog.Rev", "发布评论结果:" + t);
						String data = ErrorCode
								.getData(RecordDetailActivity.this.getBaseContext(), t);
						String desc = ErrorCode.getDesc(t);
						if (!TextUtils.isEmpty(data)) {
							try {
								String revsString = URLDecoder.decode(data,
										"utf-8");
								Logger.v("xdyLog.Rev", "data:" + revsString
										+ "  desc:" + desc);
								if (revsString.equals("1")) {
									Logger.v("xdyLog.Rev", "评论成功");
									if (TextUtils.isEmpty(desc)) {
										if (comment_type == 0) {
											showToast("点赞成功!");
										} else if (comment_type == 2) {
											showToast("评论成功!");
										}
									} else {
										showToast(desc);
									}
									getFriendCommentList(1);
								} else {
									if (TextUtils.isEmpty(desc)) {
										if (comment_type == 0) {
											showToast("点赞失败!");
											Logger.v("xdyLog.Rev", "点赞失败");
										} else if (comment_type == 2) {
											showToast("评论失败!");
											Logger.v("xdyLog.Rev", "评论失败");
										}
									} else {
										showToast(desc);
									}
									getWaitDialog().cancel();
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								getWaitDialog().cancel();
								showToast("提交失败,请稍候再试");
								Logger.v("xdyLog.Rev", "评论接收异常");
							}
						} else {
							getWaitDialog().cancel();
							showToast("提交失败,请稍候再试");
						}
					}

					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Log.v("评论请求失败", strMsg);
						getWaitDialog().cancel();
						showToast("提交失败,请稍候再试");
					};
				});
	}

	/**
	 * Caches the five views of one comment row so recycled rows skip the findViewById lookups.
	 */
	static class ComViewHolder {
		TextView comcontentname;
		TextView tip;
		TextView opname;
		TextView comcontent;
		LinearLayout linearLayout;
		public static ComViewHolder getInstance(View view) {
			ComViewHolder comviewHolder = new ComViewHolder();
			comviewHolder.linearLayout = (LinearLayout) view
					.findViewById(R.id.comcontent_line);
			comviewHolder.comcontentname = (TextView) view
					.findViewById(R.id.comcontent_name);
			comviewHolder.tip = (TextView) view.findViewById(R.id.tip);
			comviewHolder.opname = (TextView) view.findViewById(R.id.op_name);
			comviewHolder.comcontent = (TextView) view
					.findViewById(R.id.comcontent_text);
			return comviewHolder;
		}
	}

	/**
	 * Clears the reply label and target name, because a recycled row may have shown a reply; the
	 * name and text views are always overwritten in getView.
	 */
	public static void ComViewHolderInit(ComViewHolder Holder) {
		Holder.tip.setText("");
		Holder.opname.setText("");
	}

	/**
	 * Holds its own list that initcomcontents and RefreshComment clear and refill from
	 * recordDetailVo. getItem returns null and every id is 0, so callers rely on positions only.
	 */
	class MyComAdapter extends BaseAdapter {

		private List<CommentVo> list = new ArrayList<CommentVo>();

		public MyComAdapter(Context context) {
			super();
		}

		public void addList(List<CommentVo> lists) {
			list.addAll(lists);
			notifyDataSetInvalidated();
		}

		/**
		 * Duplicates are found with CommentVo.equals and skipped.
		 */
		public void addObject(CommentVo t) {
			if (!list.contains(t)) {
				list.add(t);
				notifyDataSetChanged();
			}
		}

		public void removeObject(CommentVo t) {
			list.remove(t);
			notifyDataSetInvalidated();
		}

		public void removeAll() {
			// list is never null here, so the check only skips a needless invalidate when already
			// empty.
			if (list == null || getCount() == 0) {
				return;
			}
			list.clear();
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ComViewHolder comViewHolder = null;
			if (convertView != null) {
				comViewHolder = (ComViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.babycircle_comcontent_item, null);
				comViewHolder = ComViewHolder.getInstance(convertView);
				convertView.setTag(comViewHolder);
			}

			ComViewHolderInit(comViewHolder);
			final CommentVo commentVo = list.get(position);

			final String nameString = commentVo.getNickName();
			final String uidString = commentVo.getUid();
			String opuid = commentVo.getOpuid();
			String opnickname = commentVo.getOpnickname();

			// A row with both opuid and opnickname renders as "name 回复 target: text"; otherwise as
			// "name: text". An empty nickname shows "*". For example, A replying to B reads "A",
			// "回复", "B: ".
			if (!TextUtils.isEmpty(opuid) && !TextUtils.isEmpty(opnickname)) {
				if (TextUtils.isEmpty(nameString)) {
					comViewHolder.comcontentname.setText("*");
				} else {
					comViewHolder.comcontentname.setText(nameString);
				}
				comViewHolder.tip.setText("回复");
				comViewHolder.opname.setText(opnickname + ": ");
			} else {
				if (TextUtils.isEmpty(nameString)) {
					comViewHolder.comcontentname.setText("*: ");
				} else {
					comViewHolder.comcontentname.setText(nameString + ": ");
				}
			}

			String contentString = commentVo.getComContents();
			if (TextUtils.isEmpty(contentString)) {
				comViewHolder.comcontent.setText("");
			} else {
				comViewHolder.comcontent.setText(contentString);
			}

			comViewHolder.linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 评论删除与回复功能
					if (uid.equals(commentVo.getUid())) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								RecordDetailActivity.this);
						dialog.setMessage("确定删除此条评论吗?");
						dialog.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface,
											int i) {
										// The tag picks DeleteComment mode 1, 2 or 3; an unknown
										// tag returns before any local removal. Otherwise the row
										// leaves both the adapter and the record's list, and
										// initcomcontents hides the section if nothing remains.
										if(tag.equals("5")){
											DeleteData.DeleteComment(RecordDetailActivity.this, 1, uid,
													commentVo.getId());
										}else if(tag.equals("2")){
											DeleteData.DeleteComment(RecordDetailActivity.this, 2, uid,
													commentVo.getId());
										}else if(tag.equals("1")){
											DeleteData.DeleteComment(RecordDetailActivity.this, 3, uid,
													commentVo.getId());
										}else{
											return;
										}
										
										removeObject(commentVo);
										List<CommentVo> templist = recordDetailVo.getListcommentVos();
										templist.remove(commentVo);
										recordDetailVo.setListcommentVos(templist);
										initcomcontents();
									}
								});
						dialog.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1) {

									}
								});
						dialog.show();
					} else {
						// Stores the reply target that btnSend passes as opuid/opnickname; the
						// hint names the person, with "*" for an empty name.
						touid = uidString;
						tonickname = nameString;

						commentInput.setVisibility(View.VISIBLE);
						editInput.setText("");
						if (TextUtils.isEmpty(nameString)) {
							editInput.setHint("回复*:");
						} else {
							editInput.setHint("回复" + nameString + ":");
						}

						// 设置获取焦点
						editInput.requestFocus();
						// 可选
						editInput.setFocusable(true);
						// 可选
						editInput.setFocusableInTouchMode(true);
						// 弹出软键盘
						popupInputMethodWindow(editInput);
					}
				}
			});

			Logger.v("xdyLog.Show", "评论:" + nameString + "：" + contentString);
			return convertView;
		}
	}

	/**
	 * Renders the section from recordDetailVo alone and requires a non-null comment list. The
	 * whole block hides when there is no like string and no comment. Otherwise the like row and
	 * the list are shown or hidden independently.
	 */
	private void initcomcontents() {
		String comcontent_like = recordDetailVo.getComment_like();
		List<CommentVo> commentVos_list = recordDetailVo
				.getListcommentVos();

		if (TextUtils.isEmpty(comcontent_like) && commentVos_list.size() <= 0) {
			Logger.v("xdyLog.Show", "无赞，无评论");
			comcontents_linearlayout.setVisibility(View.GONE);
		} else {
			comcontents_linearlayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(comcontent_like)) {
				Logger.v("xdyLog.Show", "无赞");
				comcontents_like_linearlayout.setVisibility(View.GONE);
			} else {
				Logger.v("xdyLog.Show", "赞:" + comcontent_like);
				comcontents_like_linearlayout.setVisibility(View.VISIBLE);
				comcontents_like_name.setText(comcontent_like);
			}

			if (commentVos_list.size() <= 0) {
				Logger.v("xdyLog.Show", "无评论");
				comcontents_list.setVisibility(View.GONE);
			} else {
				Logger.v("xdyLog.Show", "评论条数:" + commentVos_list.size());
				comcontents_list.setVisibility(View.VISIBLE);
				// Clears before refilling so repeated refreshes do not stack copies of the same
				// comments.
				myComAdapter.removeAll();
				myComAdapter.addList(commentVos_list);
			}
		}
		
		
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does nothing. A result must carry the "studentVo" or "classVo" extra.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case SELECTCHILDRENREQUEST_CODE:
				StudentVo studentVo = (StudentVo) data
						.getSerializableExtra("studentVo");
				sid = studentVo.getSid();
				ZhuanZai.ToGrowth(RecordDetailActivity.this, 1, uid, sid,
						zhuanzai_fuid, zhuanzai_resid, zhuanzai_type,
						zhuanzai_urlString, zhuanzai_contentString);
				break;
			case SELECTCLASSREQUEST_CODE:
				ClassVo classVo = (ClassVo) data.getSerializableExtra("classVo");
				clsId = classVo.getClsId();
				ZhuanZai.ToClass(RecordDetailActivity.this, 1, uid, clsId,
						zhuanzai_fuid, zhuanzai_resid, zhuanzai_type,
						zhuanzai_urlString, zhuanzai_contentString);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the page title to "详情" and shows the back button.
	 */
	@Override
	protected void initTitle() {
		setTitleContent("详情");
		setBtnBack();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	/**
	 * With the comment input open, Back only hides it and returns false, so the page stays;
	 * otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& commentInput.getVisibility() == View.VISIBLE) {
			commentInput.setVisibility(View.GONE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Feeds the picture grid with the URL list from the record. Tapping a cell opens
	 * PicShowActivity with the full list and that cell's index.
	 */
	class MultPhotoAdapter extends BaseAdapter {

		private List<String> urllist;

		public MultPhotoAdapter(Context context, List<String> list) {
			urllist = list;
		}

		public int getCount() {
			return urllist.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MultViewHolder multViewHolder;
			if (convertView == null) {
				convertView = View.inflate(RecordDetailActivity.this,
						R.layout.multiplephoto_item, null);
				multViewHolder = MultViewHolder.getInstance(convertView);
				multViewHolder.imageView
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(multViewHolder);
			} else {
				multViewHolder = (MultViewHolder) convertView.getTag();
			}

			// The image is loaded and the tap bound only when position equals the grid's current
			// child count; other calls return the view unchanged.
			if (parent.getChildCount() == position) {

				String urlString = urllist.get(position);
				Logger.v("xdyLog.Show", "" + position + ":" + urlString);
				try {
					// A failure while loading one URL is caught and logged, so getView still
					// returns the cell.
					finalBitmap.display(multViewHolder.imageView, urlString);
				} catch (Exception e) {
					e.printStackTrace();
				}

				final int index = position;
				multViewHolder.imageView
						.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent(
										RecordDetailActivity.this,
										PicShowActivity.class);
								intent.putExtra("list",
										(Serializable) MultPhotoAdapter.this.urllist);
								intent.putExtra("index", index);
								intent.putExtra("tag", tag);
								if ("2".equals(type)) {
									intent.putExtra("sid", sid);
								}

								intent.putExtra("shareString",
										recordDetailVo.getVal());
								intent.putExtra("fuid",
										recordDetailVo.getUid());
								intent.putExtra("resid",
										recordDetailVo.getResId());
								startActivity(intent);
							}
						});
			}

			return convertView;
		}
	}

	/**
	 * Caches the single ImageView of a grid cell.
	 */
	static class MultViewHolder {
		ImageView imageView;
		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view
					.findViewById(R.id.ItemImage);
			return multViewHolder;
		}
	}

	/**
	 * Local fallback after a submission whose refresh failed or came back empty. A like appends
	 * the user's nickname with "、", so "A" becomes "A、B" for nickname B. It adds the uid (tag "5")
	 * or login name to the liker list, matching the comment button's scan. A text comment appends
	 * a CommentVo with only nickname and text.
	 */
	private void RefreshComment() {
		try {
			Logger.v("xdyLog.Rev", "刷新失败,本地刷新");
			if (comment_type == 0) {
				String likeString = recordDetailVo.getComment_like();
				// With no existing likes, a fresh one-item list replaces the stored liker list;
				// otherwise the stored list is appended in place.
				List<String> loginnameList = new ArrayList<String>();
				if (TextUtils.isEmpty(likeString)) {
					likeString = nickname;
					if(tag.equals("5")){
						loginnameList.add(uid);
					}else{
						loginnameList.add(loginname);
					}
					
				} else {
					likeString = likeString + "、" + nickname;
					loginnameList = recordDetailVo
							.getComment_loginnameList();
					if(tag.equals("5")){
						loginnameList.add(uid);
					}else{
						loginnameList.add(loginname);
					}
				}
				recordDetailVo.setComment_like(likeString);
				recordDetailVo.setComment_loginnameList(loginnameList);

				comcontents_linearlayout.setVisibility(View.VISIBLE);
				comcontents_like_linearlayout.setVisibility(View.VISIBLE);
				comcontents_like_name.setText(likeString);
			} else if (comment_type == 2) {
				List<CommentVo> list = new ArrayList<CommentVo>();
				// The local comment has no uid, so tapping its row takes the reply path, not the
				// delete path.
				CommentVo commentVo = new CommentVo();
				commentVo.setNickName(nickname);
				commentVo.setComContents(comment_val);
				List<CommentVo> commentVoList = recordDetailVo
						.getListcommentVos();
				commentVoList.add(commentVo);
				recordDetailVo.setListcommentVos(commentVoList);

				comcontents_linearlayout.setVisibility(View.VISIBLE);
				comcontents_list.setVisibility(View.VISIBLE);
				myComAdapter.removeAll();
				myComAdapter.addList(recordDetailVo.getListcommentVos());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter type (0 on first load, 1 after a submission) shadows the user-role field, and
	 * the local comment_type "6" shadows the field of that name. Only type 1 shows the wait dialog
	 * and falls back to RefreshComment.
	 */
	public void getCommentList(final int type) {
		BusinessApi busA = new BusinessApi();
		String comment_type = "6";
		// Passes 30 to NSDateGet.getDateInterval and sends the resulting start and end dates as
		// the query range, with offset "0" and limit "1000".
		d.getDateInterval(30);
		String endString = d.getEndDate();
		Logger.v("xdyLog.Send", "获取评论");
		busA.commentListAction(uid, comment_type, recordDetailVo.getResId(),
				d.getStartDate(), endString, "0", "1000",
				new ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						if (type == 1) {
							getWaitDialog().setMessage("提交成功,正在刷新...");
							Logger.v("xdyLog.Send", "评论成功,正在刷新评论...");
							getWaitDialog().setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}
					}

					@Override
					public void onSuccess(String t) {

						super.onSuccess(t);
						if (type == 1) {
							getWaitDialog().cancel();
						}
						Logger.v("xdyLog.Rev", "刷新评论结果:" + t);
						String data = ErrorCode
								.getData(RecordDetailActivity.this.getBaseContext(), t);
						String revString;
						if (TextUtils.isEmpty(data)) {
							if (type == 1) {
								RefreshComment();
							}
						} else {
							try {
								revString = URLDecoder.decode(data, "utf-8");
								Logger.v("xdyLog.Rev", "data:" + revString);
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
								Logger.v("xdyLog.Error", "刷新评论信息异常");
								
								if (type == 1) {
									RefreshComment();
								}
								return;
							}
							// Empty, "[]" or "0" means no comments: a first load leaves the page
							// as it is, and a post-submission refresh uses the local fallback.
							if (TextUtils.isEmpty(revString)
									|| revString.equals("[]")
									|| revString.equals("0")) {
								if (type == 1) {
									RefreshComment();
								}
							} else {
								try {
									List<CommentVo> commentVos_list = JSON
											.parseArray(revString,
													CommentVo.class);
									List<CommentVo> temp_list = new ArrayList<CommentVo>();
									String likeString = null;
									List<String> loginNameList = new ArrayList<String>();
									// Entries missing a nickname or uid are dropped. Like markers
									// are counted once per login name and joined with "、", and all
									// others become text comments. Example: like by A (a), like by
									// A again, text by B gives likes "A", likers [a] and B's
									// comment only.
									for (CommentVo commentVo : commentVos_list) {
										String uidString = commentVo.getUid();
										String nickName = commentVo
												.getNickName();
										String loginName = commentVo
												.getLoginName();
										if (!TextUtils.isEmpty(nickName)
												&& !TextUtils
														.isEmpty(uidString)) {
											// A null comment text throws here and lands in the
											// catch, which falls back to RefreshComment for type
											// 1.
											if (commentVo.getComContents()
													.equals("goodComment2014")) {
												if (!loginNameList
														.contains(loginName)) {
													if (TextUtils
															.isEmpty(likeString)) {
														likeString = nickName;
													} else {
														likeString = likeString
																+ "、" + nickName;
													}
													loginNameList
															.add(loginName);
												}
											} else {
												temp_list.add(commentVo);
											}
										}
									}

									recordDetailVo
											.setComment_like(likeString);
									recordDetailVo
											.setComment_loginnameList(loginNameList);
									recordDetailVo
											.setListcommentVos(temp_list);
									// The parsed result replaces all like and comment data before
									// rendering, and the return skips the fallback.
									initcomcontents();
									return;
								} catch (Exception e) {
									e.printStackTrace();
									Logger.v("xdyLog.Rev", "评论信息解析异常");
									if (type == 1) {
										RefreshComment();
									}
								}
							}
						}
					}

					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败");
						if (type == 1) {
							getWaitDialog().cancel();
							RefreshComment();
						}
					};
				});
	}

	/**
	 * Circle variant of getCommentList: it sends no date range and does not URL-decode the data.
	 * It turns "<br>" into line breaks, and its liker list holds uids, as the tag "5" scan in the
	 * comment button expects.
	 */
	public void getFriendCommentList(final int type) {
		BusinessApi busA = new BusinessApi();
		String beginString = null;
		String endString = null;
		busA.getFriendCommentListAction(uid, "5", recordDetailVo.getResId(),
				beginString, endString, "0", "1000",
				new ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						if (type == 1) {
							getWaitDialog().setMessage("提交成功,正在刷新...");
							Logger.v("xdyLog.Send", "评论成功,正在刷新评论...");
							getWaitDialog().setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}
					}

					@Override
					public void onSuccess(String t) {

						super.onSuccess(t);
						if (type == 1) {
							getWaitDialog().cancel();
						}
						Logger.v("xdyLog.Rev", "刷新评论结果:" + t);
						String data = ErrorCode
								.getData(RecordDetailActivity.this.getBaseContext(), t);
						String revString = data;
						if (TextUtils.isEmpty(revString)
								|| revString.equals("[]")
								|| revString.equals("0")) {
							if (type == 1) {
								RefreshComment();
							}
						} else {
							try {
								List<CommentVo> commentVos_list = JSON
										.parseArray(revString, CommentVo.class);
								List<CommentVo> temp_list = new ArrayList<CommentVo>();
								String likeString = null;
								List<String> loginNameList = new ArrayList<String>();

								for (CommentVo commentVo : commentVos_list) {
									// The replacement runs before the marker comparison, and a
									// null comment text throws here into the catch below.
									String comContents = commentVo
											.getComContents().replace("<br>",
													"\n");
									commentVo.setComContents(comContents);

									String uidString = commentVo.getUid();
									String nickName = commentVo.getNickName();
									String loginName = commentVo.getUid();
									if (!TextUtils.isEmpty(nickName)
											&& !TextUtils.isEmpty(uidString)) {
										if (commentVo.getComContents().equals(
												"goodComment2014")) {
											if (!loginNameList
													.contains(loginName)) {
												if (TextUtils
														.isEmpty(likeString)) {
													likeString = nickName;
												} else {
													likeString = likeString
															+ "、" + nickName;
												}
												loginNameList.add(loginName);
											}
										} else {
											temp_list.add(commentVo);
										}
									}
								}

								recordDetailVo.setComment_like(likeString);
								recordDetailVo
										.setComment_loginnameList(loginNameList);
								recordDetailVo.setListcommentVos(temp_list);
								initcomcontents();
								return;
							} catch (Exception e) {
								e.printStackTrace();
								Logger.v("xdyLog.Rev", "评论信息解析异常");
								if (type == 1) {
									RefreshComment();
								}
							}
						}
					}

					// A network failure matters only after a submission: the wait dialog closes
					// and the local fallback shows the user's own like or comment.
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败");
						if (type == 1) {
							getWaitDialog().cancel();
							RefreshComment();
						}
					};
				});
	}

}
