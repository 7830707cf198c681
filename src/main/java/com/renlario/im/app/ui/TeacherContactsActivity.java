/*
 * Shows the staff contact list for the logged-in user's school, fetched from the server with the
 * user's uid and school id. onCreate reads the user, wires the adapter and side bar, then calls
 * getContacts. On success, each contact gets a first-letter catalog, the list is sorted by pinyin,
 * and the first position of each catalog is recorded in alaphIndex before the adapter receives the
 * list. The side bar uses that map to jump the list, tapping a row opens a friend or stranger
 * chat, and the row's call button asks for confirmation before dialing.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.SideBar;
import com.torvalio.widget.SideBar.OnTouchingLetterChangedListener;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.PingYinUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ContactVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.UserInfoVo;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 教职工通讯录
 */
public class TeacherContactsActivity extends BaseActivity {
	@ViewInject(id = R.id.friend_list)
	private ListView mListView;
	@ViewInject(id = R.id.friend_alaph)
	private SideBar friend_alaph;
	@ViewInject(id = R.id.txtvw_alaph)
	private TextView txtvw_alaph;
	/**
	 * Maps a first-letter catalog to the position of its first contact in the sorted list; only
	 * getContacts fills it and getAlaphIndex reads it.
	 */
	private HashMap<String, Integer> alaphIndex;
	private MyAdapter adapter;
	private UserInfoVo userInfoVo;
	private MyApplication application;
	private String uid;
	private String schoolId;
	private PinyinComparator pinyinComparator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		schoolId = userInfoVo.getSchoolId();
		Logger.v("xdyLog.Show", "uid:" + uid + " schoolId:" + schoolId);
		baseInit();
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(adapter);
		// Both the map and the comparator must exist before getContacts, because its success
		// callback sorts with pinyinComparator and fills alaphIndex.
		alaphIndex = new HashMap<String, Integer>();
		pinyinComparator = new PinyinComparator();
		getContacts();
	}

	protected void baseInit() {
		super.baseInit();
		friend_alaph.setTextDialog(txtvw_alaph);
		friend_alaph
				.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Touching a letter scrolls to the first contact under that catalog; a
						// letter with no contacts yields -1 and the list stays where it is.
						int index = getAlaphIndex(s);
						if (index != -1)
							mListView.setSelection(index);
					}
				});
	}

	@Override
	protected void initTitle() {
		setTitleContent("教职工通讯录");
		setBtnBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Serves as both the list's adapter and its row click handler, so positions in onItemClick
	 * index the same list that getView draws.
	 */
	class MyAdapter extends ObjectBaseAdapter<ContactVo> implements
			OnItemClickListener {

		private FinalBitmap finalBitmap;

		@Override
		public void addList(List<ContactVo> lists) {
			// Replaces the whole content instead of appending, so loading the list again does not
			// duplicate rows.
			super.removeAll();
			super.addList(lists);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public ContactVo getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			finalBitmap = FinalFactory
					.createFinalAlbumBitmap(TeacherContactsActivity.this);
			final ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when none is offered, and its child
			// views are cached in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.contact_item1, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindView(viewHolder, position);
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position) {
			ContactVo contactVo = getItem(position);
			String name = contactVo.getTrueName();
			if (TextUtils.isEmpty(name)) {
				viewHolder.parents.setText("");
			} else {
				viewHolder.parents.setText(name);
			}
			String nickName = null;
			if (!TextUtils.isEmpty(name)) {
				nickName = name.substring(0, 1);
			}

			// The catalog is the first spelling letter of the name's first character and decides
			// whether this row starts a new letter group.
			String catalog = PingYinUtil.converterToFirstSpell(nickName);
			// A header shows on the first row and wherever the catalog differs from the previous
			// row's; with catalogs L, L, W only rows 0 and 2 show one.
			if (position == 0) {
				viewHolder.txtCatalog.setVisibility(View.VISIBLE);
				viewHolder.txtCatalog.setText(catalog);
			} else {
				String tempNickName = null;
				String tempString = getItem(position - 1).getTrueName();
				if (!TextUtils.isEmpty(tempString)) {
					tempNickName = tempString.substring(0, 1);
				}
				String lastCatalog = PingYinUtil
						.converterToFirstSpell(tempNickName);
				if (catalog.equals(lastCatalog)) {
					viewHolder.txtCatalog.setVisibility(View.GONE);
				} else {
					viewHolder.txtCatalog.setVisibility(View.VISIBLE);
					viewHolder.txtCatalog.setText(catalog);
				}
			}

			String sex = contactVo.getSex();
			// A remote picture is used only when the URL starts with "http:"; otherwise sex "1"
			// picks head_woman and any other or empty value picks head_man.
			if (!TextUtils.isEmpty(contactVo.getPicUrl())
					&& contactVo.getPicUrl().startsWith("http:")) {
				finalBitmap.display(viewHolder.ivAvatar, contactVo.getPicUrl());
			} else if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
				viewHolder.ivAvatar.setImageResource(R.drawable.head_woman);
			} else {
				viewHolder.ivAvatar.setImageResource(R.drawable.head_man);
			}

			// Visibility is set in both branches because a recycled row may still carry the
			// previous contact's state.
			if (TextUtils.isEmpty(contactVo.getPhone())) {
				viewHolder.numbers.setVisibility(View.GONE);
				viewHolder.call.setVisibility(View.GONE);
			} else {
				viewHolder.numbers.setText(contactVo.getPhone());
				viewHolder.call.setVisibility(View.VISIBLE);
				viewHolder.numbers.setVisibility(View.VISIBLE);
			}

			// The contact rides on the button's tag so the single shared playPhoneCall listener
			// can tell which row was pressed.
			viewHolder.call.setTag(contactVo);
			viewHolder.call.setOnClickListener(playPhoneCall);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactVo contactVo = getItem(position);
			// 转义单引号，避免拼接进查询条件时被注入
			String safeUid = contactVo.getUid() == null ? null : contactVo
					.getUid().replace("'", "''");
			// A local record with this uid marked as friend opens FriendChattingActivity with it.
			// Otherwise, a contact with no uid only gets a toast suggesting a phone call. A
			// contact with a uid gets a new CustomerVo built from its row and opens
			// StrangerChattingActivity.
			List<CustomerVo> customerVos = getFinalDb().findAllByWhere(
					CustomerVo.class, "uid='" + safeUid
							+ "' and friend = '1'");
			Logger.v("xdyLog.Click", "customerVos:" + customerVos.toString());

			if (customerVos != null && customerVos.size() > 0) {
				CustomerVo customerVo = customerVos.get(0);
				Intent intent = new Intent(TeacherContactsActivity.this,
						FriendChattingActivity.class);
				intent.putExtra("data", customerVo);
				startActivity(intent);
			} else {
				if (TextUtils.isEmpty(contactVo.getUid())) {
					showToast("该教师还未注册,您可以打电话通知");
				} else {
					CustomerVo customerVo = new CustomerVo();
					customerVo.setUid(contactVo.getUid());
					customerVo.setName(contactVo.getTrueName());
					customerVo.setHead(contactVo.getPicUrl());
					customerVo.setSex(contactVo.getSex());
					Intent intent = new Intent(TeacherContactsActivity.this,
							StrangerChattingActivity.class);
					intent.putExtra("data", customerVo);
					startActivity(intent);
				}
			}
		}
	}

	private void getContacts() {
		// Without a connection, the method shows a toast and stops, leaving the list as it was.
		if (!NetworkUtils.haveInternet(TeacherContactsActivity.this)) {
			Toast.makeText(TeacherContactsActivity.this,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		BusinessApi busA = new BusinessApi();
		// The request is asynchronous; onStart shows the wait dialog and both onSuccess and
		// onFailure cancel it.
		busA.getUserByCSId(uid, schoolId, null, "1", null, null, "0", "10000",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在获取教职工通讯录......");
						getWaitDialog().show();
					}

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ErrorCode.getData(getBaseContext(), t);
						getWaitDialog().cancel();
						try {
							if (data != null) {
								data = URLDecoder.decode(data, "utf-8");
								Logger.v("xdyLog.Rev", "获得到的教职工通讯录信息"
										+ data);
								// After UTF-8 URL decoding, "[]" means no contacts and an empty
								// string or "0" means failure; anything else is parsed as a JSON
								// array of ContactVo.
								if (data.equals("[]")) {
									showToast("教职工通讯录为空!");
								} else if (data.isEmpty() || data.equals("0")) {
									showToast("获取教职工通讯录失败,请稍候再试!");
									Logger.v("xdyLog.Rev", "获取教职工通讯录失败");
								} else {
									List<ContactVo> list = JSON.parseArray(
											data, ContactVo.class);
									if (list != null) {
										for (int i = 0; i < list.size(); i++) {
											ContactVo vo = list.get(i);
											String name = vo.getTrueName();
											String nickName = null;
											if (!TextUtils.isEmpty(name)) {
												// Line breaks and spaces are stripped before taking
												// the first character, so a name with a leading
												// space is still cataloged by its first visible
												// character.
												String tempString = name
														.replace("\n", "")
														.replace("\r\n", "")
														.replace(" ", "");
												if (!TextUtils
														.isEmpty(tempString))
													nickName = tempString
															.substring(0, 1);
											}
											String catalog = PingYinUtil
													.converterToFirstSpell(nickName);
											vo.setPingyin(catalog);
										}
									}
									// Orders by the full pinyin of each name, so contacts sharing
									// a catalog stay together and the index pass below can take
									// first occurrences.
									Collections.sort(list, pinyinComparator);

									if (list != null) {
										int len = list.size();
										// In the sorted list, the first position seen for each
										// catalog is where its group begins; containsKey skips
										// later ones, so catalogs A, A, B give {A:0, B:2}.
										for (int i = 0; i < len; i++) {
											ContactVo vo = list.get(i);
											if (!alaphIndex.containsKey(vo
													.getPingyin())) {
												alaphIndex.put(vo.getPingyin(),
														i);
											}
										}
									}

									adapter.addList(list);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						showToast("获取教职工通讯录失败,请稍候再试!");
						Logger.v("xdyLog.Error", "获取教职工通讯录失败");
					}
				});
	}

	/**
	 * Holds the row's child views, which are looked up once when the row is inflated.
	 */
	static class ViewHolder {
		TextView txtCatalog;
		ImageView ivAvatar;
		TextView parents;
		TextView numbers;
		ImageButton call;

		public static ViewHolder getInstance(View convertView) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtCatalog = (TextView) convertView
					.findViewById(R.id.contactitem_catalog);
			viewHolder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.parents = (TextView) convertView
					.findViewById(R.id.parents);
			viewHolder.numbers = (TextView) convertView
					.findViewById(R.id.phone_number);
			viewHolder.call = (ImageButton) convertView
					.findViewById(R.id.contactitem_call);
			return viewHolder;
		}
	}

	/**
	 * Returns -1 for a key with no contacts, which the side bar listener treats as no move.
	 */
	private int getAlaphIndex(String key) {
		if (alaphIndex != null && alaphIndex.containsKey(key)) {
			return alaphIndex.get(key);
		}
		return -1;
	}

	/**
	 * Shared by every row's call button; the contact comes from the button's tag set in bindView.
	 */
	private OnClickListener playPhoneCall = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final ContactVo contactVo = (ContactVo) v.getTag();
			String phone = contactVo.getPhone().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(TeacherContactsActivity.this, "电话号为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// The phone field may hold several numbers separated by ';', and only the first is
				// offered, so "111;222" dials "111".
				String[] phones = phone.split(";");
				final String telNum = phones[0];
				if (TextUtils.isEmpty(telNum)) {
					Toast.makeText(TeacherContactsActivity.this, "电话号为空",
							Toast.LENGTH_SHORT).show();
				} else {
					if (contactVo != null) {
						// The prompt dialog gets cancel and confirm actions; only confirming
						// closes it and starts ACTION_CALL, which dials directly and needs the
						// CALL_PHONE permission.
						getPromptDialog().addCannel();
						getPromptDialog().setMessage("拨打" + telNum + "?");
						getPromptDialog().setConfirmText("确定");
						getPromptDialog().addConfirm(new OnClickListener() {
							@Override
							public void onClick(View v) {
								getPromptDialog().cancel();

								// 打电话
								Intent telI = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + telNum));
								startActivity(telI);
							}
						});
						getPromptDialog().show();
					}
				}
			}

		}
	};

	// 排序
	public class PinyinComparator implements Comparator<ContactVo> {

		/**
		 * Empty names compare as "#", and the full pinyin strings are compared, so names are
		 * ordered by their whole spelling, not just the first letter.
		 */
		public int compare(ContactVo cv1, ContactVo cv2) {
			// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
			String o1 = cv1.getTrueName();
			String o2 = cv2.getTrueName();
			if (TextUtils.isEmpty(o1)) {
				o1 = "#";
			}
			if (TextUtils.isEmpty(o2)) {
				o2 = "#";
			}
			String pinyin1 = PingYinUtil.getPingYin(o1);
			String pinyin2 = PingYinUtil.getPingYin(o2);
			return pinyin1.compareTo(pinyin2);
		}
	}
}
