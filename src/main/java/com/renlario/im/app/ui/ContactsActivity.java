/*
 * Shows the user's friend list in a ListView, with a class-contacts header row above it.
 * initAdapterView checks on a background thread whether friend data is already stored locally. If
 * it is, the list is posted to handler1, which replaces the adapter's contents. If not, a START
 * message makes handler1 call friendListAction.pushFriendList. A "com.cn.reLoadFriendList"
 * broadcast also triggers pushFriendList. Rows are grouped under first-letter catalog labels.
 * Tapping a row opens a chat with that friend, and each row's call button dials the friend's
 * number.
 */
package com.renlario.im.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.control.FriendListAction;
import com.renlario.im.app.ui.common.FinalOnloadBitmap;
import com.renlario.im.command.PingYinUtil;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.vo.ContactVo;
import com.renlario.im.vo.CustomerVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录获取方式有两种，一种是主动请求，一种是被动通知(被动通知信道--目前只有列表向对方对方推送刷新命令)
 * @ClassName: ContactsActivity
 * @Description: 店上上的好友列表。
 *
 */
public class ContactsActivity extends BaseActivity 
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	/*加载通讯录*/
	public static final int HEADLER_INIT = 100;
	/**
	 * handler1 handles only HEADLER_START and HEADLER_SUCCESS; HEADLER_INIT and the other codes
	 * reach it but match no case.
	 */
	public static final int HEADLER_START = 101;
	public static final int HEADLER_SUCCESS = 102;
	public static final int HEADLER_ERR = 103;
	public static final int HEADLER_UPDATE = 104;
	
	protected Map<String, ContactVo> list = 
			new HashMap<String, ContactVo>();
	// 这里应该是用来比较的。首字母
	public Map<String, String> p2s = new HashMap<String, String>();
	private TextView txtOverlay;
	private SideBar indexBar;
	private ListView lvContact;
	private MyAdapter adapter;
	// 字符片段
	public String[] mNicks;
	private int scrollState;
	
	private BroadcastReceiver receiver;
	private View viewClassContacts;
	private View.OnClickListener individualAction; // 个人中心
	
	/**
	 * 好友列表控制器
	 */
	private FriendListAction  friendListAction;
	
	/**
	 * 刷新ui
	 */
	void initAdapterView() {
		// doInBackground runs off the main thread, so it only posts messages. handler1 was built
		// on the main thread, so its handleMessage runs there and may touch the adapter. The
		// Boolean result is not read, because onPostExecute is not overridden.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// 刷新本地列表
				handler1.sendEmptyMessage(HEADLER_INIT);
				// 判断本地是否已经获取契约列表
				if(friendListAction.isLocalFriendInfo()) {
					// 从本地获取
					Message message = handler1.obtainMessage();
					message.what = HEADLER_SUCCESS;
					message.obj = friendListAction.getFriendList();
					handler1.sendMessage(message);
				} else {
					// 刷新远程获取契约列表
					handler1.sendEmptyMessage(HEADLER_START);
				}
				return null;
			}
			
		}.execute();
	}
	
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case HEADLER_START:
				friendListAction.pushFriendList();
				break;
			// A null list is logged as length 0 and leaves the adapter unchanged; a non-null list
			// replaces all rows through MyAdapter.addList.
			case HEADLER_SUCCESS:
				@SuppressWarnings("unchecked")
				List<CustomerVo> customerVos = (List<CustomerVo>) msg.obj;
				Log.v("通讯录", "获取到的好友通讯录长度=" + (customerVos == null ? 0 : customerVos.size()));
				if(customerVos != null) {
					adapter.addList(customerVos);
				}
				break;
			}
		}
	};
	/**
	 * 刷新过程中
	 */
	private void refushList() {
		// Hides the title's right button and shows the wait bar while a refresh runs;
		// refushSuccess and refushError restore the pair.
		getBtnTitleRight().setVisibility(View.GONE);
		getWaitBar().setVisibility(View.VISIBLE);
	}
	/**
	 * 成功
	 */
	private void refushSuccess() {
		getBtnTitleRight().setVisibility(View.VISIBLE);
		getWaitBar().setVisibility(View.GONE);
		// After a successful refresh, "com.intent.ACTION_FRIENDED" is broadcast so that other
		// receivers can react.
		sendBroadcast(new Intent("com.intent.ACTION_FRIENDED"));
	}
	/**
	 * 失败
	 */
	private void refushError() {
		getBtnTitleRight().setVisibility(View.VISIBLE);
		getWaitBar().setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new MyBroadcast();
		setContentView(R.layout.contacts_layout);
		// findView must run before baseInit. baseInit sets the adapter on lvContact, and the
		// header view is added before that; ListView on older platform levels rejects headers
		// added after setAdapter.
		findView();
		baseInit();
		registerReceiver1();
	}

	private void findView() {
		lvContact = (ListView) findViewById(R.id.lvContact);
		lvContact.setOnItemLongClickListener(this);
		// 班级通讯录选项
		viewClassContacts = LayoutInflater.from(this)
					.inflate(R.layout.contacts_head_layout, null);
		
		// The header takes list position 0, so every friend row sits one position after its
		// adapter index.
		lvContact.addHeaderView(viewClassContacts);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		AlertDialog diamondAl = new AlertDialog.Builder(this)
										.setMessage("更多功能")
										.setNegativeButton("确定", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {								
											}
										})
										.setPositiveButton("取消", new DialogInterface.OnClickListener() {
		
											@Override
											public void onClick(DialogInterface dialog, int which) {									
											}
										})
										.create();
		diamondAl.show();
		return false;
	}

	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(R.string.contacts_titile));
		setBtnBack();
		setTitleRightBackgound(R.drawable.title_add);
	}
	
	private void registerReceiver1() {
		IntentFilter filter = new IntentFilter("com.cn.reLoadFriendList");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On each resume the adapter is rebuilt, the action's list is cleared and initAdapterView
		// runs again, so the list reloads every time the screen comes back. On first launch this
		// repeats the same steps that baseInit has just done.
		adapter = new MyAdapter();
		lvContact.setAdapter(adapter);
		lvContact.setOnItemClickListener(new ListItemOnClick());
		
		// 初始化上一次UI状态--清空上次状态--该列表总是更新最新的
		friendListAction.clearFriendlist();
		
		initAdapterView();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// The FriendListAction comes from the application object and is shared with it. handler1
		// is handed to it before any fetch starts, and then pushFriendList is requested
		// unconditionally.
		friendListAction = getShangwupanlvApplication().getFriendListAction();
		// 设置handler
		friendListAction.setHandler(handler1);
		
		adapter = new MyAdapter();
		lvContact.setAdapter(adapter);
		lvContact.setOnItemClickListener(new ListItemOnClick());
		initAdapterView();
		initTitle();
		addLisener();
		friendListAction.pushFriendList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	/**
	 * 添加事件
	 */
	private void addLisener() {
		individualAction = new  IndividualCenterOnClick();
		viewClassContacts.setOnClickListener(individualAction);
	}
	/**
	 * 班级通讯录
	 */
	void classContactsAction() {
		Intent intent = new Intent(this, ClassContactActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		Intent intent = new Intent(this, AddFriendActivity.class);
		startActivity(intent);
	}

	class IndividualCenterOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id) {
			case R.id.cintact_head: 			//班级通讯录
				classContactsAction();
				break;
			}
		}
		
	}
	class ListItemOnClick implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 减去列表头部
			CustomerVo customerVo = adapter.getItem(position - 1);
			if (customerVo != null) {
		    	Intent intent = new Intent(ContactsActivity.this, FriendChattingActivity.class);
		    	intent.putExtra("data", customerVo);
		    	startActivity(intent);
			}
		}
	}

	class MyAdapter extends ObjectBaseAdapter<CustomerVo> {
		
	
		@Override
		public void addList(List<CustomerVo> lists) {
			// addList replaces the contents instead of appending, so repeated SUCCESS messages
			// never duplicate rows.
			super.removeAll();
			super.addList(lists);
		}
	

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public CustomerVo getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder in its tag. Only a newly inflated row
			// looks up its child views, through ViewHolder.getInstance.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(ContactsActivity.this.getBaseContext())
						.inflate(R.layout.contact_item1, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			
			bindView(viewHolder, position);
			return convertView;
		}
		private void bindView(final ViewHolder viewHolder, int position) {
			CustomerVo customerVo =  getItem(position);
			// 显示头像
			FinalOnloadBitmap.finalDisplay(ContactsActivity.this.getBaseContext(), customerVo,
					viewHolder.imgHead,getHeadBitmap()); 
			String name = TextdescTool.getCustomerName(customerVo);
			// The catalog label is the converted first character of the display name, and it is
			// shown only when it differs from the previous row's label. If the names convert to a,
			// a, b, the rows show "a", then nothing, then "b". Each name must be non-empty,
			// because substring(0, 1) throws on an empty string.
			String catalog = PingYinUtil
					.converterToFirstSpell(name.substring(0, 1));
			if (position == 0) {
				viewHolder.txtCatalog.setVisibility(View.VISIBLE);
				viewHolder.txtCatalog.setText(catalog);
			} else {
				String tempNickName = TextdescTool.getCustomerName(getItem(position - 1));
				String lastCatalog = PingYinUtil.converterToFirstSpell(tempNickName.substring(0, 1));
				if (catalog.equals(lastCatalog)) {
					viewHolder.txtCatalog.setVisibility(View.GONE);
				} else {
					viewHolder.txtCatalog.setVisibility(View.VISIBLE);
					viewHolder.txtCatalog.setText(catalog);
				}
			}
			// The phone value is captured as final at bind time, so the click listener set below
			// dials the number of the row as it was last bound.
			final String phone = customerVo.getPhone();
			System.out.println("phone=" + phone);
			viewHolder.txtUsername.setText(name);
			viewHolder.phone.setText(phone);
			viewHolder.btnCall.setTag(customerVo);
			viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String telNum = phone;
					// A null or blank number only shows a toast. Any other number starts
					// "android.intent.action.CALL" with a tel: URI, which places the call directly
					// and needs the CALL_PHONE permission.
					if(telNum == null || telNum.trim().equals("")) {
						Toast.makeText(ContactsActivity.this, "电话号为空", Toast.LENGTH_SHORT).show();
					} else {
						Intent telI = new Intent("android.intent.action.CALL",Uri.parse("tel:" + telNum));
						startActivity(telI);
					}
					
				}
			});
		}
	}

	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action string must match the one registered in registerReceiver1; a matching
			// broadcast starts a network pull of the friend list.
			if ("com.cn.reLoadFriendList".equals(intent.getAction())) {
				friendListAction.pushFriendList();
				Log.v("===从网络拉取好友===", "===");
			}
		}
	}
	
	static class ViewHolder {
		ImageView imgHead;
		ImageButton btnCall;
		TextView children;
		TextView phone;
		TextView txtUsername;
		TextView txtCatalog;
		/**
		 * Looks up each row's child views once per inflated row and keeps them in the holder. The
		 * "parents" TextView is hidden at this point and never shown again by this adapter.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtCatalog = (TextView)view.findViewById(R.id.contactitem_catalog);
			viewHolder.children = (TextView)view.findViewById(R.id.parents);
			viewHolder.children.setVisibility(View.GONE);
			viewHolder.txtUsername = (TextView)view.findViewById(R.id.parents_name);
			viewHolder.phone = (TextView) view.findViewById(R.id.phone_number);
			viewHolder.imgHead = (ImageView)view.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.btnCall = (ImageButton)view.findViewById(R.id.contactitem_call);
			return viewHolder;
		}
	}

	
}
