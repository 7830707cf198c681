/*
 * Shows one post passed in the Intent, lays out its text, pictures, video or shared-item card
 * according to its numeric type, and lets the user like, comment, reply, delete and repost it.
 * onCreate binds views, reads the Intent extras and the signed-in user from the application
 * object, installs listeners, and then loads comments from the server for tags "5" and "2". A like
 * or comment is posted through BusinessApi, and on success the comment list is reloaded with type
 * 1. If that reload gives nothing usable, RefreshComment patches the shown data locally from
 * comment_type and comment_val. recordDetailVo is the shared state: its like string, liker ids and
 * comment list are rewritten by the parsers, the adapter callbacks and RefreshComment, and read by
 * initcomcontents.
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
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.ui.ContentDetailActivity;
import com.renlario.im.app.DeleteData;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ZhuanZai;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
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

/**
 * Detail screen for a growth-record, class-show or friend-circle post. It implements the XListView
 * listener, but both of its callbacks are empty.
 */
public class NewRecordDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private MyApplication application;

	/**
	 * Bottom input bar; it is shown for a new comment or a reply and hidden after sending, on the
	 * comment button, or on back.
	 */
	private View commentInput;// 输入框
	private EditText editInput;// 内容输入框
	private Button btnSend;// 发送按钮
	
	private ImageView headImg;
	private TextView userName;
	private TextView tip;
	private ImageButton share;  //转载按钮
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
	private LinearLayout comcontents_linearlayout;
	private LinearLayout comcontents_like_linearlayout;
	private TextView comcontents_like_name;
	private ListView comcontents_list;
	private ImageButton ImgBtnComment;  //评论按钮
	public View line;
	
	private UserInfoVo userInfoVo;
	private CustomerVo customerVo;
	/**
	 * The user id is sent with every request, matched against comment authors to allow deletion,
	 * and used as the like identity for tag "5".
	 */
	private String uid;      //用户id
	/**
	 * The user type from the session. Empty means the user has not joined a class, and ZhuanZai
	 * picks its menu by the values "1", "2", "3" and "11".
	 */
	private String type;     //用户类型
	/**
	 * The like identity for tags other than "5"; it is compared with the liker list built by
	 * getCommentList.
	 */
	private String loginname;
	private String nickname;   //昵称
	/**
	 * Holds the post and, after loading, its like string, liker id list and comment list, which
	 * are rewritten in place by later steps.
	 */
	private RecordDetailVo recordDetailVo; 
	private List<StudentVo> voList=new ArrayList<StudentVo>();  //学生列表
	private List<ClassVo> classVoList=new ArrayList<ClassVo>();   //班级列表
	/**
	 * Set from the Intent for tag "2", or from the chosen or only student when reposting to a
	 * growth record.
	 */
	private String sid;            //学生id
	private String clsId;          //班级id
	/**
	 * The zhuanzai_* fields are filled by ZhuanZai before any menu is shown and read later by the
	 * dialog handlers and by onActivityResult, so they must stay set until a picker returns.
	 */
	private String zhuanzai_contentString=null;      //转载的内容
	private String zhuanzai_urlString=null;          //转载的图片
	private String zhuanzai_type=null;              //转载的信息类型
	private String zhuanzai_fuid=null;               //转载的信息用户id
	private String zhuanzai_resid=null;              //转载的信息id

	/**
	 * Used values are "1", "2" and "5". They choose the comment endpoints, the delete call, the
	 * repost menus and which id counts as a liker.
	 */
	private String tag;  //成长档案，班级圈，亲友圈的标识
	/**
	 * Index into picList for the picture viewer; it is -1 when the extra is missing or is not an
	 * Integer.
	 */
	private int position;   //该条信息的位置
	/**
	 * When null, tapping the single image opens the viewer with just that one URL.
	 */
	private List<String> picList;  //图片集合,查看大图
	private FinalBitmap finalBitmap;  
	
	/**
	 * Set just before a like or comment is sent, because the result callbacks and RefreshComment
	 * read it after the request returns.
	 */
	private int comment_type=0;     //评论类型   0表示赞 2表示评论
	/**
	 * The text of the last sent comment, or the like marker; RefreshComment appends it as a local
	 * comment when the reload fails.
	 */
	private String comment_val=null;    //评论内容
	/**
	 * Set when another user's comment row is tapped, so the next send becomes a reply; the comment
	 * button clears it back to a top-level comment.
	 */
	private String touid=null;    //被评论人id
	private String tonickname=null;    //被评论人昵称
	
	private ChangeCommentWindow changecommentWindow;  //评论的点赞窗口
	private NSDateGet d;
	/**
	 * The remark typed in the share dialog; it is kept between dialogs and passed back in to
	 * prefill the next one.
	 */
	private String shareString;   //分享备注

	public static final int REQUEST_CODE=10;
	public static final int ADDREQUEST_CODE=11;
	public static final int SELECTCHILDRENREQUEST_CODE=15;   //选择宝宝的请求码  转载到成长档案
	public static final int SELECTCLASSREQUEST_CODE=16;      //选择班级的请求码  转载到班级秀
	
	/**
	 * The post type parsed in initData and read by the share-card click handler; it is 9 when
	 * parsing fails.
	 */
	int itype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views are bound before initData toggles them, the comment adapter is made
		// in addLisener before any fetch callback can call initcomcontents, and d is set before
		// getCommentList uses it. Tag "1" loads no comments here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growthrecord_detail_layout);
		finalBitmap=FinalFactory.createFinalAlbumBitmap(this);
		baseInit();
		BindView();
		initData();
		addLisener();
		d=NSDateGet.getInstance();
		//获取评论列表
		if(tag.equals("5")){
			//亲友圈
			getFriendCommentList(0);
		}else if(tag.equals("2")){
			//班级秀
			getCommentList(0);
		}
	}
	
	//BindView
	private void BindView(){
		// Finds every view and hides all optional sections; initData then shows only the ones the
		// post needs.
		commentInput=findViewById(R.id.comment_input_tv);
		editInput=(EditText)findViewById(R.id.album_comment_content_et);
		btnSend=(Button)findViewById(R.id.album_comment_send_btn);
		headImg=(ImageView)findViewById(R.id.headImg);
		userName=(TextView)findViewById(R.id.name);
		tip=(TextView)findViewById(R.id.tip);
		share=(ImageButton)findViewById(R.id.share);
		content=(TextView)findViewById(R.id.content);
		image_relativelayout=(RelativeLayout)findViewById(R.id.image_relativelayout);
		share_linearlayout=(LinearLayout)findViewById(R.id.share_linearlayout);
		share_image=(ImageView)findViewById(R.id.share_image);
		share_content=(TextView)findViewById(R.id.share_content);
		onlyone_image=(ImageView)findViewById(R.id.onlyone_image);
		// Makes the single image square at 10/13 of the screen width, using integer math; a 1080
		// px wide screen gives 10800 / 13 = 830 px on each side.
		ViewGroup.LayoutParams params= onlyone_image.getLayoutParams();
		params.width=getResources().getDisplayMetrics().widthPixels*10/13;
		params.height=params.width;
		video_image=(ImageView)findViewById(R.id.video_image);
		multiple_image=(GridView)findViewById(R.id.multiple_image);
		time=(TextView)findViewById(R.id.time);
		delete=(TextView)findViewById(R.id.delete);
		comcontents_linearlayout=(LinearLayout)findViewById(R.id.comcontents_linearLayout);
		comcontents_like_linearlayout=(LinearLayout)findViewById(R.id.comcontents_like_linearLayout);
		comcontents_like_name=(TextView)findViewById(R.id.comcontents_like_name);
		comcontents_list=(ListView)findViewById(R.id.comcontents_list);
		ImgBtnComment=(ImageButton)findViewById(R.id.addcontent);
		line = findViewById(R.id.line_layout);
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
	
	//初始化界面
	@SuppressLint("SimpleDateFormat")
	private void initData(){
		Intent intent=getIntent();
		// The post arrives serialized under "data", and the "tag" extra must be present, since
		// every later tag.equals call assumes it is not null.
		recordDetailVo=(RecordDetailVo)intent.getSerializableExtra("data");
		tag=getIntent().getExtras().getString("tag");
		try {
			// A missing extra casts null to Integer, and unboxing it throws a
			// NullPointerException, which is caught here and turned into -1.
			position=(Integer)getIntent().getSerializableExtra("position");
		} catch (Exception e) {
			position=-1;
		}
		try {
			// This cast only checks that the extra is a List; anything else throws and is caught,
			// leaving picList null.
			picList=(List<String>)getIntent().getSerializableExtra("picList");
		} catch (Exception e) {
			picList=null;
		}
		
		if(tag.equals("1")){
			ImgBtnComment.setVisibility(View.GONE);
		}
		
		// For every tag except "5", the incoming likes and comments are dropped so the screen
		// starts empty until the server reload fills them. Tag "5" keeps what the caller passed.
		if(!tag.equals("5")){
			recordDetailVo.setComment_like(null);
			List<String> loginname_list=new ArrayList<String>();
			recordDetailVo.setComment_loginnameList(loginname_list);
			List<CommentVo> commentVo_list=new ArrayList<CommentVo>();
			recordDetailVo.setListcommentVos(commentVo_list);
		}
		
		if(recordDetailVo.getPicUrlList()!=null && recordDetailVo.getPicUrlList().size()>1){
			share.setVisibility(View.VISIBLE);
		}else{
			share.setVisibility(View.GONE);
		}
		
		// User identity comes from the application object; a null user or customer here would stop
		// the screen at startup.
		application=(MyApplication)getApplication();
		userInfoVo=application.getUserInfoVo();
		customerVo=application.getCustomerVo();
		uid=userInfoVo.getUid();
		type=userInfoVo.getType();
		loginname=userInfoVo.getLoginname();
		nickname=customerVo.getName();
		
		sid=null;
		clsId=null;
		if(tag.equals("2")){
			sid=getIntent().getExtras().getString("sid");   
		}
	/********************************头像********************************************/
		String tempString=recordDetailVo.getHeadImg();
		if (TextUtils.isEmpty(tempString)) {
			Logger.v("xdyLog.Show", "头像为空,加载默认");
			headImg.setImageResource(R.drawable.default_avatar);
		} else {
			Logger.v("xdyLog.Show", "头像:" + tempString);
			finalBitmap.display(headImg, tempString);
		}
	/********************************姓名********************************************/
		tempString=recordDetailVo.getName();
		if (TextUtils.isEmpty(tempString)) {
			Logger.v("xdyLog.Show", "姓名为空");
			userName.setText("");
		} else {
			Logger.v("xdyLog.Show", "姓名:" + tempString);
			userName.setText(tempString);
		}
	/********************************标题********************************************/
		String nameString=recordDetailVo.getTip();
		if (!TextUtils.isEmpty(nameString)) {
			tip.setVisibility(View.VISIBLE);
			tip.setText(nameString);
			Logger.v("xdyLog.Show", "标题:" + nameString);
		}
	/********************************时间********************************************/
		tempString=recordDetailVo.getUpdateTime();
		// Parses a 14-digit compact timestamp and shows it with Chinese year, month and day
		// labels; a parse error or empty value leaves the time blank.
		if(!TextUtils.isEmpty(tempString)){
			try{
				SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate = sf.parse(tempString); 
				sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				String curDateString = sf.format(curDate);
				time.setText(curDateString);
			}catch (ParseException e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show", "时间错误");
				time.setText("");
			}
		}else{
			Logger.v("xdyLog.Show", "时间为空");
			time.setText("");
		}
	/********************************类型********************************************/
		String typeString=recordDetailVo.getType();
		try{
			// A null or non-numeric type falls back to 9, which matches neither the push branch
			// nor the share branch, so the post renders as ordinary text and pictures.
			itype=Integer.parseInt(typeString);
		}catch(Exception e){
			Logger.v("xdyLog.Error", "类型错误:"+typeString);
			e.printStackTrace();
			itype=9;
		}
		Logger.v("xdyLog.Show", "类型:"+itype);
		
		delete.setVisibility(View.GONE);
		
		// Exactly one picture sets the grid to a single column; both branches leave the share
		// button visible.
		if(recordDetailVo.getPicUrlList().size()==1){
			multiple_image.setNumColumns(1);  
			share.setVisibility(View.VISIBLE);
		}else{
			share.setVisibility(View.VISIBLE);
		}

	/********************************内容********************************************/
		final String contentString=recordDetailVo.getVal();
		Logger.v("xdyLog.Show", "内容:" + contentString);
		if(!TextUtils.isEmpty(contentString)){
			setTitleContent(contentString);
		}
			// Type 5 is shown as a push card: the tip reads that a push was received and the card
			// invites a tap. The content is passed on by the share-card click instead of being
			// shown as text.
			if(itype== 5){
				Logger.v("xdyLog.Show", "宝宝评估,类型:"+itype);
				image_relativelayout.setVisibility(View.VISIBLE);
				share_linearlayout.setVisibility(View.VISIBLE);
				share_image.setImageDrawable(null);
				tip.setVisibility(View.VISIBLE);
				tip.setText("收到了一条推送");
				share_content.setText("这是一条宝宝评估信息，点击查看详情");
			}else if(itype>=21 && itype<=30){
				int share_type=itype;
				Logger.v("xdyLog.Show", "推送分享,类型:"+share_type);
				image_relativelayout.setVisibility(View.VISIBLE);
				share_linearlayout.setVisibility(View.VISIBLE);
				share_image.setImageDrawable(null);
				tip.setVisibility(View.VISIBLE);
				tip.setText("分享了一条信息");
				switch (share_type) {
					case 21:
						share_content.setText("这是一条食谱信息，点击查看详情");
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
		/********************************图片、视频********************************************/
			final List<String> picvoList=recordDetailVo.getPicUrlList();
			if(itype==1){
				//视频
				if(picvoList!=null && picvoList.size()>0){
					final String urlString=picvoList.get(0);
					Logger.v("xdyLog.Show", "视频url:"+urlString);
					image_relativelayout.setVisibility(View.VISIBLE);
					video_image.setVisibility(View.VISIBLE);
				}
			}else{
				// With one picture, the image is shown large, and both the comment button and the
				// whole comment section are hidden.
				if(picvoList!=null && picvoList.size()==1){
					//单张
					final String urlString=picvoList.get(0);
					Logger.v("xdyLog.Show", "单图,url:"+urlString);
					image_relativelayout.setVisibility(View.VISIBLE);
					onlyone_image.setVisibility(View.VISIBLE);
					finalBitmap.display(onlyone_image, urlString);
					ImgBtnComment.setVisibility(View.GONE);
					comcontents_linearlayout.setVisibility(View.GONE);
					comcontents_like_linearlayout.setVisibility(View.GONE);
					comcontents_like_name.setVisibility(View.GONE);
					comcontents_list.setVisibility(View.GONE);
				}else if(picvoList!=null && picvoList.size()>1){
					//多张
					Logger.v("xdyLog.Show", "多图,张数:"+picvoList.size());
					image_relativelayout.setVisibility(View.VISIBLE);
					multiple_image.setVisibility(View.VISIBLE);
					// Two or more pictures go into the grid, where each cell opens the viewer at
					// its own index.
					MultPhotoAdapter multPhotoAdapter=new MultPhotoAdapter(this,picvoList);
					multiple_image.setAdapter(multPhotoAdapter);
				}
			}
		}
	}
	
	//添加监听
	private void addLisener(){
		// The adapter must exist before any comment fetch finishes, because initcomcontents and
		// RefreshComment refill it.
		myComAdapter=new MyComAdapter(this);
		comcontents_list.setAdapter(myComAdapter);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // After confirmation, tags "1" and "2" delete through DeleteGrowth and tag "5"
				 // through DeleteFriendCircle; any other tag does nothing.
				 new AlertDialog.Builder(NewRecordDetailActivity.this).setMessage("确定删除此条信息吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(tag.equals("1") || tag.equals("2")){
							//成长档案、班级秀
							DeleteGrowth(recordDetailVo.getResId());
						}else if(tag.equals("5")){
							//亲友圈
							DeleteFriendCircle(recordDetailVo.getResId());
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		});
	/********************************内容********************************************/
		final String contentString=recordDetailVo.getVal();
		Logger.v("xdyLog.Show", "内容:" + contentString);
		// Tapping the card opens a screen chosen by itype and passes the raw content. Types 22 and
		// 29, and any type outside 5 and 21..30, start nothing.
		share_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itype== 5){
					Intent intent=new Intent(NewRecordDetailActivity.this,SystemInfoShowWebView.class);
					intent.putExtra("data", recordDetailVo.getVal());
					intent.putExtra("type",5);
					startActivity(intent);
				}else if(itype>=21 && itype<=30){
					Intent i;
					switch (itype) {
					case 21:
						i=new Intent(NewRecordDetailActivity.this,BabyWeekRecipeDetail.class);
						i.putExtra("data", contentString);
						i.putExtra("type", itype);
						startActivity(i);
						break;
					case 23:
						i=new Intent(NewRecordDetailActivity.this,SystemInfoShowWebView.class);
						i.putExtra("data", contentString);
						i.putExtra("type", itype);
						startActivity(i);
						break;
					case 24:
						i=new Intent(NewRecordDetailActivity.this,VoteBehaceActivity.class);
						// The vote screen gets an int tag of 1 rather than the type.
						i.putExtra("tag", 1);
						i.putExtra("data",contentString);
						startActivity(i);
						break;
					case 25:
						i=new Intent(NewRecordDetailActivity.this,SystemInfoShowWebView.class);
						i.putExtra("data", contentString);
						i.putExtra("type", itype);
						startActivity(i);
						break;
					case 26:
						i=new Intent(NewRecordDetailActivity.this,SystemInfoShowWebView.class);
						i.putExtra("data", contentString);
						i.putExtra("type", itype);
						startActivity(i);
						break;
					case 27:
						i=new Intent(NewRecordDetailActivity.this,SystemInfoShowWebView.class);
						i.putExtra("data", contentString);
						i.putExtra("type", itype);
						startActivity(i);
						break;
					case 28:
						// The attendance screen gets only the content, without a type extra.
						i=new Intent(NewRecordDetailActivity.this,SafeSchoolDetailActivity.class);
						i.putExtra("data", contentString);
						startActivity(i);
						break;
					case 30:
						i=new Intent(NewRecordDetailActivity.this,SystemInfoShowWebView.class);
						i.putExtra("data", contentString);
						i.putExtra("type", itype);
						startActivity(i);
						break;
					}
				}
			}
		});
		
		// Opens the full text in a separate screen titled to view the whole text.
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(NewRecordDetailActivity.this, ContentDetailActivity.class);
				intent.putExtra("title","查看全文");
				intent.putExtra("content", contentString);
				startActivity(intent);
			}
		});
	/********************************图片、视频********************************************/
		final List<String> picvoList=recordDetailVo.getPicUrlList();
		video_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(NewRecordDetailActivity.this, VideoPlayActivity.class);
				// Plays the first URL; this view is only made visible when the list has at least
				// one entry.
				String urlString=picvoList.get(0);
				Logger.v("xdyLog.Send", "url:"+urlString);
				intent.putExtra("url",urlString);
				startActivity(intent);
			}
		});
		
		onlyone_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a passed picture list, the viewer gets a one-item list. Otherwise it
				// gets the whole list with position as the start index.
				if(picList==null){
					//只有一张图片
					String urlString=picvoList.get(0);
					List<String> urllist=new ArrayList<String>();
					urllist.add(urlString);
					Intent intent=new Intent(NewRecordDetailActivity.this,PicShowActivity.class);
					intent.putExtra("list", (Serializable) urllist);
					startActivity(intent);
				}else{
					Intent intent=new Intent(NewRecordDetailActivity.this,PicShowActivity.class);
					intent.putExtra("list", (Serializable) picList);
					intent.putExtra("index", position);
					startActivity(intent);
				}
			}
		});
	/********************************评论********************************************/
		ImgBtnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the reply target here makes a comment started from this popup a
				// top-level comment.
				touid=null;
				tonickname=null;
				editInput.setText("");
				commentInput.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
				
				// The like entry shows as already liked when the user's id is in the liker list:
				// uid for tag "5" and loginname otherwise, matching the id each parser stores.
				String isLikeString=null;
				List<String> list=recordDetailVo.getComment_loginnameList();
				for(String loginnameString:list){
					if(tag.equals("5")){
						if(loginnameString.equals(uid)){
							isLikeString="已赞";
							break;
						}
					}else{
						if(loginnameString.equals(loginname)){
							isLikeString="已赞";
							break;
						}
					}
				}
				changecommentWindow=new ChangeCommentWindow(NewRecordDetailActivity.this, changecommentClickListener,isLikeString);
				// The popup drops below the button, shifted 400 px left and 75 px up.
				changecommentWindow.showAsDropDown(v,-400,-75);
			}
		});
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whitespace-only input counts as empty and is rejected with a toast.
				String editString=editInput.getText().toString().trim();
				if(TextUtils.isEmpty(editString)){
					editInput.setText("");
					showToast("评论内容不能为空");
				}else{
					editInput.setText("");
					commentInput.setVisibility(View.GONE);
					// comment_type and comment_val are set before sending, because the callbacks
					// and RefreshComment read them afterwards. touid and tonickname carry a reply
					// target if a comment row was tapped.
					comment_type=2;
					comment_val=editString;
					if(tag.equals("5")){
						addFriendComment(recordDetailVo.getResId(), editString, touid, tonickname);
					}else{
						addComment(recordDetailVo.getResId(), editString, touid, tonickname);
					}
					InputMethodManager inputManager = (InputMethodManager) editInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
				}
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty user type means no class has been joined, so reposting is refused.
				if(TextUtils.isEmpty(type)){
					showToast("亲,您还未加入班级,暂时无法体验!");
				}else{
					ZhuanZai();
				}
			}
		});
	}
	
	//转载
	private void ZhuanZai(){
		// Copies the post into the zhuanzai_* fields so later dialog buttons and picker results
		// all send the same data.
		zhuanzai_contentString=recordDetailVo.getVal();
		zhuanzai_urlString=null;
		zhuanzai_type=recordDetailVo.getType();
		zhuanzai_fuid=recordDetailVo.getUid();
		zhuanzai_resid=recordDetailVo.getResId();
		List<String> picsList=recordDetailVo.getPicUrlList();
		// Picture URLs are joined with "#", so [a, b, c] becomes "a#b#c"; an empty list leaves the
		// URL string null.
		for(String pic : picsList){
			if(TextUtils.isEmpty(zhuanzai_urlString)){
				zhuanzai_urlString=pic;
			}else{
				zhuanzai_urlString=zhuanzai_urlString+"#"+pic;
			}
		}
		// Growth record: the only option reposts to the feed, with mode 3 and the original
		// content.
		if(tag.equals("1")){
			String[] btnStrings={"转载到动态","取消"};
			final DialogMultSelect dialogMultSelect=new DialogMultSelect(this, "选择操作", btnStrings);
			dialogMultSelect.show();
			dialogMultSelect.getBtnButton(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogMultSelect.dismiss();
					ZhuanZai.ToFriend(NewRecordDetailActivity.this, 3, uid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString, null);
				}
			});
			dialogMultSelect.getBtnButton(1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogMultSelect.dismiss();
				}
			});
		}else if(tag.equals("2")){
			// Class show for user types "1", "3" and "11": reposting to the feed first asks for a
			// remark, which is sent in place of the post text with mode 2.
			if(type.equals("1") || type.equals("3") || type.equals("11")){
				String[] btnStrings={"转载到动态","取消"};
				final DialogMultSelect dialogMultSelect=new DialogMultSelect(this, "选择操作", btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogMultSelect.dismiss();
						final ClassGrowthShareInfo webInfo=new ClassGrowthShareInfo(NewRecordDetailActivity.this,shareString);
						webInfo.show();
						webInfo.getBtnCancle().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								webInfo.dismiss();
							}
						});
						webInfo.getBtnShare().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								shareString=webInfo.getTextShare().getText().toString();
								ZhuanZai.ToFriend(NewRecordDetailActivity.this, 2, uid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, shareString, null);
								webInfo.dismiss();
							}
						});
					}
				});
				dialogMultSelect.getBtnButton(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogMultSelect.dismiss();
					}
				});
			}else{
				// Other user types also get sharing to the growth record, using the sid that came
				// in the Intent for tag "2".
				String[] btnStrings={"转载到动态","分享到成长档案","取消"};
				final DialogMultSelect dialogMultSelect=new DialogMultSelect(this, "选择操作", btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogMultSelect.dismiss();
						final ClassGrowthShareInfo webInfo=new ClassGrowthShareInfo(NewRecordDetailActivity.this,shareString);	
						webInfo.show();
						webInfo.getBtnCancle().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								webInfo.dismiss();
							}
						});
						webInfo.getBtnShare().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								shareString=webInfo.getTextShare().getText().toString();
								ZhuanZai.ToFriend(NewRecordDetailActivity.this, 2, uid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, shareString, null);
								webInfo.dismiss();
							}
						});
					}
				});
				dialogMultSelect.getBtnButton(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogMultSelect.dismiss();
						ZhuanZai.ToGrowth(NewRecordDetailActivity.this, 2, uid, sid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString);
					}
				});
				dialogMultSelect.getBtnButton(2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogMultSelect.dismiss();
					}
				});
			}
		}else if(tag.equals("5")){
			// Friend circle: the menu depends on the user type, and an unknown or empty type only
			// shows the not-in-a-class toast.
			if(TextUtils.isEmpty(type)){
				//未加入班级
				showToast("亲,您还未加入班级,暂时无法体验!");
			}else if(type.equals("1")){
				String[] btnStrings={"转载","转载到班级秀","取消"};
				final DialogMultSelect dialogMultSelect=new DialogMultSelect(this, "选择操作", btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Logger.v("xdyLog.Click", "点击了转载");
						dialogMultSelect.dismiss();
						ZhuanZai.ToFriend(NewRecordDetailActivity.this, 1, uid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString, null);
					}
				});
				dialogMultSelect.getBtnButton(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogMultSelect.dismiss();
						Logger.v("xdyLog.Click", "点击了转载到班级秀");
						// With exactly one class, the repost goes to it directly; otherwise
						// ClassListActivity is opened and onActivityResult finishes the repost.
						classVoList= userInfoVo.getClassList();
						if(classVoList!=null && classVoList.size()==1){
							clsId=classVoList.get(0).getClsId();
							ZhuanZai.ToClass(NewRecordDetailActivity.this, 1, uid, clsId, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString);
						}else{
							Intent intent=new Intent(NewRecordDetailActivity.this,ClassListActivity.class);
							intent.putExtra("data", 3);
							startActivityForResult(intent, SELECTCLASSREQUEST_CODE);
						}
					}
				});
				dialogMultSelect.getBtnButton(2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Logger.v("xdyLog.Click", "点击了取消");
						dialogMultSelect.dismiss();
					}
				});
			}else if(type.equals("2")){
				String[] btnStrings={"转载","分享到成长档案","取消"};
				final DialogMultSelect dialogMultSelect=new DialogMultSelect(this, "选择操作", btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Logger.v("xdyLog.Click", "点击了转载");
						dialogMultSelect.dismiss();
						ZhuanZai.ToFriend(NewRecordDetailActivity.this, 1, uid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString, null);
					}
				});
				dialogMultSelect.getBtnButton(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogMultSelect.dismiss();
						Logger.v("xdyLog.Click", "点击了分享到成长档案");
						// With exactly one student, the share goes to that growth record directly;
						// otherwise ChildrenListActivity is opened and onActivityResult finishes
						// it.
						voList= userInfoVo.getStudentList();
						if(voList!=null && voList.size()==1){
							sid=voList.get(0).getSid();
							ZhuanZai.ToGrowth(NewRecordDetailActivity.this, 1, uid, sid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString);
						}else{
							Intent intent=new Intent(NewRecordDetailActivity.this,ChildrenListActivity.class);
							intent.putExtra("data", 3);
							startActivityForResult(intent, SELECTCHILDRENREQUEST_CODE);
						}
					}
				});
				dialogMultSelect.getBtnButton(2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Logger.v("xdyLog.Click", "点击了取消");
						dialogMultSelect.dismiss();
					}
				});
			}else if(type.equals("3")){
				String[] btnStrings={"转载","取消"};
				final DialogMultSelect dialogMultSelect=new DialogMultSelect(this, "选择操作", btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Logger.v("xdyLog.Click", "点击了转载");
						dialogMultSelect.dismiss();
						ZhuanZai.ToFriend(NewRecordDetailActivity.this, 1, uid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString, null);
					}
				});
				dialogMultSelect.getBtnButton(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Logger.v("xdyLog.Click", "点击了取消");
						dialogMultSelect.dismiss();
					}
				});
			}else if(type.equals("11")){
				String[] btnStrings={"转载","取消"};
				final DialogMultSelect dialogMultSelect=new DialogMultSelect(this, "选择操作", btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Logger.v("xdyLog.Click", "点击了转载");
						dialogMultSelect.dismiss();
						ZhuanZai.ToFriend(NewRecordDetailActivity.this, 1, uid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString, null);
					}
				});
				dialogMultSelect.getBtnButton(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Logger.v("xdyLog.Click", "点击了取消");
						dialogMultSelect.dismiss();
					}
				});
			}else{
				showToast("亲,您还未加入班级,暂时无法体验!");
			}
		}
	}

	//删除记录
	public void DeleteGrowth(String resId) {
		// Deletes a growth-record or class-show post. Only a decoded result of "1" counts as
		// success, which sets RESULT_OK for the launching screen and leaves through titleBtnBack.
		// Empty data closes the wait dialog without a message.
		NewBusinessApi busA = new NewBusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid + "  resid:" + resId);
		busA.deleteGrowAction(uid, resId, new PanLvApi.ClientAjaxCallback() {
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
				String data = ErrorCode.getData(getBaseContext(), t);
				if (!TextUtils.isEmpty(data)) {
					try {
						Logger.v("xdyLog.Rev", "删除成长档案信息:"+URLDecoder.decode(data, "utf-8"));
						// The data is URL-decoded before it is compared with "1".
						if(URLDecoder.decode(data, "utf-8").equals("1")){
							Logger.v("xdyLog.Rev", "删除成功");
							showToast("删除成功!");
							setResult(RESULT_OK);
							titleBtnBack();
						}else{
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
				Log.v("删除请求失败",strMsg);
				getWaitDialog().dismiss();
				showToast("删除失败!");
			}
		});
	}
	//删除亲友圈信息
	public void DeleteFriendCircle(String showid) {
		// Same flow as DeleteGrowth but against the friend-circle delete endpoint, keyed by the
		// show id.
		NewBusinessApi busA = new NewBusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid + "  showid:" + showid);
		busA.deleteNewCircleAction(uid, showid, new PanLvApi.ClientAjaxCallback() {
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
				String data = ErrorCode.getData(getBaseContext(), t);
				if (!TextUtils.isEmpty(data)) {
					try {
						Logger.v("xdyLog.Rev", "删除圈子信息:"+URLDecoder.decode(data, "utf-8"));
						if(URLDecoder.decode(data, "utf-8").equals("1")){
							Logger.v("xdyLog.Rev", "删除成功");
							showToast("删除成功!");
							setResult(RESULT_OK);
							titleBtnBack();
						}else{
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
				Log.v("删除请求失败",strMsg);
				getWaitDialog().dismiss();
				showToast("删除失败!");
			}
		});
	}

	private void popupInputMethodWindow(final EditText editText){
		// Shows the keyboard 100 ms later, so the request runs after the input bar that was just
		// made visible has been laid out and focused.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		},100);
	}
	
	//发表评论
	public void addComment(String resId,String comContent,String opuid,String opnickname) {
		BusinessApi busA = new BusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid +"  opuid:"+opuid+"  opnickname:"+opnickname + "  resid:" + resId
				+ "  comContent:" + comContent);
		// Category "6" is used unless the tag is "5", which uses "5".
		String commenttype="6";
		if(tag.equals("5")){
			//亲友圈的评论
			commenttype="5";
		}
		busA.addCommentAction(uid,opuid,opnickname,commenttype,resId, comContent, null,new PanLvApi.ClientAjaxCallback() {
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
				Logger.v("xdyLog.Rev", "发布评论结果:"+t);
				String data = ErrorCode.getData(getBaseContext(), t);
				String desc = ErrorCode.getDesc(t);
				boolean empty=TextUtils.isEmpty(data);
				try {
					if(!empty){
						// A decoded "1" means accepted: the server's desc, if any, replaces the
						// default toast, and the list is then reloaded with type 1. The wait
						// dialog is left open for that reload, which closes it. Any other value
						// shows the failure message and closes the dialog.
						String revsString = URLDecoder.decode(data, "utf-8");
						Logger.v("xdyLog.Rev", "data:"+revsString+"  desc:" + desc);
						if(revsString.equals("1")){
							if (TextUtils.isEmpty(desc)) {
								if(comment_type==0){
									showToast("点赞成功!");
									Logger.v("xdyLog.Rev", "点赞成功");
								}else if(comment_type==2){
									showToast("评论成功!");
									Logger.v("xdyLog.Rev", "评论成功");
								}
							} else {
								showToast(desc);
							}
							getCommentList(1);
						}else{
							if (TextUtils.isEmpty(desc)) {
								if(comment_type==0){
									showToast("点赞失败!");
									Logger.v("xdyLog.Rev", "点赞失败");
								}else if(comment_type==2){
									showToast("评论失败!");
									Logger.v("xdyLog.Rev", "评论失败");
								}
							} else {
								showToast(desc);
							}
							getWaitDialog().cancel();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					getWaitDialog().cancel();
					showToast("提交失败,请稍候再试");
					Logger.v("xdyLog.Rev", "评论接收异常");
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("提交失败,请稍候再试");
				Logger.v("xdyLog.Rev", "评论请求失败");
			}
		});
	}
	//添加亲友圈的评论
	public void addFriendComment(String resId,String comContent,String opuid,String opnickname) {
		BusinessApi busA = new BusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid +"  opuid:"+opuid+"  opnickname:"+opnickname + "  resid:" + resId
				+"  comContent:"+comContent);
		// The friend-circle variant posts through newAddCommentAction with the fixed category "5".
		busA.newAddCommentAction(uid,"5",opuid,opnickname,resId, comContent,null,new PanLvApi.ClientAjaxCallback() {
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
				Logger.v("xdyLog.Rev", "发布评论结果:"+t);
				String data = ErrorCode.getData(getBaseContext(), t);
				String desc = ErrorCode.getDesc(t);
				boolean empty=TextUtils.isEmpty(data);
				try {
					if(!empty){
						String revsString = URLDecoder.decode(data, "utf-8");
						Logger.v("xdyLog.Rev", "data:"+revsString+"  desc:" + desc);
						// On success, getFriendCommentList(1) takes over the open wait dialog and
						// falls back to RefreshComment if the reload gives nothing.
						if(revsString.equals("1")){
							Logger.v("xdyLog.Rev", "评论成功");
							if (TextUtils.isEmpty(desc)) {
								if(comment_type==0){
									showToast("点赞成功!");
								}else if(comment_type==2){
									showToast("评论成功!");
								}
							} else {
								showToast(desc);
							}
							getFriendCommentList(1);
						}else{
							if (TextUtils.isEmpty(desc)) {
								if(comment_type==0){
									showToast("点赞失败!");
									Logger.v("xdyLog.Rev", "点赞失败");
								}else if(comment_type==2){
									showToast("评论失败!");
									Logger.v("xdyLog.Rev", "评论失败");
								}
							} else {
								showToast(desc);
							}
							getWaitDialog().cancel();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					getWaitDialog().cancel();
					showToast("提交失败,请稍候再试");
					Logger.v("xdyLog.Rev", "评论接收异常");
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A network failure here only logs and closes the dialog, with no toast.
				Log.v("评论请求失败", strMsg);
				getWaitDialog().cancel();
			}
		});
	}
	
	//初始化所有的评论内容
	private void initcomcontents(){
		// Rebuilds the like row and comment list from recordDetailVo: the section is hidden when
		// there is neither a like string nor a comment, and each part is shown on its own. The
		// comment list must not be null.
		String comcontent_like=recordDetailVo.getComment_like();
		List<CommentVo> commentVos_list=recordDetailVo.getListcommentVos();
		if(TextUtils.isEmpty(comcontent_like) && commentVos_list.size()<=0){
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
				// addList appends, so the adapter is cleared first to avoid showing comments
				// twice.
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
		// Both picker results finish a repost that ZhuanZai started, using the zhuanzai_* fields
		// it saved; the mode sent is 1.
		if (RESULT_OK == resultCode) {
			if(requestCode==SELECTCHILDRENREQUEST_CODE){
				//选择成长档案的宝宝
				StudentVo studentVo=(StudentVo)data.getSerializableExtra("studentVo");
				sid=studentVo.getSid();
				ZhuanZai.ToGrowth(NewRecordDetailActivity.this, 1, uid, sid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString);
			}else if(requestCode==SELECTCLASSREQUEST_CODE){
				//选择班级秀的班级
				ClassVo classVo=(ClassVo)data.getSerializableExtra("classVo");
				clsId=classVo.getClsId();
				ZhuanZai.ToClass(NewRecordDetailActivity.this, 1, uid, clsId, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type,zhuanzai_urlString, zhuanzai_contentString);
			}
		}
	}
	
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
		boolean handled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back with the input bar open only hides the bar and does not pass the key to the
			// base class.
			if (commentInput.getVisibility() == View.VISIBLE) {
				commentInput.setVisibility(View.GONE);
				handled = false;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Handles the two popup entries: a like sends the marker "goodComment2014" as the comment text
	 * with no reply target, and a comment opens the focused input bar with the keyboard.
	 */
	private View.OnClickListener changecommentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changecommentWindow.dismiss();
			switch (v.getId()) {
			case R.id.comment_like_linearlayout:
				//点赞
				if(tag.equals("5")){
					//亲友圈
					comment_type=0;
					comment_val="goodComment2014";
					addFriendComment(recordDetailVo.getResId(), "goodComment2014",null,null);
				}else{
					//其他
					comment_type=0;
					comment_val="goodComment2014";
					addComment(recordDetailVo.getResId(), "goodComment2014",null,null);
				}
				break;
			case R.id.comment_linearlayout:
				//评论
				commentInput.setVisibility(View.VISIBLE);
				editInput.setText("");
				editInput.setHint("评论");
				editInput.requestFocus();
				editInput.setFocusable(true);
				editInput.setFocusableInTouchMode(true);
				popupInputMethodWindow(editInput);
				break;
			}
		}
	};
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Local fallback used after a like or comment was accepted but the reload failed or gave
	 * nothing; it applies the change to recordDetailVo and the views.
	 */
	private void RefreshComment(){
		try {
			Logger.v("xdyLog.Rev", "刷新失败,本地刷新");
			//刷新失败的话,本地刷新
			if(comment_type==0){
				//点赞
				String likeString=recordDetailVo.getComment_like();
				List<String> loginnameList=new ArrayList<String>();
				// With no likes yet, the like string becomes the user's nickname; otherwise it is
				// appended after "、", so "A" becomes "A、B" when the nickname is B. The user's id
				// is added to the liker list.
				if(TextUtils.isEmpty(likeString)){
					//未赞过
					likeString=nickname;
					if(tag.equals("5")){
						loginnameList.add(uid);
					}else{
						loginnameList.add(loginname);
					}
				}else{
					likeString=likeString+"、"+nickname;
					loginnameList=recordDetailVo.getComment_loginnameList();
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
			}else if(comment_type==2){
				//评论
				List<CommentVo> commentVos_list=new ArrayList<CommentVo>();
				// A local comment carries only the nickname and text, so its row shows no reply
				// target, and uid stays unset.
				CommentVo commentVo=new CommentVo();
				commentVo.setNickName(nickname);
				commentVo.setComContents(comment_val);
				List<CommentVo> commentvolist=recordDetailVo.getListcommentVos();
				commentvolist.add(commentVo);
				recordDetailVo.setListcommentVos(commentvolist);
				comcontents_linearlayout.setVisibility(View.VISIBLE);
				comcontents_list.setVisibility(View.VISIBLE);
				myComAdapter.removeAll();
				myComAdapter.addList(recordDetailVo.getListcommentVos());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//获取评论
	public void getCommentList(final int type) {
		// type 0 is the silent first load; type 1 follows a post, shows a wait dialog, and falls
		// back to RefreshComment on every failure path. The local comment_type is the server
		// category "6", not the field.
		BusinessApi busA = new BusinessApi();
		String comment_type="6";
		d.getDateInterval(30);
		Logger.v("xdyLog.Send", "获取评论");
		busA.commentListAction(uid,comment_type,recordDetailVo.getResId(),null,null,"0","1000",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						if(type==1){
							getWaitDialog().setMessage("提交成功,正在刷新...");
							Logger.v("xdyLog.Send", "评论成功,正在刷新评论...");
							getWaitDialog().setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if(type==1){
							getWaitDialog().cancel();
						}
						Logger.v("xdyLog.Rev", "刷新评论结果:" + t);
						String data = ErrorCode.getData(
								getBaseContext(), t);
						if (TextUtils.isEmpty(data)) {
							if(type==1){
								RefreshComment();
							}
						} else {
							String revString;
							try {
								revString = URLDecoder.decode(data, "utf-8");
								Logger.v("xdyLog.Rev", "data:"+revString);
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
								Logger.v("xdyLog.Error", "刷新评论信息异常");
								if(type==1){
									RefreshComment();
								}
								return;
							}
							// A decoded empty string, "[]" or "0" means there are no comments.
							if (TextUtils.isEmpty(revString)||revString.equals("[]")||revString.equals("0")) {
								if(type==1){
									RefreshComment();
								}
							}else{
								try {
									List<CommentVo> commentVos_list=JSON.parseArray(revString, CommentVo.class);
									String likeString=null;
									List<String> loginNameList=new ArrayList<String>();
									List<CommentVo> temp_list=new ArrayList<CommentVo>();
									for(CommentVo commentVo:commentVos_list){
										String uidString=commentVo.getUid();
										String nickName=commentVo.getNickName();
										String loginName=commentVo.getLoginName();
										// Entries without a nickname or uid are skipped. Likes are
										// kept once per loginName, so two likes from the same user
										// name them once. Every other entry becomes a comment, in
										// server order.
										if(!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(uidString)){
											if(commentVo.getComContents().equals("goodComment2014")){
												//点赞的人
												if(!loginNameList.contains(loginName)){
													if(TextUtils.isEmpty(likeString)){
														likeString=nickName;
													}else{
														likeString=likeString+"、"+nickName;
													}
													loginNameList.add(loginName);
												}
											}else{
												//评论
												temp_list.add(commentVo);
											}
										}
									}
									recordDetailVo.setComment_like(likeString);
									recordDetailVo.setComment_loginnameList(loginNameList);
									recordDetailVo.setListcommentVos(temp_list);
									initcomcontents();
								} catch (Exception e) {
									e.printStackTrace();
									Logger.v("xdyLog.Rev", "评论信息解析异常");
									if(type==1){
										RefreshComment();
									}
								}
							}
						}
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败");
						if(type==1){
							getWaitDialog().cancel();
							RefreshComment();
						}
					}
				});
	}
	
	//获取亲友圈评论
	public void getFriendCommentList(final int type) {
		BusinessApi busA = new BusinessApi();
		busA.getFriendCommentListAction(uid,"5",recordDetailVo.getResId(),null,null,"0","1000",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						if(type==1){
							getWaitDialog().setMessage("提交成功,正在刷新...");
							Logger.v("xdyLog.Send", "评论成功,正在刷新评论...");
							getWaitDialog().setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if(type==1){
							getWaitDialog().cancel();
						}
						Logger.v("xdyLog.Rev", "刷新评论结果:" + t);
						String data = ErrorCode.getData(
								getBaseContext(), t);
						if (TextUtils.isEmpty(data)) {
							if(type==1){
								RefreshComment();
							}
						} else {
							String revString=data;
							if (TextUtils.isEmpty(revString)||revString.equals("[]")||revString.equals("0")) {
								if(type==1){
									RefreshComment();
								}
							}else{
								try {
									List<CommentVo> commentVos_list=JSON.parseArray(revString, CommentVo.class);
									List<CommentVo> temp_list=new ArrayList<CommentVo>();
									String likeString=null;
									List<String> loginNameList=new ArrayList<String>();
									for(CommentVo commentVo:commentVos_list){
										String comContents=commentVo.getComContents().replace("<br>", "\n");
										commentVo.setComContents(comContents);
										String uidString=commentVo.getUid();
										String nickName=commentVo.getNickName();
										String loginName=commentVo.getUid();
										if(!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(uidString)){
											if(commentVo.getComContents().equals("goodComment2014")){
												//点赞的人
												if(!loginNameList.contains(loginName)){
													if(TextUtils.isEmpty(likeString)){
														likeString=nickName;
													}else{
														likeString=likeString+"、"+nickName;
													}
													loginNameList.add(loginName);
												}
											}else{
												//评论
												temp_list.add(commentVo);
											}
										}
									}
									recordDetailVo.setComment_like(likeString);
									recordDetailVo.setComment_loginnameList(loginNameList);
									recordDetailVo.setListcommentVos(temp_list);
									initcomcontents();
								} catch (Exception e) {
									e.printStackTrace();
									Logger.v("xdyLog.Rev", "评论信息解析异常");
									if(type==1){
										RefreshComment();
									}
								}
							}
						}
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败");
						if(type==1){
							getWaitDialog().cancel();
							RefreshComment();
						}
					}
				});
	}
	
	//成长档案的图片适配器
	class MultPhotoAdapter extends BaseAdapter{
		private List<String> urllist;
		public MultPhotoAdapter(Context context,List<String> list){
			this.urllist=list;
		}
		@Override
		public int getCount() {
			return urllist.size();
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
		public View getView(int posion, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView == null) {
				convertView=View.inflate(NewRecordDetailActivity.this, R.layout.multiplephoto_item, null);
				iv = (ImageView)convertView.findViewById(R.id.ItemImage);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(iv);
			}else{
				iv = (ImageView) convertView.getTag();
			}
			// The image and its click handler are set only when the parent's child count equals
			// the position; in other calls the view is returned unbound.
			if (parent.getChildCount() == posion) {
				final int position=posion;
				String urlString=urllist.get(position);
				Logger.v("xdyLog.Show", position+":"+urlString);
				try{
					finalBitmap.display(iv,urlString);
				}catch(Exception e){
					e.printStackTrace();
				}
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(NewRecordDetailActivity.this,PicShowActivity.class);
						// The viewer gets the full URL list and starts at the tapped cell's index.
						intent.putExtra("list", (Serializable)urllist);
						intent.putExtra("index", position);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	static class MultViewHolder {
		ImageView imageView;

		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder=new MultViewHolder();
			multViewHolder.imageView=(ImageView) view.findViewById(R.id.ItemImage);
			return multViewHolder;
		}
	}
	
	/**
	 * Clears the reply label and target name, because a recycled row from a reply would otherwise
	 * show them on a top-level comment.
	 */
	public static void ComViewHolderInit(ComViewHolder comviewHolder) {
		comviewHolder.tip.setText("");
		comviewHolder.opname.setText("");
	}

	/**
	 * Caches a comment row's views once per inflated row so a recycled row needs no new lookups.
	 */
	static class ComViewHolder {
		TextView comcontent;
		TextView comcontentname;
		TextView tip;
		TextView opname;
		LinearLayout linearLayout;
		
		public static ComViewHolder getInstance(View view) {
			ComViewHolder comviewHolder=new ComViewHolder();
			comviewHolder.linearLayout=(LinearLayout) view.findViewById(R.id.comcontent_line);
			comviewHolder.comcontentname=(TextView) view.findViewById(R.id.comcontent_name);
			comviewHolder.tip=(TextView)view.findViewById(R.id.tip);
			comviewHolder.opname=(TextView) view.findViewById(R.id.op_name);
			comviewHolder.comcontent=(TextView) view.findViewById(R.id.comcontent_text);
			return comviewHolder;
		}
	}
	
	/**
	 * Created in addLisener; initcomcontents, RefreshComment and the delete handler all refill it.
	 */
	MyComAdapter myComAdapter;
	
	/**
	 * Owns its own comment list, filled only through addList, addObject and the remove methods.
	 */
	class MyComAdapter extends BaseAdapter {

		private List<CommentVo> list = new ArrayList<CommentVo>();
		
		public MyComAdapter(Context context) {
			
		}
		
		/**
		 * Appends rather than replaces, so callers clear the adapter first.
		 */
		public void addList(List<CommentVo> lists){
			list.addAll(lists);
			notifyDataSetInvalidated();
		}
		
		/**
		 * Skips a comment already in the list, as judged by CommentVo equality.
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


		/**
		 * Does nothing when the list is already empty, so no redraw is triggered.
		 */
		public void removeAll() {
			if (list == null || getCount() == 0) {
				return;
			} else {
				list.clear();
				notifyDataSetInvalidated();
			}
		}


		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ComViewHolder comviewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.babycircle_comcontent_item, null);
				comviewHolder=ComViewHolder.getInstance(convertView);
				convertView.setTag(comviewHolder);
			}else{
				comviewHolder=(ComViewHolder) convertView.getTag();
			}
			ComViewHolderInit(comviewHolder);
			final CommentVo commentVo=list.get(position);
			
			final String nameString=commentVo.getNickName();
			final String uidString=commentVo.getUid();
			String opuid=commentVo.getOpuid();
			String opnickname=commentVo.getOpnickname();
			// A reply shows "name reply target: ". A top-level comment shows "name: ", and a
			// missing name shows as "*".
			if(!TextUtils.isEmpty(opuid) && !TextUtils.isEmpty(opnickname)){
				if (TextUtils.isEmpty(nameString)) {
					comviewHolder.comcontentname.setText("*");
				} else {
					comviewHolder.comcontentname.setText(nameString);
				}
				comviewHolder.tip.setText("回复");
				comviewHolder.opname.setText(opnickname+": ");
			}else{
				if (TextUtils.isEmpty(nameString)) {
					comviewHolder.comcontentname.setText("*: ");
				} else {
					comviewHolder.comcontentname.setText(nameString+": ");
				}
			}
			String contentString=commentVo.getComContents();
			if(TextUtils.isEmpty(contentString)){
				comviewHolder.comcontent.setText("");
			}else{
				comviewHolder.comcontent.setText(contentString);
			}
			comviewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping one's own comment offers to delete it; tapping anyone else's starts
					// a reply to that author.
					if(uid.equals(commentVo.getUid())){
						new AlertDialog.Builder(NewRecordDetailActivity.this).setMessage("确定删除此条评论吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The delete call takes a kind code: 1 for tag "5", 2 for tag "2",
								// 3 for tag "1". Other tags return before anything is removed.
								if(tag.equals("5")){
									//亲友圈
									DeleteData.DeleteComment(NewRecordDetailActivity.this, 1, uid, commentVo.getId());
								}else if(tag.equals("2")){
									//班级秀
									DeleteData.DeleteComment(NewRecordDetailActivity.this, 2, uid, commentVo.getId());
								}else if(tag.equals("1")){
									//成长档案
									DeleteData.DeleteComment(NewRecordDetailActivity.this, 3, uid, commentVo.getId());
								}else{
									return;
								}
								// The comment is removed from the adapter and from recordDetailVo
								// right after the delete call, and initcomcontents then hides the
								// section if it became empty.
								myComAdapter.removeObject(commentVo);
								List<CommentVo> templist=recordDetailVo.getListcommentVos();
								templist.remove(commentVo);
								recordDetailVo.setListcommentVos(templist);
								initcomcontents();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}else{
						// The author becomes the reply target that the send button passes to
						// addComment or addFriendComment.
						touid=uidString;
						tonickname=nameString;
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
			Logger.v("xdyLog.Show", "评论:"+nameString+"："+contentString);
			return convertView;
		}
	}
}
