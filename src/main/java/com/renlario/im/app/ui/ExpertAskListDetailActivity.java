/*
 * Shows one expert question and its answer, passed in as the "data" extra of the launching intent,
 * along with the likes and comments on that answer. onCreate reads the logged-in user, binds the
 * views in initData, then calls getCommentList. That request's callback splits the server entries
 * into a like-name string and a list of real comments, stores both on growthFileVo, and
 * initcomcontents renders them. Local likes and comments change growthFileVo and the views
 * straight away, then post through addComment without waiting for the reply. growthFileVo is the
 * shared state that every handler reads and changes.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.NSDateGet;
import com.renlario.im.MyApplication;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.ExpertAskListVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class ExpertAskListDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {


	private FinalBitmap finalBitmap;
	private NSDateGet d;
	public static final int REQUEST_CODE = 10;// 请求码
	public static final int ADDREQUEST_CODE = 11;
	private UserInfoVo userInfoVo;
	private CustomerVo customerVo;
	private MyApplication application;
	private String type,nickname;
	private String loginname;
	private String uid;
	private String sid;
	/**
	 * Per-user database made by FinalFactory from the current UserInfoVo; onCreate reads it only
	 * to look up StudentVo rows.
	 */
	private FinalDb stDB;// 初始化自定义数据库
	@ViewInject(id = R.id.expert_ask_time)
	private TextView timeTextView;
	@ViewInject(id = R.id.ask_id)
	private TextView askTextView;
	@ViewInject(id = R.id.ask_name)
	TextView ask_name;
	@ViewInject(id = R.id.ask_time)
	TextView ask_time;
	@ViewInject(id = R.id.expert_answer_tv)
	private TextView answerTextView;
	@ViewInject(id = R.id.expert_answer_name_tv)
	TextView expert_answer_name_tv;
	@ViewInject(id = R.id.expert_answer_time_tv)
	TextView expert_answer_time_tv;
	private LinearLayout comcontents_linearlayout;
	private LinearLayout comcontents_like_linearlayout;
	private TextView comcontents_like_name;
	private ListView comcontents_list;
	private View commentInput;
	private EditText editInput;
	private Button btnSend;
	@ViewInject(id = R.id.addcontent)
	private ImageButton ImgBtnComment;// 点赞，评论按钮
	private ChangeCommentWindow changecommentWindow;
	/**
	 * The ExpertAskListVo from the intent. Its like string, liker loginname list and comment list
	 * are overwritten by getCommentList and changed in place by the like and send handlers.
	 */
	private ExpertAskListVo growthFileVo;
	public View line;

	private final String TAG = ExpertAskListDetailActivity.class
			.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exper_ask_list_detail_layout);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		customerVo = application.getCustomerVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		loginname=userInfoVo.getLoginname();
		nickname=customerVo.getName();
		stDB = FinalFactory.createFinalDb(this, userInfoVo);
		sid = "";
		// When type is "1", sid stays "". Otherwise the loop leaves sid holding the last stored
		// student's sid, or "" if the table is empty.
		if (!type.equals("1")) {
			List<StudentVo> students = stDB.findAll(StudentVo.class);
			for (int i = 0; i < students.size(); i++) {
				sid = students.get(i).getSid();
				Logger.v("xdyLog.Show", "sid:" + sid);
			}
		}
		// growthFileVo must be read before initData, which fills the header views from it straight
		// away.
		growthFileVo = (ExpertAskListVo) getIntent().getSerializableExtra(
				"data");
		initData();
		Logger.v("xdyLog.Show", "当前uid:" + uid + "  type:" + type + "  sid:"
				+ sid);
		// d must be set before getCommentList, which uses it to build the date range. initData
		// must also run first, because the callback relies on myComAdapter and the comment views
		// it creates.
		d = NSDateGet.getInstance();
		getCommentList();

		ImgBtnComment.setVisibility(View.VISIBLE);
		// commentInput is only found inside initData, so this line depends on initData having run
		// above it.
		commentInput.setVisibility(View.VISIBLE);
		baseInit();// 初始化
		
	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		commentInput=findViewById(R.id.comment_input_tv);
		editInput=(EditText)findViewById(R.id.album_comment_content_et);
		editInput.setHint("评论");
		btnSend=(Button)findViewById(R.id.album_comment_send_btn);
		comcontents_linearlayout = (LinearLayout) findViewById(R.id.comcontents_linearLayout);
		comcontents_like_linearlayout = (LinearLayout) findViewById(R.id.comcontents_like_linearLayout);
		comcontents_like_name = (TextView) findViewById(R.id.comcontents_like_name);
		comcontents_list = (ListView) findViewById(R.id.comcontents_list);
		ImgBtnComment = (ImageButton) findViewById(R.id.addcontent);
		line = findViewById(R.id.line_layout);

		comcontents_like_linearlayout.setVisibility(View.GONE);
		myComAdapter = new MyComAdapter(this);
		comcontents_list.setAdapter(myComAdapter);

		ask_name.setText(growthFileVo.getName());
		// Both the question and answer labels pass the raw time strings to timeDifference1. The
		// separate timeTextView below is filled from a parsed millisecond value instead.
		ask_time.setText(TextdescTool.timeDifference1(growthFileVo.getCreTime()));
		askTextView.setText(growthFileVo.getDescription());
		
		expert_answer_name_tv.setText(growthFileVo.getTrueName());
		expert_answer_time_tv.setText(TextdescTool.timeDifference1(growthFileVo.getRespTime()));
		answerTextView.setText(growthFileVo.getRespContent());
		
		// The answer time is parsed as yyyyMMddHHmmss into epoch milliseconds, then passed as a
		// decimal string to timeDifference. An empty or unparseable value leaves timeTextView
		// blank.
		String tempString = growthFileVo.getRespTime();
		if (!TextUtils.isEmpty(tempString)) {
			// 时间的原始格式，20121220005958
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
			Date curDate = null;
			try {
				curDate = df.parse(tempString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (curDate != null) {
				long logtime = curDate.getTime();
				Logger.v("xdyLog.Show", "时间:" + tempString + "(" + logtime + ")");
				timeTextView.setText(TextdescTool.timeDifference(""+ logtime));
			} else {
				timeTextView.setText("");
			}
		} else {
			Logger.v("xdyLog.Show", "时间为空");
			timeTextView.setText("");
		}

		ImgBtnComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isLikeString stays null unless the current loginname is already in the liker
				// list, which getCommentList or an earlier local like has filled. The popup gets
				// "已赞" in that case.
				String isLikeString=null;
				List<String> loginnameList=growthFileVo.getComment_loginnameList();
				for(String loginnameString:loginnameList){
					if(loginnameString.equals(loginname)){
						isLikeString="已赞";
						break;
					}
				}
				changecommentWindow = new ChangeCommentWindow(
						ExpertAskListDetailActivity.this, changecommentClickListener,isLikeString);
				// 显示窗口
				changecommentWindow.showAsDropDown(v, -400, -75); // 设置layout在PopupWindow中显示的位置

			}
		});
		// A non-empty comment is prepended at index 0 of growthFileVo's list, so it shows first.
		// The adapter is then cleared and refilled from that list. The success toast appears
		// before the server replies. The soft keyboard is toggled even when the text was empty.
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String editString = editInput.getText().toString();
				if(!TextUtils.isEmpty(editString)){
					editInput.setText("");
					List<CommentVo> commentVo_list = new ArrayList<CommentVo>();
					CommentVo commentVo = new CommentVo();
					commentVo.setLoginName(loginname);
					commentVo.setNickName(nickname);
					commentVo.setComContents(editString);
					List<CommentVo> commentVos_list=growthFileVo.getListcommentVos();
					commentVos_list.add(0, commentVo);
					growthFileVo.setListcommentVos(commentVos_list);
					
					comcontents_linearlayout.setVisibility(View.VISIBLE);
					comcontents_list.setVisibility(View.VISIBLE);
					myComAdapter.removeAll();
					myComAdapter.addList(growthFileVo.getListcommentVos());
					showToast("评论成功!");
					addComment(growthFileVo.getRespId(),editString);
				}
				InputMethodManager imm = (InputMethodManager) editInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	// 删除成长轴信息
	public void DeleteGrowth(String resId) {

		// Asks the server to delete the record with resId. A decoded reply of "1" sets RESULT_OK
		// for the caller and then calls titleBtnBack. Any other reply only shows a failure toast,
		// and an empty reply does nothing.
		NewBusinessApi busA = new NewBusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid + "  resid:" + resId);
		busA.deleteGrowAction(uid, resId,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ErrorCode.getData(getBaseContext(), t);
						if (!TextUtils.isEmpty(data)) {
							try {
								Logger.v("xdyLog.Rev",
										"删除成长档案信息:"
												+ URLDecoder.decode(data,
														"utf-8"));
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

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Log.v("删除请求失败", strMsg);
					}
				});

	}
	
	/**
	 * Posts one comment of kind "7" against resId. Likes use the same call with the marker text
	 * "goodComment2014", which getCommentList later picks out. The reply is only logged, since the
	 * caller has already updated the views.
	 */
	public void addComment(String resId,String comContent) {
		BusinessApi busA = new BusinessApi();

		Logger.v("xdyLog.Send", "uid:" + uid + "  resid:" + resId + "  comContent:" + comContent);
		busA.addCommentAction(uid, null, null, "7", resId, comContent, null,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ErrorCode.getData(getBaseContext(), t);
						if (!TextUtils.isEmpty(data)) {
							try {
								Logger.v("xdyLog.Rev",
										"评论:"
												+ URLDecoder.decode(data,
														"utf-8"));
								if (URLDecoder.decode(data, "utf-8").equals("1")) {

									Logger.v("xdyLog.Rev", "评论成功");
								} else {
									Logger.v("xdyLog.Rev", "评论失败");
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Log.v("评论请求失败", strMsg);
					}
				});

	}


	/**
	 * Handles the two rows of the like/comment popup. The window is dismissed first, whichever row
	 * was tapped.
	 */
	private View.OnClickListener changecommentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changecommentWindow.dismiss();
			switch (v.getId()) {
			
			case R.id.comment_like_linearlayout:// 赞
				// The new name goes in front while the loginname goes at the end of the existing
				// list. For example, likes "Ann" plus nickname "Bo" gives "Bo、Ann". With no likes
				// yet, a fresh list holding only the current loginname replaces whatever list was
				// stored.
				String likeString=growthFileVo.getComment_like();
				List<String> loginnameList = new ArrayList<String>();
				if(TextUtils.isEmpty(likeString)){
					likeString=nickname;
					loginnameList.add(loginname);
				}else{
					likeString=nickname+"、"+likeString;
					loginnameList=growthFileVo.getComment_loginnameList();
					loginnameList.add(loginname);
				}
				growthFileVo.setComment_like(likeString);
				growthFileVo.setComment_loginnameList(loginnameList);
				comcontents_linearlayout.setVisibility(View.VISIBLE);
				comcontents_like_linearlayout.setVisibility(View.VISIBLE);
				comcontents_like_name.setText(likeString);
				showToast("点赞成功!");
				// The marker string is what makes this entry count as a like, not a comment, when
				// the list is fetched again.
				addComment(growthFileVo.getRespId(), "goodComment2014");
				break;

			case R.id.comment_linearlayout:// 评论
				// Clears any draft so the user starts a new comment in the input bar, which
				// onCreate has already made visible.
				editInput.setText("");
				editInput.setHint("评论");
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initTitle() {
		setTitleContent("详情");
		setBtnBack();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	MyComAdapter myComAdapter;

	// 评论内列表
	class MyComAdapter extends BaseAdapter {
		private List<CommentVo> list = new ArrayList<CommentVo>();

		public MyComAdapter(Context context) {

		}

		public void addList(List<CommentVo> lists) {
			list.addAll(lists);
			// Invalidated rather than changed, so the ListView rebuilds its rows from the new
			// list.
			notifyDataSetInvalidated();
		}

		public void addObject(CommentVo t) {
			// Skips a comment already present, judged by CommentVo.equals.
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
			// Returns early on an empty list so no needless invalidation is sent.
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
			ComViewHolder comviewHolder;
			// Recycled rows carry their ComViewHolder as the tag, so findViewById runs only once
			// per inflated row.
			if (convertView != null) {
				comviewHolder = (ComViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater
						.from(getBaseContext()).inflate(
								R.layout.babycircle_comcontent_item, null);
				comviewHolder = ComViewHolder.getInstance(convertView);

				convertView.setTag(comviewHolder);
			}
			CommentVo commentVo = list.get(position);

			String nameString = commentVo.getNickName();
			// A comment without a nickname is shown under the placeholder "*:".
			if (TextUtils.isEmpty(nameString)) {
				comviewHolder.comcontentname.setText("*:");
			} else {
				comviewHolder.comcontentname.setText(nameString
						+ ":");

			}
			String contentString = commentVo.getComContents();
			if(TextUtils.isEmpty(contentString)){
				comviewHolder.comcontent.setText("");
			}else{
				comviewHolder.comcontent.setText(contentString);
			}

			Logger.v("xdyLog.Show", "评论:" + nameString
					+ "："+contentString);

			return convertView;
		}
	}

	/**
	 * Caches the name and text views of one comment row; getInstance looks both up in the given
	 * row view.
	 */
	static class ComViewHolder {
		TextView comcontentname;
		TextView comcontent;

		public static ComViewHolder getInstance(View view) {
			ComViewHolder comviewHolder = new ComViewHolder();

			comviewHolder.comcontentname = (TextView) view
					.findViewById(R.id.comcontent_name);
			comviewHolder.comcontent = (TextView) view
					.findViewById(R.id.comcontent_text);
			return comviewHolder;
		}
	}

	/**
	 * Picks what is visible from growthFileVo. With no like string and no comments, the whole
	 * section is hidden. Otherwise each part shows or hides on its own; for example, likes "Ann"
	 * with zero comments shows the like row and hides the list.
	 */
	private void initcomcontents() {
		String comcontent_like=growthFileVo.getComment_like();
		List<CommentVo> commentVos_list=growthFileVo.getListcommentVos();
		if(TextUtils.isEmpty(comcontent_like)&&commentVos_list.size()<=0){
			Logger.v("xdyLog.Show", "无赞，无评论");
			comcontents_linearlayout.setVisibility(View.GONE);
		}else{
			comcontents_linearlayout.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(comcontent_like)){
				Logger.v("xdyLog.Show", "无赞");
				comcontents_like_linearlayout.setVisibility(View.GONE);
			}else{
				Logger.v("xdyLog.Show", "赞:"+comcontent_like);
				comcontents_like_linearlayout.setVisibility(View.VISIBLE);
				comcontents_like_name.setText(comcontent_like);
			}
			
			if(commentVos_list.size()<=0){
				Logger.v("xdyLog.Show", "无评论");
				comcontents_list.setVisibility(View.GONE);
			}else{
				Logger.v("xdyLog.Show", "评论条数:"+commentVos_list.size());
				comcontents_list.setVisibility(View.VISIBLE);
				// Clears before refilling, because addList appends and repeated calls would
				// otherwise duplicate rows.
				myComAdapter.removeAll();
				myComAdapter.addList(commentVos_list);
			}
		}
	}
	
	// 获取评论及赞内容
	public void getCommentList() {
		// d.getDateInterval(30) sets the start and end dates that are sent with the request for
		// this answer's comments of kind "7".
		BusinessApi busA = new BusinessApi();
		int day = 30;
		d.getDateInterval(day);

		Logger.i(TAG, "getCommentList() :" + growthFileVo.getRespId()
				 + ":");
		busA.commentListAction(uid, "7", growthFileVo.getRespId(), d.getStartDate(), d.getEndDate(), "0", "1000",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ErrorCode.getData(getBaseContext(), t);

						
						if (TextUtils.isEmpty(data)) {
							Logger.v("xdyLog.Rev", "data为空");
						}else{
							
							String revString =null;
							try {
								// If decoding fails, revString stays null and is then treated like
								// an empty reply.
								revString = URLDecoder.decode(data, "utf-8");
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
							}
							
							Logger.v("xdyLog.Rev", "评论信息：" + revString);
							// An empty reply or "[]" leaves the current state alone, while "0" is
							// only logged as an error. Anything else is parsed as a JSON array of
							// CommentVo.
							if (TextUtils.isEmpty(revString)|| revString.equals("[]")) {
							}else if(revString.equals("0")){
								Logger.v("xdyLog.Rev", "获取评论信息错误");
							}else{
								List<CommentVo> commentVos_list=JSON.parseArray(revString, CommentVo.class);
								CommentVo commentVo;
								String nickName;
								String loginName;
								
								String likeString=null;
								List<String> loginNameList = new ArrayList<String>();
								List<CommentVo> temp_list=new ArrayList<CommentVo>();   
								// "goodComment2014" marks a like; other entries are real comments
								for(int i=0;i<commentVos_list.size();i++){
									commentVo=commentVos_list.get(i);
									if(commentVo.getComContents().equals("goodComment2014")){
										nickName=commentVo.getNickName();
										loginName=commentVo.getLoginName();
										// Likes are deduplicated by loginname and named in
										// response order. For example, entries A-like, B-comment,
										// A-like, C-like give the like string "A、C", loginnames
										// [A, C] and comments [B].
										if(!loginNameList.contains(loginName)){
											if(TextUtils.isEmpty(likeString)){
												likeString=nickName;
											}else{
												likeString=likeString+ "、"+ nickName ;
											}
											loginNameList.add(loginName);
										}
									}else{
										temp_list.add(commentVo);
									}
								}
								// These three fields replace the whole state on growthFileVo, so
								// comments added locally before the reply are superseded by the
								// server's list.
								growthFileVo.setComment_like(likeString);
								growthFileVo.setComment_loginnameList(loginNameList);
								growthFileVo.setListcommentVos(temp_list);
								initcomcontents();
							}
							
						}
					}

					

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Log.v("获取评论信息失败", strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败");
					}

				});
	}

	/**
	 * Shows GrowthFileVo images through finalBitmap. It keeps the list it is given rather than a
	 * copy made here.
	 */
	class MultPhotoAdapter extends BaseAdapter {

		private List<GrowthFileVo> list;

		public MultPhotoAdapter(Context context, List<GrowthFileVo> list) {
			this.list = list;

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
			ImageView iv;

			// A new row stores its ImageView directly as the tag, set to centre-crop. Recycled
			// rows take the ImageView back from the tag.
			if (convertView == null) {
				convertView = View.inflate(ExpertAskListDetailActivity.this,
						R.layout.multiplephoto_item, null);
				iv = (ImageView) convertView.findViewById(R.id.ItemImage);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(iv);
			} else {
				iv = (ImageView) convertView.getTag();

			}
			// The image is loaded only when position equals the parent's current child count. With
			// three children attached, position 3 loads while position 0 skips the display call.
			if (parent.getChildCount() == position) {

				String urlString = list.get(position).getUrl();
				Logger.v("xdyLog.Show", position + ":" + urlString);
				finalBitmap.display(iv, urlString);

			}

			return convertView;
		}

	

	}

	/**
	 * Holds the ItemImage view of one photo row, looked up once by getInstance.
	 */
	static class MultViewHolder {
		ImageView imageView;

		public static MultViewHolder getInstance(View view) {
			MultViewHolder multviewHolder = new MultViewHolder();

			multviewHolder.imageView = (ImageView) view
					.findViewById(R.id.ItemImage);
			return multviewHolder;
		}
	}

}
