/*
 * Shows one circle post passed in the launching intent, lays out its header, text, video
 * thumbnail, single image, image grid or shared-item card according to its numeric type, then
 * loads its likes and comments from the server. onCreate binds the views, hides every optional
 * part, fills them from the post, wires the listeners and requests the comment list. The post
 * object is shared state: the comment fetch, the local fallback and comment deletion all rewrite
 * its like and comment lists before the comment section is redrawn. Liking, commenting and
 * replying all go through one add-comment request whose success triggers a refetch, while
 * comment_type, comment_val, touid and tonickname carry the pending action between the listeners
 * and the network callbacks. Reposting collects the post's data into fields and offers
 * role-dependent actions, possibly through a child picker whose result comes back in
 * onActivityResult.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.ContentDetailActivity;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.app.DeleteData;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ZhuanZai;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.RecordDetailVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Detail screen for one circle post; it implements the list refresh callbacks with empty bodies.
 */
public class CircleFriendDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private MyApplication application;
	private UserInfoVo userInfoVo;
	private CustomerVo customerVo;
	private String uid;
	private String nickname;
	/**
	 * Role string of the logged-in user; an empty value blocks sharing, and "1", "2", "3" or "11"
	 * pick the share menu in ZhuanZai.
	 */
	private String type;
	/**
	 * Student id used for the growth-record share, filled either from a single-child account or
	 * from the child picker result.
	 */
	private String sid = null;
	private FinalBitmap finalBitmap;
	private List<StudentVo> studentVoList = new ArrayList<StudentVo>();
	/**
	 * Parsed post type that drives layout and click routing; it becomes 9 when the type string
	 * cannot be parsed.
	 */
	int itype;

	private RecordDetailVo recordDetailVo;
	private ImageView headImg;
	private TextView userName;
	private TextView tip;
	private ImageButton share;
	private TextView content;

	private View commentInput;
	private EditText editInput;
	private Button btnSend;

	private RelativeLayout image_relativelayout;
	private LinearLayout share_linearlayout;
	private ImageView share_image;
	private TextView share_content;

	/**
	 * The zhuanzai_* fields hold the repost data captured by ZhuanZai so that onActivityResult can
	 * reuse it after the child picker returns.
	 */
	private String zhuanzai_contentString = null;
	private String zhuanzai_urlString = null;
	private String zhuanzai_type = null;
	private String zhuanzai_fuid = null;
	private String zhuanzai_resid = null;

	private ImageView onlyone_image;
	private ImageView video_image;
	private GridView multiple_image;

	private TextView time;
	private TextView delete;

	private LinearLayout comcontents_linearlayout;
	private LinearLayout comcontents_like_linearlayout;
	private TextView comcontents_like_name;
	private ListView comcontents_list;
	private ImageButton ImgBtnComment;

	public static final int REQUEST_CODE = 10;
	public static final int ADDREQUEST_CODE = 11;
	/**
	 * Request code for the child picker; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int SELECTCHILDRENREQUEST_CODE = 15;

	public View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before initData writes into them, and addLisener must create
		// myComAdapter before getFriendCommentList, because the fetch callback calls
		// initcomcontents, which fills that adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circlefriend_detail_layout);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		BindView();
		initData();
		addLisener();
		// Type 0 is the silent initial load: no wait dialog and no local fallback if the request
		// fails.
		getFriendCommentList(0);
		baseInit();
	}

	private void BindView() {
		// 评论输入框的绑定
		commentInput = findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);

		// 相册信息的绑定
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

		// Every optional section starts hidden so initData only has to reveal the parts the post
		// actually uses.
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
		// The post arrives as the serializable "data" extra; every later step dereferences it, so
		// the intent must carry it.
		recordDetailVo = (RecordDetailVo) getIntent().getSerializableExtra(
				"data");
		application = (MyApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		customerVo = application.getCustomerVo();
		// The user id is compared with the post's and each comment's uid to decide whether delete
		// actions are offered.
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		nickname = customerVo.getName();

		sid = null;

		// 头像
		String tempString = recordDetailVo.getHeadImg();
		if (TextUtils.isEmpty(tempString)) {
			Logger.v("xdyLog.Show", "头像为空,加载默认");
			headImg.setImageResource(R.drawable.default_avatar);
		} else {
			Logger.v("xdyLog.Show", "头像:" + tempString);
			finalBitmap.display(headImg, tempString);
		}

		// 姓名
		tempString = recordDetailVo.getName();
		if (TextUtils.isEmpty(tempString)) {
			Logger.v("xdyLog.Show", "姓名为空");
			userName.setText("");
		} else {
			Logger.v("xdyLog.Show", "姓名:" + tempString);
			userName.setText(tempString);
		}

		// 标题
		String nameString = recordDetailVo.getTip();
		if (!TextUtils.isEmpty(nameString)) {
			tip.setVisibility(View.VISIBLE);
			tip.setText(nameString);
			Logger.v("xdyLog.Show", "标题:" + nameString);
		}

		// 时间
		tempString = recordDetailVo.getUpdateTime();
		// The server time is parsed with the compact yyyyMMddHHmmss pattern and reformatted with
		// the localized pattern; a parse failure or an empty value leaves the time text blank.
		if (!TextUtils.isEmpty(tempString)) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// 日期解析
				Date curDate = formatter.parse(tempString);
				// 日期格式化
				formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				String curDateString = formatter.format(curDate);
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

		// 类型
		String typeString = recordDetailVo.getType();
		// A null or non-numeric type throws here, and the fallback 9 is neither 5, nor 1, nor in
		// 21 to 30, so such a post renders through the ordinary text-and-images branch.
		try {
			itype = Integer.parseInt(typeString);
		} catch (Exception e) {
			Logger.v("xdyLog.Error", "类型错误:" + typeString);
			e.printStackTrace();
			itype = 9;
		}
		Logger.v("xdyLog.Show", "类型:" + itype);
		// 如果为本用户，显示删除按钮
		if (uid.equals(recordDetailVo.getUid())) {
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}

		// 内容
		final String contentString = recordDetailVo.getVal();
		Logger.v("xdyLog.Show", "内容:" + contentString);
		// Type 5 is shown as a card with a fixed tip and text instead of the post body.
		if (itype == 5) {
			// 宝宝评估
			Logger.v("xdyLog.Show", "宝宝评估,类型:" + itype);
			image_relativelayout.setVisibility(View.VISIBLE);
			share_linearlayout.setVisibility(View.VISIBLE);
			share_image.setImageDrawable(null);
			tip.setVisibility(View.VISIBLE);
			tip.setText("收到了一条推送");
			share_content.setText("这是一条宝宝评估信息，点击查看详情");
		} else if (itype >= 21 && itype <= 30) {
			// 其他推送分享
			final int share_type = itype;
			Logger.v("xdyLog.Show", "推送分享,类型:" + share_type);
			image_relativelayout.setVisibility(View.VISIBLE);
			share_linearlayout.setVisibility(View.VISIBLE);
			share_image.setImageDrawable(null);
			tip.setVisibility(View.VISIBLE);
			tip.setText("分享了一条信息");
			switch (itype) {
			case 21: // 食谱信息
				share_content.setText("这是一条食谱信息，点击查看详情");
				break;
			case 23: // 教师点评信息
				share_content.setText("这是一条教师点评信息，点击查看详情");
				break;
			case 24: // 投票信息
				share_content.setText("这是一条投票信息，点击查看详情");
				break;
			case 25: // 资讯推送信息
				share_content.setText("这是一条资讯推送信息，点击查看详情");
				break;
			case 26: // 教学信息
				share_content.setText("这是一条教学信息，点击查看详情");
				break;
			case 27: // 教师通知
				share_content.setText("这是一条教师通知，点击查看详情");
				break;
			case 28: // 考勤接送信息
				share_content.setText("这是一条考勤接送信息，点击查看详情");
				break;
			case 30: // 宝宝评估信息
				share_content.setText("这是一条宝宝评估信息，点击查看详情");
				break;
			default:
				share_content.setText("这是一条信息，点击查看详情");
				break;
			}

		} else {
			// Ordinary posts show their text only when it is not empty.
			if (!TextUtils.isEmpty(contentString)) {
				content.setVisibility(View.VISIBLE);
				content.setText(contentString);
			}

			final List<String> picvoList = recordDetailVo.getPicUrlList();
			// For type 1 the first URL is a video; only the play thumbnail is revealed, and
			// nothing is loaded into it here.
			if (itype == 1) {
				if (picvoList != null && picvoList.size() > 0) {
					// 视频
					String urlString = picvoList.get(0);
					Logger.v("xdyLog.Show", "视频url:" + urlString);
					image_relativelayout.setVisibility(View.VISIBLE);
					video_image.setVisibility(View.VISIBLE);
				}
			} else {
				// One picture goes to the single image view and more than one to the grid; a null
				// or empty list shows no media at all.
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
							CircleFriendDetailActivity.this, picvoList);
					multiple_image.setAdapter(multPhotoAdapter);
				}
			}

		}

	}

	private void addLisener() {

		// The adapter is created here, before the first comment fetch, because initcomcontents and
		// RefreshComment fill it.
		myComAdapter = new MyComAdapter(CircleFriendDetailActivity.this);
		comcontents_list.setAdapter(myComAdapter);

		// 删除
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CircleFriendDetailActivity.this)
						.setMessage("确定删除此条信息吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The post is deleted by its resource id only after the
										// user confirms.
										DeleteFriendCircle(recordDetailVo
												.getResId());
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		// The post text is captured once, when the listeners are wired, and passed to every detail
		// screen opened from the card.
		final String contentString = recordDetailVo.getVal();
		share_linearlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the type branching in initData: type 5 and types 21 to 30 open their
				// detail screens, and types 22 and 29 have no case, so tapping them does nothing.
				if (itype == 5) {
					// 宝宝评估
					Intent intent111111 = new Intent(
							CircleFriendDetailActivity.this,
							SystemInfoShowWebView.class);
					intent111111.putExtra("data", recordDetailVo.getVal());
					intent111111.putExtra("type", 5);
					startActivity(intent111111);
				} else if (itype >= 21 && itype <= 30) {
					// 其他推送分享
					Intent intent = null;
					switch (itype) {
					case 21: // 食谱信息
						intent = new Intent(CircleFriendDetailActivity.this,
								BabyWeekRecipeDetail.class);
						intent.putExtra("data", contentString);
						intent.putExtra("type", itype);
						startActivity(intent);
						break;
					case 23: // 教师点评信息
						intent = new Intent(CircleFriendDetailActivity.this,
								SystemInfoShowWebView.class);
						intent.putExtra("data", contentString);
						intent.putExtra("type", itype);
						startActivity(intent);
						break;
					case 24: // 投票信息
						intent = new Intent(CircleFriendDetailActivity.this,
								VoteBehaceActivity.class);
						// The vote screen receives a tag of 1 and the raw text instead of the
						// type.
						intent.putExtra("tag", 1);
						intent.putExtra("data", contentString);
						startActivity(intent);
						break;
					case 25: // 资讯推送信息
						intent = new Intent(CircleFriendDetailActivity.this,
								SystemInfoShowWebView.class);
						intent.putExtra("data", contentString);
						intent.putExtra("type", itype);
						startActivity(intent);
						break;
					case 26: // 教学信息
						intent = new Intent(CircleFriendDetailActivity.this,
								SystemInfoShowWebView.class);
						intent.putExtra("data", contentString);
						intent.putExtra("type", itype);
						startActivity(intent);
						break;
					case 27: // 教师通知
						intent = new Intent(CircleFriendDetailActivity.this,
								SystemInfoShowWebView.class);
						intent.putExtra("data", contentString);
						intent.putExtra("type", itype);
						startActivity(intent);
						break;
					case 28: // 考勤接送信息
						intent = new Intent(CircleFriendDetailActivity.this,
								SafeSchoolDetailActivity.class);
						intent.putExtra("data", contentString);
						startActivity(intent);
						break;
					case 30: // 宝宝评估信息
						Intent intent111111 = new Intent(
								CircleFriendDetailActivity.this,
								SystemInfoShowWebView.class);
						intent111111.putExtra("data", contentString);
						intent111111.putExtra("type", itype);
						startActivity(intent111111);
						break;
					}
				}
			}
		});

		// Tapping the text opens it in full in a separate screen with a fixed title.
		content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleFriendDetailActivity.this,
						ContentDetailActivity.class);
				intent.putExtra("title", "查看全文");
				intent.putExtra("content", contentString);
				startActivity(intent);
			}
		});

		// 大图or视频
		final List<String> picvoList = recordDetailVo.getPicUrlList();
		video_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleFriendDetailActivity.this,
						VideoPlayActivity.class);
				// Only reachable when the video thumbnail is visible, which initData allows only
				// with a non-empty picture list, so get(0) has an element.
				String urlString = picvoList.get(0);
				Logger.v("xdyLog.Send", "url:" + urlString);
				intent.putExtra("url", urlString);
				startActivity(intent);
			}
		});

		onlyone_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The single picture is wrapped in a one-element list because the viewer expects a
				// list extra.
				String urlString = picvoList.get(0);
				List<String> urllist = new ArrayList<String>();
				urllist.add(urlString);
				Intent intent = new Intent(CircleFriendDetailActivity.this,
						PicShowActivity.class);
				intent.putExtra("list", (Serializable) urllist);
				startActivity(intent);
			}
		});

		ImgBtnComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the reply target first makes the next send a top-level comment unless a
				// comment row is tapped later.
				touid = null;
				tonickname = null;
				editInput.setText("");
				commentInput.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(editInput.getWindowToken(),
						0);

				// The popup is told "已赞" when the user's id is already in the liker list; the loop
				// dereferences that list, so it must be non-null at this point.
				String isLikeString = null;
				List<String> loginnamelist = recordDetailVo
						.getComment_loginnameList();
				for (String loginnameString : loginnamelist) {
					if (loginnameString.equals(uid)) {
						isLikeString = "已赞";
						break;
					}
				}
				// 实例化ChangeCommentWindow
				changecommentWindow = new ChangeCommentWindow(
						CircleFriendDetailActivity.this,
						changecommentClickListener, isLikeString);
				// The popup opens as a dropdown shifted left and up from the comment button.
				changecommentWindow.showAsDropDown(v, -400, -75);
			}
		});

		// 提交评论
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty and is rejected with a toast.
				String editString = editInput.getText().toString().trim();
				if (TextUtils.isEmpty(editString)) {
					editInput.setText("");
					showToast("评论内容不能为空");
				} else {
					editInput.setText("");
					commentInput.setVisibility(View.GONE);
					// comment_type 2 and comment_val tell the success toast and the local fallback
					// what was sent; touid and tonickname are null for a top-level comment or set
					// by a tapped comment row for a reply.
					comment_type = 2;
					comment_val = editString;
					addFriendComment(recordDetailVo.getResId(), editString,
							touid, tonickname);
					InputMethodManager inputManager = (InputMethodManager) editInput
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							editInput.getWindowToken(), 0);
				}
			}
		});

		// 分享
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Users with no role get a toast; ZhuanZai checks the same thing again before
				// building its menu.
				if (TextUtils.isEmpty(type)) {
					showToast("亲,您还未加入班级,暂时无法体验!");
				} else {
					ZhuanZai();
				}
			}
		});
	}

	private void ZhuanZai() {
		// The repost fields are refreshed on every call so the child picker result always reuses
		// the data from the latest menu.
		zhuanzai_contentString = recordDetailVo.getVal();
		zhuanzai_urlString = null;
		zhuanzai_type = recordDetailVo.getType();
		zhuanzai_fuid = recordDetailVo.getUid();
		zhuanzai_resid = recordDetailVo.getResId();

		// Picture URLs are joined with '#', so a list of a, b, c becomes "a#b#c"; an empty list
		// leaves the URL string null.
		List<String> picsList = recordDetailVo.getPicUrlList();
		for (String pic : picsList) {
			if (TextUtils.isEmpty(zhuanzai_urlString)) {
				zhuanzai_urlString = pic;
			} else {
				zhuanzai_urlString = zhuanzai_urlString + "#" + pic;
			}
		}

		if (TextUtils.isEmpty(type)) {
			showToast("亲,您还未加入班级,暂时无法体验!");
		} else {
			final String[] btnStrings;
			// Role "1", "3" and "11" get repost and cancel; role "2" additionally gets the
			// growth-record share when the post type is "0" or "1"; any other role gets a toast
			// and no menu.
			if (type.equals("1")) {
				btnStrings = new String[] { "转载", "取消" };
			} else if (type.equals("2")) {
				if (zhuanzai_type.equals("0") || zhuanzai_type.equals("1")) {
					btnStrings = new String[] { "转载", "分享到成长档案", "取消" };
				} else {
					btnStrings = new String[] { "转载", "取消" };
				}
			} else if (type.equals("3") || type.equals("11")) {
				btnStrings = new String[] { "转载", "取消" };
			} else {
				showToast("亲,您还未加入班级,暂时无法体验!");
				return;
			}

			final DialogMultSelect dialogMultSelect = new DialogMultSelect(this,
					"选择操作", btnStrings);
			dialogMultSelect.show();

			// Buttons are addressed by position, so index has to follow the order of btnStrings:
			// repost is 0, and cancel ends up at 1 or 2.
			int index = 0;
			dialogMultSelect.getBtnButton(index).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 转载
							Logger.v("xdyLog.Click", "点击了转载");
							dialogMultSelect.dismiss();
							ZhuanZai.ToFriend(CircleFriendDetailActivity.this,
									1, uid, zhuanzai_fuid, zhuanzai_resid,
									zhuanzai_type, zhuanzai_urlString,
									zhuanzai_contentString, null);
						}
					});

			// This condition must stay identical to the one that added the growth-record button,
			// or the listeners land on the wrong buttons.
			if (type.equals("2")
					&& (zhuanzai_type.equals("0") || zhuanzai_type.equals("1"))) {
				index++;
				dialogMultSelect.getBtnButton(index).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogMultSelect.dismiss();
								Logger.v("xdyLog.Click", "点击了分享到成长档案");
								// With exactly one child the share goes out at once; otherwise,
								// including a null list, the child picker is opened with data 3
								// and its result arrives in onActivityResult.
								studentVoList = userInfoVo.getStudentList();
								if (studentVoList != null
										&& studentVoList.size() == 1) {
									sid = studentVoList.get(0).getSid();
									ZhuanZai.ToGrowth(
											CircleFriendDetailActivity.this, 1,
											uid, sid, zhuanzai_fuid,
											zhuanzai_resid, zhuanzai_type,
											zhuanzai_urlString,
											zhuanzai_contentString);
								} else {
									Intent intent = new Intent(
											CircleFriendDetailActivity.this,
											ChildrenListActivity.class);
									intent.putExtra("data", 3);
									startActivityForResult(intent,
											SELECTCHILDRENREQUEST_CODE);
								}
							}
						});
			}

			index++;
			dialogMultSelect.getBtnButton(index).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Logger.v("xdyLog.Click", "点击了取消");
							dialogMultSelect.dismiss();
						}
					});
		}
	}

	/**
	 * 删除家园圈内容
	 */
	public void DeleteFriendCircle(String showid) {
		// Deletes the post on the server behind a wait dialog.
		PaintApi api = new PaintApi();
		api.deleteDynamicAction(CircleFriendDetailActivity.this, showid,
				new PanLvApi.ClientAjaxCallback() {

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
						// The response counts as success only when ErrorCode.isError returns false
						// for it.
						if (!ErrorCode.isError(CircleFriendDetailActivity.this,
								t)) {
							showToast("删除成功!");
							// The launching activity is told that the record was removed.
							setResult(Activity.RESULT_OK);
							// The screen is left only after a successful delete, so on failure the
							// user stays on the post.
							titleBtnBack();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Log.v("删除请求失败", strMsg);
						getWaitDialog().dismiss();
						// A failed request closes the dialog and shows a failure toast; the post
						// is left untouched.
						showToast("删除失败!");
					}
				});
	}

	/**
	 * 弹出输入法窗口
	 */
	private void popupInputMethodWindow(final EditText editText) {
		// Shows the keyboard after a 100 ms delay, so the focus change made just before the call
		// can settle first.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}

		}, 100);
	}

	public void addFriendComment(String resId, String comContent,
			String opuid, String opnickname) {
		PaintApi api = new PaintApi();
		// Sends likes, comments and replies alike; opuid and opnickname are null unless the user
		// is replying to someone, and "5" is passed as a fixed argument.
		api.AddComentDynamicAction(CircleFriendDetailActivity.this, uid, "5",
				opuid, opnickname, resId, comContent, null,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在提交,请稍候...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						if (!ErrorCode.isError(CircleFriendDetailActivity.this,
								t)) {
							// A server "desc" text replaces the default toast; otherwise
							// comment_type chooses between the like and comment messages.
							String desc = ErrorCode.getDataEx(
									CircleFriendDetailActivity.this, t, "desc");
							if (TextUtils.isEmpty(desc)) {
								if (comment_type == 0) {
									showToast("点赞成功!");
								} else if (comment_type == 2) {
									showToast("评论成功!");
								}
							} else {
								showToast(desc);
							}
							// Type 1 refetches with a wait dialog and falls back to RefreshComment
							// when the refetch yields nothing usable.
							getFriendCommentList(1);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Log.v("评论请求失败", strMsg);
						// A failed submit only closes the dialog; nothing is refreshed or applied
						// locally.
						getWaitDialog().cancel();
					}
				});
	}

	MyComAdapter myComAdapter;

	private void initcomcontents() {
		// Redraws the like line and the comment list from the post object; the comment list must
		// be non-null.
		String comcontent_like = recordDetailVo.getComment_like();
		List<CommentVo> commentVos_list = recordDetailVo.getListcommentVos();

		// The whole section is hidden only when there is neither a like string nor any comment.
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
				// The adapter is cleared before adding so the list is replaced rather than
				// appended to.
				myComAdapter.removeAll();
				myComAdapter.addList(commentVos_list);
			}

		}

	}

	/**
	 * Holds the views of one comment row; getInstance looks them up once per inflated row.
	 */
	static class ComViewHolder {
		LinearLayout linearLayout;
		TextView comcontentname;
		TextView opname;
		TextView tip;
		TextView comcontent;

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
	 * Clears the text fields of a recycled row before getView fills it; the comment text is
	 * overwritten by getView anyway.
	 */
	public static void ComViewHolderInit(ComViewHolder comviewHolder) {
		comviewHolder.comcontentname.setText("");
		comviewHolder.tip.setText("");
		comviewHolder.opname.setText("");
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns a StudentVo in the "studentVo" extra, and the share reuses the repost
		// fields saved by ZhuanZai.
		if (Activity.RESULT_OK == resultCode
				&& requestCode == SELECTCHILDRENREQUEST_CODE) {
			StudentVo studentVo = (StudentVo) data
					.getSerializableExtra("studentVo");
			sid = studentVo.getSid();
			ZhuanZai.ToGrowth(this, 1, uid, sid, zhuanzai_fuid, zhuanzai_resid,
					zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString);
		}
	}

	/**
	 * Grid adapter over picture URLs; getItem and getItemId return fixed values because only
	 * positions are used.
	 */
	class MultPhotoAdapter extends BaseAdapter {

		private List<String> urllist;

		public MultPhotoAdapter(Context context, List<String> list) {
			this.urllist = list;
		}

		public int getCount() {
			return urllist.size();
		}

		public Object getItem(int i) {
			return null;
		}

		public long getItemId(int i) {
			return 0;
		}

		public View getView(final int index, View view, ViewGroup viewgroup) {
			ImageView iv = null;
			// Recycled grid cells keep their ImageView in the tag, so lookup and scale type happen
			// once per cell.
			if (null == view) {
				view = View.inflate(CircleFriendDetailActivity.this,
						R.layout.multiplephoto_item, null);
				iv = (ImageView) view.findViewById(R.id.ItemImage);
				iv.setScaleType(ScaleType.CENTER_CROP);
				view.setTag(iv);
			} else {
				iv = (ImageView) view.getTag();
			}

			if (viewgroup.getChildCount() == index) {
				String urlString = urllist.get(index);
				try {
					finalBitmap.display(iv, urlString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								CircleFriendDetailActivity.this,
								PicShowActivity.class);
						// The viewer receives the full URL list and the tapped position, so it can
						// open at that picture.
						intent.putExtra("list", (Serializable) urllist);
						intent.putExtra("index", index);
						startActivity(intent);
					}
				});
			}

			return view;
		}

	}

	static class MultViewHolder {
		ImageView imageView;

		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view
					.findViewById(R.id.ItemImage);
			return multViewHolder;
		}
	}

	// 弹出评论窗口
	private ChangeCommentWindow changecommentWindow;

	/**
	 * Kind of the pending submit: 0 for a like, 2 for a comment; read by the success toast and by
	 * RefreshComment.
	 */
	private int comment_type = 0;
	private String comment_val = null;
	private String touid = null;
	private String tonickname = null;
	// 为弹出窗口实现监听类
	private OnClickListener changecommentClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed first, whichever of its items was tapped.
			changecommentWindow.dismiss();
			switch (v.getId()) {
			case R.id.comment_like_linearlayout:
				// 点赞
				comment_type = 0;
				// A like is sent as a comment with this fixed content; getFriendCommentList
				// recognizes that content and counts such entries as likes instead of listing
				// them.
				comment_val = "goodComment2014";
				addFriendComment(recordDetailVo.getResId(), "goodComment2014",
						null, null);
				break;
			case R.id.comment_linearlayout:
				// 评论框
				commentInput.setVisibility(View.VISIBLE);
				editInput.setText("");
				editInput.setHint("评论");
				editInput.requestFocus();
				editInput.setFocusable(true);
				editInput.setFocusableInTouchMode(true);
				popupInputMethodWindow(editInput);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initTitle() {
		setTitleContent("详情");
		setBtnBack();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open comment input, and only the next back press reaches the
		// default handling.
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
	 * Local fallback used after a successful submit when the refetch fails or returns nothing: it
	 * applies the pending like or comment to the post object and redraws that part.
	 */
	private void RefreshComment() {
		try {
			Logger.v("xdyLog.Rev", "刷新失败,本地刷新");
			if (comment_type == 0) {
				// 赞
				String likeString = recordDetailVo.getComment_like();
				List<String> loginnameList = new ArrayList<String>();
				// A first like becomes the nickname alone with a liker list of just this uid;
				// otherwise the name is appended with "、", so "A" becomes "A、B".
				if (TextUtils.isEmpty(likeString)) {
					likeString = nickname;
					loginnameList.add(uid);
				} else {
					likeString = likeString + "、" + nickname;
					loginnameList = recordDetailVo.getComment_loginnameList();
					loginnameList.add(uid);
				}
				recordDetailVo.setComment_like(likeString);
				recordDetailVo.setComment_loginnameList(loginnameList);
				comcontents_linearlayout.setVisibility(View.VISIBLE);
				comcontents_like_linearlayout.setVisibility(View.VISIBLE);
				comcontents_like_name.setText(likeString);
			} else if (comment_type == 2) {
				// 评论
				List<CommentVo> commentVo_list = new ArrayList<CommentVo>();
				// The local comment carries only the nickname and text and no uid, so tapping its
				// row afterwards opens a reply instead of a delete prompt.
				CommentVo commentVo = new CommentVo();
				commentVo.setNickName(nickname);
				commentVo.setComContents(comment_val);
				List<CommentVo> tempList = recordDetailVo.getListcommentVos();
				tempList.add(commentVo);
				recordDetailVo.setListcommentVos(tempList);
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
	 * Type 0 is the silent initial load; type 1 follows a submit, shows a dialog and falls back to
	 * RefreshComment whenever no usable list arrives.
	 */
	public void getFriendCommentList(final int type) {
		PaintApi api = new PaintApi();
		api.getDynamicCommentListAction(CircleFriendDetailActivity.this,
				recordDetailVo.getResId(), new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						if (type == 1) {
							getWaitDialog().setMessage("提交成功,正在刷新...");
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
						String data = ErrorCode.getData(
								CircleFriendDetailActivity.this
										.getBaseContext(), t);

						// An empty data field counts as a failed refresh.
						if (TextUtils.isEmpty(data)) {
							// 刷新失败
							if (type == 1) {
								RefreshComment();
							}
						} else {
							String revString = data;
							// "[]" and "0" are treated as no comments, which for type 0 leaves the
							// section as it is.
							if (!TextUtils.isEmpty(revString)
									&& !revString.equals("[]")
									&& !revString.equals("0")) {
								try {
									List<CommentVo> commentVos_list = JSON
											.parseArray(revString,
													CommentVo.class);
									String likeString = null;
									List<String> loginNameList = new ArrayList<String>();
									List<CommentVo> temp_list = new ArrayList<CommentVo>();
									// Server line breaks arrive as "<br>" and are turned into
									// newlines for display; a null comment text throws here and
									// lands in the parse-failure path.
									for (CommentVo c : commentVos_list) {
										String comContents = c.getComContents();
										comContents = comContents.replace(
												"<br>", "\n");
										c.setComContents(comContents);
									}
									for (CommentVo commentVo : commentVos_list) {
										String uidString = commentVo.getUid();
										String nickName = commentVo
												.getNickName();
										String loginName = commentVo.getUid();
										// Entries without a nickname or uid are dropped entirely,
										// both as likes and as comments.
										if (!TextUtils.isEmpty(nickName)
												&& !TextUtils
														.isEmpty(uidString)) {

											if (commentVo.getComContents()
													.equals("goodComment2014")) {
												// 赞评论
												if (!loginNameList
														.contains(loginName)) {
													if (TextUtils
															.isEmpty(likeString)) {
														likeString = nickName;
													} else {
														likeString = likeString
																+ "、"
																+ nickName;
													}
													loginNameList.add(loginName);
												}
											} else {
												temp_list.add(commentVo);
											}
										}
									}

									// Likes, liker ids and the remaining comments replace the
									// post's lists, and the early return skips the fallback paths
									// below.
									recordDetailVo.setComment_like(likeString);
									recordDetailVo
											.setComment_loginnameList(loginNameList);
									recordDetailVo
											.setListcommentVos(temp_list);
									initcomcontents();
									return;
								} catch (Exception e) {
									e.printStackTrace();
									Logger.v("xdyLog.Rev", "评论信息解析异常");
									// Malformed JSON leads to the same local fallback as an empty
									// response, but only after a submit.
									if (type == 1) {
										RefreshComment();
									}
								}
							} else {
								if (type == 1) {
									RefreshComment();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败");
						// A network failure closes the dialog and falls back only after a submit;
						// the silent initial load just logs it.
						if (type == 1) {
							getWaitDialog().cancel();
							RefreshComment();
						}
					}
				});
	}

	/**
	 * Holds its own list of comments, separate from the post's list, so deletions have to update
	 * both.
	 */
	class MyComAdapter extends BaseAdapter {
		private List<CommentVo> list = new ArrayList<CommentVo>();

		public MyComAdapter(Context con) {
		}

		public void addList(List<CommentVo> lists) {
			list.addAll(lists);
			// addList appends; callers clear with removeAll first when they want to replace the
			// contents.
			notifyDataSetInvalidated();
		}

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
			// Clearing an already empty list skips the redraw notification.
			if (null == list || getCount() == 0) {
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
			ComViewHolder comviewHolder = null;
			if (convertView != null) {
				comviewHolder = (ComViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.babycircle_comcontent_item, null);
				comviewHolder = ComViewHolder.getInstance(convertView);
				convertView.setTag(comviewHolder);
			}
			ComViewHolderInit(comviewHolder);

			final CommentVo commentVo = list.get(position);
			final String nameString = commentVo.getNickName();
			final String uidString = commentVo.getUid();
			String opuid = commentVo.getOpuid();
			String opnickname = commentVo.getOpnickname();

			String contentString = commentVo.getComContents();

			// 加载数据
			String temp = null;
			// num holds the lengths of four colored runs: poster name, the word "回复", the target
			// name plus separator (or just the separator), and the content.
			int[] num = new int[4];
			if (TextUtils.isEmpty(nameString)) {
				temp = "*";
				num[0] = 1;
			} else {
				temp = nameString;
				num[0] = nameString.length();
			}

			// For poster "ab", target "cd" and content "hi" the text is "ab回复cd: hi" with num = 2,
			// 2, 4, 2; without a target it is "ab: hi" with num = 2, 0, 2, 2.
			if (TextUtils.isEmpty(opuid)) {
				temp = temp + ": ";
				num[2] = 2;
			} else {
				if (TextUtils.isEmpty(opnickname)) {
					temp = temp + "回复*: ";
					num[1] = 2;
					num[2] = 3;
				} else {
					temp = temp + "回复" + opnickname + ": ";
					num[1] = 2;
					num[2] = 2 + opnickname.length();
				}
			}

			if (!TextUtils.isEmpty(contentString)) {
				temp = temp + contentString;
				num[3] = contentString.length();
			}

			SpannableStringBuilder style = new SpannableStringBuilder(temp);
			int start = 0;
			// Each nonzero run is colored in turn and start advances by its length, so the spans
			// are contiguous, as in 0-2, 2-4, 4-8, 8-10 for the example above.
			if (num[0] != 0) {
				style.setSpan(new ForegroundColorSpan(
						Color.rgb(87, 107, 149)), start, start + num[0],
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start = start + num[0];
			}
			if (num[1] != 0) {
				style.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.my_black)), start, start + num[1],
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start = start + num[1];
			}
			if (num[2] != 0) {
				style.setSpan(new ForegroundColorSpan(
						Color.rgb(87, 107, 149)), start, start + num[2],
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start = start + num[2];
			}
			if (num[3] != 0) {
				style.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.my_black)), start, start + num[3],
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start = start + num[3];
			}
			comviewHolder.comcontent.setText(style);

			comviewHolder.linearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping one's own comment offers deletion; tapping anyone else's starts a
					// reply to that person.
					if (uid.equals(commentVo.getUid())) {
						new AlertDialog.Builder(CircleFriendDetailActivity.this)
								.setMessage("确定删除此条评论吗?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The delete request is sent and the row is removed
												// locally right away, without waiting for the
												// server's answer.
												DeleteData.DeleteComment(
														CircleFriendDetailActivity.this,
														1, uid,
														commentVo.getId());
												// The comment is removed from both the adapter's
												// copy and the post's list, and initcomcontents then
												// redraws or hides the section.
												removeObject(commentVo);
												List<CommentVo> templist = recordDetailVo
														.getListcommentVos();
												templist.remove(commentVo);
												recordDetailVo
														.setListcommentVos(templist);
												initcomcontents();
											}
										}).setNegativeButton("取消", null).show();
					} else {
						// The reply target is kept in fields so the send button passes it to
						// addFriendComment.
						touid = uidString;
						tonickname = nameString;
						commentInput.setVisibility(View.VISIBLE);
						editInput.setText("");
						if (TextUtils.isEmpty(nameString)) {
							editInput.setHint("回复*:");
						} else {
							editInput.setHint("回复" + nameString + ":");
						}
						editInput.requestFocus();
						editInput.setFocusable(true);
						editInput.setFocusableInTouchMode(true);
						popupInputMethodWindow(editInput);
					}
				}
			});
			return convertView;
		}

	}

}
