/*
 * Shows the signed-in user's comment and like notifications, read in pages from the local
 * push-comment table. Each page is enriched before display: first with the commenter's name and
 * avatar, from the application's user cache or the network, then with the circle post each message
 * refers to. onLoadMore starts the chain getCommentInfo → getCommentUserInfo →
 * GetAllFriendCircleRecord → JsonFirendCircle, which often continues through asynchronous
 * callbacks. These steps share the commentVoslist buffer and the isReving flag, and every path
 * that ends the chain clears that flag. Tapping a row opens RecordDetailActivity, and a RESULT_OK
 * reply deletes every message for that post.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.FriendCircleVo;
import com.renlario.im.vo.IMuserInfoVo;
import com.renlario.im.vo.PushCommentVo;
import com.renlario.im.vo.RecordDetailVo;
import com.renlario.im.vo.UserInfoVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

/**
 * 消息
 */
public class NewCommentActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Request code for RecordDetailActivity; onActivityResult only acts on replies that carry both
	 * this code and RESULT_OK.
	 */
	public static final int DELETEQUEST_CODE = 12;
	private XListView listView;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private CustomerVo customerVo;
	private String nickname;
	private String headImg;
	private String uid;
	private FinalBitmap finalBitmap;
	private MyAdapter listAdapter;
	/**
	 * True while a page chain is running; onLoadMore ignores new requests until some terminal path
	 * resets it.
	 */
	private boolean isReving = false;

	private FinalDb finalDb;
	/**
	 * Working buffer for the page being loaded: getCommentUserInfo fills it,
	 * GetAllFriendCircleRecord attaches posts to it, then it is appended to the adapter and
	 * cleared.
	 */
	private List<PushCommentVo> commentVoslist;
	/**
	 * Row count for the first page, taken from the intent's "size" extra (default 1) and capped at
	 * 6 in onCreate.
	 */
	private int firstSize;
	/**
	 * Row count for every page after the first.
	 */
	private int pageSize = 6;
	/**
	 * Optional upper bound on com_time from the intent; when present, paging only returns messages
	 * at or before it.
	 */
	private String maxtime;
	/**
	 * res_id of the last tapped row, kept so onActivityResult knows which post's messages to
	 * delete.
	 */
	private String resid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_growthrecord_layout);

		finalBitmap = FinalFactory.createFinalAlbumBitmap(NewCommentActivity.this);

		// BindView must run before the adapter is attached, and initData sets firstSize before the
		// cap below is applied.
		BindView();
		initData();
		addLisener();
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// The first page request reads firstSize, so the cap must be in place before loading
		// starts; for example, a "size" extra of 20 becomes 6.
		if (firstSize > 6) {
			firstSize = 6;
		}
		listView.startLoadMore();

		baseInit();
	}

	// 获取消息列表
	public void getCommentInfo(int startindex, int size) {
		// Loads one page from the database, skipping startindex rows and taking size rows, then
		// hands a non-empty page to the user lookup chain; only the checkNetWork failure path
		// resets the loading state before returning.
		if (checkNetWork() == false) {
			stopLoad();
			isReving = false;
			return;
		}

		if (!NetworkUtils.isConnected(NewCommentActivity.this)) {
			showToast(getResources().getString(R.string.toast_network));
			return;
		}

		// sdcard是否挂载
		if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
			return;
		}

		// sdcard是否可用
		if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
			return;
		}

		// Marks the chain as running before the query so a second onLoadMore cannot start an
		// overlapping page.
		isReving = true;

		String where = "";
		// For example, startindex 6 and size 6 give "limit 6,6": skip the six newest rows and take
		// the next six. Single quotes in maxtime are doubled so the value stays one SQL literal.
		if (TextUtils.isEmpty(maxtime)) {
			where = "1=1 order by com_time desc limit " + startindex + "," + size;
		} else {
			where = "com_time <= '" + maxtime.replace("'", "''") + "' order by com_time desc limit " + startindex + ","
					+ size;
		}
		Logger.v("xdyLog.NewComment", "select * from pushcomment where " + where);
		List<PushCommentVo> addCommentVosList = new ArrayList<PushCommentVo>();// 本次添加的消息记录
		addCommentVosList = finalDb.findAllByWhere(PushCommentVo.class, where);
		Logger.v("xdyLog.NewComment", "获取到评论条数" + addCommentVosList.size());

		// With rows found, the buffer is emptied and the lookup chain takes over; with none,
		// pull-load is switched off because the table has nothing older to page.
		if (addCommentVosList.size() > 0) {
			commentVoslist.clear();
			getCommentUserInfo(addCommentVosList);
		} else {
			listView.setPullLoadEnable(false);
			stopLoad();
			isReving = false;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void getCommentUserInfo(List<PushCommentVo> templist) {
		// Handles only the head item per call, then removes it and recurses on the rest, so items
		// reach commentVoslist in query order (newest first).
		final List<PushCommentVo> tempCommentVoslList = templist;
		String fuid = tempCommentVoslList.get(0).getCom_user();
		boolean have_user = false;

		// A cache hit copies name and head from the application's user list without any network
		// call.
		for (int i = 0; i < application.getListIMuserInfoVos().size(); i++) {
			if (fuid.equals(application.getListIMuserInfoVos().get(i).getUid())) {
				tempCommentVoslList.get(0).setCom_name(application.getListIMuserInfoVos().get(i).getName());
				tempCommentVoslList.get(0).setCom_head(application.getListIMuserInfoVos().get(i).getHead());
				commentVoslist.add(tempCommentVoslList.get(0));
				tempCommentVoslList.remove(0);
				have_user = true;
				break;
			}
		}

		// On a cache hit the recursion stays synchronous; once the list is empty, the post lookup
		// starts at buffer index 0.
		if (have_user) {
			if (tempCommentVoslList.size() > 0)
				getCommentUserInfo(tempCommentVoslList);
			else {// 结束
				GetAllFriendCircleRecord(0);
			}
			return;
		}

		// On a cache miss the commenter is fetched over the network, and the rest of the chain
		// continues from the callback.
		if (NetworkUtils.isConnected(NewCommentActivity.this)) {
			PaintApi busA = new PaintApi();
			busA.GetUserInfoAction(fuid, new PanLvApi.ClientAjaxCallback() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Logger.v("xdyLog.Rev", "获取用户信息:" + t);
					String data = ErrorCode.getData(getBaseContext(), t);

					try {
						String s = data;
						// An empty reply ends the chain; the current item and the rest of the page
						// are not added.
						if (TextUtils.isEmpty(s)) {
							stopLoad();
							isReving = false;
							return;
						}
						// Replies of "0" or "[]" still let the item through, with no name or head;
						// a parsed user is added to the cache so later items by the same commenter
						// hit it.
						if (!TextUtils.isEmpty(s) && !s.equals("0") && !s.equals("[]")) {
							JSONObject jsmsgJson = JSON.parseObject(s);
							IMuserInfoVo userinfo = JSON.toJavaObject(jsmsgJson, IMuserInfoVo.class);

							tempCommentVoslList.get(0).setCom_name(userinfo.getName());
							tempCommentVoslList.get(0).setCom_head(userinfo.getHead());
							application.AddIMuserInfoVos(userinfo);
						}

						commentVoslist.add(tempCommentVoslList.get(0));
						tempCommentVoslList.remove(0);
						if (tempCommentVoslList.size() > 0)
							getCommentUserInfo(tempCommentVoslList);
						else {// 结束
							GetAllFriendCircleRecord(0);
						}

					} catch (Exception e) {
						e.printStackTrace();
						stopLoad();
						isReving = false;
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// A failed request stops the chain; items already in the buffer stay there and
					// are not shown.
					stopLoad();
					isReving = false;
				}
			});

		} else {
			stopLoad();
			isReving = false;
		}
	}

	/**
	 * Resolves the post for buffer item index from three sources in turn: rows already in the
	 * adapter, earlier items in this buffer, then the server. Each success moves on to index + 1
	 * or, at the last item, appends the whole buffer to the adapter.
	 */
	public void GetAllFriendCircleRecord(final int index) {
		if (commentVoslist.size() <= index) {
			stopLoad();
			isReving = false;
		}

		String id = commentVoslist.get(index).getRes_id();

		// Reuses the post object of any shown row with the same res_id; for example, a second
		// comment on an already listed post needs no request.
		if (listAdapter.getCount() > 0) {// 从listAdapter获取
			for (int i = 0; i < listAdapter.getCount(); i++) {
				if (listAdapter.getItem(i).getRes_id().equals(id)) {
					Logger.v("xdyLog.Show", "从listAdapter获取");
					commentVoslist.get(index).setFriendCircleVo(listAdapter.getItem(i).getFriendCircleVo());

					if (commentVoslist.size() > index + 1) {
						GetAllFriendCircleRecord(index + 1);
					} else {
						listAdapter.addList(commentVoslist);
						commentVoslist.clear();
						stopLoad();
						isReving = false;
					}
					return;
				}
			}
		}

		// Looks only at items before index, because only those already have a post attached.
		if (index > 0) {// 从commentVoslist获取
			for (int i = 0; i < index; i++) {
				if (commentVoslist.get(i).getRes_id().equals(id)) {
					Logger.v("xdyLog.Show", "从commentVoslist获取");
					commentVoslist.get(index).setFriendCircleVo(commentVoslist.get(i).getFriendCircleVo());

					if (commentVoslist.size() > index + 1) {
						GetAllFriendCircleRecord(index + 1);
					} else {
						listAdapter.addList(commentVoslist);
						commentVoslist.clear();
						stopLoad();
						isReving = false;
					}
					return;
				}
			}
		}

		// 通过网络获取
		NewBusinessApi busA = new NewBusinessApi();
		// A network fetch is under way, so the flag stays set until JsonFirendCircle or a failure
		// ends the chain.
		isReving = true;
		Logger.v("xdyLog.Send", "获取亲子圈的信息及评论uid:" + uid + "  resid:" + id);
		// Asks the server for the post with res_id id on behalf of the current uid; the reply is
		// parsed for this same buffer index.
		busA.AllFirendCircleListAction(uid, id, null, "2", null, null, "0", "1", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					Logger.v("xdyLog.Rev", "获取亲子圈及评论信息:" + t);
					String data = ErrorCode.getData(getBaseContext(), t);
					if (TextUtils.isEmpty(data)) {
						stopLoad();
						isReving = false;
						return;
					}

					JsonFirendCircle(data, index);

				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.Error", "解析data错误");
					stopLoad();
					isReving = false;
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
				showToast("网络堵车，请稍后再试!");
				Logger.v("xdyLog.Rev", "获取亲子圈信息失败");
			}
		});

	}

	/**
	 * Parses a reply whose "result" holds posts and whose "commall" holds comment lists keyed by
	 * post showid, attaches the first post to buffer item index, and continues the chain.
	 */
	void JsonFirendCircle(String data, int index) {
		JSONObject jump = JSON.parseObject(data);
		String cirString = jump.getString("result");

		JSONArray commallJsonArray = null;
		try {
			// If commall does not parse, it stays null, and the loop below treats the post as
			// having no comments.
			commallJsonArray = JSON.parseArray(jump.getString("commall"));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.v("xdyLog.Error", "new JSONArray Error");
		}

		// When the post has no data, its message row is deleted by id and removed from the buffer.
		// The next item then sits at the same index, so the retry uses index, not index + 1: with
		// three buffered items and index 1 removed, size 2 > 1 retries index 1.
		if (TextUtils.isEmpty(cirString) || cirString.equals("[]")) {// 该亲子圈无数据,删除
			String where = "id = " + commentVoslist.get(index).getId();
			finalDb.deleteByWhere(PushCommentVo.class, where);
			commentVoslist.remove(index);

			if (commentVoslist.size() > index) {
				GetAllFriendCircleRecord(index);
				return;
			} else {
				if (commentVoslist.size() > 0) {// 结束
					listAdapter.addList(commentVoslist);
					commentVoslist.clear();
				}
				stopLoad();
				isReving = false;
				return;
			}
		}

		// A "0" result ends loading without appending the buffer to the adapter.
		if (cirString.equals("0")) {
			Logger.v("xdyLog.Rev", "获取朋友圈信息错误");
			stopLoad();
			isReving = false;
			return;
		}
		List<FriendCircleVo> mFriendCircleVos = JSON.parseArray(cirString, FriendCircleVo.class);
		for (FriendCircleVo friendCircleVo : mFriendCircleVos) {
			String tempString = friendCircleVo.getVal();
			if (!TextUtils.isEmpty(tempString)) {
				// Server text uses "<br>" for line breaks; they become newlines for the TextView.
				tempString = tempString.replace("<br>", "\n");
				friendCircleVo.setVal(tempString);
			}

			String showidString = friendCircleVo.getShowid();

			List<CommentVo> commentVo_list = new ArrayList<CommentVo>();
			String zannames = null;
			List<String> zanloginnameList = new ArrayList<String>();

			// Scans commall for the first object that has this post's showid as a key. Objects
			// without the key are skipped, "[]" or "0" stops the scan, and after one matching
			// object is parsed the loop breaks.
			for (int i = 0; commallJsonArray != null && i < commallJsonArray.size(); i++) {
				try {
					JSONObject obj = commallJsonArray.getJSONObject(i);
					String commallStr = obj.getString(showidString);
					if (TextUtils.isEmpty(commallStr)) {
						continue;
					}
					if (commallStr.equals("[]") || commallStr.equals("0")) {
						break;
					}
					List<CommentVo> commentVo_array = JSON.parseArray(commallStr, CommentVo.class);
					for (CommentVo commentVo : commentVo_array) {
						String conComments = commentVo.getComContents();
						if (!TextUtils.isEmpty(conComments)) {
							conComments = conComments.replace("<br>", "\n");
							commentVo.setComContents(conComments);
						}

						String uid = commentVo.getUid();

						String name = commentVo.getNickName();
						String loginName = commentVo.getUid();
						// Entries missing a nickname or uid are dropped from both the likes and
						// the comments.
						if (TextUtils.isEmpty(name) || TextUtils.isEmpty(uid)) {
							continue;
						}

						// A like marker joins liker names with "、", once per uid. For example,
						// likes from uid A, uid A and uid B give "nameA、nameB" and the list [A,
						// B]; all other entries become visible comments.
						if (commentVo.getComContents().equals("goodComment2014")) {// 赞
							if (zanloginnameList.contains(loginName) == false) {
								if (TextUtils.isEmpty(zannames)) {
									zannames = name;
								} else {
									zannames += "、" + name;
								}
								zanloginnameList.add(loginName);
							}
						} else {
							commentVo_list.add(commentVo);
						}
					}

					break;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// When there are no likes, comment_like stays null while the lists are set empty.
			friendCircleVo.setComment_like(zannames);
			friendCircleVo.setComment_loginnameList(zanloginnameList);
			friendCircleVo.setListcommentVos(commentVo_list);

			commentVoslist.get(index).setFriendCircleVo(friendCircleVo);
			// 只取第一条亲子圈记录
			break;
		}

		// Advances to the next buffer item, or at the end appends the page to the adapter and
		// releases the flag.
		if (commentVoslist.size() > index + 1) {
			GetAllFriendCircleRecord(index + 1);
		} else {
			listAdapter.addList(commentVoslist);
			commentVoslist.clear();
			stopLoad();
			isReving = false;
		}
	}

	/**
	 * Only pull-to-load is enabled; pull-to-refresh is off, and onRefresh does nothing.
	 */
	private void BindView() {
		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}

	private void initData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		customerVo = application.getCustomerVo();
		uid = userInfoVo.getUid();
		nickname = customerVo.getName();
		headImg = customerVo.getHead();
		// The database handle is built from the signed-in user, so each user pages their own
		// push-comment table.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);

		// The working buffer ends up as a fresh empty list; page contents always come from the
		// database, not from this extra.
		commentVoslist = (List<PushCommentVo>) getIntent().getSerializableExtra("newcommentlist");
		maxtime = getIntent().getStringExtra("maxtime");
		firstSize = getIntent().getIntExtra("size", 1);

		commentVoslist = new ArrayList<PushCommentVo>();
	}

	private void addLisener() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case DELETEQUEST_CODE:// 删除该记录的消息
				// With no tapped row recorded, the reply is ignored.
				if (resid == null || resid == "") {
					return;
				}

				// Deletes the post's messages from storage, then from the adapter. The adapter
				// loop runs backwards so a removal does not shift rows that have not yet been
				// checked.
				String where = "res_id = '" + resid.replace("'", "''") + "'";
				finalDb.deleteByWhere(PushCommentVo.class, where);

				for (int i = listAdapter.getCount() - 1; i >= 0; i--) {
					if (resid.equals(listAdapter.getItem(i).getRes_id())) {
						listAdapter.removeObject(listAdapter.getItem(i));
					}
				}

				listAdapter.notifyDataSetChanged();

				break;

			}
			break;
		}
	}

	@Override
	protected void initTitle() {
		setTitleContent("消息");
		setBtnBack();
		setTitleRight("清空");
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The adapter count is the offset for the next page: an empty list asks for firstSize rows,
	 * and six shown rows give getCommentInfo(6, 6).
	 */
	@Override
	public void onLoadMore() {
		finalBitmap.flushCache();

		if (isReving == false) {
			int listsize = listAdapter.getCount();
			if (listsize == 0) {
				getCommentInfo(listsize, firstSize);
			} else {
				getCommentInfo(listsize, pageSize);
			}
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		new AlertDialog.Builder(this).setMessage("清空所有消息?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The database call gets no condition, and the adapter is emptied in the
						// same step so the screen matches what the dialog says.
						finalDb.deleteByWhere(PushCommentVo.class, null);
						listAdapter.removeAll();
						listView.setPullLoadEnable(false);// 不能再加载
						showToast("清空成功!");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Both stop calls run on every path that ends a page chain, so the list's loading footer is
	 * released whatever the outcome.
	 */
	private void stopLoad() {
		listView.stopLoadMore();// 停止加载更多
		listView.stopRefresh();// 停止刷新
	}

	class MyAdapter extends ObjectBaseAdapter<PushCommentVo> {

		@Override
		public void addList(List<PushCommentVo> l_lists) {
			if (l_lists != null) {
				getLists().addAll(l_lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(PushCommentVo list) {
			// Unlike addList, this does not notify the list, so callers must refresh the view
			// themselves.
			lists.add(list);
		}

		@Override
		public PushCommentVo getItem(int position) {
			return super.getItem(position);
		}

		public List<PushCommentVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.newcomment_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}

			// Every optional view is hidden first because a recycled row still shows whatever the
			// previous item made visible.
			ViewHolderInit(viewHolder);

			Logger.v("xdyLog.Show", "------------position:" + position + "------------");
			try {
				// A row that fails to bind, for example one whose post object is missing, is
				// logged and left partly filled instead of breaking the list.
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position, View convertView) {
			final PushCommentVo pushCommentVo = getItem(position);

			// 头像
			String headUrl = pushCommentVo.getCom_head();
			if (TextUtils.isEmpty(headUrl)) {// 无头像
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.headImg.setImageResource(R.drawable.default_avatar);
			} else {
				Logger.v("xdyLog.Show", "头像:" + headUrl);
				finalBitmap.display(viewHolder.headImg, headUrl);
			}

			// 姓名
			String nameString = pushCommentVo.getCom_name();
			if (TextUtils.isEmpty(nameString)) {// 无姓名
				Logger.v("xdyLog.Show", "姓名为空");
				viewHolder.name.setText("");
			} else {
				Logger.v("xdyLog.Show", "姓名:" + nameString);
				viewHolder.name.setText(nameString);
			}

			// 消息类型
			String comContent = pushCommentVo.getCom_contents();
			// The like marker shows only the like icon; any other content is shown as comment
			// text.
			if (comContent.equals("goodComment2014")) {// 点赞
				viewHolder.commentlike.setVisibility(View.VISIBLE);
			} else {// 评论
				viewHolder.comment.setVisibility(View.VISIBLE);

				String touid = pushCommentVo.getCom_touser();
				String nikenameString = pushCommentVo.getCom_tonickname();
				// The "回复了" prefix is added only when the reply targets someone other than the
				// current user.
				if (!TextUtils.isEmpty(touid) && !TextUtils.isEmpty(nikenameString) && !touid.equals(uid)) {
					viewHolder.comment.setText("回复了" + nikenameString + ":" + comContent);
				} else {
					viewHolder.comment.setText(comContent);
				}
			}

			// 时间
			String timeString = pushCommentVo.getCom_time();
			if (!TextUtils.isEmpty(timeString)) {// 时间
				Logger.v("xdyLog.Show", "时间:" + timeString + "000");
				// The stored time is in seconds; appending "000" scales it to milliseconds, so
				// "1400000000" becomes "1400000000000".
				String time = TextdescTool.timeDifference(timeString + "000");
				viewHolder.time.setText(time);
			} else {
				Logger.v("xdyLog.Show", "时间为空");
				viewHolder.time.setText("");
			}

			// 类型
			String typeSele = pushCommentVo.getFriendCircleVo().getType();
			int selectedPosition = 0;
			try {
				selectedPosition = Integer.parseInt(typeSele);
			} catch (Exception e2) {
				Logger.v("xdyLog.Error", "类型错误:" + typeSele);
				e2.printStackTrace();
			}
			Logger.v("xdyLog.Show", "类型:" + typeSele);
			// 显示
			if (selectedPosition == 5) {// 宝宝评估
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText("宝宝评估");
			} else if (selectedPosition == 24) {// 投票
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText("投票信息");
			} else if (selectedPosition == 23) {// 老师点评
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText("教师点评");
			} else if (selectedPosition == 26) {// 教学
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText("教学信息");
			} else if (selectedPosition == 27) {// 通知
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText("教师通知");
			} else if (selectedPosition == 21) {// 食谱
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText("食谱信息");
			} else if (selectedPosition == 28) {// 考勤
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText("考勤接送");
			} else if (selectedPosition == 25) {// 资讯
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText("资讯推送");
			} else if (selectedPosition == 30) {// 宝宝评估
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText("宝宝评估");
			} else if (selectedPosition == 1) {// 视频
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText("视频分享");
			} else {
				String pic = pushCommentVo.getFriendCircleVo().getUrl();
				if (!TextUtils.isEmpty(pic)) {
					// Picture URLs are joined by "#", and only the first is shown: "a.jpg#b.jpg"
					// shows a.jpg. A value made only of "#" splits into zero parts and falls back
					// to the post text.
					String[] picUrls = pic.split("#");
					int num = picUrls.length;
					if (num > 0) {// 图片
						String url = picUrls[0];

						viewHolder.image.setVisibility(View.VISIBLE);
						finalBitmap.display(viewHolder.image, url);
					} else {// 文字
						String text = pushCommentVo.getFriendCircleVo().getVal();

						viewHolder.content.setVisibility(View.VISIBLE);
						viewHolder.content.setText(text);
					}
				} else {
					String text = pushCommentVo.getFriendCircleVo().getVal();

					viewHolder.content.setVisibility(View.VISIBLE);
					viewHolder.content.setText(text);
				}
			}
			viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(View v) {
					// Remembers the post so a deletion reported by RecordDetailActivity can remove
					// its messages.
					resid = pushCommentVo.getRes_id();

					Intent goRecord = new Intent(NewCommentActivity.this, RecordDetailActivity.class);

					RecordDetailVo recordDetailVo = new RecordDetailVo();
					List<String> picUrlList = new ArrayList<String>();
					String pic = pushCommentVo.getFriendCircleVo().getUrl();
					if (!TextUtils.isEmpty(pic)) {
						String[] picUrls = pic.split("#");
						int num = picUrls.length;
						for (int i = 0; i < num; i++) {
							picUrlList.add(picUrls[i]);
						}
					}

					// cre_time is in seconds and is widened to long before multiplying, since for
					// example 1400000000 × 1000 does not fit in an int. A missing time becomes 0,
					// the epoch.
					int itime = 0;
					if (!TextUtils.isEmpty(pushCommentVo.getFriendCircleVo().getCre_time()))
						itime = Integer.parseInt(pushCommentVo.getFriendCircleVo().getCre_time());
					Date curDate = new Date((long) itime * 1000);
					SimpleDateFormat simpleDateFormatsmp = new SimpleDateFormat("yyyyMMddHHmmss");
					String subTime = simpleDateFormatsmp.format(curDate);

					recordDetailVo.setPicUrlList(picUrlList);
					// Name, uid and head belong to the signed-in user, not to the commenter on
					// this row.
					recordDetailVo.setName(nickname);
					recordDetailVo.setUid(uid);
					recordDetailVo.setHeadImg(headImg);
					recordDetailVo.setResId(pushCommentVo.getFriendCircleVo().getShowid());
					recordDetailVo.setTip(pushCommentVo.getFriendCircleVo().getName());
					recordDetailVo.setVal(pushCommentVo.getFriendCircleVo().getVal());
					recordDetailVo.setType(pushCommentVo.getFriendCircleVo().getType());
					recordDetailVo.setUpdateTime(subTime);
					recordDetailVo.setComment_like(pushCommentVo.getFriendCircleVo().getComment_like());
					recordDetailVo.setComment_loginnameList(pushCommentVo.getFriendCircleVo()
							.getComment_loginnameList());
					recordDetailVo.setListcommentVos(pushCommentVo.getFriendCircleVo().getListcommentVos());
					goRecord.putExtra("tag", "5");
					goRecord.putExtra("data", recordDetailVo);
					startActivityForResult(goRecord, DELETEQUEST_CODE);
				}
			});

		}

	}

	/**
	 * Resets a holder to the state where all four optional views are hidden; bindView then shows
	 * only the ones that apply.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.image.setVisibility(View.GONE);
		viewHolder.content.setVisibility(View.GONE);
		viewHolder.comment.setVisibility(View.GONE);
		viewHolder.commentlike.setVisibility(View.GONE);
	}

	/**
	 * Caches a row's child views so each bind avoids repeated findViewById lookups.
	 */
	static class ViewHolder {
		// 评论
		public LinearLayout commentLayout;
		public ImageView headImg;
		public TextView name;
		public TextView comment;
		public ImageView commentlike;

		public TextView time;

		// 亲子圈
		public ImageView image;
		public TextView content;

		/**
		 * Looks up all eight child views once in a freshly inflated newcomment_item row.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
			viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.comment = (TextView) view.findViewById(R.id.comment);
			viewHolder.commentlike = (ImageView) view.findViewById(R.id.comment_like);

			viewHolder.time = (TextView) view.findViewById(R.id.time);

			viewHolder.image = (ImageView) view.findViewById(R.id.image);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			return viewHolder;
		}
	}

	/**
	 * Left empty because BindView switches pull-to-refresh off.
	 */
	@Override
	public void onRefresh() {
	}
}
