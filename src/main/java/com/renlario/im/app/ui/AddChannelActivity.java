/*
 * Shows the information channels fetched from the server in a list and subscribes the user to the
 * one they tap. onCreate takes the uid from the application's user info and requests the channel
 * types, then baseInit binds a MyAdapter to the list. A successful response is URL-decoded, parsed
 * with fastjson into InfomationInfoVo items and appended to both the adapter and testList. A tap
 * stores the item in selectedInfoVo and shows one reused confirmation dialog. Confirming sends a
 * subscribe request for that item's typeId, and a decoded reply of "1" returns the item to the
 * caller with RESULT_OK and closes the screen.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.vo.InfomationInfoVo;
import com.renlario.im.vo.TestVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 添加频道 
 */
public class AddChannelActivity extends BaseActivity
{

	/**
	 * Bound by the ViewInject annotation to the list in the information layout; baseInit sets the
	 * adapter on it, so the layout must be set first.
	 */
	@ViewInject(id = R.id.information_lstvw)
	private ListView informationGraid;
	private MyAdapter informationAdapter;
	/**
	 * Holds every channel that showData has appended, in the same order as the adapter's own list.
	 */
	private List<InfomationInfoVo> testList;
	private UserInfoVo userInfoVo;
	private PromptDialog promptDialog;
	private MyApplication application;
	private String uid;
	private String[] texts = null;
	private int[] images = null;
	private int[] num = null;
	private ArrayList<HashMap<String, Object>> lstImageItem = null;
	private HashMap<String, Object> map = null;
	private List<TestVo> listChannel = null;
	/**
	 * Holds the last URL-decoded data from a subscribe response; the confirm handler treats "1" as
	 * success and any other value as failure.
	 */
	String code;
	// 当前点击的频道，确认对话框只创建一次，需记录最新选择
	private InfomationInfoVo selectedInfoVo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set here, before baseInit uses the injected list view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		testList = new ArrayList<InfomationInfoVo>();
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// uid must be read before getChannelTypeList, because the request sends it.
		uid = userInfoVo.getUid();
		getChannelTypeList();
        
