/*
 * Shows a paged feed of growth-archive posts, either for one student (tag "1") or for a class show
 * (tag "2"), loading one page at a time from the business API. onCreate reads the mode and display
 * data from the intent, wires the list, then calls getGrowthList. Its callback filters and
 * normalises the rows, appends them to MyAdapter, and advances the startRecord offset and the
 * endTime bound that the next load-more uses. MyAdapter.bindView picks a layout for each row from
 * its numeric type and wires clicks to detail, picture, video and repost screens, with
 * MultPhotoAdapter filling the picture grid. Deletes shrink the list and the offset at once, and
 * in class mode the deleted ids are collected and handed back as the activity result.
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
import android.widget.EditText;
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
 */
public class GrowthFileActivity2 extends BaseActivity implements XListView.IXListViewListener {
	// 用户id，学生id，班级id
	private String uid, sid, clsId;
	// 标识是班级成长档案还是个人成长档案
	private String tag;
	/**
	 * Holds the text of the repost being composed: it is set from the post name, then overwritten
	 * by what the user types in the share dialog.
	 */
	private String shareString;
	private MyApplication application;
	private CustomerVo customerVo;
	private UserInfoVo userInfoVo;
	private FinalBitmap finalBitmap;
	private TextView viewUserName;
	private ImageView viewAvatar, viewBackll;
	private XListView listView;
	/**
	 * Created anew on each tap of the cover area; itemsOnClick dismisses it and expects it to
	 * exist already.
	 */
	private ChangeConverPopupWindow menuWindow;
	/**
	 * The one adapter for the whole feed: getGrowthList appends to it, and onActivityResult clears
	 * it for a full reload.
	 */
	private MyAdapter listAdapter;
	private View headView;
	private EditText edtInput;
	private ImageView imgSearch;
	private String input;
	/**
	 * Request codes matched in onActivityResult: REQUEST_CODE refreshes the cover, ADDREQUEST_CODE
	 * reloads the feed, and DELETEQUEST_CODE removes the row at select_index.
	 */
	public static final int REQUEST_CODE = 10, ADDREQUEST_CODE = 11, DELETEQUEST_CODE = 12;

	/**
	 * The show-prefixed values describe whose archive is displayed (from the intent or the
	 * student), while headImg, nickname and background are the logged-in user's own profile
	 * values.
	 */
	private String showName, headImg, nickname, background, showheadImg, showbackground;
	private String loginname;// 账号
	/**
	 * Account type of the logged-in user; the value "2" unlocks the add buttons, the repost dialog
	 * and passing the student to search.
	 */
	private String type;
	private String showuid;
	private String titleString;// 标题显示的文字
	private StudentVo studentVo;
	/**
	 * Upper time bound sent with each page request. It is null until the first page arrives, is
	 * then fixed to the newest row's time plus one second, and is kept for later pages until a
	 * reload resets it.
	 */
	private String endTime;
	// 分页开始记录
	private int startRecord = 0;
	// 分页每页个数
	private int pageSize = 4;
	/**
	 * Sent along with the list request; class mode takes it from the intent, and student mode sets
	 * it to null.
	 */
	private String creater;
	// 是否在接收数据
	private boolean isReving = false;
	private int select_index = -1;// 选中的item下标
	private List<String> Delete_blIdList;// 存储删除的动态id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baby_layout);

		// The mode flag drives everything below; only "1" and "2" are handled, and any other value
		// leaves sid and the display fields unset.
		tag = this.getIntent().getExtras().getString("tag");

		application = (MyApplication) getApplication();
		customerVo = application.getCustomerVo();
		userInfoVo = application.getUserInfoVo();

		uid = userInfoVo.getUid();
		nickname = customerVo.getName();
		headImg = customerVo.getHead();
		background = customerVo.getBackground();
		loginname = userInfoVo.getLoginname();// 账号

		type = userInfoVo.getType();

		// 从班级页面成长档案，携带姓名头像背景等信息过来
		if (tag.equals("2")) {
			clsId = this.getIntent().getExtras().getString("clsId");
			showheadImg = this.getIntent().getExtras().getString("headImg");
			showbackground = this.getIntent().getExtras().getString("backImg");
			showName = this.getIntent().getExtras().getString("nickname");
			creater = this.getIntent().getExtras().getString("creater");
			showuid = this.getIntent().getExtras().getString("uid");
			sid = this.getIntent().getExtras().getString("sid");

			// Class mode titles the screen with the passed name and falls back to a fixed
			// class-show title when that name is empty.
			titleString = showName;
			if (TextUtils.isEmpty(titleString)) {
				titleString = "班级秀";
			}
		} else if (tag.equals("1")) {// 学生成长档案，信息取自传入的学生
			studentVo = (StudentVo) this.getIntent().getSerializableExtra("studentVo");

			showheadImg = studentVo.getPicUrl();
			// The student carries no cover of its own, so the logged-in user's background is used
			// as the cover.
			showbackground = background;
			showName = studentVo.getStuName();
			creater = null;
			sid = studentVo.getSid();
			clsId = null;
			// In student mode the shown uid is the viewer's own uid.
			showuid = uid;
			titleString = "成长档案";
		}

