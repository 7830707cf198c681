/*
 * Shows one parent reminder, fetched by the ID passed in the intent, and lets the user post a
 * reply to it. onCreate hides the keyboard, calls InitData (which does nothing yet because no
 * detail is loaded), wires the send button and requests the detail. On success the parsed detail
 * is stored and InitData fills in the text fields, the picture grid (MyAdapter) and the reply list
 * (ReMyAdapter). A successful reply from rebackCharged is added to the list and sets backisref,
 * which makes both back paths return RESULT_OK to the caller.
 */
package com.renlario.im.ui.home.parentwarn;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.NoScrollGridView;
import com.torvalio.widget.NoScrollListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.home.parentwarn.ParentWarnDetailVo;
import com.renlario.im.vo.home.parentwarn.ParentWarnPicVo;
import com.renlario.im.vo.home.parentwarn.ReplyVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_parent_warn_detail)
public class ParentWarnDetailActivity extends BaseActivity {
	/** 获取详情的ID **/
	private String chargedId;
	/**
	 * Null until the detail request returns a parsable object; InitData returns early while it is
	 * null, and rebackCharged reads the reminder ID from it.
	 */
	private ParentWarnDetailVo parentWarnDetailVo;
	@ViewInject(R.id.layout_content)
	private View layoutContent;
	@ViewInject(R.id.rxtvw_warn_person_title)
	private TextView rxtvw_warn_person_title;// "被询问人"前缀
	@ViewInject(R.id.txtvw_warn_person)
	private TextView txtvw_warn_person;// 被询问人
	@ViewInject(R.id.txtvw_warn_begintime)
	private TextView txtvw_warn_begintime;// 开始时间
	@ViewInject(R.id.txtvw_warn_endtime)
	private TextView txtvw_warn_endtime;// 结束时间
	@ViewInject(R.id.txtvw_warn_type)
	private TextView txtvw_warn_type;// 类型
	@ViewInject(R.id.txtvw_warn_content)
	private TextView txtvw_warn_content; // 内容
	@ViewInject(R.id.txtvw_warn_des)
	private TextView txtvw_warn_des; // 图片
	@ViewInject(R.id.grdvw_warn_des)
	private NoScrollGridView grdvw_warn_des;// 图片
	@ViewInject(R.id.rltve_warn_send)
	private RelativeLayout rltve_warn_send;// 回答框
	@ViewInject(R.id.lstvw_warn_return)
	private NoScrollListView lstvw_warn_return; // 老师回复

	@ViewInject(R.id.edtxt_warn_return_content)
	private EditText edtxt_warn_return_content; // 老师回复
	@ViewInject(R.id.btn_warn_send)
	private Button btn_warn_send; // 发送

	private MyAdapter adapter_warn_des; // 图片
	private List<ReplyVo> replyVos;
	private ReMyAdapter reMyAdapter;
	/**
	 * Built once when the activity instance is created and reused by MyAdapter for every picture
	 * it loads.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

	/**
	 * Always returns the intent carrying chargedId; only starts it when isStart is true, so a
	 * caller can pass false and use startActivityForResult to receive the RESULT_OK set after a
	 * reply.
	 */
	public static Intent getStartIntent(Context context, boolean isStart, String chargedId) {
		Intent it = new Intent(context, ParentWarnDetailActivity.class);
		it.putExtra("chargedId", chargedId);
		if (isStart)
			context.startActivity(it);
		return it;
	}

