/*
 * Shows a paged list of growth-record or class-show entries that match a search string passed in
 * the launching intent, and lets the user open, delete and repost them. onCreate reads the "tag"
 * extra to choose student mode ("1") or class mode ("2"), fills the header and query fields, and
 * attaches MyAdapter before the first getGrowthList call. The request callback filters and
 * normalises each page, then appends it to the adapter, whose bindView picks a row layout from
 * each entry's numeric type. Paging state in startRecord, droppedCount, endTime and isReving is
 * shared by the callback, onLoadMore and onActivityResult. In class mode, the ids of deleted
 * entries are collected and handed back to the caller when the user leaves by either back path.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.ui.ContentDetailActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ZhuanZai;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.PicVo;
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
 * 成长档案
 * 
 */
public class GrowthFileSearchActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Built anew on each tap of the header background and dismissed inside itemsOnClick, which
	 * reads this field, so that listener only works after the window has been created here.
	 */
	private ChangeConverPopupWindow menuWindow = null; // 弹出框
	private MyApplication application;
	private UserInfoVo userInfoVo = null;
	private CustomerVo customerVo = null;
	/**
	 * Ids of entries deleted in class mode, filled by the delete dialog and by a DELETEQUEST_CODE
	 * result. They are returned as the "blId" extra only when the list is non-empty.
	 */
	private List<String> Delete_blIdList;
	private StudentVo studentVo;
	private String uid = null;
	private String sid = null;
	private String nickname = null;
	private String headImg = null;
	private String background = null;
	private String showheadImg = null;
	private String showName = null;
	private String showbackground = null;
	private String loginname = null;
	/**
	 * User type from UserInfoVo; the share button offers reposting only when this equals "2".
	 */
	private String type = null;
	/**
	 * Mode from the launching intent: "1" shows one student's records, "2" a class feed. Many
	 * methods call tag.equals directly, so the extra has to be present.
	 */
	private String tag = null;
	private FinalBitmap finalBitmap;
	private View.OnClickListener individualAction;
	/**
	 * This field and the repost fields below are filled only in the repost dialog, just before
	 * ZhuanZai.ToFriend is called, and hold the entry chosen last.
	 */
	String tuidString = null; // 转载者uid
	String zhuanzai_urlString = null; // 转载url
	String residString = null; // 转载resid
	String zhuanzai_type = null; // 转载类型
	String zhuanzai_contentString;
	String picString;
	private String shareString = null; // 转载内容
	private String creater = null;
	private String clsId = null;
	private String showuid = null;
	private String titleString = null;
	/**
	 * Upper time bound sent with every page request. It stays null until the first non-empty page
	 * sets it, and is then reused for each later page until onActivityResult resets the list.
	 */
	private String endTime = null;
	/**
	 * Search text from the "data" extra, passed unchanged to every page request.
	 */
	private String inputSearch;

	/**
	 * Offset of the next page, recomputed before each request from the rows held plus
	 * droppedCount.
	 */
	private int startRecord = 0;
	/**
	 * Rows requested per call. A response with fewer rows, dropped rows included, turns load-more
	 * off.
	 */
	private int pageSize = 4;
	/**
	 * True while a page request is in flight; onLoadMore starts no new request while it is set.
	 */
	private boolean isReving = false;
	/**
	 * Running count of server rows discarded because their type was neither "0" nor "1". It is
	 * added into the offset so those rows are not fetched again: a first page of 4 with 1 dropped
	 * leaves 3 rows, and the next offset is 3 + 1 = 4.
	 */
	private int droppedCount = 0;
	private MyAdapter listAdapter;
	private XListView listView;
	private ImageView viewAvatar;
	private TextView viewUserName;
	private View headView;
	private ImageView viewBackll;
	/**
	 * Row index acted on by a DELETEQUEST_CODE result; -1 fails the range check there, so nothing
	 * is removed.
	 */
	private int select_index = -1;

	/**
	 * REQUEST_CODE marks the background-change screen, ADDREQUEST_CODE the add-photo screen whose
	 * result reloads the list, and DELETEQUEST_CODE a result that removes the row at select_index.
	 */
	public static final int REQUEST_CODE = 10;
	public static final int ADDREQUEST_CODE = 11;
	public static final int DELETEQUEST_CODE = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_layout);
		// The extras bundle must exist and hold "tag"; a value other than "1" or "2" leaves every
		// mode-specific field null.
		tag = getIntent().getExtras().getString("tag"); // 类型：1为成长档案进入：2 班级秀进入
		application = (MyApplication) getApplication();
		customerVo = application.getCustomerVo();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		nickname = customerVo.getName();
		headImg = customerVo.getHead();
		background = customerVo.getBackground();
		loginname = userInfoVo.getLoginname();
		type = userInfoVo.getType();
		// Class mode: header images, name, creator, uid and sid all come from the intent, and the
		// title falls back to a fixed label when no name was passed.
		if (tag.equals("2")) {
			clsId = getIntent().getExtras().getString("clsId");
			showheadImg = getIntent().getExtras().getString("headImg");
			showbackground = getIntent().getExtras().getString("backImg");
			showName = getIntent().getExtras().getString("nickname");
			creater = getIntent().getExtras().getString("creater");
			showuid = getIntent().getExtras().getString("uid");
			sid = getIntent().getExtras().getString("sid");
			titleString = showName;
			if (TextUtils.isEmpty(titleString)) {
				titleString = "班级秀";
			}
		} else if (tag.equals("1")) {

			// Student mode: the serialized StudentVo supplies avatar, name and sid, the header
			// background is the user's own, and showuid is the viewer's uid.
			studentVo = (StudentVo) getIntent().getSerializableExtra("studentVo");

			showheadImg = studentVo.getPicUrl();
			showbackground = background;
			showName = studentVo.getStuName();
			creater = null;
			sid = studentVo.getSid();
			clsId = null;
			showuid = uid;
			titleString = "成长档案";
		}
		// The "data" extra is cast to String, so if present it must be a String; null is passed on
		// to the request unchanged.
		inputSearch = (String)getIntent().getSerializableExtra("data");
		Delete_blIdList = new ArrayList<String>();
		endTime = null;
		// init must run first because it finds listView, and the adapter must be attached before
		// getGrowthList because the offset is read from its count.
		init();
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		getGrowthList(inputSearch);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	protected void titleBtnBack() {
		// In class mode the deleted ids go back as RESULT_OK before the screen closes; with none
		// deleted no result is set.
		if (tag.equals("2")) {
			if (Delete_blIdList.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("blId", (Serializable) Delete_blIdList);
				setResult(RESULT_OK, intent);
			}
		}
		super.titleBtnBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns deleted ids exactly as the title back button does.
		if ((KeyEvent.KEYCODE_BACK == keyCode)) {
			if (tag.equals("2")) {
				if (Delete_blIdList.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("blId", (Serializable) Delete_blIdList);
					setResult(RESULT_OK, intent);
				}
			}
		}
		// Only the result is set here; the key event is still passed to the superclass handler.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取成长档案信息列表
	 */
	public void getGrowthList(String inputString) {
		// A failed checkNetWork only stops the indicators and clears isReving. The next three
		// checks just show a toast and leave isReving as it was.
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
		} else if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
		} else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
		} else {
			// Student mode sends ctype "0" with the student's sid. Class mode sends ctype "1" with
			// no sid and relies on clsId and creater.
			BusinessApi busA = new BusinessApi();
			String ctype = "0";
			String getsid = sid;
			if (tag.equals("2")) {
				ctype = "1";
				getsid = null;
			}
			isReving = true;
			// Paging is by offset: the next request starts at the number of rows already held plus
			// the rows dropped by type, so it is 0 on the first load and after the list is cleared.
			startRecord = listAdapter.getCount() + droppedCount;
			Logger.v("xdyLog.Send", "uid:" + uid + "  sid:" + getsid
					+ "  clsId:" + clsId + "  creater:" + creater + "  ctype:"
					+ ctype + " endTime:" + endTime + "  startRecord:"
					+ startRecord + "  pageSize:" + pageSize);
			// Arguments are positional: offset and page size go as strings, and the search text
			// goes in the slot after pageSize.
			busA.growShowListAction(uid, getsid, clsId, creater, null, null,
					ctype, null, endTime, "" + startRecord, "" + pageSize,inputString,null,
					new PanLvApi.ClientAjaxCallback() {
						@SuppressLint("SimpleDateFormat")
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// The load indicators stop before the payload is examined, so they end
							// on every success path.
							GrowthFileSearchActivity.this.stopLoad();
							String dataString = ErrorCode.getData(
									GrowthFileSearchActivity.this.getBaseContext(), t);
							// An empty payload only clears isReving; load-more stays enabled, so
							// the user can try again.
							if (TextUtils.isEmpty(dataString)) {
								Logger.v("xdyLog.Rev", "data为空");
								isReving = false;
							} else {

								try {
									// The payload arrives URL-encoded. If decoding fails, a toast
									// is shown and the handler returns early.
									dataString = URLDecoder.decode(dataString,
											"utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									Logger.v("xdyLog.Error", "加入成功档案异常");
									Toast.makeText(GrowthFileSearchActivity.this,
											"网络超时,请稍候再试",
											Toast.LENGTH_LONG).show();
									return;
								}

								Logger.v("xdyLog.Rev",
										"获取成长档案信息[" + startRecord + "]:"
												+ dataString);
								// "[]" means no more rows, so load-more is turned off. A payload
								// of "0" is logged as an error and changes nothing.
								if (!TextUtils.isEmpty(dataString)
										&& !dataString.equals("[]")) {
									if (!dataString.equals("0")) {
										int count = 0;
										List<GrowthFileVo> data = JSON.parseArray(dataString,
												GrowthFileVo.class);
										// 只保留类型 0 和 1 的记录
										for (int i = data.size() - 1; i >= 0; i--) {
											// The loop runs from the end, so remove(i) only shifts
											// rows that have already been checked.
											if (!data.get(i)
													.getType()
													.equals("0")
													&& !data.get(i).getType()
															.equals("1")) {
												data.remove(i);
												count++;
											}
										}
										// In each kept row, "<br>" tags become newlines and the
										// like and comment fields are reset to empty lists, so
										// later code never sees stale comment data.
										for (GrowthFileVo growthFileVo : data) {
											String valString = growthFileVo.getVal();
											if (!TextUtils.isEmpty(valString)) {
												valString = valString.replace(
														"<br>", "\n");
												growthFileVo.setVal(valString);
											}
											growthFileVo.setComment_like(null);
											List<String> comment_loginnameList = new ArrayList<String>();
											List<CommentVo> listcommentVos = new ArrayList<CommentVo>();
											growthFileVo.setComment_loginnameList(comment_loginnameList);
											growthFileVo.setListcommentVos(listcommentVos);
										}
										// droppedCount has to grow before the next request
										// computes its offset from it.
										droppedCount += count;
										listAdapter.addList(data);
										// endTime is fixed only once, from the first row in the
										// list. Its yyyyMMddHHmmss time is parsed, cut to whole
										// seconds and moved one second later, so 12:00:59 becomes
										// 12:01:00. A parse failure leaves endTime null, and the
										// next non-empty page tries again.
										if (endTime == null) {
											if (listAdapter.getCount() > 0) {
												String temptimeString = listAdapter.getItem(0).getUpdateTime();
												if (!TextUtils.isEmpty(temptimeString)) {
													SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
													Date curDate;
													try {
														curDate = df.parse(temptimeString);
														long logtime = curDate.getTime();
														int itime = (int) (logtime / 1000) + 1;
														curDate = new Date(itime * 1000L);
														endTime = new SimpleDateFormat("yyyyMMddHHmmss").format(curDate);
													} catch (ParseException e) {
														e.printStackTrace();
														endTime = null;
													}
												}
											}
										}
										// Dropped rows count toward the page, since the server
										// sent them. With pageSize 4, two kept rows plus one
										// dropped row make 3 < 4, so load-more is turned off.
										if (data.size() + count < pageSize) {
											listView.setPullLoadEnable(false);
										}
									} else {
										Logger.v("xdyLog.Rev", "获取成长档案信息错误");
									}
								} else {
									listView.setPullLoadEnable(false);
								}
								// Reached on every decoded, non-empty path, including the "0"
								// case, so the next load-more can run.
								isReving = false;
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							// The list, offset and endTime are left untouched, so the next
							// load-more asks for the same page again.
							super.onFailure(t, strMsg);
							GrowthFileSearchActivity.this.stopLoad();
							isReving = false;
							GrowthFileSearchActivity.this.showToast("网络堵车，请稍后再试!");
							Logger.v("xdyLog.Rev", "获取成长档案信息请求失败");
						}
					});
		}
	}

	private void init() {
		listView = (XListView) findViewById(R.id.listView);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		// Load-more starts enabled and pull-to-refresh is off, which matches the empty onRefresh.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true); // 允许加载更多
		listView.setPullRefreshEnable(false);
	}

	private void addLisener() {
		// Stores a header click handler in individualAction.
		individualAction = new IndividualCenterOnClick();
	}

	class IndividualCenterOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The background view opens the cover popup at the bottom of the root layout. The
			// avatar opens the child detail page only in student mode, because studentVo stays
			// null in class mode.
			int id = v.getId();
			switch (id) {
			case R.id.sns_back_ll:
				menuWindow = new ChangeConverPopupWindow(
						GrowthFileSearchActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow
						.showAtLocation(
								(View) findViewById(R.id.linear_baby_layout),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
								0); // 设置layout在PopupWindow中显示的位置
				break;
			case R.id.avatar_iv:
				if(studentVo!=null){
					Intent intent = new Intent(GrowthFileSearchActivity.this, ChildInfoActivity.class);
					intent.putExtra("data", studentVo);
					startActivity(intent);
				}
				break;

			default:
				break;
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a background change, reload the profile and redraw the header background.
		if ((RESULT_OK == resultCode) && (requestCode == REQUEST_CODE)) {
			customerVo = getMyCustomerVo();
			background = customerVo.getBackground();
			if (!TextUtils.isEmpty(background)) {
				Logger.v("xdyLog.Show", "背景图片:" + background);
				finalBitmap.display(viewBackll, background);
			}
		} else if ((RESULT_OK == resultCode) && (requestCode == ADDREQUEST_CODE)) {
			// After an add, the list is rebuilt from offset 0: rows, droppedCount and endTime are
			// cleared and load-more is re-enabled before reloading, so the first new page fixes a
			// fresh endTime.
			finalBitmap.flushCache();
			listAdapter.getLists().clear();
			listAdapter.notifyDataSetChanged();
			droppedCount = 0;
			listView.setPullLoadEnable(true);
			endTime = null;
			getGrowthList(inputSearch);
		} else if ((RESULT_OK == resultCode) && (requestCode == DELETEQUEST_CODE)) {
			// The range check skips a stale or unset index. In class mode the id is recorded
			// before removal, because it is read from the row that is about to be removed.
			if (select_index >= 0
					&& select_index <= listAdapter.getCount() - 1) {
				if (tag.equals("2")) {
					Delete_blIdList.add(listAdapter.getItem(select_index)
							.getBlId());
				}
				listAdapter.removeObject(listAdapter.getItem(select_index));
			}
		}
	}

	@Override
	protected void initTitle() {
		// Falls back to the growth label when no title was derived. Only student mode gets the
		// camera button, which leads to titleBtnRight.
		if (TextUtils.isEmpty(titleString)) {
			setTitleContent("成长档案");
		} else {
			setTitleContent(titleString);
		}
		setBtnBack();
		if (tag.equals("1")) {
			setTitleRightBackgound(R.drawable.title_take_photo);
		}
	}

	/* 删除成长档案 */
	public void DeleteGrowth(String resId) {
		// The row has already been removed locally when this runs, and the server answer is only
		// logged ("1" counts as success), so a failed delete does not put the row back.
		NewBusinessApi busA = new NewBusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid + "  resid:" + resId);
		busA.deleteGrowAction(uid, resId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String dataString = ErrorCode.getData(
						GrowthFileSearchActivity.this.getBaseContext(), t);
				if (!TextUtils.isEmpty(dataString)) {
					try {
						Logger.v("xdyLog.Rev",
								"删除成长档案信息:"
										+ URLDecoder.decode(dataString, "utf-8"));
						if (URLDecoder.decode(dataString, "utf-8").equals("1")) {
							Logger.v("xdyLog.Rev", "删除成功");
						} else {
							Logger.v("xdyLog.Rev", "删除失败");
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
	 * Hides every part a recycled row may have shown for another type, so bindView only turns on
	 * what the current entry needs.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.tip.setText("");
		viewHolder.content.setText("");
		viewHolder.image_relativelayout.setVisibility(View.GONE);
		viewHolder.share_linearlayout.setVisibility(View.GONE);
		viewHolder.onlyone_image.setVisibility(View.GONE);
		viewHolder.video_image.setVisibility(View.GONE);
		viewHolder.multiple_image.setVisibility(View.GONE);
		viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
	}

	static class ViewHolder {
		public ImageView headImg;
		public TextView userName;
		public TextView content;
		public ImageView onlyone_image;
		public GridView multiple_image;
		public ImageView video_image;
		public TextView time;
		public TextView address;
		public TextView delete;
		public LinearLayout comcontents_linearlayout;
		public LinearLayout comcontents_like_linearlayout;
		public TextView comcontents_like_name;
		public ListView comcontents_list;
		public ImageButton ImgBtnComment;
		public TextView tip;
		public LinearLayout share_linearlayout;
		public ImageView share_image;
		public TextView share_content;
		public RelativeLayout image_relativelayout;
		public ImageButton share;
		public View line;

		/**
		 * Looks up a row's views once per inflation. The comment area, like line, comment list and
		 * comment button start hidden, and none of them is made visible again in this adapter.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
			viewHolder.userName = (TextView) view.findViewById(R.id.name);
			viewHolder.tip = (TextView) view.findViewById(R.id.tip);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.image_relativelayout = (RelativeLayout) view
					.findViewById(R.id.image_relativelayout);
			viewHolder.share_linearlayout = (LinearLayout) view
					.findViewById(R.id.share_linearlayout);
			viewHolder.share_image = (ImageView) view
					.findViewById(R.id.share_image);
			viewHolder.share_content = (TextView) view
					.findViewById(R.id.share_content);
			viewHolder.onlyone_image = (ImageView) view
					.findViewById(R.id.onlyone_image);
			viewHolder.video_image = (ImageView) view
					.findViewById(R.id.video_image);
			viewHolder.multiple_image = (GridView) view
					.findViewById(R.id.multiple_image);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.address = (TextView) view.findViewById(R.id.address);
			viewHolder.delete = (TextView) view.findViewById(R.id.delete);
			viewHolder.comcontents_linearlayout = (LinearLayout) view
					.findViewById(R.id.comcontents_linearLayout);
			viewHolder.comcontents_linearlayout.setVisibility(View.GONE);
			viewHolder.comcontents_like_linearlayout = (LinearLayout) view
					.findViewById(R.id.comcontents_like_linearLayout);
			viewHolder.comcontents_like_linearlayout
					.setVisibility(View.GONE);
			viewHolder.comcontents_like_name = (TextView) view
					.findViewById(R.id.comcontents_like_name);
			viewHolder.comcontents_like_name.setVisibility(View.GONE);
			viewHolder.comcontents_list = (ListView) view
					.findViewById(R.id.comcontents_list);
			viewHolder.comcontents_list.setVisibility(View.GONE);
			viewHolder.ImgBtnComment = (ImageButton) view
					.findViewById(R.id.addcontent);
			viewHolder.ImgBtnComment.setVisibility(View.GONE);
			viewHolder.line = view.findViewById(R.id.line_layout);
			viewHolder.share = (ImageButton) view.findViewById(R.id.share);
			return viewHolder;
		}
	}

	class MyAdapter extends ObjectBaseAdapter<GrowthFileVo> {
		@Override
		public void addList(List<GrowthFileVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				this.notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(GrowthFileVo t) {
			// Appends without notifying the view, unlike addList.
			lists.add(t);
		}

		public List<GrowthFileVo> getLists() {
			return lists;
		}

		@Override
		public GrowthFileVo getItem(int index) {
			return super.getItem(index);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled view keeps its holder in the tag. ViewHolderInit then clears whatever the
			// previous row left before bindView fills it.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(GrowthFileSearchActivity.this.getBaseContext()).inflate(
						R.layout.growth_file_item_2, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			ViewHolderInit(viewHolder);
			Logger.v("xdyLog.Show", "------------position:" + position
					+ "------------");
			bindView(viewHolder, position, convertView);
			return convertView;
		}

		private ChangeCommentWindow changecommentWindow;

		@SuppressLint("SimpleDateFormat")
		private void bindView(final ViewHolder viewHolder,
				final int position, final View convertView) {
			// The avatar comes from the entry's picture, then the header image, then the default
			// drawable.
			final GrowthFileVo growthFileVo = getItem(position);
			String tempString = "";
			// 头像
			tempString = growthFileVo.getPicUrl();
			if (TextUtils.isEmpty(tempString)) {
				tempString = showheadImg;
			}
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.headImg
						.setImageResource(R.drawable.default_avatar);
			} else {
				Logger.v("xdyLog.Show", "头像:" + tempString);
				finalBitmap.display(viewHolder.headImg, tempString);
			}
			// 姓名
			tempString = growthFileVo.getStudentName();
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "姓名为空");
				viewHolder.userName.setText("");
			} else {
				Logger.v("xdyLog.Show", "姓名:" + tempString);
				viewHolder.userName.setText(tempString);
			}
			// 时间显示
			tempString = growthFileVo.getUpdateTime();
			// The update time is stored as yyyyMMddHHmmss and shown as yyyy.MM.dd; an empty or
			// unparsable value clears the text.
			if (!TextUtils.isEmpty(tempString)) {
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate;
				try {
					curDate = df.parse(tempString);
					long logtime = curDate.getTime();
					Logger.v("xdyLog.Show", "时间:" + tempString + "(" + logtime
							+ ")");
					String curDateString = new SimpleDateFormat("yyyy.MM.dd")
							.format(curDate);
					viewHolder.time.setText(curDateString);
				} catch (ParseException e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间为空");
					viewHolder.time.setText("");
				}
			} else {
				Logger.v("xdyLog.Show", "时间为空");
				viewHolder.time.setText("");
			}

			// Every row offers delete. Confirming records the id in class mode, removes the row at
			// once and then sends the server request.
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(GrowthFileSearchActivity.this)
							.setMessage("确定删除此条信息吗?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (tag.equals("2")) {
												Delete_blIdList.add(growthFileVo.getBlId());
											}
											listAdapter
													.removeObject(growthFileVo);
											DeleteGrowth(growthFileVo.getBlId()); // 删除信息
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});
			// tip标识
			String typeString = growthFileVo.getType();
			// A non-numeric type leaves itype at 0, which falls through to the plain text and
			// picture branch.
			int itype = 0;
			try {
				itype = Integer.parseInt(typeString);
			} catch (Exception e) {
				Logger.v("xdyLog.Error", "类型错误:" + typeString);
				e.printStackTrace();
			}
			Logger.v("xdyLog.Show", "类型:" + typeString);
			// 内容
			final String contentString = growthFileVo.getVal();
			Logger.v("xdyLog.Show", "内容:" + contentString);
			// Type 5 shows a pushed evaluation card; tapping it opens the web view with the
			// entry's value and type 5.
			if (itype == 5) {
				Logger.v("xdyLog.Show", "宝宝评估,类型:" + itype);
				viewHolder.tip.setVisibility(View.VISIBLE);
				viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
				viewHolder.share_linearlayout.setVisibility(View.VISIBLE);
				viewHolder.tip.setText("收到了一个推送");
				viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");
				viewHolder.share_linearlayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent111111 = new Intent(
										GrowthFileSearchActivity.this,
										SystemInfoShowWebView.class);
								intent111111.putExtra("data",
										growthFileVo.getVal());
								intent111111.putExtra("type",5);
								startActivity(intent111111);
							}
						});
			} else {
				// Types 21 to 30 show a share card whose text and target depend on the exact
				// value. The type is copied to a final local for the click handler. Values with no
				// case, such as 22 or 29, show generic text and do nothing when tapped.
				if (itype >= 21 && itype <= 30) { // 推送分享
					Logger.v("xdyLog.Show", "推送分享,类型:" + itype);
					viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
					viewHolder.share_linearlayout.setVisibility(View.VISIBLE);
					viewHolder.share_image.setImageDrawable(null);
					viewHolder.tip.setVisibility(View.VISIBLE);
					viewHolder.tip.setText("分享了一条信息");
					final int share_type = itype;
					switch (share_type) {
					case 25:
						viewHolder.share_content.setText("这是一条资讯推送信息，点击查看详情");
						break;
					case 23:
						viewHolder.share_content.setText("这是一条教师点评信息，点击查看详情");
						break;
					case 21:
						viewHolder.share_content.setText("这是一条食谱信息，点击查看详情");
						break;
					case 26:
						viewHolder.share_content.setText("这是一条教学信息，点击查看详情");
						break;
					case 27:
						viewHolder.share_content.setText("这是一条教师通知，点击查看详情");
						break;
					case 28: // 考勤接送
						viewHolder.share_content.setText("这是一条考勤接送信息，点击查看详情");
						break;
					case 24:
						viewHolder.share_content.setText("这是一条投票信息，点击查看详情");
						break;
					case 30:
						viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");
						break;
					default:
						viewHolder.share_content.setText("这是一条信息，点击查看详情");
						break;
					}
					final String valString = growthFileVo.getVal();
					viewHolder.share_linearlayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (share_type) {
									case 25:
										Intent intent1111 = new Intent(
												GrowthFileSearchActivity.this,
												SystemInfoShowWebView.class);
										intent1111.putExtra("data", valString);
										intent1111.putExtra("type", share_type);
										startActivity(intent1111);
										break;
									case 23:
										Intent intent11111 = new Intent(
												GrowthFileSearchActivity.this,
												SystemInfoShowWebView.class);
										intent11111.putExtra("data", valString);
										intent11111.putExtra("type", share_type);
										startActivity(intent11111);
										break;
									case 21:
										Intent i = new Intent(
												GrowthFileSearchActivity.this,
												BabyWeekRecipeDetail.class);
										i.putExtra("data", valString);
										i.putExtra("type", share_type);
										startActivity(i);
										break;
									case 26:
										Intent intent11 = new Intent(
												GrowthFileSearchActivity.this,
												SystemInfoShowWebView.class);
										intent11.putExtra("data", valString);
										intent11.putExtra("type", share_type);
										startActivity(intent11);
										break;
									case 27:
										Intent intent111 = new Intent(
												GrowthFileSearchActivity.this,
												SystemInfoShowWebView.class);
										intent111.putExtra("data", valString);
										intent111.putExtra("type", share_type);
										startActivity(intent111);
										break;
									case 28:
										Intent intent1111111 = new Intent(
												GrowthFileSearchActivity.this,
												SafeSchoolDetailActivity.class);
										intent1111111.putExtra("data",
												valString);
										startActivity(intent1111111);
										break;
									case 24:
										Intent intent = new Intent(
												GrowthFileSearchActivity.this,
												VoteBehaceActivity.class);
										intent.putExtra("tag", 1);
										intent.putExtra("data", valString);
										startActivity(intent);
										break;
									case 30:
										Intent intent111111 = new Intent(
												GrowthFileSearchActivity.this,
												SystemInfoShowWebView.class);
										intent111111.putExtra("data",
												valString);
										intent111111.putExtra("type", share_type);
										startActivity(intent111111);
										break;
									default:
										break;
									}
								}
							});
				} else {
					// An entry with a name shows it as the text, and a tap opens the full value in
					// the detail page.
					if (!TextUtils.isEmpty(growthFileVo.getName())) {
						viewHolder.content.setVisibility(View.VISIBLE);
						viewHolder.content.setText(growthFileVo.getName());
						viewHolder.content
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												GrowthFileSearchActivity.this,
												ContentDetailActivity.class);
										intent.putExtra("title", "查看全文");
										intent.putExtra("content",
												contentString);
										startActivity(intent);
									}
								});
					}
					// 图片
					String pics = growthFileVo.getPics();
					// Pictures arrive as a JSON array of PicVo inside the entry. Type 1 treats the
					// first attachment as a video; the other types show images.
					if (!TextUtils.isEmpty(pics)) {
						List<PicVo> picvoList = JSON.parseArray(pics,
								PicVo.class);
						if (itype == 1) { // 视频
							// Only the video icon is shown; no thumbnail is loaded, and tapping
							// plays the first attachment's URL.
							if (picvoList != null && picvoList.size() > 0) {
								final String urlString = picvoList.get(0)
										.getAtachUrl();
								Logger.v("xdyLog.Show", "视频url:" + urlString);
								viewHolder.image_relativelayout
										.setVisibility(View.VISIBLE);
								viewHolder.video_image.setVisibility(View.VISIBLE);
								viewHolder.video_image
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														GrowthFileSearchActivity.this,
														VideoPlayActivity.class);
												Logger.v("xdyLog.Send","url:"+urlString);
												intent.putExtra("url", urlString);
												startActivity(intent);
											}
										});
							}
						} else {  //图
							// Exactly one picture is loaded into the single image view. A tap
							// opens the viewer with that URL plus the name and id it needs for
							// reposting.
							if (picvoList != null && picvoList.size() == 1) {
								final String urlString = picvoList.get(0)
										.getAtachUrl();
								Logger.v("xdyLog.Show", "单图,url:" + urlString);
								viewHolder.image_relativelayout
										.setVisibility(View.VISIBLE);
								viewHolder.onlyone_image
										.setVisibility(View.VISIBLE);
								finalBitmap.display(viewHolder.onlyone_image,
										urlString);
								viewHolder.onlyone_image
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														GrowthFileSearchActivity.this,
														PicShowActivity.class);
												List<String> picList = new ArrayList<String>();
												picList.add(urlString);
												intent.putExtra("list",
														(Serializable) picList);
												intent.putExtra("tag", "1");
												intent.putExtra(
														"shareString",
														growthFileVo.getName());
												intent.putExtra("fuid", uid);
												intent.putExtra("resid",
														growthFileVo.getBlId());
												startActivity(intent);
											}
										});
							} else if (picvoList != null
									&& picvoList.size() > 1) {
								Logger.v("xdyLog.Show",
										"多图,张数:" + picvoList.size());
								// With several pictures, the entry is cloned once per picture and
								// the clone's url is set, so each grid cell holds the whole
								// record. For example, 3 pictures give 3 clones for
								// MultPhotoAdapter.
								List<GrowthFileVo> growlist = new ArrayList<GrowthFileVo>();
								GrowthFileVo vo1 = getItem(position);
								GrowthFileVo vo = null;
								for (PicVo picVo : picvoList) {
									vo = vo1.clone();
									vo.setUrl(picVo.getAtachUrl());
									vo.setListcommentVos(null);
									growlist.add(vo);
								}
								System.out
										.println(JSON.toJSONString(growlist));
								viewHolder.image_relativelayout
										.setVisibility(View.VISIBLE);
								viewHolder.multiple_image
										.setVisibility(View.VISIBLE);
								MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(
										GrowthFileSearchActivity.this, growlist);
								viewHolder.multiple_image.setAdapter(multPhotoAdapter);
							}
						}
					}
				}
			}

			viewHolder.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only users of type "2" get the repost dialog; for others the tap does
					// nothing.
					if (type.equals("2")) {
						String[] btnStrings = { "转载到动态", "取消" };
						final DialogMultSelect dialogMultSelect = new DialogMultSelect(
								GrowthFileSearchActivity.this, "转载", btnStrings);
						dialogMultSelect.show();
						dialogMultSelect.getBtnButton(0).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogMultSelect.dismiss();
										// The chosen entry is copied into the repost fields.
										// Attachment URLs are joined with "#", so a, b and c
										// become "a#b#c"; with no pictures the URL stays null.
										zhuanzai_contentString = growthFileVo
												.getVal();
										zhuanzai_urlString = null;
										picString = growthFileVo.getPics();
										zhuanzai_type = growthFileVo.getType();
										tuidString = uid;
										residString = growthFileVo.getBlId();
										shareString = growthFileVo.getName();
										List<PicVo> picvosList = JSON
												.parseArray(picString,
														PicVo.class);
										// 多个图片地址以 # 拼接
										if (picvosList != null) {
											for (PicVo picVo : picvosList) {
												if (TextUtils
														.isEmpty(zhuanzai_urlString)) {
													zhuanzai_urlString = picVo
															.getAtachUrl();
												} else {
													zhuanzai_urlString += "#"
															+ picVo.getAtachUrl();
												}
											}
										}
										// The confirm dialog starts with the entry's name. On
										// share, the text in the box at that moment replaces
										// shareString and is sent with the saved fields.
										final ClassGrowthShareInfo info = new ClassGrowthShareInfo(
												GrowthFileSearchActivity.this,
												shareString);
										info.show();

										info.getBtnCancle().setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														info.dismiss();
													}
												});

										info.getBtnShare().setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														shareString = info
																.getTextShare()
																.getText()
																.toString();
														ZhuanZai.ToFriend(
																GrowthFileSearchActivity.this,
																3,
																uid,
																tuidString,
																residString,
																zhuanzai_type,
																zhuanzai_urlString,
																shareString,
																null);
														info.dismiss();
													}
												});

									}
								});
						dialogMultSelect.getBtnButton(1).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogMultSelect.dismiss();
									}
								});
					}
				}
			});
		}

	}

	/**
	 * Left empty; pull-to-refresh is turned off in init.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Clears the image cache, then asks for the next page unless a request is already in
		// flight.
		finalBitmap.flushCache();
		if (!isReving) {
			getGrowthList(inputSearch);
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	private void stopLoad() {
		// Ends both indicators; it is called on every response and when the network check fails.
		listView.stopLoadMore(); // 停止加载更多
		listView.stopRefresh(); // 停止刷新
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismisses the popup first. Only the add-to-growth button acts: it opens
			// AddPhotoActivity with REQUEST_CODE, and a result refreshes the header background.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_add_to_growth:
				Intent intent = new Intent(GrowthFileSearchActivity.this,
						AddPhotoActivity.class);
				intent.putExtra("tag", "0");
				startActivityForResult(intent, REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void titleBtnRight1() {
		// Same as titleBtnRight but passes tag "10". Both use ADDREQUEST_CODE, so a result reloads
		// the list from the start.
		super.titleBtnRight();
		Intent intent = new Intent(this, AddMultiplePhotoActivity.class);
		intent.putExtra("tag", "10");
		intent.putExtra("uid", uid);
		intent.putExtra("sid", sid);
		intent.putExtra("title", "成长档案");
		startActivityForResult(intent, ADDREQUEST_CODE);
	}
	
	@Override
	protected void titleBtnRight() {
		// Opens the multi-photo add screen for this user and student with tag "11"; a RESULT_OK
		// return reloads the list.
		super.titleBtnRight();
		Intent intent = new Intent(this, AddMultiplePhotoActivity.class);
		intent.putExtra("tag", "11");
		intent.putExtra("uid", uid);
		intent.putExtra("sid", sid);
		intent.putExtra("title", "成长档案");
		startActivityForResult(intent, ADDREQUEST_CODE);
	}

	class MultPhotoAdapter extends BaseAdapter {
		/**
		 * Holds one clone per picture, each carrying the full entry plus its own url.
		 */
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
			// Cells are reached through the list field directly, so no item or id is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MultViewHolder holder = null;
			View view = null;
			if (convertView == null) {
				view = View.inflate(GrowthFileSearchActivity.this,
						R.layout.multiplephoto_item, null);
				holder = MultViewHolder.getInstance(view);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (MultViewHolder) view.getTag();
			}
			// A cell is bound only when position equals the number of children the grid already
			// has, that is, when it is about to be added; other calls return the view unchanged.
			if (parent.getChildCount() == position) {
				final String urlString = list.get(position).getUrl();
				Logger.v("xdyLog.Show", position+":"+urlString);
				finalBitmap.display(holder.imageView, urlString);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap rebuilds the full URL list from the clone's pics, which match the
						// original entry, and passes position as the start index, so the second of
						// three cells opens the viewer at the second picture.
						Intent intent = new Intent(
								GrowthFileSearchActivity.this,
								PicShowActivity.class);
						List<String> picList = new ArrayList<String>();
						final GrowthFileVo growthFileVo = list.get(position);
						String pics = growthFileVo.getPics();
						if (!TextUtils.isEmpty(pics)) {
							List<PicVo> picvoList = JSON
									.parseArray(pics, PicVo.class);
							if (picvoList != null && picvoList.size() > 0) {
								for (PicVo picvo : picvoList) {
									picList.add(picvo.getAtachUrl());
								}
							}
						}
						intent.putExtra("list", (Serializable) picList);
						intent.putExtra("index", position);
						intent.putExtra("tag", "1");
						intent.putExtra("shareString", growthFileVo.getName());
						intent.putExtra("fuid", uid);
						intent.putExtra("resid", growthFileVo.getBlId());
						startActivity(intent);
					}
				});
			}
			return view;
		}
	}

	static class MultViewHolder {
		ImageView imageView;

		/**
		 * Finds the single image view of a grid cell once per inflation.
		 */
		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view
					.findViewById(R.id.ItemImage);
			return multViewHolder;
		}
	}

}
