/*
 * Shows the people who signed up for one activity, taken from the "applyVoList" and "activityVo"
 * intent extras, under a header with the wanted and signed-up counts. When the signed-in user's
 * uid matches the activity's uid, each unapproved row gets an approve button. Its click runs
 * ChkApply, which calls BusinessApi.auditActivityApplyAction; on a reply of "1" it marks the row
 * approved and adds the row's head count to the activity's partake number. Both the title back
 * button and the hardware back key return the updated activityVo as the "data" extra with
 * RESULT_OK. initData must run before BindView, because the header and adapter read the fields it
 * fills.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ApplyVo;
import com.renlario.im.vo.TogetherPlayVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 报名人员列表
 * 
 */
public class ApplyInfoActivity extends BaseActivity
		implements com.torvalio.widget.XListView.IXListViewListener {
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private XListView listView;
	private FinalBitmap finalBitmap;
	private ApplyAdapter applyAdapter;
	/**
	 * Activity being reviewed; its uid decides who may approve, and its partake number is
	 * rewritten after each successful approval and handed back on exit.
	 */
	private TogetherPlayVo activityVo;
	/**
	 * uid of the signed-in user, compared with the activity's uid in getView and sent with each
	 * audit request.
	 */
	private String uid;
	/**
	 * Signed-up total computed by the last successful approval; it starts at 0 and is only read to
	 * build the new partake number.
	 */
	private int ischkCount = 0;
	private Boolean returnRefresh = false;
	/**
	 * Rows to display, replaced by the intent extra in initData; the same list object is handed to
	 * ApplyAdapter, so status changes made through the adapter land here too.
	 */
	private List<ApplyVo> applyVoList = new ArrayList<ApplyVo>();
	private String TAG = "ApplyInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout);
		// Used in getView to display each row's avatar from its head value.
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		initData();
		BindView();
		addLisener();
		baseInit();
	}

	private void addLisener() {
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		setTitleContent("报名人员");
	}

	private void initData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		// Both extras are read inside one try; if a cast throws, the exception is dropped and the
		// fields keep their earlier values.
		try {
			applyVoList = (List<ApplyVo>) getIntent().getSerializableExtra(
					"applyVoList");
			activityVo = (TogetherPlayVo) getIntent().getSerializableExtra(
					"activityVo");
		} catch (Exception e) {

		}
	}

	private void BindView() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.apply_info_head_layout, null);
		TextView txtNum = (TextView) headView.findViewById(R.id.txt_apply_head);
		{
			
			// Header text takes one of three forms: no total shows both counts as 0, a total
			// without a partake number shows signed-up as 0, otherwise both come from activityVo,
			// e.g. totals "10" and partake "4" give 召集10人（已报名4人）.
			if (TextUtils.isEmpty(activityVo.getTotals())) {
				txtNum.setText("需召集0人（已报名0人）");
			} else if (TextUtils.isEmpty(activityVo.getPartakeNum())) {
				txtNum.setText("需召集"+activityVo.getTotals()+"人（已报名0人）");
			} else {
				txtNum.setText("召集"+activityVo.getTotals()+"人（已报名"+activityVo.getPartakeNum()+"人）");
			}
		}
		listView = (XListView) findViewById(R.id.listView);
		listView.addHeaderView(headView);
		listView.setXListViewListener(this);
		// Pull-to-refresh and load-more are both switched off, so onRefresh and onLoadMore have
		// nothing to do; the whole list arrives in the intent.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		applyAdapter = new ApplyAdapter(this, applyVoList);
		listView.setAdapter(applyAdapter);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById; getInstance fills it from an
	 * apply_info_item view.
	 */
	static class ApplyViewHolder {
		TextView name;
		TextView time;
		TextView ischk;
		ImageView head;
		Button ischkButton;

		public static ApplyViewHolder getInstance(View view) {
			ApplyViewHolder applyviewHolder = new ApplyViewHolder();
			applyviewHolder.name = (TextView) view
					.findViewById(R.id.apply_name);
			applyviewHolder.time = (TextView) view
					.findViewById(R.id.apply_time);
			applyviewHolder.ischk = (TextView) view
					.findViewById(R.id.ischk);
			applyviewHolder.ischkButton = (Button) view.findViewById(R.id.ischkbutton);
			applyviewHolder.head = (ImageView) view.findViewById(R.id.apply_head);
			return applyviewHolder;
		}
	}

	/**
	 * Clears a recycled row's name and hides both status views, so the previous row's state does
	 * not carry over; getView then shows only what the current item needs.
	 */
	public static void ApplyViewHolderInit(ApplyViewHolder comviewHolder) {
		comviewHolder.name.setText("");
		comviewHolder.ischk.setVisibility(View.GONE);
		comviewHolder.ischkButton.setVisibility(View.GONE);
	}

	class ApplyAdapter extends BaseAdapter {
		private List<ApplyVo> list;

		public ApplyAdapter(Context context, List<ApplyVo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ApplyVo getItem(int position) {
			return list.get(position);
		}

		public void removeObject(ApplyVo t) {
			list.remove(t);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are located by position, as ChkApply does, not by id.
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ApplyViewHolder applyviewHolder;
			// A recycled view already carries its holder as a tag; a new view is inflated and
			// tagged once.
			if (convertView != null) {
				applyviewHolder = (ApplyViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.apply_info_item, null);
				applyviewHolder = ApplyViewHolder.getInstance(convertView);
				convertView.setTag(applyviewHolder);
			}
			ApplyViewHolderInit(applyviewHolder);
			final ApplyVo applyVo = list.get(position);

			String nameString = applyVo.getName();

			if (!TextUtils.isEmpty(nameString)) {
				// Name is followed by the party size, e.g. name X with vcount "3" gives X(3人).
				applyviewHolder.name.setText(nameString + "(" + applyVo.getVcount() + "人)");
			}

			// Without a head value the default avatar is set explicitly, which also replaces an
			// image left by a recycled row.
			if (!TextUtils.isEmpty(applyVo.getHead())) {
				finalBitmap.display(applyviewHolder.head, applyVo.getHead());
			} else {
				applyviewHolder.head
						.setImageResource(R.drawable.default_avatar);
			}

			String Time = applyVo.getCreateTime();

			if (!TextUtils.isEmpty(Time)) {

				try {
					// createTime is read with the pattern yyyyMMddhhmmss and shown as yyyy-MM-dd;
					// on any exception the text is not set and the error is only logged.
					applyviewHolder.time.setText(FormatUtil.getDate("yyyyMMddhhmmss", "yyyy-MM-dd", Time));

				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间错误");
				}
			}

			String ischkString = applyVo.getIschk();

			// Only the activity's owner can approve: an ischk that is empty or "0" gets the
			// approve button, any other value shows the approved label.
			if (uid.equals(activityVo.getUid())) {
				if (TextUtils.isEmpty(ischkString) || "0".equals(ischkString)) {
					applyviewHolder.ischk.setVisibility(View.GONE);
					applyviewHolder.ischkButton.setVisibility(View.VISIBLE);
					// The listener captures this row's applyVo and position, so a click audits the
					// apply id of the row as it was bound.
					applyviewHolder.ischkButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String applyId = applyVo.getApplyId();
							ChkApply(applyId, position);
						}
					});
				} else {
					applyviewHolder.ischkButton.setVisibility(View.GONE);
					applyviewHolder.ischk.setText("已通过");
					applyviewHolder.ischk.setVisibility(View.VISIBLE);
				}
			} else {

				// Other users see only a label: approved for any non-empty value other than "0",
				// not approved otherwise; the button stays hidden.
				if (!TextUtils.isEmpty(ischkString) && !"0".equals(ischkString)) {
					applyviewHolder.ischkButton.setVisibility(View.GONE);
					applyviewHolder.ischk.setVisibility(View.VISIBLE);
					applyviewHolder.ischk.setText("已通过");
				} else {
					applyviewHolder.ischkButton.setVisibility(View.GONE);
					applyviewHolder.ischk.setVisibility(View.VISIBLE);
					applyviewHolder.ischk.setText("未通过");
				}
			}

			return convertView;
		}
	}

	/**
	 * Sends the approval for one apply id and, on success, updates the row at position in place;
	 * position must index the adapter's list, since getItem is called with it when the reply
	 * arrives.
	 */
	public void ChkApply(String applyId, int position) {
		final int positionFinal = position;
		BusinessApi busA = new BusinessApi();
		Logger.v("xdyLog.Send", "审核报名uid:"+uid+" applyId:"+applyId);
			busA.auditActivityApplyAction(uid, applyId,
					new PanLvApi.ClientAjaxCallback() {
				
						@Override
						public void onStart() {
							// The wait dialog stays up, not cancelable by an outside touch, for
							// the length of the request and is cancelled first in both onSuccess
							// and onFailure.
							super.onStart();
							getWaitDialog().setMessage("正在审核...");
							Logger.v("xdyLog.Send", "正在审核...");
							getWaitDialog().setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().cancel();
							// ErrorCode splits the reply into a data part and a desc message; an
							// empty data part is only logged and nothing is shown to the user.
							String data = ErrorCode
									.getData(getBaseContext(), t);
							String desc = ErrorCode.getDesc(t);
							if (TextUtils.isEmpty(data)) {
								Logger.v("xdyLog.Rev", "data为空");
							} else {
								String revString = null;
								try {
									// data is URL-decoded as UTF-8; if that throws, revString
									// stays null and the check below treats it as a timeout.
									revString = URLDecoder.decode(data, "utf-8");
								} catch (UnsupportedEncodingException e2) {
									e2.printStackTrace();
								}
								Logger.v("xdyLog.Rev", "审核结果data:"+revString+"  desc:"+desc);
								// An empty or "[]" result is reported as a network timeout; "1"
								// means approved, any other value means rejected.
								if (!TextUtils.isEmpty(revString) && !revString.equals("[]")) {
									if (revString.equals("1")) {// 成功
										{
											returnRefresh = true;
											// Setting the item to "1" and notifying the adapter
											// makes getView swap the approve button for the
											// approved label.
											applyAdapter.getItem(positionFinal).setIschk("1");
											applyAdapter.notifyDataSetChanged();
											String temp = applyAdapter.getItem(positionFinal).getVcount();
											if (!TextUtils.isEmpty(temp)) {
												try {
													// The new signed-up count is the old partake number
													// plus this application's vcount, or just vcount
													// when there was none; e.g. partake "4" and vcount
													// "2" give 6.
													if (TextUtils.isEmpty(activityVo.getPartakeNum())) {
														ischkCount = Integer.parseInt(temp);
													} else {
														ischkCount = Integer.parseInt(activityVo.getPartakeNum()) + Integer.parseInt(temp);
													}
													Logger.d(TAG, "ischkCount1=" + ischkCount);
												} catch (Exception e) {
												}
											}
											// A desc from the server, when present, replaces the
											// default success toast.
											if (TextUtils.isEmpty(desc)) {
												showToast("审核成功!");
												Logger.v("xdyLog.Rev", "审核成功");
											} else {
												showToast(desc);
												Logger.v("xdyLog.Rev", "desc:"+desc);
											}
											Logger.d(TAG, "ischkCount2=" + ischkCount);
											// The new count is stored as a string back on
											// activityVo, which is what both back paths return to
											// the caller.
											activityVo.setPartakeNum(new StringBuilder()
											.append(ischkCount).toString());
										}
									} else {// 失败
										{
											// A result other than "1" leaves the row unchanged and
											// only shows desc or the default failure toast.
											if (TextUtils.isEmpty(desc)) {
												showToast("审核失败!");
												Logger.v("xdyLog.Rev", "报名失败!");
											} else {
												showToast(desc);
												Logger.v("xdyLog.Rev", "desc:"+desc);
											}
										}
									}
								} else {
									Toast.makeText(ApplyInfoActivity.this,
											"网络超时,请稍候再试", Toast.LENGTH_LONG)
											.show();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							Toast.makeText(ApplyInfoActivity.this, "网络超时,请稍候再试",
									Toast.LENGTH_LONG).show();
							Logger.v("xdyLog.Rev", "审核请求失败"+strMsg);
						}
					});
	}

	@Override
	protected void titleBtnBack() {
		hideSoftKeyboard();
		Intent intent = new Intent();
		Logger.d(TAG, "ischkCount3=" + activityVo.getPartakeNum());
		intent.putExtra("data", activityVo);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key returns the same "data" result as the title back button.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			Logger.d(TAG, "ischkCount4=" + activityVo.getPartakeNum());
			intent.putExtra("data", activityVo);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