	/**
	 * 是否已成功回复
	 */
	private Boolean backisref = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 不显示输入法
		baseInit();
		// At this point parentWarnDetailVo is still null, so this call returns immediately; the
		// real binding happens from the detail request's onSuccess.
		InitData();
		addListener();
		chargedId = getIntent().getStringExtra("chargedId"); // 获取的ID
		getParentWarnDetail(chargedId);
	}

	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("叮嘱详情");
	};

	protected void titleBtnBack() {
		super.titleBtnBack();
		if (backisref) {
			setResult(RESULT_OK);
		}
	};

	/**
	 * The result is set before the key is passed on to super, so it is already in place when the
	 * back key closes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {// 返回键
			if (backisref) {
				this.setResult(RESULT_OK);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 绑定数据
	 */
	private void InitData() {
		if (parentWarnDetailVo == null)
			return;
		layoutContent.setVisibility(View.VISIBLE);

		// A user type of "2" hides the reply box and the person row; every other type shows them.
		if (!"2".equals(getUserInfoVo().getType())) {
			rxtvw_warn_person_title.setVisibility(View.VISIBLE);
			txtvw_warn_person.setVisibility(View.VISIBLE);
			rltve_warn_send.setVisibility(View.VISIBLE);
		} else {
			rltve_warn_send.setVisibility(View.GONE);
			rxtvw_warn_person_title.setVisibility(View.GONE);
			txtvw_warn_person.setVisibility(View.GONE);
		}

		String userName = parentWarnDetailVo.getUserName();// 被询问人
		// Empty fields are skipped, so those views keep whatever text the layout gave them.
		if (!TextUtils.isEmpty(userName)) {
			txtvw_warn_person.setText(userName);
		}

		String startTime = parentWarnDetailVo.getStartTime();// 开始时间
		if (!TextUtils.isEmpty(startTime)) {
			txtvw_warn_begintime.setText("开始时间：" + startTime);
		}

		String endTime = parentWarnDetailVo.getEndTime(); // 结束时间
		if (!TextUtils.isEmpty(endTime)) {
			txtvw_warn_endtime.setText("结束时间：" + endTime);
		}

		// The label is appended to the view's existing text rather than replacing it; a type other
		// than "1" to "4" adds nothing.
		String type = parentWarnDetailVo.getType(); // 类型（1-服药叮嘱、2-其他叮嘱、3-事假叮嘱、4-病假叮嘱）
		if (type.equals("1")) {
			txtvw_warn_type.append("服药叮嘱");
		} else if (type.equals("2")) {
			txtvw_warn_type.append("其他叮嘱");
		} else if (type.equals("3")) {
			txtvw_warn_type.append("事假叮嘱");
		} else if (type.equals("4")) {
			txtvw_warn_type.append("病假叮嘱");
		}

		String content = parentWarnDetailVo.getContent(); // 内容
		if (!TextUtils.isEmpty(content)) {
			txtvw_warn_content.setText(content);
		}

		// A fresh adapter is created on each call, so its URL list starts empty and its indexes
		// match the grid positions.
		adapter_warn_des = new MyAdapter(this);
		grdvw_warn_des.setAdapter(adapter_warn_des); // 图片
		if (parentWarnDetailVo.getPics() == null || parentWarnDetailVo.getPics().size() < 1) {
			txtvw_warn_des.setVisibility(View.GONE);
			grdvw_warn_des.setVisibility(View.GONE);
		} else {
			txtvw_warn_des.setVisibility(View.VISIBLE);
			adapter_warn_des.addList(parentWarnDetailVo.getPics());
		}

		// The reply list may be null; ReMyAdapter.addList ignores a null list, leaving the list
		// empty.
		replyVos = parentWarnDetailVo.getReplyList(); // 回复数据
		reMyAdapter = new ReMyAdapter();
		lstvw_warn_return.setAdapter(reMyAdapter);
		reMyAdapter.addList(replyVos);

		edtxt_warn_return_content.setHint("已处理，请放心!"); // 老师回复
	}

	private void addListener() {
		btn_warn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rebackCharged();
			}
		});
	}

	/**
	 * 获取叮嘱详情
	 * 
	 * @param chargedId
	 *            叮嘱ID
	 */
	private void getParentWarnDetail(String chargedId) {
		// Without a network connection no request is sent and no dialog is shown.
		if (!checkNetWork())
			return;
		PaintApi paintApi = new PaintApi();

		String id2 = getUserId_2();

		paintApi.chargedDetail(getActivity(), id2, chargedId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				hideLoadingDialog();
				// On an error response the loading dialog has already been hidden and nothing is
				// bound.
				if (ErrorCode.isError(getActivity(), t))
					return;
				String object = ErrorCode.getObjectData(t);

				// Empty data, "0" or "[]" count as no detail: a server-busy toast is shown and the
				// views stay unbound.
				if (TextUtils.isEmpty(object) || object.equals("0") || object.equals("[]")) {
					Logger.v("xdyLog.Rev", "获取叮嘱详情错误");
					getLoadingDialog().dismiss();
					showToast(R.string.server_busy);
					return;
				}
				ParentWarnDetailVo parentWarnDetailVo_temp = JSON.parseObject(object, ParentWarnDetailVo.class);
				if (parentWarnDetailVo_temp == null) {
					getLoadingDialog().dismiss();
					showToast(R.string.server_busy);
					return;
				}
				// The field is replaced only after a non-null parse, so a failed response keeps
				// any earlier detail.
				parentWarnDetailVo = parentWarnDetailVo_temp;
				InitData();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast(strMsg);
			}
		});
	}

	/**
	 * 回复家长叮嘱
	 */
	private void rebackCharged() {
		if (!checkNetWork())
			return;
		// Empty input falls back to the same text set as the hint, so a reply is always sent with
		// some content.
		String content = edtxt_warn_return_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			content = "已处理，请放心!";
		}
		PaintApi paintApi = new PaintApi();
		// The reminder ID comes from the loaded detail, so this depends on the detail request
		// having succeeded first.
		paintApi.rebackCharged(this, getUserInfoVo().getUserId(), parentWarnDetailVo.getChargedId(), content,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("处理中,请稍候...");
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getLoadingDialog().dismiss();
						if (ErrorCode.isError(ParentWarnDetailActivity.this, t))
							return;
						edtxt_warn_return_content.setText("");
						showToast("回复家长叮嘱成功！");
						// Marks that the caller should be told a reply was made when this screen
						// closes.
						backisref = true;
						String string = ErrorCode.getObjectData(t);
						// The response data is parsed as a ReplyVo and appended to the list; if
						// parsing throws, the error is swallowed and the list is simply not
						// extended.
						try {
							ReplyVo parseObject = JSON.parseObject(string, ReplyVo.class);
							if (parseObject != null)
								reMyAdapter.addObject(parseObject);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getLoadingDialog().dismiss();
						showToast("服务器繁忙,请稍候再试!");
					}
				});

	}

	/**
	 * Backs the reply list, binding each ReplyVo as one line of styled text.
	 */
	class ReMyAdapter extends ObjectBaseAdapter<ReplyVo> {

		@Override
		public void addList(List<ReplyVo> lists) {
			// Null input is ignored; otherwise the replies are appended to any already held.
			if (lists == null)
				return;
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(ReplyVo t) {
			lists.add(t);
			notifyDataSetChanged();
		}

		@Override
		public ReplyVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<ReplyVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Rows are inflated once and then recycled, with the ViewHolder kept in the tag.
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.adapter_parent_warn_return,
						parent, false);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			bindView(holder, position, convertView);
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
			ReplyVo replyVo = getItem(position);
			// The row text, including any styling, comes entirely from ReplyVo.toSpannedString.
			viewHolder.text.setText(replyVo.toSpannedString());
		}
	}

	/**
	 * Holds the row's single TextView so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView text;

		public static ViewHolder getInstance(View convertView) {
			ViewHolder vh = new ViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.text);
			return vh;
		}
	}

	/**
	 * Backs the picture grid with square thumbnails; photolist keeps the picture URLs in the same
	 * order, for ImageDisplayActivity.
	 */
	private class MyAdapter extends ObjectBaseAdapter<ParentWarnPicVo> {

		private LayoutInflater inflater;
		private int itemWidth;
		private List<String> photolist = new ArrayList<String>();

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			Resources r = context.getResources();
			DisplayMetrics dm = r.getDisplayMetrics();
			int space = r.getDimensionPixelOffset(R.dimen.grdvw_warn_des_space);
			int margin_left_right = r.getDimensionPixelOffset(R.dimen.grdvw_warn_des_margin_left);
			int textVieww = r.getDimensionPixelOffset(R.dimen.grdvw_add_title_width);
			// Three columns share the screen width minus three gaps, both side margins and the
			// title column; for example, with a width of 1080, a space of 10, a margin of 20 and a
			// title width of 200, the result is (1080 - 30 - 40 - 200) / 3 = 270 px.
			itemWidth = (dm.widthPixels - 3 * space - 2 * margin_left_right - textVieww) / 3;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView myImageView = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_only_images, parent, false);
				myImageView = (ImageView) convertView.findViewById(R.id.imgvw_only_img);
				ViewGroup.LayoutParams layoutParams2 = myImageView.getLayoutParams();
				// Size is set only when the view is inflated; recycled views keep the square size
				// already set.
				layoutParams2.width = itemWidth;
				layoutParams2.height = layoutParams2.width;
				// The tag holds the ImageView itself rather than a holder object.
				convertView.setTag(myImageView);
			} else {
				myImageView = (ImageView) convertView.getTag();
			}

			ParentWarnPicVo parentWarnPicVo = getItem(position);
			XUtilsBitmapFactory.display(myImageView, parentWarnPicVo.getAtachUrl(), R.drawable.ic_launcher, options);

			// The listener is replaced on every bind so it captures the current position, which
			// becomes the start index in the viewer.
			myImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ParentWarnDetailActivity.this, ImageDisplayActivity.class);
					intent.putExtra("index", position);
					intent.putStringArrayListExtra("list", (ArrayList<String>) photolist);
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public void addList(List<ParentWarnPicVo> lists) {
			// The pictures replace the adapter's contents, while their URLs are appended to
			// photolist in the same order.
			this.lists.clear();
			this.lists.addAll(lists);

			for (int i = 0; i < lists.size(); i++) {
				photolist.add(lists.get(i).getAtachUrl());
			}
			notifyDataSetChanged();
		}

	}
}