        baseInit();
		getData();
		init();
		onClick();
	}

	@Override
	protected void baseInit()
	{
		super.baseInit();
		// Re-reads the user from the BaseActivity getter and opens the per-user FinalDb through
		// FinalFactory.
		userInfoVo = getUserInfoVo();
		FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		// The adapter starts empty and is only filled when the channel-type request succeeds and
		// calls showData.
		informationAdapter = new MyAdapter();
		informationGraid.setAdapter(informationAdapter);
	}

	@Override
	protected void initTitle()
	{
		setTitleContent("订阅服务");
		setBtnBack();
	}
	
	/**
	 * Fills listChannel with five fixed TestVo entries that share one picture URL and have
	 * different descriptions.
	 */
	private void getData(){
		listChannel = new ArrayList<TestVo>();
		TestVo t  = new TestVo();
	    t.setChannelPic("http://img3.3lian.com/2006/015/32/AN006_L.jpg");
	    t.setChannelDes("儿童读物");
	   TestVo t1 = new TestVo();
	   t1.setChannelPic("http://img3.3lian.com/2006/015/32/AN006_L.jpg");
	   t1.setChannelDes("幼儿教学");
	   TestVo t2 = new TestVo();
	   t2.setChannelPic("http://img3.3lian.com/2006/015/32/AN006_L.jpg");
	   t2.setChannelDes("幼儿舞蹈");
	   TestVo t3 = new TestVo();
	   t3.setChannelPic("http://img3.3lian.com/2006/015/32/AN006_L.jpg");
	   t3.setChannelDes("画画入门");
	   TestVo t4 = new TestVo();
	   t4.setChannelPic("http://img3.3lian.com/2006/015/32/AN006_L.jpg");
	   t4.setChannelDes("钢琴入门");
	   
	   listChannel.add(t);
	   listChannel.add(t1);
	   listChannel.add(t2);
	   listChannel.add(t3);
	   listChannel.add(t4);
	}
	/**
	 * 初始化数据
	 */
	private void init()
	{
		// 初始化图片数据
		images = new int[] { R.drawable.children_books, R.drawable.children_audio_video, R.drawable.parenting, R.drawable.baby_magazine,
				R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling,
				R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling,
				R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling,
				R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling, R.drawable.teacher_counseling };

		// 初始化名称数据
		texts = new String[] { "儿童读物", "儿童音像", "育儿经", "宝宝杂志", "名师辅导", "名师辅导", "名师辅导", "名师辅导",
				"名师辅导", "名师辅导", "名师辅导", "名师辅导", "名师辅导", "名师辅导", "名师辅导", "名师辅导", "名师辅导",
				"名师辅导", "名师辅导", "名师辅导", "名师辅导", "名师辅导", "名师辅导", "名师辅导" };

		// 初始化数据数量记录
		num = new int[30];

	}

	/**
	 * 按钮点击
	 */
	private void onClick()
	{
		// A tap maps the row position straight to the adapter item, so positions must match the
		// order showData appended them.
		informationGraid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				InfomationInfoVo t = informationAdapter.getItem(position);
				Log.v("点击订阅资讯", "typeId="+t.getTypeId());
				addToChannel(t);
			}
		});
	};

	/**
	 * 点击显示信息 弹出提示
	 */
	private void showMessage()
	{
		Toast.makeText(this, "此功能尚未开放", Toast.LENGTH_LONG).show();
	};

	/**
	 * 确认后订阅该频道
	 * 
	 * @param inVo
	 */
	private void addToChannel(final InfomationInfoVo inVo)
	{
		// Stored before the null check because the confirm listener is created only once and reads
		// this field at click time. For example, tap A, cancel, then tap B and confirm: B's typeId
		// is sent.
		selectedInfoVo = inVo;
		if (promptDialog == null)
        {
            promptDialog = new PromptDialog(this);
            promptDialog.setMessage("确定订阅此频道？");
            promptDialog.addCannel();
            promptDialog.addConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Taken as a local copy so that the result Intent and the logs use the channel
                    // that was confirmed, even if the field changes before the response arrives.
                    final InfomationInfoVo vo = selectedInfoVo;
                    BusinessApi busA = new BusinessApi();
                    busA.subscribeInfomationAction(uid, vo.getTypeId(), new PanLvApi.ClientAjaxCallback()
                    {
                        @Override
                        public void onStart()
                        {
                            super.onStart();
                            // 开启等待界面
                            getWaitDialog().setMessage("正在订阅该频道......");
                            getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t)
                        {
                        	 
                            super.onSuccess(t);
                            // ErrorCode splits the raw response into its data payload and its
                            // description text.
                            String data = ErrorCode.getData(getBaseContext(), t);
                            String desc = ErrorCode.getDesc(t);
                            // 关闭等待界面
                            getWaitDialog().cancel();
                            
                            try
                            {
                            	
                                // With null data, neither the success nor the failure branch runs.
                                if (data != null)
                                {
                                	System.out.println("订阅资讯"+URLDecoder.decode(data, "utf-8"));
                                	// The payload is URL-decoded as UTF-8 before it is compared,
                                	// so an encoded "1" still counts as success.
                                	code = URLDecoder.decode(data, "utf-8");
                                	Log.v("订阅资讯", "typeId="+vo.getTypeId());
                                	
                                	if(code.equals("1")){
                                		// Shows the server's description when there is one,
                                		// otherwise the default success text.
                                		if (TextUtils.isEmpty(desc))
                                		{
                                			Toast.makeText(AddChannelActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
                                		}
                                		else
                                		{
                                			showToast(desc);
                                		}
                                		promptDialog.cancel();
                                		// The Intent is not started; it goes back to the caller
                                		// through setResult, with the confirmed channel stored
                                		// under "data" as a Serializable.
                                		Intent intent = new Intent(AddChannelActivity.this, PublicServiceActivity.class);
                                		
                                		Bundle b = new Bundle();
                                		b.putSerializable("data", vo);
                                		intent.putExtras(b);
                                		AddChannelActivity.this.setResult(Activity.RESULT_OK, intent);
                                		AddChannelActivity.this.finish();
                                	}else{
                                		// Any decoded value other than "1" shows this message.
                                		Toast.makeText(AddChannelActivity.this, "订阅失败，可能由于已订阅过！", Toast.LENGTH_SHORT).show();
                                		promptDialog.cancel();
                                	}
                                }
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg)
                        {
                            super.onFailure(t, strMsg);
                            Log.v("订阅资讯请求失败", strMsg);
                            // 关闭等待界面
                            getWaitDialog().cancel();
                            // On a network failure both the wait dialog and the confirmation
                            // dialog close, and no toast is shown.
                            promptDialog.cancel();
                        }
                    });
                }
            });
        }
        // Runs on every tap, so the same dialog instance is shown again with the latest selection.
        promptDialog.show();
	}

	/**
	 * 获取资讯频道
	 */
	private void getChannelTypeList()
	{
		// 监测网络状态
		if (!NetworkUtils.isConnected(this))
		{
			// Each of the three checks, in order network, storage mounted, then free space, shows
			// its own toast and returns without a request, leaving the list empty.
			showToast(getResources().getString(R.string.toast_network));
			return;
		}
		// 检测设备是否存在
		if (!FileTool.isMounted())
		{
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
			return;
		}
		// 检测sdcard的剩余空间
		if (!FileTool.isSDCardAvailable())
		{
			showToast(getResources().getString(R.string.toast_sdcard_available));
			return;

		}

		BusinessApi busA = new BusinessApi();
		// The positional arguments are passed as fixed literals, and uid is the only value taken
		// from state.
		busA.infomationTypeListAction(uid, null, null, "2", null, null, "0", "1000", new PanLvApi.ClientAjaxCallback()
		{
			
			@Override
			public void onStart()
			{
				super.onStart();
				// 开启等待界面
				getWaitDialog().setMessage("正在获取资讯信息......");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				
				// 关闭等待界面
				getWaitDialog().cancel();

				// A null payload, an empty JSON array "[]" and "0" are all skipped, so showData
				// only receives a payload that is not empty. For example, "[]" leaves the list
				// empty with no message.
				if ((data != null) && !(data.equals("[]")) && !(data.equals("0")))
				{
					try
					{
						System.out.println("资讯信息"+URLDecoder.decode(data, "utf-8"));
						// The payload is decoded twice, once for the console log and once for
						// parsing.
						showData(URLDecoder.decode(data, "utf-8"));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				Log.v("获取资讯信息失败失败", strMsg);
				// 关闭等待界面
				getWaitDialog().cancel();
			}
		});

	}

	/**
	 * 订阅咨询 默认添加
	 */
	private String addChannelType()
	{
		BusinessApi busA = new BusinessApi();
		// Sends a subscribe request for the fixed typeId "1", independent of any tap.
		busA.subscribeInfomationAction(uid, "1", new PanLvApi.ClientAjaxCallback()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				// 开启等待界面
				getWaitDialog().setMessage("正在订阅该频道......");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				String desc = ErrorCode.getDesc(t);
				// 关闭等待界面
				getWaitDialog().cancel();
				
				try
				{
					
					
					if (data != null)
					{
						System.out.println("订阅资讯"+URLDecoder.decode(data, "utf-8"));
						// Overwrites the same code field that the confirm handler sets.
						code = URLDecoder.decode(data, "utf-8");
						
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				Log.v("订阅资讯请求失败", strMsg);
			}
		});
			// Returns whatever code holds when this line runs.
			return code;
	}
	
	/**
	 * 删除订阅
	 */
	private void deleteSubscribeInfoAction()
	{
		BusinessApi busA = new BusinessApi();
		// Sends an unsubscribe request with literal arguments; a success is only logged and
		// nothing in the list changes.
		busA.deleteSubscribeInfoAction(uid, null, "1", new PanLvApi.ClientAjaxCallback()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				// 开启等待界面
				getWaitDialog().setMessage("正在退订该频道......");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				
				// 关闭等待界面
				getWaitDialog().cancel();
				
				try
				{
					
					if (data != null)
					{
						System.out.println("退订资讯"+URLDecoder.decode(data, "utf-8"));
						
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				Log.v("取消订阅资讯请求失败", strMsg);
			}
		});
	}
	
	/**
	 * 显示数据
	 * @param data
	 */
	private void showData(String data)
	{
		// Parses the decoded JSON array into channel objects and appends them to the adapter,
		// which refreshes the list, and to testList.
		List<InfomationInfoVo> list = JSON.parseArray(data, InfomationInfoVo.class);
		informationAdapter.addList(list);
		for (int i = 0; i < list.size(); i++)
		{
			testList.add(list.get(i));
		}
		
	}
	
	/**
	 * Renders each channel as an image and a name; the item list is kept in the inherited lists
	 * field.
	 */
	class MyAdapter extends ObjectBaseAdapter<InfomationInfoVo>
	{
		private FinalBitmap finalBitmap;

		@Override
		public void addList(List<InfomationInfoVo> lists)
		{
			// A null list is ignored; otherwise the items are appended after the existing ones and
			// the view is refreshed.
			if (lists != null)
			{
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(InfomationInfoVo t)
		{
			// Adds the item without calling notifyDataSetChanged, so the list view does not show
			// it until something else refreshes.
			lists.add(t);
		}

		@Override
		public InfomationInfoVo getItem(int position)
		{
			return super.getItem(position);
		}

		public List<InfomationInfoVo> getLists()
		{
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The bitmap loader is fetched from FinalFactory on every getView call, before the row
			// is bound.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(AddChannelActivity.this);
			ViewHolder viewHolder = null;
			// A recycled row already carries its holder in its tag; a new row inflates
			// information_list and builds the holder.
			if (convertView != null)
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else
			{
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.information_list, null);
				viewHolder = ViewHolder.getInstance(convertView);// 初始化
			}
			convertView.setTag(viewHolder);
			bindView(viewHolder, position);

			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position)
		{
			InfomationInfoVo info = getItem(position);
			// Only a URL starting with "http:" is loaded remotely. Null or any other prefix, such
			// as "https:", shows the logo drawable.
			if (info.getTypeUrl() != null && info.getTypeUrl().startsWith("http:"))
			{
				finalBitmap.display(viewHolder.imageView, info.getTypeUrl());
			}
			else
			{
				viewHolder.imageView.setImageResource(R.drawable.logo);
			}
			
			viewHolder.textView.setText(info.getTypeName());

		}
	}

	/**
	 * Caches the row's views so that recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		public ImageView imageView;// 频道图片
		public TextView textView; // 频道名称
		public TextView sub; // class_moving

		public static ViewHolder getInstance(View convertView)
		{
			ViewHolder holder = new ViewHolder();

			holder.imageView = (ImageView) convertView.findViewById(R.id.information_item_imageview);
			holder.textView = (TextView) convertView.findViewById(R.id.information_item_text);
			holder.sub = (TextView) convertView.findViewById(R.id.class_moving_subscript);
			// The holder is stored as the view's tag here, and getView stores it again.
			convertView.setTag(holder);
			return holder;
		}
	}

}
