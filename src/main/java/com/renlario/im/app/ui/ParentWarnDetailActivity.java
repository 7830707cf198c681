/*
 * Shows the detail of one parent-warn record passed in through the launching intent and lets the
 * user reply to it. baseInit reads the record and wires the views. It then requests the detail
 * through BusinessApi.chargeDetail. The ObjectAjaxCallback parses the nested JSON and fills the
 * content, picture grid, time rows and reply list. onClick sends a reply through doneCharged. On
 * success, doneCallback writes status 2 into the local tb_parent_warn table, returns the list
 * position to the caller and reloads the detail. The same local row is marked READ when the screen
 * is destroyed, and also when a broadcast arrives for the same chargedId.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.NoScrollGridView;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BaseClientAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ObjectAjaxCallback;
import com.renlario.im.app.receiver.ReceiverType;
import com.renlario.im.app.ui.common.FormatUtil;
import com.torvalio.common.ToastUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.ParentWarnDetailVo;
import com.renlario.im.vo.ParentWarnVo;
import com.renlario.im.vo.PicVo;
import com.renlario.im.vo.ReplyVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ParentWarnDetailActivity extends BaseActivity {
	private static final String TAG = "ParentWarnDetailActivity";
	private BusinessApi api;
	/**
	 * Request code that go() uses with startActivityForResult.
	 */
	private static final int GO_CODE = 28673;
	private ParentWarnVo parentWarnVo;

	private ObjectAjaxCallback<ParentWarnDetailVo> callback;
	private BaseClientAjaxCallback doneCallback;

	private EditText edtxt_warn_return_content;
	private NoScrollListView lstvw_warn_return;

	private ArrayAdapter<ReplyVo> adapter_warn_return;

	private List<ReplyVo> data_warn_return;
	private TextView txtvw_warn_person, txtvw_warn_begintime,
			txtvw_warn_endtime, txtvw_warn_type, txtvw_warn_content,txtvw_warn_des;

	private TextView rxtvw_warn_person_title;
	private NoScrollGridView grdvw_warn_des;
	private MyAdapter adapter_warn_des;
	private RelativeLayout rltve_warn_send;
	/**
	 * List position of the record in the caller. It stays -1 when the extra is absent and is
	 * handed back unchanged in the result intent.
	 */
	private int selPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_warn_detail);
		// Keeps the soft keyboard hidden on entry, even though the reply field is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		baseInit();
		// Registered after baseInit because the receiver reads parentWarnVo, api and callback,
		// which baseInit sets.
		regBroadcast();
	}

	@Override
	protected void onDestroy() {
		// Runs whether or not the detail ever loaded. The chargedId goes through quoteSqlValue, so
		// it reaches the SQL as a quoted literal. The receiver registered in onCreate is released
		// after super.onDestroy.
		String sql = String
				.format("update tb_parent_warn set  chargedStatus='%s' where chargedId=%s",
						"READ", quoteSqlValue(parentWarnVo.getChargedId()));
		getFinalDb().execSql(sql);
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		setBtnBack();
		setTitleContent("叮嘱详情");
		Intent intent = getIntent();
		// Required extra: parentWarnVo is dereferenced without a null check in the switch below,
		// in onClick and in onDestroy. go() supplies it.
		parentWarnVo = (ParentWarnVo) intent
				.getSerializableExtra("ParentWarnDetailActivity");
		selPos = intent.getIntExtra("DATA_PARENT_WARN_SEL_POS", -1);

		api = new BusinessApi();
		callback = new ObjectAjaxCallback<ParentWarnDetailVo>(this,
				ParentWarnDetailVo.class, true) {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在获取家长叮嘱详情");
				getWaitDialog().setCancelable(false);
				getWaitDialog().show();
			}

			@Override
			public void onFinish(String t) {
				// A null body is routed through onResult(null), which shows the error toast and
				// dismisses the wait dialog.
				if (t == null) {
					onResult(null);
				} else {
					// The body is an object whose three fields each hold JSON text of their own:
					// parentCharged is an object, while pic and replyList are arrays, parsed
					// separately below.
					JSONObject object = JSON.parseObject(t);
					String parentCharged = object.getString("parentCharged");
					String pic = object.getString("pic");
					String replyList = object.getString("replyList");
					ParentWarnDetailVo detailVo = JSON.parseObject(
							parentCharged, ParentWarnDetailVo.class);
					// An empty or "[]" pic field leaves picVos null, which onResult treats as no
					// pictures.
					if (!TextUtils.isEmpty(pic) && !"[]".equals(pic)) {
						List<PicVo> picVos = JSON.parseArray(pic, PicVo.class);
						int len = picVos.size();
						// Walks backwards so a removal never shifts an item not yet visited. With
						// three pictures and only index 1 lacking a URL, i=2 is kept, i=1 is
						// removed and i=0 is kept.
						for (int i = len - 1; i > -1; i--) {
							PicVo picVo = picVos.get(i);
							if (TextUtils.isEmpty(picVo.getAtachUrl())) {
								picVos.remove(picVo);
							}
						}
						detailVo.setPicVos(picVos);
					}

					if (!TextUtils.isEmpty(replyList)
							&& !"[]".equals(replyList)) {
						List<ReplyVo> replyVos = JSON.parseArray(replyList,
								ReplyVo.class);
						if (replyVos != null) {

							for (ReplyVo replyVo : replyVos) {
								// replyTime arrives as a JSON object carrying epoch milliseconds
								// in "time". It is overwritten in place with text such as
								// "2020-01-05 14:30", which the reply rows then display.
								if (replyVo.getReplyTime() != null) {
									String time = FormatUtil.longToDate(
											JSON.parseObject(replyVo.getReplyTime())
													.getLongValue("time"),
											"yyyy-MM-dd HH:mm");
									replyVo.setReplyTime(time);
								}
							}

							detailVo.setReplyVos(replyVos);
						}
					}
					onResult(detailVo);
				}
			}

			@Override
			public void onResult(ParentWarnDetailVo t) {
				super.onResult(t);
				if (t != null) {

					txtvw_warn_content.setText(t.getContent());
					// The label and grid are hidden together when there are no pictures left after
					// filtering.
					if (t.getPicVos() != null && !t.getPicVos().isEmpty()) {
						txtvw_warn_des.setVisibility(View.VISIBLE);
						adapter_warn_des.addList(t.getPicVos());
					} else {
						txtvw_warn_des.setVisibility(View.GONE);
						grdvw_warn_des.setVisibility(View.GONE);
					}
					// Users of type "2" never get the person row; baseInit already hid it for
					// them. A literal "null" string is treated the same as an empty name.
					if (!"2".equals(getUserInfoVo().getType())) {
						if (!TextUtils.isEmpty(t.getStuName()) && !"null".equals(t.getStuName())) {
							rxtvw_warn_person_title.setVisibility(View.VISIBLE);
							txtvw_warn_person.setVisibility(View.VISIBLE);
							txtvw_warn_person.setText(t.getStuName() + "家长");
						} else {
							rxtvw_warn_person_title.setVisibility(View.GONE);
							txtvw_warn_person.setVisibility(View.GONE);
						}
					}

					if (!TextUtils.isEmpty(t.getStartTime())
							&& !"null".equals(t.getStartTime())) {
						txtvw_warn_begintime.setVisibility(View.VISIBLE);
						txtvw_warn_begintime.setText("开始时间："
								+ t.getStartTime());
					} else {
						txtvw_warn_begintime.setVisibility(View.GONE);
					}

					if (!TextUtils.isEmpty(t.getEndTime())
							&& !"null".equals(t.getEndTime())) {
						txtvw_warn_endtime.setVisibility(View.VISIBLE);
						txtvw_warn_endtime.setText("结束时间：" + t.getEndTime());
					} else {
						txtvw_warn_endtime.setVisibility(View.GONE);

					}
					// Replaces the list instead of appending, so a reload after a reply or
					// broadcast does not duplicate rows. The adapter shares this same list object.
					if (t.getReplyVos() != null) {
						data_warn_return.clear();
						data_warn_return.addAll(t.getReplyVos());
						adapter_warn_return.notifyDataSetChanged();
					}
				} else {
					ToastUtil.showLongTime(ParentWarnDetailActivity.this,
							"网络堵车，稍候重试！");
				}
				// Dismissed on both the success and the null path.
				getWaitDialog().dismiss();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				ToastUtil.showLongTime(ParentWarnDetailActivity.this,
						"网络堵车，稍候重试！");
			}
		};

		doneCallback = new BaseClientAjaxCallback(this, true) {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("回复家长叮嘱请求失败！");
			}

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在回复家长的叮嘱。。。");
				getWaitDialog().show();
			}

			@Override
			public void onFinish(String t) {
				getWaitDialog().dismiss();
				// status stays 0 when the body is null or not numeric, so those cases fall through
				// to the failure branch.
				int status = 0;
				try {
					status = Integer.parseInt(t);
				} catch (Exception e) {
					showToast("回复家长叮嘱失败！");
				}
				if (status == 1) {
					// Status 2 is stored locally and returned to the caller with selPos under
					// result code FLAG_PARENT_WARN_DETAIL_RETURN_CODE, so the caller can update the row it
					// opened.
					parentWarnVo.setStatus(2);
					// The %s turns the int status into the quoted text '2'.
					String sql = String
							.format("update tb_parent_warn set status='%s' where chargedId=%s",
									parentWarnVo.getStatus(),
									quoteSqlValue(parentWarnVo.getChargedId()));
					getFinalDb().execSql(sql);
					Logger.i(TAG, sql);
					
					Intent intent=new Intent();
					intent.putExtra("DATA_PARENT_WARN_SEL_POS", selPos);
					intent.putExtra("DATA_PARENT_WARN_DETAIL_UPDATE_TYPE", parentWarnVo.getStatus());
					setResult(ReceiverType.FLAG_PARENT_WARN_DETAIL_RETURN_CODE, intent);
					showToast("回复家长叮嘱成功！");
					// The hint is the text onClick sends when the field is left empty.
					edtxt_warn_return_content.setHint("已处理，请放心!");
					edtxt_warn_return_content.setText("");
					// 重新获取详情
					api.chargeDetail(getUserInfoVo().getUid(),
							parentWarnVo.getChargedId(), callback);
				} else {
					showToast("回复家长叮嘱失败！");
				}
			}
		};
		rxtvw_warn_person_title = (TextView) findViewById(R.id.rxtvw_warn_person_title);
		txtvw_warn_person = (TextView) findViewById(R.id.txtvw_warn_person);
		rltve_warn_send = (RelativeLayout) findViewById(R.id.rltve_warn_send);
		// Type "2" users lose the reply bar as well as the person row, so they cannot reach
		// onClick from it.
		if (!"2".equals(getUserInfoVo().getType())) {

			rxtvw_warn_person_title.setVisibility(View.VISIBLE);
			txtvw_warn_person.setVisibility(View.VISIBLE);
			rltve_warn_send.setVisibility(View.VISIBLE);
		} else {
			rltve_warn_send.setVisibility(View.GONE);
			rxtvw_warn_person_title.setVisibility(View.GONE);
			txtvw_warn_person.setVisibility(View.GONE);
		}
		txtvw_warn_begintime = (TextView) findViewById(R.id.txtvw_warn_begintime);
		txtvw_warn_endtime = (TextView) findViewById(R.id.txtvw_warn_endtime);

		txtvw_warn_type = (TextView) findViewById(R.id.txtvw_warn_type);
		txtvw_warn_content = (TextView) findViewById(R.id.txtvw_warn_content);
		
		txtvw_warn_des = (TextView) findViewById(R.id.txtvw_warn_des);
		txtvw_warn_des.setVisibility(View.GONE);
		grdvw_warn_des = (NoScrollGridView) findViewById(R.id.grdvw_warn_des);
		
		adapter_warn_des = new MyAdapter(this);
		grdvw_warn_des.setAdapter(adapter_warn_des);
		grdvw_warn_des.setOnItemClickListener(adapter_warn_des);
		// append adds to whatever text the layout gives this view. A type outside 1 to 4 leaves
		// that text unchanged.
		switch (parentWarnVo.getType()) {
		case 1:
			txtvw_warn_type.append("服药叮嘱");
			break;

		case 2:
			txtvw_warn_type.append("其他叮嘱");
			break;

		case 3:
			txtvw_warn_type.append("事假叮嘱");
			break;
		case 4:
			txtvw_warn_type.append("病假叮嘱");
			break;
		default:
			break;
		}

		edtxt_warn_return_content = (EditText) findViewById(R.id.edtxt_warn_return_content);
		lstvw_warn_return = (NoScrollListView) findViewById(R.id.lstvw_warn_return);
		data_warn_return = new ArrayList<ReplyVo>();
		// Backed by data_warn_return itself, so changes to that list followed by
		// notifyDataSetChanged refresh the rows.
		adapter_warn_return = new ArrayAdapter<ReplyVo>(this,
				R.layout.adapter_parent_warn_return, data_warn_return) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View root = super.getView(position, convertView, parent);
				// Replaces the default toString text with the reply's styled text only when the
				// row layout is a bare TextView.
				if (root instanceof TextView) {
					TextView tv = (TextView) root;
					ReplyVo replyVo = getItem(position);
					tv.setText(replyVo.toSpannedString());
				}
				return root;
			}
		};
		lstvw_warn_return.setAdapter(adapter_warn_return);

		api.chargeDetail(getUserInfoVo().getUid(),
				parentWarnVo.getChargedId(), callback);
		// Both branches set the same hint, so the fallback text is identical for every status.
		if (parentWarnVo.getStatus() != 2) {
			edtxt_warn_return_content.setHint("已处理，请放心!");
		} else {
			edtxt_warn_return_content.setHint("已处理，请放心!");
		}
	}

	/**
	 * Empty input falls back to the hint text, so a reply is always sent with some content. The
	 * outcome is handled by doneCallback.
	 */
	public void onClick(View v) {
		String content=edtxt_warn_return_content.getText().toString();
		if(TextUtils.isEmpty(content)){
			content=edtxt_warn_return_content.getHint().toString();
		}
		api.doneCharged(getUserInfoVo().getUid(),
				parentWarnVo.getChargedId(), content, doneCallback);
	}

	/**
	 * The caller receives FLAG_PARENT_WARN_DETAIL_RETURN_CODE with the position and new status
	 * after a successful reply.
	 */
	public static void go(BaseActivity activity, ParentWarnVo parentWarnVo, int pos) {
		Intent intent = new Intent(activity, ParentWarnDetailActivity.class);
		intent.putExtra("ParentWarnDetailActivity", parentWarnVo);
		intent.putExtra("DATA_PARENT_WARN_SEL_POS", pos);
		activity.startActivityForResult(intent, GO_CODE);
	}

	/**
	 * String.valueOf followed by sqlEscapeString wraps the value in single quotes and doubles any
	 * inner quote. For example, 42 becomes '42' and a null id becomes 'null'.
	 */
	private static String quoteSqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void regBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.ACTION_PARENT_WARN");
		registerReceiver(receiver, filter);
	}

	/**
	 * Feeds the picture grid, and also opens the full-screen viewer on tap, so it registers as
	 * both adapter and click listener.
	 */
	private class MyAdapter extends ObjectBaseAdapter<PicVo> implements android.widget.AdapterView.OnItemClickListener{
		private LayoutInflater inflater;
		private FinalBitmap finalBitmap;
		private int itemWidth;
		private List<String> photolist=new ArrayList<String>();


		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			Resources r = context.getResources();
			// Width of one square cell in a three-column grid, computed with integer division.
			// With a 1080px screen, 10px spacing, 20px margin and a 100px title: (1080 − 30 − 40 −
			// 100) / 3 = 303.
			itemWidth = (r.getDisplayMetrics().widthPixels
					- r.getDimensionPixelOffset(R.dimen.grdvw_warn_des_space) * 3
					- r.getDimensionPixelOffset(R.dimen.grdvw_warn_des_margin_left)
					* 2 - r.getDimensionPixelOffset(R.dimen.grdvw_add_title_width)) / 3;

			finalBitmap = FinalFactory.createFinalBitmap(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgvw;
			// Size is set only when a cell is inflated; recycled cells keep it and fetch their
			// ImageView from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_only_images,
						parent, false);
				imgvw = (ImageView) convertView
						.findViewById(R.id.imgvw_only_img);
				ViewGroup.LayoutParams params = imgvw.getLayoutParams();
				params.width = itemWidth;
				params.height = params.width;
				convertView.setTag(imgvw);
			} else {
				imgvw = (ImageView) convertView.getTag();
			}
			finalBitmap.display(imgvw, getItem(position).getAtachUrl());
			return convertView;
		}

		@Override
		public void addList(List<PicVo> lists) {
			// Replaces rather than appends. photolist is rebuilt in the same order as lists, so a
			// grid position also indexes the URL list sent to the viewer.
			this.lists.clear();
			this.lists.addAll(lists);
			photolist.clear();
			for(int i=0;i<lists.size();i++)
			{
				photolist.add(lists.get(i).getAtachUrl());
			}
			notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the tapped URL as the shown item and the whole URL list. photolist is created
			// as an ArrayList, which the cast depends on.
			Intent intent=new Intent(ParentWarnDetailActivity.this,GrowthFileShowActivity.class);
			String urlString=getItem(position).getAtachUrl();
			
			intent.putExtra("worksName","图片");
			GrowthFileVo growth=new GrowthFileVo();
			growth.setName("图片");
			growth.setUrl(urlString);
			intent.putExtra("data", growth);
			intent.putExtra("photoindex","");
			intent.putStringArrayListExtra("list",(ArrayList<String>)photolist);
			startActivity(intent);
		}

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 当前叮嘱有更新时标记已读并重新获取详情
			if (intent.hasExtra("intent.action.DATA_PARENT_WARN")) {
				ParentWarnVo vo = (ParentWarnVo) intent
						.getSerializableExtra("intent.action.DATA_PARENT_WARN");
				// Only a broadcast for the record on screen marks it READ and triggers a reload;
				// others are ignored.
				if (vo.getChargedId().equals(parentWarnVo.getChargedId())) {
					String sql = String
							.format("update tb_parent_warn set  chargedStatus='%s' where chargedId=%s",
									"READ", quoteSqlValue(vo.getChargedId()));
					getFinalDb().execSql(sql);
					api.chargeDetail(getUserInfoVo().getUid(),
							parentWarnVo.getChargedId(), callback);
				}
			}
		}
	};

}
