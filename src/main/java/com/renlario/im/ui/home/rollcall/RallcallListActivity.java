/*
 * Shows a grid of one class's students for roll call, lets the user cycle each student's status by
 * tapping the avatar, and sends every status to the server. onCreate reads the ClassVo from the
 * intent, attaches the adapter and starts the student request before registering listeners, and
 * the asynchronous reply fills the adapter. The title's right button alternates between setting
 * every status to "1" and flipping every status, and the sign button posts the adapter's JSON
 * array of sid/status pairs. The CallRollVo objects held by the adapter are the only status state,
 * shared by drawing, tapping, the bulk toggles and submission.
 */
package com.renlario.im.ui.home.rollcall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.home.rollcall.CallRollVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sign)
public class RallcallListActivity extends BaseActivity {
	@ViewInject(R.id.image_history)
	private ImageView image_history;

	@ViewInject(R.id.txtvw_sign_history)
	private TextView txtvw_sign_history;

	@ViewInject(R.id.btn_sign)
	private Button btn_sign;

	@ViewInject(R.id.grdvw_childs)
	private GridView grdvw_childs;
	private MyAdapter adapter_childs;

	private ClassVo classVo;

	/**
	 * True means the next right-button press sets every status to "1"; false means it flips them.
	 * titleBtnRight inverts it after each press, so presses alternate.
	 */
	private boolean isSelAll = true;
	private ImageOptions options= XUtilsBitmapFactory.getImageOptions(this);
	@Override
	protected void initTitle() {
		// Falls back to the fixed title when the class has no name. classVo must already be set by
		// initData.
		if(TextUtils.isEmpty(classVo.getClsName())){
			setTitleContent("点名");
		}else{
			setTitleContent(classVo.getClsName());
		}
		setTitleRight("全选");
		setBtnBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		addListener();
		baseInit();
	}

	private void initData() {
		// The caller must put a ClassVo under "classVo"; initTitle, getStudentList and both
		// history handlers dereference it without a null check.
		classVo= (ClassVo) getIntent().getSerializableExtra("classVo");
		adapter_childs = new MyAdapter(this);
		grdvw_childs.setAdapter(adapter_childs);
		// The grid stays empty until the asynchronous reply reaches onSuccess and fills the
		// adapter.
		getStudentList();
	}