		// Created before init and the first load, because deletes and back handling add to it and
		// read it.
		Delete_blIdList = new ArrayList<String>();
		endTime = null;

		// init must run first: it finds listView, which the adapter assignment and the first
		// load's callback both use.
		init();

		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// The first page goes out with startRecord 0 and endTime null; the callback then fixes
		// endTime.
		getGrowthList();

		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	protected void titleBtnBack() {
		// Only class mode reports deletions back, putting the list of deleted blIds under "blId";
		// with no deletions no result is set.
		if (tag.equals("2") && Delete_blIdList.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra("blId", (Serializable) Delete_blIdList);
			setResult(RESULT_OK, intent);
		}
		super.titleBtnBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the hardware back key the same result as titleBtnBack; the key event still goes to
		// super afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode && tag.equals("2") && Delete_blIdList.size() > 0) {

			Intent intent = new Intent();
			intent.putExtra("blId", (Serializable) Delete_blIdList);
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取成长档案列表
	 */
	public void getGrowthList() {
		// 检查网络连接
		if (!checkNetWork()) {
			// Only this branch stops the list footer and clears the receiving flag; the branches
			// below show a toast and send nothing.
			stopLoad();
			isReving = false;
		} else if (!NetworkUtils.isConnected(GrowthFileActivity2.this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
		} else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
		} else {
			BusinessApi busA = new BusinessApi();
			// ctype "0" asks for one student's records by sid; class mode sends "1" with a null
			// sid, so the class is looked up by clsId instead.
			String ctype = "0";
			// 班级秀标示是否是这个人的查询
			String getsid = sid;
			if (tag.equals("2")) {
				ctype = "1";
				getsid = null;
			}

			// Set before the request so that onLoadMore ignores further pulls until a callback
			// clears it.
			isReving = true;
			// The paging offset is the number of rows the server has already returned, kept or
			// dropped, less the rows deleted here, so it is 0 on the first load and after a reload
			// resets it.
			Logger.v("xdyLog.Send", "uid:" + uid + "  sid:" + getsid + "  clsId:" + clsId + "  creater:" + creater + "  ctype:" + ctype + " endTime:" + endTime + "  startRecord:" + startRecord + "  pageSize:" + pageSize);
			// Arguments are positional: startRecord and pageSize go as decimal strings, and the
			// nulls are request fields this screen does not fill.
			busA.growShowListAction(uid, getsid, clsId, creater, null, null, ctype, null, endTime, startRecord + "", pageSize + "", null, null, new PanLvApi.ClientAjaxCallback() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// stopLoad runs first, so the footer spinner stops whatever the payload turns
					// out to be.
					stopLoad();
					// ErrorCode.getData pulls the payload out of the raw response; an empty
					// payload ends this load with the list and offset unchanged.
					String data = ErrorCode.getData(getBaseContext(), t);
					if (TextUtils.isEmpty(data)) {
						Logger.v("xdyLog.Rev", "data为空");
						isReving = false;
						return;
					}
					String revString;
					try {
						// The payload arrives URL-encoded and is decoded as UTF-8 before it is
						// parsed as JSON.
						revString = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
						Logger.v("xdyLog.Error", "加入成功档案异常");
						Toast.makeText(GrowthFileActivity2.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();

						return;
					}

					Logger.v("xdyLog.Rev", "获取成长档案信息[" + startRecord + "]:" + revString);
					// An empty array means the server has nothing past the current offset, so
					// load-more is switched off.
					if (TextUtils.isEmpty(revString) || revString.equals("[]")) {
						listView.setPullLoadEnable(false);
						isReving = false;
						return;
					}
					if (revString.equals("0")) {// 获取失败
						Logger.v("xdyLog.Rev", "获取成长档案信息错误");
						isReving = false;
						return;
					}
					int count = 0;
					List<GrowthFileVo> growthFiles = JSON.parseArray(revString, GrowthFileVo.class);
					// 删除类型不是0和1的消息
					for (int i = growthFiles.size() - 1; i >= 0; i--) {
						// Only types "0" and "1" are kept; each dropped row is counted so the
						// offset still moves past it.
						if (!growthFiles.get(i).getType().equals("0") && !growthFiles.get(i).getType().equals("1")) {
							growthFiles.remove(i);
							count++;
						}
					}
					// Example with pageSize 4: four rows come back and one has type "2", so three
					// are added, count is 1 and startRecord grows by 4. Without count, the next
					// request would start one row early and get a row already seen.
					startRecord += growthFiles.size() + count;
					for (GrowthFileVo growthFileVo : growthFiles) {
						// 处理‘<br>’
						String contentString = growthFileVo.getVal();
						if (!TextUtils.isEmpty(contentString)) {
							// The server marks line breaks with "<br>"; turning them into "\n"
							// makes the row and the full-text screen show real line breaks.
							contentString = contentString.replace("<br>", "\n");
							growthFileVo.setVal(contentString);
						}
						// Each row starts with no like text, an empty liker list and an empty
						// comment list.
						String comment_like = null;
						List<String> comment_loginnameList = new ArrayList<String>();
						List<CommentVo> listcommentVos = new ArrayList<CommentVo>();
						growthFileVo.setComment_like(comment_like);
						growthFileVo.setComment_loginnameList(comment_loginnameList);
						growthFileVo.setListcommentVos(listcommentVos);
					}
					// addList appends and notifies the view, so rows from later pages follow the
					// earlier ones.
					listAdapter.addList(growthFiles);
					// endTime is worked out only while it is still null, normally from the first
					// page.
					if (endTime == null) {
						if (listAdapter.getCount() > 0) {
							String temptimeString = listAdapter.getItem(0).getUpdateTime();// 获取最新刷新的时间
							if (!TextUtils.isEmpty(temptimeString)) {// 防止后台出错，存入数据为空，导致程序奔溃
								try {
									// The stamp is parsed as yyyyMMddHHmmss, turned into whole
									// seconds, raised by one and formatted back, so the newest row
									// falls inside the bound. For example, a time whose seconds
									// field is 59 rolls over to the next minute with seconds 00.
									int itime = (int) ((new SimpleDateFormat("yyyyMMddHHmmss").parse(temptimeString).getTime() / 1000) + 1);
									Date curDate = new Date((long) itime * 1000);// 创建一个日期对象并赋值
									endTime = new SimpleDateFormat("yyyyMMddHHmmss").format(curDate);
								} catch (ParseException e) {
									e.printStackTrace();
									// A malformed time leaves endTime null, so the next successful
									// page tries again from the first row.
									endTime = null;
								}
							}
						}
					}

					// Example: with pageSize 4, two rows returned and none dropped gives 2 < 4, so
					// paging stops. Four returned keeps it on, even if all four were dropped.
					if (growthFiles.size() + count < pageSize) {// 获取条数小于可能的最大条数，表示已经加载完成
						listView.setPullLoadEnable(false);
					}

					isReving = false;
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// A failure stops the footer and clears the flag but leaves startRecord as it
					// was, so the next pull asks for the same page again.
					stopLoad();
					isReving = false;
					showToast("网络堵车，请稍后再试!");
					Logger.v("xdyLog.Rev", "获取成长档案信息请求失败");
				}
			});
		}
	}

