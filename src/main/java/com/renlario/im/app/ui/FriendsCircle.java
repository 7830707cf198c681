/*
 * Shows a list whose header stretches when pulled down, with a circle image that spins during a
 * simulated three-second refresh. While a drag moves, onTouchEvent sets the header's top padding
 * to a third of the finger distance and rotates the circle; on release it starts DecreaseThread to
 * shrink the padding, posts a delayed LOAD_DATA message and starts the rotation. The background
 * threads never touch views; they only send Messages, and the handler applies padding and margin
 * changes on the main thread. LOAD_DATA clears the refreshing state and starts
 * DismissCircleThread, whose last message stops the rotation. The touch code and DecreaseThread
 * share and both write deltaCount.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.renlario.im.app.ui.common.FinalOnloadBitmap;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.vo.CustomerVo;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class FriendsCircle extends BaseActivity{
	MyAdapter listAdapter;
	private ListView listView;
	@ViewInject(id = R.id.sns_back_ll)
	private View viewBackll;
	private View headView;//表头布局
	private TextView viewUserName;
	private ImageView viewAvatar;
	private CustomerVo customer;
	@ViewInject(id = R.id.header_view)
	private View viewheader;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> data = new ArrayList<String>();
	private ImageView circle;
	
	private int CircleMarginTop;
	
	int currentScrollState;
	/**
	 * 1 means refreshing and 0 means idle; while it is 1, new drags and releases are ignored.
	 */
	private int currentState;
	private int firstVisibleItem;
	private int headViewHeight;
	
	private float lastDownY;
	/**
	 * Current pull distance in pixels, equal to the finger's vertical travel divided by 3; it also
	 * serves as the header's top padding.
	 */
	private int deltaCount;
	
	/**
	 * Message codes for the handler's switch; they must stay distinct.
	 */
	private final int DECREASE_HEADVIEW_PADDING = 100;
	private final int LOAD_DATA = 101;
	private final int DISMISS_CIRCLE = 102;

	/**
	 * It is created in a field initializer on the main thread, so it is bound to the main looper
	 * and each message runs there.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int number = 0;
			switch (msg.what) {
			//递减headview padding
			case DECREASE_HEADVIEW_PADDING:
				setHeadViewPaddingTop(deltaCount);
				setCircleMargin();
				break;
				//加载数据处理完成
			case LOAD_DATA:
				Thread thread = new Thread(new DismissCircleThread());
				thread.start();
				// Refreshing ends here, three seconds after release, so a new pull can start while
				// the circle slides away.
				currentState = 0;
				if(listAdapter != null){
					listAdapter.notifyDataSetChanged();
				}
				break;
				//隐藏转圈imageview
			case DISMISS_CIRCLE:
				number = msg.arg1;
				setCircleMargin(number);
				// DismissCircleThread always sends margin 0 last, so the rotation stops on its
				// final frame.
				if(number == 0)
				CircleAnimation.stopRotateAnmiation(circle);
				break;
			}
		}
		
	};
	
	protected void setCircleMargin(int resTopMargin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) circle.getLayoutParams();
		lp.topMargin = resTopMargin;
		circle.setLayoutParams(lp);
	}
	protected void setCircleMargin(){
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) circle.getLayoutParams();
		// The circle's margin goes down as the header padding grows, for example 50 - 80 = -30.
		lp.topMargin =CircleMarginTop - headView.getPaddingTop();
		circle.setLayoutParams(lp);
	}

	/**
	 *下拉递减 header view 的padding
	 */
	private class DecreaseThread implements Runnable{
		private static final int TIME = 25;
		private int decrease_length;
		public DecreaseThread(int beforePaddingTop){
			// Integer step per frame; with 100 it is 4, but any padding under 25 gives 0, and the
			// padding then stays put until the final frame.
			this.decrease_length = beforePaddingTop / TIME;
		}
		@Override
		public void run() {
			// deltaCount starts at the release value, for example 100, then drops to 96, 92 and on
			// to 4 over 24 frames about 10 ms apart; frame 25 snaps it to 0. Each frame posts one
			// DECREASE_HEADVIEW_PADDING message.
			for(int i = 0;i < TIME;i ++){
				if(i == TIME - 1){
					deltaCount = 0;
				}
				else{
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
		private final int COUNT = 10;//拆分帧数
		/**
		 * Computed when the thread object is built, from CircleMarginTop at that moment.
		 */
		private final int deltaMargin = CircleMarginTop / COUNT;
		@Override
		public void run() {
			int margin = 0;
			// Sends COUNT + 1 = 11 margins; with CircleMarginTop 50 these are 50, 45 and on down
			// to 5, then exactly 0.
			for(int i = 0;i <= COUNT;i ++){
				if(i == COUNT){
					margin = 0;
				}
				else{
				margin = CircleMarginTop - deltaMargin * i;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				}
				Message msg = Message.obtain();
				msg.what = DISMISS_CIRCLE;
				msg.arg1 = margin;
				handler.sendMessage(msg);
			}
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// init must run first because it assigns listView; listString must be filled before
		// setAdapter, because getCount reads it.
		init();
		
		listString = new ArrayList<String>();
		
		// Even positions get the first layout and odd positions the second.
		for (int i = 0; i < 100; i++) { // 自定义测试数据100条
			listString.add(Integer.toString(i));
		}
	    listAdapter = new MyAdapter(this); // 创建适配器
		listView.setAdapter(listAdapter);
		baseInit();
		
	}
	ArrayList<String> listString;
	private void init(){
		headView = LayoutInflater.from(this).inflate(R.layout.sns_header_item2, null);
		listView=(ListView)findViewById(R.id.list);
		// Adds the header before setAdapter, so the ListView wraps the adapter and passes data
		// positions to MyAdapter.
		listView.addHeaderView(headView);//添加表头
		 viewUserName=(TextView)findViewById(R.id.nickname_tv);
		 viewAvatar=(ImageView)findViewById(R.id.avatar_iv);
		 circle=(ImageView)findViewById(R.id.circle);
		CustomerVo customerVo = getMyCustomerVo();
		String name = TextdescTool.getCustomerName(customerVo);
		viewUserName.setText(name);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. The code sends a broadcast and returns false without calling
		// super; super only runs if sending throws.
		if(4==keyCode){
			try {
				sendBroadcast(new Intent("intent.action.ACTION_CALLBACK"));
				return false;
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the avatar is loaded again each time the screen becomes visible.
		FinalOnloadBitmap.finalDisplay(getBaseContext(),getMyCustomerVo(), viewAvatar, getHeadBitmap());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float downY = event.getY();
		int beforePaddingTop = 0;
		switch (event.getAction()) {
		//下拉刷新
		case MotionEvent.ACTION_DOWN:
			lastDownY = downY;
			break;
		case MotionEvent.ACTION_UP:
			// The header only starts shrinking back if the release ends a downward pull, nothing
			// is refreshing, the list is at its top and the header is fully shown.
			if(deltaCount > 0 && currentState != 1 && firstVisibleItem == 0 &&headView.getBottom() >= headViewHeight ){
				beforePaddingTop = deltaCount;
				decreasePadding(beforePaddingTop);
				loadDataForThreeSecond();
				startCircleAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the ACTION_DOWN point; for example, a 150 px drag gives 50.
			int nowDeltaCount = (int) ((downY - lastDownY )/ 3.0);
			// Change since the previous move event, used to find where the last rotation ended.
			int grepDegree = nowDeltaCount - deltaCount;
			
			deltaCount = nowDeltaCount;
			//下滑  & state : refreshing
			if(deltaCount > 0 && currentState != 1 && firstVisibleItem == 0 &&headView.getBottom() >= headViewHeight){
				setHeadViewPaddingTop(deltaCount);
				setCircleViewStay();
				//circle animation
				CircleAnimation.startCWAnimation(circle,(deltaCount - grepDegree) * 5, deltaCount * 5);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 启动线程逐步递减 head view 的padding
	 */
	private void decreasePadding(int count){
		Thread thread = new Thread(new DecreaseThread(count));
		thread.start();
	}

	/**
	 * 迭代模拟加载数据，反馈给用户当前正在刷新
	 */
	private void loadDataForThreeSecond(){
		// Set before the delayed message, so releases within the three seconds do not start a
		// second refresh.
		currentState = 1;//进入refreshing状态
		data.add("New Data");
		Message msg = Message.obtain();
		msg.what = LOAD_DATA;
		handler.sendMessageDelayed(msg, 3000);
	}
	
	/**
	 * 开始転圈圈
	 */
	private void startCircleAnimation(){
		CircleAnimation.startRotateAnimation(circle);	
	}
	
	/**
	 * 设置 head view 的padding
	 * @param deltaY
	 */
	private void setHeadViewPaddingTop(int deltaY){
		headView.setPadding(0, deltaY, 0, 0);
	}
	
	/**
	 * listview下拉过程中，circle图片停留在原来位置不动
	 */
	private void setCircleViewStay(){
		// The circle only starts moving once the padding passes CircleMarginTop; below that it
		// keeps its layout margin.
		if(headView.getPaddingTop() > CircleMarginTop){
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) circle.getLayoutParams();
			lp.topMargin =CircleMarginTop - headView.getPaddingTop();
			circle.setLayoutParams(lp);
		}
	}
	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(R.string.baby_circle_title));
	}
	@Override
	protected void baseInit() {
		super.baseInit();
	}
	
    class MyAdapter extends BaseAdapter {
        final int VIEW_TYPE = 2; // 其中有两种显示样式,我用数字表示,这样比较简洁明了(O(∩_∩)O~)
        final int TYPE_1 = 0; // 定义两个常量, 0和1 表示 样式一 和样式二
        final int TYPE_2 = 1;
        TextView tex;
        LinearLayout linearLayout = null;

        Context mContext;
        LayoutInflater inflater;

        public MyAdapter(Context Context) {
            mContext = Context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return listString.size();// 返回数组的长度
        }

        @Override
        public int getItemViewType(int position) {
        	// Parity decides the layout: position 0 gives TYPE_1 and position 1 gives TYPE_2.
        	int p = position % 2;
        	return p < 1 ? TYPE_1 : TYPE_2;
        }

        @Override
        public int getViewTypeCount() { // 重写父类方法, 我这里有两种布局样式
            // Must match the number of types, so the ListView only recycles a view into a row of
            // the same type and each getTag cast gets its own holder class.
            return VIEW_TYPE;
        }

        @Override
        public Object getItem(int position) {
            return listString.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
        	viewHolder1 holder1 = null;
            viewHolder2 holder2 = null;
            int type = getItemViewType(position);// 获取当前项的类型

            // A new view is inflated with its holder stored as the tag; a recycled view has its
            // holder read back from the tag.
            if (converView == null) {
            	switch (type) {
                case TYPE_1:
                	converView = inflater.inflate(R.layout.listview_item, parent, false);
                	holder1 = new viewHolder1();
                	holder1.headerImage =  converView.findViewById(R.id.album_avatar_iv);
                	holder1.userName = (TextView) converView.findViewById(R.id.nickname_tv);
                	holder1.time = (TextView) converView.findViewById(R.id.album_publish_time);
                	holder1.decContent = (TextView) converView.findViewById(R.id.desc_tv);
                	holder1.coment = (ImageButton) converView.findViewById(R.id.album_show_comment_tv);
                	converView.setTag(holder1);
                    break;
                case TYPE_2:
                	converView = inflater.inflate(R.layout.listview_item2, parent, false);
                	holder2 = new viewHolder2();
                	holder2.headerImage2 =   converView.findViewById(R.id.album_avatar_iv);
                	holder2.userName2 = (TextView) converView.findViewById(R.id.nickname_tv);
                	holder2.time2 = (TextView) converView.findViewById(R.id.album_publish_time);
                	holder2.decContent2 = (TextView) converView.findViewById(R.id.desc_tv);
                	holder2.coment2 = (ImageButton) converView.findViewById(R.id.album_show_comment_tv);
                	holder2.image2 = (ImageView) converView.findViewById(R.id.images_keeper_li);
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
            // Only the avatar background is set per row; the other holder fields are looked up but
            // left unchanged.
            switch (type) {
            case TYPE_2:
            	holder2.headerImage2.setBackgroundResource(R.drawable.baby_magazine);
            	break;
            case TYPE_1:
            	holder1.headerImage.setBackgroundResource(R.drawable.ic_launcher);
            	break;
            }
            return converView;
        }

    }
    
    /**
     * Caches the row views of the first layout, so getView calls findViewById only once per row
     * view.
     */
    class viewHolder1 {
    	View headerImage;
        TextView userName;
        TextView time;
    	TextView decContent;
    	ImageButton coment;
    }
    /**
     * Same cache for the second layout, which also has an extra image view.
     */
    class viewHolder2 {
    	View headerImage2;
        TextView userName2;
        TextView time2;
    	TextView decContent2;
    	ImageButton coment2;
    	ImageView image2;
    }
}