	private void addListener() {
		image_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RallcallListActivity.this,
						RallcallHistoryActivty.class);
				intent.putExtra("classVo", classVo);
				startActivity(intent);
			}
		});
		txtvw_sign_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RallcallListActivity.this,
						RallcallHistoryActivty.class);
				intent.putExtra("classVo", classVo);
				startActivity(intent);
			}
		});
		// Submits whatever statuses the adapter holds at click time. With no students loaded,
		// getSubmit yields "[]" and that is still sent.
		btn_sign.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaintApi ctrl = new PaintApi();
				ctrl.callName(RallcallListActivity.this, getUserInfoVo()
						.getUserId(), adapter_childs.getSubmit(),
						new PanLvApi.ClientAjaxCallback() {
							@Override
							public void onStart() {
								super.onStart();
								getLoadingDialog().setMessage("正在提交点名...");
								getLoadingDialog().setCanceledOnTouchOutside(false);
								getLoadingDialog().show();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								getLoadingDialog().dismiss();
								// The success toast appears only when ErrorCode.isError does not
								// classify the reply as an error.
								if (ErrorCode.isError(RallcallListActivity.this,t))
									return;
								showToast("点名成功");
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								getLoadingDialog().dismiss();
								showToast(strMsg);
							}
						});
			}
		});
	}

	private void getStudentList() {
		PaintApi ctrl = new PaintApi();
		ctrl.getCallRoll(this, getUserInfoVo().getUid(),
				classVo.getClsId(), new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("正在获取信息...");
						getLoadingDialog().show();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getLoadingDialog().dismiss();
						showToast("服务器繁忙,请稍候再试!");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getLoadingDialog().dismiss();

						if (ErrorCode.isError(RallcallListActivity.this, t))
							return;
						// The extracted data is handled in order: empty or "0" is a fetch error,
						// "[]" means no students, and anything else is parsed as a CallRollVo
						// array. A parse exception is only logged, so the grid keeps its previous
						// contents.
						String data = ErrorCode.getObjectData(t);
						if (TextUtils.isEmpty(data) || data.equals("0")) {
							showToast("获取数据出错,请稍候再试");
							return;
						}else if(data.equals("[]")){
							showToast("无学生信息");
							return;
						}

						try {
							List<CallRollVo> studentVos=JSON.parseArray(data, CallRollVo.class);
							if (studentVos != null && studentVos.size() > 0) {
								// addAll appends to the adapter's list rather than replacing it.
								adapter_childs.addAll(studentVos);
								adapter_childs.notifyDataSetChanged();
							} else {
								showToast("无学生信息");
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// Trace from the initial state: the first press sets every row to "1" and relabels the
		// button; the second calls selOppositeAll, turning each "1" into "2".
		if (isSelAll) {
			setTitleRight("反选");
			adapter_childs.selAll();
		} else {
			setTitleRight("全选");
			adapter_childs.selOppositeAll();
		}
		isSelAll = !isSelAll;
	}

	/**
	 * Backs the grid with a list of CallRollVo and sizes each cell from the screen width so four
	 * columns fit. Its toggles mutate the items in place, and getSubmit reads them back.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<CallRollVo> studentVos;
		private int width;
		private int statusWidth;

		public MyAdapter(Context mCtx) {
			this.mInflater = LayoutInflater.from(mCtx);
			studentVos=new ArrayList<>();
			Resources res = mCtx.getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();
			// Cell width is the screen width minus two side margins and three gaps, divided by
			// four. Example: 1080 px, margin 20, gap 10 gives (1080 - 40 - 30) / 4 = 252 with
			// integer division, so statusWidth is 84.
			width = (metrics.widthPixels
					- res.getDimensionPixelSize(
					R.dimen.grdvw_childs_margin_left) * 2 - res
					.getDimensionPixelSize(R.dimen.grdvw_childs_space) * 3)
					/ 4;
			statusWidth=width/3;
			@SuppressWarnings("unused")
			int screenWidth = metrics.widthPixels / 4;
		}

		public void addAll(List<CallRollVo> studentVos) {
			this.studentVos.addAll(studentVos);
		}

		@Override
		public int getCount() {
			return studentVos.size();
		}

		@Override
		public CallRollVo getItem(int position) {
			return studentVos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled: a new view gets a ViewHodler stored in its tag, and a reused view
			// gets its holder back from the tag.
			ViewHodler holder = null;
			if (null == convertView) {
				convertView = this.mInflater.inflate(
						R.layout.adapter_sign, parent, false);
				holder = new ViewHodler(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHodler) convertView.getTag();
			}
			CallRollVo studentVo = this.getItem(position);
			String status =studentVo.getStatus() ;
			// "1" shows checked and enabled, "3" unchecked and disabled, and any other value
			// unchecked and enabled. A null status would throw here.
			if (status.equals("1")) {
				holder.txtvw_status.setChecked(true);
				holder.txtvw_status.setEnabled(true);
			} else if(status.equals("3")) {
				holder.txtvw_status.setChecked(false);
				holder.txtvw_status.setEnabled(false);
			}else {
				holder.txtvw_status.setChecked(false);
				holder.txtvw_status.setEnabled(true);
			}
			XUtilsBitmapFactory.display(holder.imgvw_avatar, studentVo.getPicUrl(),
					R.drawable.shakepic_noimage, options);
			holder.txtvw_name.setText(studentVo.getStudentName());
			// The listener is reattached on every bind and rereads the item by position when
			// clicked. It cycles "1" to "2" to "3" back to "1", maps any other value to "1", then
			// redraws the grid.
			holder.imgvw_avatar
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CallRollVo studentVo = getItem(position);
							String status = studentVo.getStatus();
							if (status.equals("1")) {
								studentVo.setStatus( "2");
							} else if (status.equals("2")) {
								studentVo.setStatus("3");
							}  else {
								studentVo.setStatus("1");
							}
							MyAdapter.this.notifyDataSetChanged();
						}
					});
			return convertView;
		}

		public void selAll() {
			int cot = this.getCount();
			CallRollVo studentVo = null;
			for (int i = 0; i < cot; i++) {
				studentVo = getItem(i);
				studentVo.setStatus("1");
			}
			MyAdapter.this.notifyDataSetChanged();
		}

		/**
		 * Maps "1" to "2" and every other value, including "3", to "1".
		 */
		public void selOppositeAll() {
			int cot = MyAdapter.this.getCount();
			CallRollVo studentVo = null;
			for (int i = 0; i < cot; i++) {
				studentVo = MyAdapter.this.getItem(i);
				String status = studentVo.getStatus();
				studentVo.setStatus(status.equals("1") ? "2" : "1");
			}
			MyAdapter.this.notifyDataSetChanged();
		}

		/**
		 * Builds one {"sid", "status"} object per row in adapter order. A JSONException drops only
		 * that row, and an empty adapter returns "[]".
		 */
		public String getSubmit() {
			JSONArray array = new JSONArray();
			JSONObject obj = null;
			int cot=getCount();
			for(int i=0;i<cot;i++){
				CallRollVo studentVo=getItem(i);
				obj=new JSONObject();
				try {
					obj.put("sid", studentVo.getStudentInfoId());
					obj.put("status", studentVo.getStatus());
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return array.toString();
		}

		/**
		 * Resizes the cell's views once, when the view is inflated. The avatar becomes a
		 * width-by-width square, and the status view becomes a statusWidth square.
		 */
		class ViewHodler {
			ImageView imgvw_avatar;
			TextView txtvw_name;
			CheckedTextView txtvw_status;

			public ViewHodler(View v) {
				imgvw_avatar = (ImageView) v.findViewById(R.id.imgvw_avatar);
				txtvw_name = (TextView) v.findViewById(R.id.txtvw_name);
				txtvw_status = (CheckedTextView) v
						.findViewById(R.id.txtvw_status);

				ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) imgvw_avatar
						.getLayoutParams();
				lp1.width = width;
				lp1.height = width;
				// The avatar gets positive top and right margins of statusWidth/5 while the status
				// view gets the same amounts negated, so the status view overlaps the avatar's
				// corner. With statusWidth 84, these are 16 and -16.
				lp1.rightMargin = statusWidth / 5;
				lp1.topMargin = statusWidth / 5;

				ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) txtvw_status
						.getLayoutParams();
				lp2.width = statusWidth;
				lp2.height = statusWidth;
				lp2.topMargin = -1 * statusWidth / 5;
				lp2.rightMargin = -1 * statusWidth / 5;
			}

		}
	}
}