	private void init() {
		listView = (XListView) findViewById(R.id.listView);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);

		// The search bar is added as a list header, so it scrolls with the feed.
		headView = LayoutInflater.from(this).inflate(R.layout.search_head, null);
		listView.addHeaderView(headView);
		edtInput = (EditText) findViewById(R.id.edt_input);
		edtInput.setHint("主题/时间/标签");
		imgSearch = (ImageView) findViewById(R.id.img_search);
		input = edtInput.getText().toString();
		imgSearch.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Search needs non-empty text; the typed text goes to the search screen as "data".
				if (TextUtils.isEmpty(edtInput.getText().toString())) {
					showToast("请输入要搜索的内容");
				} else {
					Intent intent = new Intent(GrowthFileActivity2.this, GrowthFileSearchActivity.class);
					intent.putExtra("data", edtInput.getText().toString());
					// Only type "2" accounts pass tag "1" and the student; in class mode studentVo
					// is null.
					if (type.equals("2")) {
						intent.putExtra("tag", "1");
						intent.putExtra("studentVo", studentVo);
					}
					startActivity(intent);
				}

			}
		});

		// The avatar tap is wired only for the student archive.
		if (tag.equals("1")) {
			addLisener();
		}
		listView.setXListViewListener(this);
		// Load-more is on and pull-to-refresh is off, so new rows arrive through load-more or
		// through the reload in onActivityResult.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}

	/**
	 * Handles the cover menu: the add-to-growth button opens AddPhotoActivity with tag "0", and
	 * its result comes back under REQUEST_CODE, which refreshes the cover.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			int id = v.getId();
			switch (id) {
			case R.id.btn_add_to_growth:
				Intent intent = new Intent(GrowthFileActivity2.this, AddPhotoActivity.class);
				intent.putExtra("tag", "0");
				startActivityForResult(intent, REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the default avatar first and replaces it only when a head image URL exists; taps go to
	 * IndividualCenterOnClick.
	 */
	private void addLisener() {
		individualAction = new IndividualCenterOnClick();
		viewAvatar = (ImageView) findViewById(R.id.avatar_iv);
		viewAvatar.setImageResource(R.drawable.default_avatar);
		if (!TextUtils.isEmpty(showheadImg)) finalBitmap.display(viewAvatar, showheadImg);
		viewAvatar.setOnClickListener(individualAction);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// REQUEST_CODE: the user profile is fetched again and its new background is displayed.
		if (RESULT_OK == resultCode && requestCode == REQUEST_CODE) {
			customerVo = getMyCustomerVo();
			background = customerVo.getBackground();

			if (!TextUtils.isEmpty(background)) {
				Logger.v("xdyLog.Show", "背景图片:" + background);
				finalBitmap.display(viewBackll, background);
			}
		} else if (RESULT_OK == resultCode && requestCode == ADDREQUEST_CODE) {
			// 清空已有数据
			finalBitmap.flushCache();
			// Full reload: the list is emptied and the view notified, then the offset, load-more
			// flag and endTime are reset, so getGrowthList starts again from the first page.
			listAdapter.getLists().clear();
			listAdapter.notifyDataSetChanged();
			startRecord = 0;
			listView.setPullLoadEnable(true);

			endTime = null;
			getGrowthList();
		} else if (RESULT_OK == resultCode && requestCode == DELETEQUEST_CODE) {
			// Returns when select_index is still -1 or points past the end of the current list.
			if (select_index < 0 || select_index > listAdapter.getCount() - 1) {
				return;
			}
			// In class mode the removed row's blId is kept for the back result, the same as a
			// delete from the row's own link.
			if (tag.equals("2")) {
				Delete_blIdList.add(listAdapter.getItem(select_index).getBlId());
			}
			listAdapter.removeObject(listAdapter.getItem(select_index));
		}
	}

	@Override
	protected void initTitle() {
		// The title falls back to a fixed text when titleString is empty. The video and photo
		// buttons, which drive titleBtnRight and titleBtnRight1, appear only in student mode for
		// type "2" accounts.
		if (TextUtils.isEmpty(titleString)) {
			setTitleContent("成长档案");
		} else {
			setTitleContent(titleString);
		}
		setBtnBack();
		if (tag.equals("1") && type.equals("2")) {
			setTitleRightBackgound(R.drawable.title_video);
			setTitleRightBackgound1(R.drawable.title_take_photo);

		}
	}

	/**
	 * 个人中心监听
	 */
	class IndividualCenterOnClick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches on the tapped view's id; the avatar opens ChildInfoActivity only when a
			// student was passed in, so in class mode it does nothing.
			int id = v.getId();
			switch (id) {
			case R.id.sns_back_ll:
				// Each tap builds a new popup with itemsOnClick and shows it at the bottom of the
				// root layout.
				menuWindow = new ChangeConverPopupWindow(GrowthFileActivity2.this, itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.linear_baby_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.avatar_iv:// 头像列表跳到个人信息页
				if (studentVo != null) {
					Intent intent = new Intent(GrowthFileActivity2.this, ChildInfoActivity.class);
					intent.putExtra("data", studentVo);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the delete after the row has already left the list. The reply is "1" on success once
	 * URL-decoded and is only logged, so a failed delete does not change the view.
	 */
	public void DeleteGrowth(String resId) {
		NewBusinessApi busA = new NewBusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid + "  resid:" + resId);
		busA.deleteGrowAction(uid, resId, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				if (!TextUtils.isEmpty(data)) {
					try {
						Logger.v("xdyLog.Rev", "删除成长档案信息:" + URLDecoder.decode(data, "utf-8"));
						if (URLDecoder.decode(data, "utf-8").equals("1")) {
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
	 * 重置item视图
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		// Rows are recycled, so texts are cleared and the optional blocks hidden before each bind;
		// otherwise a text row could keep the pictures or share box of the row that last used the
		// view.
		viewHolder.tip.setText("");// 提示语
		viewHolder.content.setText("");// 内容
		viewHolder.image_relativelayout.setVisibility(View.GONE);
		viewHolder.share_linearlayout.setVisibility(View.GONE);
		viewHolder.onlyone_image.setVisibility(View.GONE);
		viewHolder.video_image.setVisibility(View.GONE);
		viewHolder.multiple_image.setVisibility(View.GONE);
		viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
	}

	/**
	 * Keeps the feed rows in the inherited lists field. addList appends a page and refreshes the
	 * view, while addObject appends without notifying.
	 */
	class MyAdapter extends ObjectBaseAdapter<GrowthFileVo> {

		@Override
		public void addList(List<GrowthFileVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(GrowthFileVo t) {
			this.lists.add(t);
		}

		@Override
		public GrowthFileVo getItem(int position) {
			return super.getItem(position);
		}

		public List<GrowthFileVo> getLists() {
			return this.lists;
		}

		private ChangeCommentWindow changecommentWindow;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled view already carries its ViewHolder in the tag; a new one is inflated and
			// tagged only the first time.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.growth_file_item_2, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// Reset runs before every bind, so bindView only has to switch on what the current row
			// needs.
			ViewHolderInit(viewHolder);
			Logger.v("xdyLog.Show", "------------position:" + position + "------------");
			bindView(viewHolder, position, convertView);
			return convertView;
		}

		@SuppressLint("SimpleDateFormat")
		private void bindView(ViewHolder viewHolder, final int position, View convertView) {
			final GrowthFileVo growthFileVo = getItem(position);

			String tempString;
			// 设置头像
			if (TextUtils.isEmpty(growthFileVo.getPicUrl())) {
				// The row's own picture wins; otherwise the archive owner's head image is used,
				// and the default avatar if both are empty.
				tempString = showheadImg;
			} else {
				tempString = growthFileVo.getPicUrl();
			}
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.headImg.setImageResource(R.drawable.default_avatar);
			} else {
				Logger.v("xdyLog.Show", "头像:" + tempString);
				finalBitmap.display(viewHolder.headImg, tempString);
			}

			// 设置姓名
			tempString = growthFileVo.getStudentName();
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "姓名为空");
				viewHolder.userName.setText("");
			} else {
				Logger.v("xdyLog.Show", "姓名:" + tempString);
				viewHolder.userName.setText(tempString);
			}

			// 获取时间
			tempString = growthFileVo.getUpdateTime();

			// 设置时间
			if (!TextUtils.isEmpty(tempString)) {
				// The stored yyyyMMddHHmmss stamp is shown as yyyy.MM.dd; a stamp that fails to
				// parse leaves the time blank.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
				try {
					Date curDate = df.parse(tempString);// 创建一个日期对象并赋值
					long logtime = curDate.getTime();
					Logger.v("xdyLog.Show", "时间:" + tempString + "(" + logtime + ")");
					String curDateString = new SimpleDateFormat("yyyy.MM.dd").format(curDate);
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

			// 设置删除
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 显示选择对话框
					new AlertDialog.Builder(GrowthFileActivity2.this).setMessage("确定删除此条信息吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (tag.equals("2")) {
								Delete_blIdList.add(growthFileVo.getBlId());
							}
							listAdapter.removeObject(growthFileVo);
							// Example: with 8 rows loaded and one deleted, the next page is asked
							// from offset 7, because the server's list is one row shorter once the
							// delete goes through.
							startRecord--;
							DeleteGrowth(growthFileVo.getBlId());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
				}
			});

			// 获取类型
			String typeString = growthFileVo.getType();
			// A type that is not a number leaves itype at 0, so the row is drawn as a plain text
			// or picture post.
			int itype = 0;
			try {
				itype = Integer.parseInt(typeString);
			} catch (Exception e) {
				Logger.v("xdyLog.Error", "类型错误:" + typeString);
				e.printStackTrace();
			}
			Logger.v("xdyLog.Show", "类型:" + typeString);

			// 获取内容
			final String contentString = growthFileVo.getVal();
			Logger.v("xdyLog.Show", "内容:" + contentString);

			// Type 5 is drawn as a share box that opens the web view with the raw value and type
			// 5.
			if (itype == 5) {
				Logger.v("xdyLog.Show", "宝宝评估,类型:" + itype);
				viewHolder.tip.setVisibility(View.VISIBLE);
				viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
				viewHolder.share_linearlayout.setVisibility(View.VISIBLE);
				viewHolder.tip.setText("收到了一个推送");
				viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");

				viewHolder.share_linearlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent111111 = new Intent(GrowthFileActivity2.this, SystemInfoShowWebView.class);
						intent111111.putExtra("data", growthFileVo.getVal());
						intent111111.putExtra("type", 5);
						startActivity(intent111111);
					}
				});
			} else if (itype >= 21 && itype <= 30) {// 各种信息推送分享
				final int share_type = itype;
				
				Logger.v("xdyLog.Show", "推送分享,类型:" + share_type);
				viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
				viewHolder.share_linearlayout.setVisibility(View.VISIBLE);
				// The share image is cleared because a recycled view may still hold another
				// picture.
				viewHolder.share_image.setImageDrawable(null);

				viewHolder.tip.setVisibility(View.VISIBLE);
				viewHolder.tip.setText("分享了一条信息");

				// Only the message differs by type here; 22, 29 and any other value in the range
				// get the generic text.
				switch (itype) {
				case 21:
					viewHolder.share_content.setText("这是一条食谱信息，点击查看详情");
					break;
				case 23:
					viewHolder.share_content.setText("这是一条教师点评信息，点击查看详情");
					break;
				case 24:
					viewHolder.share_content.setText("这是一条投票信息，点击查看详情");
					break;
				case 25:
					viewHolder.share_content.setText("这是一条资讯推送信息，点击查看详情");
					break;
				case 26:
					viewHolder.share_content.setText("这是一条教学信息，点击查看详情");
					break;
				case 27:
					viewHolder.share_content.setText("这是一条教师通知，点击查看详情");
					break;
				case 28:
					viewHolder.share_content.setText("这是一条考勤接送信息，点击查看详情");
					break;
				case 30:
					viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");
					break;
				default:
					viewHolder.share_content.setText("这是一条信息，点击查看详情");
					break;
				}
				final String valString = growthFileVo.getVal();
				viewHolder.share_linearlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Most share types open the same web view with the raw value and their
						// type. 21 opens the recipe detail, 24 the vote screen with tag 1, 28 the
						// pickup detail without a type, and 22 and 29 do nothing when tapped.
						switch (share_type) {
						case 21:
							Intent i = new Intent(GrowthFileActivity2.this, BabyWeekRecipeDetail.class);
							i.putExtra("data", valString);
							i.putExtra("type", share_type);
							startActivity(i);
							break;
						case 23:
							Intent intent1 = new Intent(GrowthFileActivity2.this, SystemInfoShowWebView.class);
							intent1.putExtra("data", valString);
							intent1.putExtra("type", share_type);
							startActivity(intent1);
							break;
						case 24:
							Intent intent = new Intent(GrowthFileActivity2.this, VoteBehaceActivity.class);
							intent.putExtra("tag", 1);
							intent.putExtra("data", valString);
							startActivity(intent);
							break;
						case 25:
							Intent intent11111 = new Intent(GrowthFileActivity2.this, SystemInfoShowWebView.class);
							intent11111.putExtra("data", valString);
							intent11111.putExtra("type", share_type);
							startActivity(intent11111);
							break;
						case 26:
							Intent intent11 = new Intent(GrowthFileActivity2.this, SystemInfoShowWebView.class);
							intent11.putExtra("data", valString);
							intent11.putExtra("type", share_type);
							startActivity(intent11);
							break;
						case 27:
							Intent intent111 = new Intent(GrowthFileActivity2.this, SystemInfoShowWebView.class);
							intent111.putExtra("data", valString);
							intent111.putExtra("type", share_type);
							startActivity(intent111);
							break;
						case 28:
							Intent intent1111 = new Intent(GrowthFileActivity2.this, SafeSchoolDetailActivity.class);
							intent1111.putExtra("data", valString);
							startActivity(intent1111);
							break;
						case 30:
							Intent intent111111 = new Intent(GrowthFileActivity2.this, SystemInfoShowWebView.class);
							intent111111.putExtra("data", valString);
							intent111111.putExtra("type", share_type);
							startActivity(intent111111);
							break;
						default:

							break;
						}

					}
				});
			} else {
				// The name is the post title shown in the row; tapping it opens the full value
				// text in ContentDetailActivity.
				if (!TextUtils.isEmpty(growthFileVo.getName())) {
					viewHolder.content.setVisibility(View.VISIBLE);
					viewHolder.content.setText(growthFileVo.getName());
					viewHolder.content.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GrowthFileActivity2.this, ContentDetailActivity.class);
							intent.putExtra("title", "查看全文");// 标题
							intent.putExtra("content", contentString);
							startActivity(intent);
						}
					});
				}

				// 显示图片
				String pics = growthFileVo.getPics();
				if (!TextUtils.isEmpty(pics)) {
					// pics is a JSON array of picture records; their atachUrl values feed the
					// video, single-image or grid display.
					List<PicVo> picvoList = JSON.parseArray(pics, PicVo.class);

					// Type 1 is a video post whose first record holds the video URL; the row shows
					// the play image without loading a thumbnail.
					if (itype == 1) {
						if (picvoList != null && picvoList.size() > 0) {
							final String urlString = picvoList.get(0).getAtachUrl();
							Logger.v("xdyLog.Show", "视频url:" + urlString);

							viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
							viewHolder.video_image.setVisibility(View.VISIBLE);
							viewHolder.video_image.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(GrowthFileActivity2.this, VideoPlayActivity.class);
									Logger.v("xdyLog.Send", "url:" + urlString);
									intent.putExtra("url", urlString);
									startActivity(intent);
								}
							});
						}
					} else {
						// A single picture is shown large; tapping it opens the viewer with a
						// one-item list plus the post name, viewer uid and blId.
						if (picvoList != null && picvoList.size() == 1) {// 单图显示
							final String urlString = picvoList.get(0).getAtachUrl();
							Logger.v("xdyLog.Show", "单图,url:" + urlString);
							viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
							viewHolder.onlyone_image.setVisibility(View.VISIBLE);
							finalBitmap.display(viewHolder.onlyone_image, urlString);

							viewHolder.onlyone_image.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(GrowthFileActivity2.this, PicShowActivity.class);
									List<String> picList = new ArrayList<String>();
									picList.add(urlString);
									intent.putExtra("list", (Serializable) picList);
									intent.putExtra("tag", "1");
									intent.putExtra("shareString", growthFileVo.getName());
									intent.putExtra("fuid", uid);
									intent.putExtra("resid", growthFileVo.getBlId());
									startActivity(intent);

								}
							});
						} else if (picvoList != null && picvoList.size() > 1) {
							// 多图显示
							Logger.v("xdyLog.Show", "多图,张数:" + picvoList.size());
							// Each picture gets a clone of the row with url set to that picture,
							// so the grid sees one item per picture; every clone still carries the
							// full pics string, and comments are dropped.
							List<GrowthFileVo> growlist = new ArrayList<GrowthFileVo>();
							GrowthFileVo vo = getItem(position);

							for (PicVo picVo : picvoList) {
								GrowthFileVo growth = vo.clone();
								growth.setUrl(picVo.getAtachUrl());
								growth.setListcommentVos(null);
								growlist.add(growth);
							}
							System.out.println(JSON.toJSONString(growlist));
							viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
							viewHolder.multiple_image.setVisibility(View.VISIBLE);

							MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(GrowthFileActivity2.this, growlist);
							viewHolder.multiple_image.setAdapter(multPhotoAdapter);
						}
					}
				}
			}
			viewHolder.share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reposting is offered only to type "2" accounts; for others the tap does
					// nothing.
					if (type.equals("2")) {
						String[] btnStrings = { "转载到动态", "取消" };
						final DialogMultSelect dialogMultSelect = new DialogMultSelect(GrowthFileActivity2.this, "转载", btnStrings);
						dialogMultSelect.show();

						dialogMultSelect.getBtnButton(0).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogMultSelect.dismiss();

								// These activity fields hold the repost in progress and are read
								// by the share button's listener below, so each new repost
								// overwrites them.
								zhuanzai_contentString = growthFileVo.getVal();
								zhuanzai_urlString = null;
								picString = growthFileVo.getPics();
								zhuanzai_type = growthFileVo.getType();// 转载文章类型
								tuidString = uid;
								residString = growthFileVo.getBlId();

								// 转载到好友动态
								shareString = growthFileVo.getName();
								// Example: records with URLs a and b give zhuanzai_urlString
								// "a#b"; with no pictures it stays null.
								List<PicVo> picvosList = JSON.parseArray(picString, PicVo.class);
								if (picvosList != null) {
									for (PicVo picVo : picvosList) {
										if (TextUtils.isEmpty(zhuanzai_urlString)) {
											zhuanzai_urlString = picVo.getAtachUrl();
										} else {
											zhuanzai_urlString += "#" + picVo.getAtachUrl();
										}
									}
								}
								final ClassGrowthShareInfo info = new ClassGrowthShareInfo(GrowthFileActivity2.this, shareString);
								info.show();
								info.getBtnCancle().setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										info.dismiss();
									}
								});
								info.getBtnShare().setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The dialog text, prefilled with the post name, replaces
										// shareString before the repost is sent.
										shareString = info.getTextShare().getText().toString();
										ZhuanZai.ToFriend(GrowthFileActivity2.this, 3, uid, tuidString, residString, zhuanzai_type, zhuanzai_urlString, shareString, null);
										info.dismiss();
									}
								});

							}
						});
						dialogMultSelect.getBtnButton(1).setOnClickListener(new View.OnClickListener() {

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
	 * 多图显示
	 */
	class MultPhotoAdapter extends BaseAdapter {

		/**
		 * One clone per picture, each with its own url, built in bindView.
		 */
		private List<GrowthFileVo> list;

		public MultPhotoAdapter(Context context, List<GrowthFileVo> list) {
			this.list = list;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MultViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(GrowthFileActivity2.this, R.layout.multiplephoto_item, null);
				viewHolder = MultViewHolder.getInstance(convertView);
				viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MultViewHolder) convertView.getTag();
			}

			// Image and click are set only while the grid holds exactly position children. For
			// example, position 2 is bound only when two cells are already attached; any other
			// call returns the view unchanged.
			if (parent.getChildCount() == position) {
				final String urlString = list.get(position).getUrl();
				Logger.v("xdyLog.Show", position + ":" + urlString);
				finalBitmap.display(viewHolder.imageView, urlString);
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GrowthFileActivity2.this, PicShowActivity.class);
						List<String> picList = new ArrayList<String>();

						// The clone still holds all of the post's pictures, so the viewer gets the
						// whole set, and index position opens it at the tapped one.
						GrowthFileVo growthFileVo = list.get(position);
						String pics = growthFileVo.getPics();

						if (!TextUtils.isEmpty(pics)) {
							List<PicVo> picvoList = JSON.parseArray(pics, PicVo.class);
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
			return convertView;
		}
	}

	/**
	 * 多图显示
	 */
	static class MultViewHolder {
		ImageView imageView;

		/**
		 * Finds the cell's ImageView once; the holder rides in the view tag so recycled cells skip
		 * the lookup.
		 */
		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view.findViewById(R.id.ItemImage);
			return multViewHolder;
		}
	}

	static class ViewHolder {
		public ImageView headImg;
		public TextView comcontents_like_name;// 点赞的用户姓名
		// 评论的列表
		public ListView comcontents_list;
		public ImageButton ImgBtnComment; // 评论按钮
		public View line; // 分割线
		public ImageButton share;

		/**
		 * Built once per inflated row and stored in its tag; getView reads it back for recycled
		 * rows.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
			viewHolder.userName = (TextView) view.findViewById(R.id.name);
			viewHolder.tip = (TextView) view.findViewById(R.id.tip);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.image_relativelayout = (RelativeLayout) view.findViewById(R.id.image_relativelayout);
			viewHolder.share_linearlayout = (LinearLayout) view.findViewById(R.id.share_linearlayout);
			viewHolder.share_image = (ImageView) view.findViewById(R.id.share_image);
			viewHolder.share_content = (TextView) view.findViewById(R.id.share_content);
			viewHolder.onlyone_image = (ImageView) view.findViewById(R.id.onlyone_image);
			viewHolder.video_image = (ImageView) view.findViewById(R.id.video_image);
			viewHolder.multiple_image = (GridView) view.findViewById(R.id.multiple_image);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.address = (TextView) view.findViewById(R.id.address);
			viewHolder.delete = (TextView) view.findViewById(R.id.delete);

			// 评论列表布局
			viewHolder.comcontents_linearlayout = (LinearLayout) view.findViewById(R.id.comcontents_linearLayout);
			// The comment and like areas and the comment button are hidden once here; nothing in
			// this screen makes them visible again.
			viewHolder.comcontents_linearlayout.setVisibility(View.GONE);
			// 点赞的线性布局
			viewHolder.comcontents_like_linearlayout = (LinearLayout) view.findViewById(R.id.comcontents_like_linearLayout);
			viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
			// 点赞的用户姓名
			viewHolder.comcontents_like_name = (TextView) view.findViewById(R.id.comcontents_like_name);
			viewHolder.comcontents_like_name.setVisibility(View.GONE);
			// 评论的列表
			viewHolder.comcontents_list = (ListView) view.findViewById(R.id.comcontents_list);
			viewHolder.comcontents_list.setVisibility(View.GONE);
			viewHolder.ImgBtnComment = (ImageButton) view.findViewById(R.id.addcontent);
			viewHolder.ImgBtnComment.setVisibility(View.GONE);
			viewHolder.line = view.findViewById(R.id.line_layout);
			viewHolder.share = (ImageButton) view.findViewById(R.id.share);

			return viewHolder;
		}

		public ImageView share_image;

		public TextView share_content;

		public RelativeLayout image_relativelayout;

		public LinearLayout share_linearlayout;

		public GridView multiple_image;

		public TextView time;

		public TextView address;

		public ImageView onlyone_image;

		public ImageView video_image;

		public TextView content;

		public TextView tip;

		public TextView delete;

		public TextView userName;

		public LinearLayout comcontents_linearlayout;

		public LinearLayout comcontents_like_linearlayout;
	}

	@Override
	protected void titleBtnRight1() {
		super.titleBtnRight();
		// Photo button: for type "2" accounts only, it opens the multi-photo adder for this
		// student, and a successful return under ADDREQUEST_CODE reloads the feed.
		if (type.equals("2")) {
			Intent intent1 = new Intent(GrowthFileActivity2.this, AddMultiplePhotoActivity.class);
			intent1.putExtra("tag", "11");
			intent1.putExtra("uid", uid);
			intent1.putExtra("sid", sid);
			intent1.putExtra("title", "成长档案");
			startActivityForResult(intent1, ADDREQUEST_CODE);
		}
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// Video button: opens the video adder with the same extras and request code, so a saved
		// video also brings a full reload.
		Intent intent = new Intent(GrowthFileActivity2.this, AddVideoActivity.class);

		intent.putExtra("tag", "11");
		intent.putExtra("uid", uid);
		intent.putExtra("sid", sid);
		intent.putExtra("title", "成长档案");
		startActivityForResult(intent, ADDREQUEST_CODE);
	}

	// 转载给好友动态
	String tuidString, residString, picString, zhuanzai_contentString;
	/**
	 * Repost state shared between the repost dialog listeners in bindView.
	 */
	String zhuanzai_type;
	String zhuanzai_urlString = null;

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// The bitmap cache is flushed before each page. The isReving check stops overlapping
		// requests from adding one page twice and moving startRecord twice.
		finalBitmap.flushCache();
		if (!isReving) {
			getGrowthList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * 加载完成
	 */
	private void stopLoad() {
		// Ends both the load-more footer and the refresh header, whichever one started the load.
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 个人中心监听
	 */
	private View.OnClickListener individualAction;
}
