/*
 * Shows a growth feed: a ListView with a pull-down header above a two-layout adapter, plus a
 * circle that rotates during a refresh. onTouchEvent turns vertical drags into deltaCount, which
 * drives the header's top padding and the circle's angle. On release, DecreaseThread shrinks the
 * padding, a three-second delayed LOAD_DATA message ends loading, and DismissCircleThread then
 * slides the circle away. The worker threads never touch views; they post messages to the
 * main-thread handler, which applies each step. While a load is pending, currentState blocks a new
 * pull.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ui.common.FinalOnloadBitmap;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.TestVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class GrowthShowActivity extends BaseActivity{

	private View headView;
	private ListView listView;
	private TextView viewUserName;
	private ImageView viewAvatar;
	private CustomerVo customer;
	private List<TestVo> testList;
	private View viewBackll;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> data = new ArrayList<String>();
	private ImageView circle;

	/**
	 * What codes for the handler: padding steps, the end of the simulated load, and circle margin
	 * steps.
	 */
	private final int DECREASE_HEADVIEW_PADDING = 100;
	private final int LOAD_DATA = 101;
	private final int DISMISS_CIRCLE = 102;

	/**
	 * Y of the last ACTION_DOWN; each move measures its distance from here.
	 */
	private float lastDownY;
	// The difference between lastDownY and currentDownY
	private int deltaCount;

	/**
	 * Together with headViewHeight, gates the pull: a drag moves the header only while the first
	 * visible item is 0 and the header's bottom is at least headViewHeight.
	 */
	private int firstVisibleItem;
	private int headViewHeight;
	// 1 while loading, 0 when done
	private int currentState;
	int currentScrollState;

	// The original top of the circle
	private int CircleMarginTop;

	private View.OnClickListener individualAction;
	ChangeConverPopupWindow menuWindow;
	UploadPhotoAndWriteLogPopupWindow uploadWindow;
	MyAdapter listAdapter;
	ArrayList<String> listString;

	/**
	 * Shared by both popups: any click first dismisses every popup created so far, then the
	 * switch, which has only a default, does nothing more.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			if (menuWindow != null) {
				menuWindow.dismiss();
			}
			if (uploadWindow != null) {
				uploadWindow.dismiss();
			}
			switch (v.getId()) {

				default:
					break;
			}
		}
	};

	@ViewInject(id = R.id.header_view)
	private View viewheader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// init must run first, since it attaches the header and looks up listView, which
		// setAdapter below needs.
		init();
		// Fills the feed with two TestVo entries; only the first sets an image url, so
		// getItemViewType gives it the picture layout and the second the text layout.
		testList = new ArrayList<TestVo>();
		TestVo test1 = new TestVo();
		test1.setUserName("测试用户一");
		test1.setContent("宝贝今天好乖啊，好懂事，今天竟然帮我洗碗，感动死了！");
		test1.setTime("20140117000000");
		test1.setAddress("厦门");
		test1.setUrl("http://img3.3lian.com/2006/015/32/AN006_L.jpg");
		test1.setHeaderUrl("http://img3.3lian.com/2006/015/32/AN006_L.jpg");
		TestVo test2 = new TestVo();
		test2.setUserName("测试用户二");
		test2.setTime("20140116000100");
		test2.setAddress("");
		test2.setContent("今天陪宝贝女儿去买衣服了，感觉做妈咪最幸福的一件事情就是把自己的孩子打扮得漂漂亮亮的，大家同意吗？");
		test2.setHeaderUrl("http://ww3.sinaimg.cn/mw600/814495e4jw1dm3s9vsxo6j.jpg");
		testList.add(test1);
		testList.add(test2);
		listAdapter = new MyAdapter(testList, this);
		listView.setAdapter(listAdapter);
		baseInit();
	}

	private void init(){
		headView = LayoutInflater.from(this).inflate(R.layout.sns_header_item2,
				null);
		listView = (ListView) findViewById(R.id.list);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headView);

		viewUserName = (TextView) findViewById(R.id.nickname_tv);
		viewAvatar = (ImageView) findViewById(R.id.avatar_iv);
		circle = (ImageView) findViewById(R.id.circle);

		CustomerVo customerVo = getMyCustomerVo();
		String name = TextdescTool.getCustomerName(customerVo);
		viewUserName.setText(name);

		viewBackll = findViewById(R.id.sns_back_ll);

		addLisener();
	}

	/**
	 * 监听器
	 */
	private void addLisener(){
		individualAction = new IndividualCenterOnClick();
		viewBackll.setOnClickListener(individualAction);
	}

	/**
	 * 物理键监听事件<br>
	 * 后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// On Back, broadcasts intent.action.ACTION_CALLBACK and returns false without reaching
		// super.onKeyDown; only if sending throws does the key fall through to the default
		// handling.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			try{
				Intent intent = new Intent("intent.action.ACTION_CALLBACK");
				sendBroadcast(intent);
				return false;
			}catch (Exception e){
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Runs on every start, so the avatar is shown again each time the screen returns to the
		// foreground.
		FinalOnloadBitmap.finalDisplay(getBaseContext(),
				getMyCustomerVo(),
				viewAvatar,
				getHeadBitmap());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		float downY = event.getY();
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				lastDownY = downY;
				break;
			case MotionEvent.ACTION_UP:
				// Release: if the pull passed the same gate as a move, the header springs back,
				// loading starts and the circle spins until the load ends.
				if(deltaCount > 0 && currentState != 1
						&& firstVisibleItem == 0
						&& headView.getBottom() >= headViewHeight){
					// headView has arrived the finish_distance , then loading
					// data

					decreasePadding(deltaCount);
					loadDataForThreeSecond();
					startCircleAnimation();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The count that headView has move down
				int nowDeltaCount = (int) ((downY - lastDownY) / 3.0);
				// grepDegree is special for Circle Rotate
				int grepDegree = nowDeltaCount - deltaCount;
				deltaCount = nowDeltaCount;
				if(deltaCount > 0 && currentState != 1
						&& firstVisibleItem == 0
						&& headView.getBottom() >= headViewHeight){
					setHeadViewPaddingTop(deltaCount);
					setCircleViewStay();
					// Example: a 90 px drag gives nowDeltaCount 30; if the previous move gave 20,
					// grepDegree is 10, the padding becomes 30 and the circle turns from (30 - 10)
					// * 5 = 100 to 150 degrees.
					CircleAnimation.startCWAnimation(circle, (deltaCount
							- grepDegree) * 5, deltaCount * 5);
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * set the distance between circle top and headView's padding top<br>
	 * using for dismiss process of the circle
	 */
	protected void setCircleMargin(int top){
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) circle.getLayoutParams();
		lp.topMargin = top;
		circle.setLayoutParams(lp);
	}

	/**
	 * set the distance between circle top and headView's padding top<br>
	 * using for dismiss process of the circle
	 */
	protected void setCircleMargin(){
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) circle.getLayoutParams();
		// Offsets the circle against the header's current padding, the same rule setCircleViewStay
		// uses, so the circle follows the header while DecreaseThread shrinks it.
		lp.topMargin = CircleMarginTop - headView.getPaddingTop();
		circle.setLayoutParams(lp);
	}

	/**
	 * decrease the paddingTop of headView<br>
	 * the process of data loading
	 */
	private void decreasePadding(int deltaCount){
		// The shrink runs on its own thread so the sleeps between steps do not block the main
		// thread; each step reaches the views through handler.
		Thread decreaseThread = new Thread(new DecreaseThread(deltaCount));
		decreaseThread.start();
	}

	/**
	 * Simulate data loading<br>
	 * LOAD_DATA is sent to the handler after 3000 millisecond = 3 second。
	 */
	private void loadDataForThreeSecond(){
		// Set before the delay, so further pulls are blocked until LOAD_DATA arrives and resets
		// it.
		currentState = 1;
		data.add("New Data");
		Message msg = Message.obtain();
		msg.what = LOAD_DATA;
		handler.sendMessageDelayed(msg, 3000);

	}

	/**
	 * start the rotation animation and loop it
	 */
	private void startCircleAnimation(){
		CircleAnimation.startRotateAnimation(circle);
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch the views the worker threads leave alone.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			switch (msg.what){
				case DECREASE_HEADVIEW_PADDING:
					// Reads the shared deltaCount that DecreaseThread has just lowered, so each
					// message applies the latest step.
					setHeadViewPaddingTop(deltaCount);
					setCircleMargin();
					break;
				case LOAD_DATA:
					// dismiss process of circle thread
					Thread dismissCircleThread = new Thread(
							new DismissCircleThread());
					dismissCircleThread.start();
					currentState = 0;
					if(listAdapter != null){
						listAdapter.notifyDataSetChanged();
					}
					break;
				case DISMISS_CIRCLE:
					int top = msg.arg1;
					setCircleMargin(top);
					// Margin 0 comes only from the last DismissCircleThread step, so the rotation
					// stops once the slide is done.
					if(top == 0)
						CircleAnimation.stopRotateAnmiation(circle);
					break;
			}
		}
	};

	/**
	 * set the PaddingTop of HeadView
	 */
	private void setHeadViewPaddingTop(int deltaY){
		headView.setPadding(0, deltaY, 0, 0);
	}

	/**
	 * if the HeadView has arrived to the position that just fix the circle , we
	 * keep the circle stay
	 */
	private void setCircleViewStay(){
		// Until the padding passes CircleMarginTop the circle keeps its margin; past it, a
		// negative margin cancels the extra padding so the circle stays put, e.g. CircleMarginTop
		// 40 and padding 55 give margin -15.
		if(headView.getPaddingTop() > CircleMarginTop){
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) circle
					.getLayoutParams();
			lp.topMargin = CircleMarginTop - headView.getPaddingTop();
			circle.setLayoutParams(lp);
		}
	}

	/**
	 * Shrinks the paddingTop of headView back to zero in TIME steps,<br>
	 * sleeping between the steps on its own thread
	 */
	private class DecreaseThread implements Runnable{

		/**
		 * Number of steps; with 24 sleeps of 10 ms the shrink takes about 240 ms.
		 */
		private static final int TIME = 25;
		private int decrease_length = 0;

		public DecreaseThread(int deltaCount){
			// Integer division: deltaCount 60 gives steps of 2 and leaves 12 after 24 steps for
			// the last step to clear; a pull under 25 gives steps of 0, so the padding holds until
			// that last step.
			this.decrease_length = deltaCount / TIME;
		}

		@Override
		public void run(){
			for(int i = 0; i < TIME; i++){
				if(i == TIME - 1){
					// The last step sets zero, as the steps of
					// "decrease_length" may not reach zero exactly
					deltaCount = 0;
				}else{
					deltaCount -= decrease_length;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				Message msg = Message.obtain();
				msg.what = DECREASE_HEADVIEW_PADDING;
				handler.sendMessage(msg);
			}
		}
	}

	private class DismissCircleThread implements Runnable{
		/**
		 * Eleven messages in all: COUNT margins counting down from CircleMarginTop, then a final
		 * 0.
		 */
		private final int COUNT = 10;
		/**
		 * Taken once when the thread object is built; e.g. CircleMarginTop 100 gives steps of 10,
		 * sending 100, 90, and so on down to 10, then 0.
		 */
		private final int deltaMargin = CircleMarginTop / COUNT;

		public DismissCircleThread(){
		}

		@Override
		public void run(){
			for(int i = 0; i <= COUNT; i++){
				int temp;
				if(i == COUNT){
					temp = 0;
				}else{
					temp = CircleMarginTop - i * deltaMargin;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {

					}
				}
				Message msg = Message.obtain();
				msg.what = DISMISS_CIRCLE;
				msg.arg1 = temp;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void initTitle(){
		setTitleContent(getResources().getString(R.string.growrh_show_title));
		setTitleRightBackgound(R.drawable.title_more);
	}

	@Override
	protected void baseInit(){
		super.baseInit();

	}

	/**
	 * implement titlebar-right button event
	 */
	protected void titleBtnRight(){
		// Opens the upload popup at the bottom centre of baby_cirecle_layout; its buttons share
		// itemsOnClick, which dismisses it.
		super.titleBtnRight();
		uploadWindow = new UploadPhotoAndWriteLogPopupWindow(GrowthShowActivity.this, itemsOnClick);
		uploadWindow.showAtLocation((View) GrowthShowActivity.this.findViewById(R.id.baby_cirecle_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0,
				0);
	}

	/**
	 * 实现个人中心监听接口
	 */
	class IndividualCenterOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v){
			int id = v.getId();
			switch (id) {
				case R.id.sns_back_ll:
					// A new popup is built on each tap and kept in menuWindow so itemsOnClick can
					// dismiss it.
					menuWindow = new ChangeConverPopupWindow(GrowthShowActivity.this, itemsOnClick);
					menuWindow.showAtLocation((View) GrowthShowActivity.this.findViewById(R.id.baby_cirecle_layout),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0,
							0);
					break;
			}
		}
	}

	/**
	 * Feeds testList to the ListView with two row layouts, a text row and a row that also shows an
	 * image, loading avatars and images through finalBitmap.
	 */
	class MyAdapter extends BaseAdapter{

		TextView tex;
		LinearLayout linearLayout = null;
		final int VIEW_TYPE = 2;

		final int TYPE_1 = 0;

		final int TYPE_2 = 1;

		// 数据源
		private List<TestVo> testList;
		Context mContext;
		LayoutInflater inflater;
		private FinalBitmap finalBitmap;

		// 构造方法 在actvity实例化
		public MyAdapter(List<TestVo> testList, Context context){
			this.testList = testList;
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			finalBitmap = FinalFactory.createFinalAlbumBitmap(mContext);
		}

		@Override
		public int getCount(){
			return testList.size();
		}

		// 判断itemview的类型
		@Override
		public int getItemViewType(int position){
			// A null url selects the text layout; any other url, even an empty one, selects the
			// image layout.
			return (testList.get(position).getUrl() == null) ? TYPE_1 : TYPE_2;
		}

		// 获得listView的所有类型总数
		@Override
		public int getViewTypeCount(){
			// Must match the two types returned above, so the ListView recycles each layout only
			// into rows of the same type.
			return VIEW_TYPE;
		}

		@Override
		public Object getItem(int position){
			return testList.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent){
			// 定义两个ViewHolder对像
			viewHolder1 holder1 = null;
			viewHolder2 holder2 = null;
			// 获得view的类型
			int type = getItemViewType(position);
			TestVo test = testList.get(position);
			// A new view is inflated and its holder stored as the tag; a recycled view has the
			// same type, so its tag can be cast back.
			if(converView == null){
				switch (type) {

					case TYPE_1:
						converView = inflater.inflate(R.layout.listview_item,
								parent,
								false);
						holder1 = new viewHolder1();
						holder1.headerImage = (ImageView) converView.findViewById(R.id.album_avatar_iv);// 头像
						holder1.userName = (TextView) converView.findViewById(R.id.nickname_tv);// 用户昵称
						holder1.time = (TextView) converView.findViewById(R.id.album_publish_time);// 发布时间
						holder1.decContent = (TextView) converView.findViewById(R.id.desc_tv);// 描述信息
						holder1.coment = (ImageButton) converView.findViewById(R.id.album_show_comment_tv);// 评论框
						holder1.address = (TextView) findViewById(R.id.album_address);// 显示图片地址的textview
						converView.setTag(holder1);
						break;

					case TYPE_2:
						converView = inflater.inflate(R.layout.listview_item2,
								parent,
								false);
						holder2 = new viewHolder2();
						holder2.headerImage2 = (ImageView) converView.findViewById(R.id.album_avatar_iv);// 头像
						holder2.userName2 = (TextView) converView.findViewById(R.id.nickname_tv);// 用户昵称
						holder2.time2 = (TextView) converView.findViewById(R.id.album_publish_time);// 发布时间
						holder2.decContent2 = (TextView) converView.findViewById(R.id.desc_tv);// 描述信息
						holder2.coment2 = (ImageButton) converView.findViewById(R.id.album_show_comment_tv);// 评论框
						holder2.image2 = (ImageView) converView.findViewById(R.id.images_keeper_li);
						holder2.address2 = (TextView) findViewById(R.id.album_address);// 显示图片地址的textview
						converView.setTag(holder2);

						break;

				}
			}else{
				switch (type) {

					case TYPE_1:
						holder1 = (viewHolder1) converView.getTag();
						break;

					case TYPE_2:
						holder2 = (viewHolder2) converView.getTag();
						break;
				}
			}
			// Binding runs for new and recycled views alike, so every field a row shows must be
			// set here, or values from a recycled row remain.
			switch (type) {

				case TYPE_1:
					holder1.userName.setText(test.getUserName());
					finalBitmap.display(holder1.headerImage,
							testList.get(position).getHeaderUrl());
					holder1.decContent.setText(test.getContent());
					holder1.time.setText(TextdescTool.timeDifference(test.getTime()));
					break;

				case TYPE_2:
					holder2.userName2.setText(test.getUserName());
					finalBitmap.display(holder2.headerImage2,
							testList.get(position).getHeaderUrl());
					holder2.decContent2.setText(test.getContent());
					finalBitmap.display(holder2.image2,
							testList.get(position).getUrl());
					holder2.time2.setText(TextdescTool.timeDifference(test.getTime()));
					break;
			}

			return converView;
		}
	}

	class viewHolder1{

		ImageView headerImage;
		TextView userName;
		TextView time;
		TextView decContent;
		TextView address;
		ImageButton coment;
	}

	class viewHolder2{

		ImageView headerImage2;
		TextView userName2;
		TextView time2;
		TextView decContent2;
		TextView address2;
		ImageButton coment2;
		ImageView image2;
	}
	
	
}
