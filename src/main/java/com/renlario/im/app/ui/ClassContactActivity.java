/*
 * Shows the contact list of one class. onCreate picks the school and class ids from the local
 * student table, from the logged-in user's info, or from intent extras, then getContacts sends the
 * request through BusinessApi. On success the callback URL-decodes the JSON array, fills `list`
 * with ContactVo entries, and hands it to ContactAdapter. The adapter sorts the keys of `list`
 * into mNicks by the pinyin of each true name. mNicks is also read by onScroll, which shows the
 * first letter of the middle visible row in a floating overlay. DisapearThread hides that overlay
 * after scrolling stops, and onDestroy takes it off the window.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.PingYinUtil;
import com.renlario.im.command.PinyinComparator2;
import com.renlario.im.vo.ContactVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class ClassContactActivity extends BaseActivity implements AbsListView.OnScrollListener

{
	private String schoolId;
	private ListView lvContact;
	private String clsId;
	private MyApplication application;
	private Handler handler;
	private DisapearThread disapearThread; 
	private String uid;
	private String type;
	private String className = "";
	/**
	 * Keys of `list`, in the pinyin order set by the ContactAdapter constructor; list row n shows
	 * list.get(mNicks[n]). It stays null until the first successful response, which is why
	 * onScroll checks it.
	 */
	public String[] mNicks;
	/**
	 * Keyed by the JSON array index as a string ("0", "1", ...). An index skipped for the user's
	 * own entry leaves a gap, so keys are not list positions.
	 */
	protected Map<String, ContactVo> list;

	private TextView txtOverlay;
	private WindowManager mWindowManager;
	/**
	 * Last state passed to onScrollStateChanged; DisapearThread reads it when it runs.
	 */
	private int scrollState;
	private FinalDb stDB;
	private String loginName;
	private SideBar indexBar;
	private UserInfoVo userInfoVo;
	private String data1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_layout);
		stDB = getFinalDb();
		List<StudentVo> students = stDB.findAll(StudentVo.class);
		// With several student rows, the last row's ids win; with no rows, both ids stay null.
		for (int i = 0; i < students.size(); i++)
		{
			schoolId = students.get(i).getSchoolId();
			clsId = students.get(i).getClsId();
		}
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		loginName = userInfoVo.getLoginname();
		// Type "1" takes the ids from the user info. Type "2" loops the student rows again, this
		// time also taking the last row's class name. Any other type keeps the ids from the first
		// loop.
		if (("1").equals(type))
		{
			schoolId = userInfoVo.getSchoolId();
			clsId = userInfoVo.getClsId();
		} else if (type.equals("2"))
		{

			for (int i = 0; i < students.size(); i++)
			{
				schoolId = students.get(i).getSchoolId();
				clsId = students.get(i).getClsId();
				className = students.get(i).getClsName();
			}
		}
		// Intent extras, where a caller passes them, replace the ids picked above; getContacts() sends these.
		if (getIntent().hasExtra("clsId")) {
			schoolId = (String) getIntent().getSerializableExtra("schoolId");
			clsId = (String) getIntent().getSerializableExtra("clsId");
			className = (String) getIntent().getSerializableExtra("className");
		}
		// Must exist before getContacts, because the response callback writes into it.
		list = new HashMap<String, ContactVo>();
		// The request runs asynchronously and its callback fills `list`; the printed return value
		// is the separate `map` field.
		System.out.println("getContaxts()=" + getContacts());
		System.out.println("list" + list);
		handler = new Handler();
		disapearThread = new DisapearThread();
		// Fetched before findView, which adds the overlay through it.
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		findView();
		baseInit();
	}

	private void findView()
	{
		lvContact = (ListView) findViewById(R.id.lvContact);
		lvContact.setOnScrollListener(this);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lvContact);
		// Inflated with no parent and added straight to the window as not focusable and not
		// touchable, so it floats over the list without taking input. SideBar is handed the same
		// view.
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		mWindowManager.addView(txtOverlay, lp);
		indexBar.setTextView(txtOverlay);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

		// Takes the middle visible row: with firstVisibleItem 10 and 7 rows visible, the index is
		// 10 + (7 >> 1) = 13. Its true name's pinyin first letter, upper-cased, becomes the
		// overlay text.
		if (mNicks != null && mNicks.length > 0)
			txtOverlay.setText(String.valueOf(PingYinUtil.converterToFirstSpell(list.get(mNicks[firstVisibleItem + (visibleItemCount >> 1)]).getTrueName())
			.charAt(0)).toUpperCase());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.scrollState = scrollState;
		// On idle, any pending hide is removed before a new one is posted 1000 ms later, so only
		// one is queued. Any other state shows the overlay at once.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 1000);
		} else
		{
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * 滚动停止后隐藏悬浮的索引字母
	 */
	private class DisapearThread implements Runnable
	{

		public void run()
		{
			// Checked again because scrolling may have restarted during the delay; in that case
			// the overlay stays visible.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				// touch事件结束后，textView消失
				txtOverlay.setVisibility(View.INVISIBLE);
		}

	}


	Map<String, ContactVo> map;

	/**
	 * 封装成一个获取通讯录网络连接
	 */
	private Map<String, ContactVo> getContacts()
	{
		map = new HashMap<String, ContactVo>();
		// With no network only a toast is shown, so no adapter is ever set and the list stays
		// empty.
		if (!NetworkUtils.haveInternet(this))
		{
			Toast.makeText(this, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
		} else
		{
			BusinessApi busA = new BusinessApi();
			busA.parentListAction(uid, schoolId, clsId, "0", "1000000", new PanLvApi.ClientAjaxCallback()
			{
				@Override
				public void onStart()
				{
					// The wait dialog opened here is cancelled in both onSuccess and onFailure.
					super.onStart();
					getWaitDialog().setMessage("正在获取班级通讯录......");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String obj)
				{
					super.onSuccess(obj);
					String data = ErrorCode.getData(ClassContactActivity.this.getBaseContext(), obj);
					ErrorCode.getError(obj);
					getWaitDialog().cancel();
					try
					{
						// A null result from ErrorCode.getData ends the callback with only the
						// dialog closed.
						if (data != null)
						{
							// The payload is URL-decoded as UTF-8 before JSON parsing; the decode
							// exception is printed and nothing is shown.
							data1 = URLDecoder.decode(data, "utf-8");
							System.out.println("获得到的班级通讯录信息" + data1);
							JSONArray jarr = JSON.parseArray(data1);
							for (int i = 0; i < jarr.size(); i++)
							{
								JSONObject object = JSON.parseObject(jarr.getString(i));
								String trueName = object.getString("trueName");
								String phone = object.getString("phone");
								String picUrl = object.getString("picUrl");
								String fcall = object.getString("fcall");// 电话号码担当职责
								String userId = object.getString("userId");// 家长身份的id
								String tempLoginName = object.getString("loginName");
								String sex = object.getString("sex");
								String speakname = object.getString("speakname");
								String stuName = object.getString("stuName");

								System.out.println("trueName=" + trueName + "phone=" + phone + "picUrl=" + picUrl);
								// Skips the entry whose loginName matches the current user, so the
								// user is not listed.
								if (!loginName.equals(tempLoginName))
								{
									list.put(i + "", new ContactVo(speakname, sex, stuName, fcall, phone, picUrl, trueName, userId, loginName));
									Log.v("list", "" + list);
								}
							}
							// Set once, after all entries are added; the adapter constructor sorts
							// mNicks at that point.
							lvContact.setAdapter(new ContactAdapter(ClassContactActivity.this, list));
						}
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg)
				{
					super.onFailure(t, strMsg);
					getWaitDialog().cancel();
					Log.v("获取班级通讯录失败", strMsg);
				}
			});

		}
		return map;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The overlay was added to the window and not to the activity's layout, so it has to be
		// removed here.
		mWindowManager.removeView(txtOverlay);
	}

	@Override
	protected void initTitle()
	{
		// className stays "" when no student row or extra supplies it, leaving only the title
		// string.
		setTitleContent(className + getResources().getString(R.string.contacts_titile));
		setBtnBack();
	}

	@Override
	protected void baseInit()
	{
		super.baseInit();
		initTitle();
		addLisener();
	}

	private View.OnClickListener individualAction;

	private void addLisener()
	{
		individualAction = new IndividualCenterOnClick();
	}

	class IndividualCenterOnClick implements View.OnClickListener
	{

		public void onClick(View v)
		{

		}
	}
	

	/**
	 * Starts a new instance without extras, so that instance takes its ids from the database and
	 * user info.
	 */
	void classContactsAction()
	{
		Intent intent = new Intent(this, ClassContactActivity.class);
		startActivity(intent);
	}

	@Override
	protected void titleBtnRight()
	{
		super.titleBtnRight();
	}

	/**
	 * Adapter over the contact map whose row order is the sorted mNicks array. It also fills p2s
	 * as rows are drawn, and it implements SectionIndexer only through getPositionForSection.
	 */
	class ContactAdapter extends BaseAdapter implements SectionIndexer
	{
		private Map<String, ContactVo> contacts = new HashMap<String, ContactVo>();
		private FinalBitmap finalBitmap;

		public ContactAdapter(Context mContext, Map<String, ContactVo> contacts)
		{
			this.mContext = mContext;
			this.contacts = contacts;
			// This assigns the activity's shared mNicks field, which onScroll also reads.
			if (this.contacts != null)
			{
				Set<String> set = this.contacts.keySet();
				mNicks = new String[set.size()];
				set.toArray(mNicks);
			}

			final PinyinComparator2 byName = new PinyinComparator2();
			// Orders keys with PinyinComparator2 applied to each contact's true name, so rows
			// follow name order and not index order.
			Arrays.sort(mNicks, new Comparator<String>()
			{
				public int compare(String a, String b)
				{
					return byName.compare(contacts.get(a).getTrueName(), contacts.get(b).getTrueName());
				}
			});
		}

		public int getCount()
		{
			return mNicks.length;
		}

		public Object getItem(int postion)
		{
			return mNicks[postion];
		}

		public long getItemId(int id)
		{
			return id;
		}
		

		class ViewHolder
		{
			TextView tvCatalog;// 拼音索引
			ImageView ivAvatar;// 联系人头像
			TextView parents;// 家长（与孩子）
			TextView parentsName;// 家长姓名
			TextView numbers;// 联系电话
			ImageButton call;
		}

		public View getView(int postion, View convertView, ViewGroup arg2)
		{
			// A FinalBitmap is obtained on every getView call, not once per adapter.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(ClassContactActivity.this);
			int position = postion;
			String nickName = mNicks[position];
			// Records which key is drawn at this position, so the call button's listener can find
			// its contact when clicked later.
			p2s.put("" + position, nickName);
			ViewHolder viewHolder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
				viewHolder.parents = (TextView) convertView.findViewById(R.id.parents);
				viewHolder.parentsName = (TextView) convertView.findViewById(R.id.parents_name);
				viewHolder.numbers = (TextView) convertView.findViewById(R.id.phone_number);
				viewHolder.call = (ImageButton) convertView.findViewById(R.id.contactitem_call);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The letter header shows on row 0, and on any row whose first pinyin letter differs
			// from the previous row's. Sorted letters A, A, B put headers on rows 0 and 2 only.
			String catalog = PingYinUtil.converterToFirstSpell(contacts.get(nickName).getTrueName()).substring(0, 1);

			if (position == 0)
			{
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(catalog);
			} else
			{
				String lastCatalog = PingYinUtil.converterToFirstSpell(contacts.get(mNicks[position - 1]).getTrueName()).substring(0, 1);
				if (catalog.equals(lastCatalog))
				{
					viewHolder.tvCatalog.setVisibility(View.GONE);
				} else
				{
					viewHolder.tvCatalog.setVisibility(View.VISIBLE);
					viewHolder.tvCatalog.setText(catalog);
				}
			}
			viewHolder.call.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					// Looks the contact up in the activity's `list`, the same map this adapter was
					// built with.
					String telNum = list.get(p2s.get("" + position)).getPhone();
					if (telNum == null || telNum.trim().equals(""))
					{
						Toast.makeText(ClassContactActivity.this, "电话号为空", Toast.LENGTH_SHORT).show();
					} else
					{

						// A phone field may hold several numbers separated by ";"; only the first
						// is dialled. ACTION_CALL places the call directly, which needs the
						// CALL_PHONE permission.
						String[] mPhones = telNum.split(";");
						telNum = mPhones[0];
						Intent telI = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
						startActivity(telI);
					}

				}
			});

			// Only a URL starting with "http:" is loaded remotely. Otherwise sex "1" gets the
			// woman head and any other value gets the man head.
			if (contacts.get(nickName).getPicUrl() != null && contacts.get(nickName).getPicUrl().startsWith("http:"))
			{
				finalBitmap.display(viewHolder.ivAvatar, contacts.get(nickName).getPicUrl());
			} else
			{
				if ("1".equals(contacts.get(nickName).getSex()))
				{
					viewHolder.ivAvatar.setImageResource(R.drawable.head_woman);
				} else
				{
					viewHolder.ivAvatar.setImageResource(R.drawable.head_man);
				}
			}

			String stuName = contacts.get(nickName).getStuName();
			String speak = contacts.get(nickName).getSpeakname();
			String name = contacts.get(nickName).getTrueName();

			// Builds "name(student的speakname)", e.g. trueName Wang, stuName Li and speakname
			// Mother give "Wang(Li的Mother)".
			String text = name + "(" + stuName + "的" + speak + ")";
			viewHolder.parents.setText(text);
			viewHolder.numbers.setText(contacts.get(nickName).getPhone());
			// The call button is hidden only for a null or empty phone; a blank one stays visible
			// and the click handler toasts instead.
			if (contacts.get(nickName).getPhone() == null || contacts.get(nickName).getPhone().equals(""))
			{
				viewHolder.call.setVisibility(View.GONE);
			} else
			{
				viewHolder.call.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public int getSectionForPosition(int arg0)
		{
			return 0;
		}

		public Object[] getSections()
		{
			return null;
		}

		/**
		 * Scans rows in order and compares each upper-cased first pinyin letter with section as a
		 * char code. Section 'B' (66) returns the first row starting with B, and -1 means no such
		 * row.
		 */
		public int getPositionForSection(int section)
		{

			for (int i = 0; i < mNicks.length; i++)
			{
				String l = PingYinUtil.converterToFirstSpell(contacts.get(mNicks[i]).getTrueName()).substring(0, 1);
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section)
				{
					return i;
				}
			}
			return -1;
		}

		private Context mContext;

	}
	
	/**
	 * Maps a position string to the mNicks key drawn there; it is filled lazily by getView.
	 */
	public Map<String, String> p2s = new HashMap<String, String>();
}
