/*
 * Shows a paged, pull-to-refresh list of goods that can be redeemed with points, optionally
 * limited to a points range picked from a bottom picker, and opens a detail screen when a row is
 * tapped. initData sets up the picker, list listener and adapter, then starts the first load.
 * Refresh and load-more both go through getGoodsList, which uses offset 0 for a refresh and the
 * adapter's current item count for load-more. A picker selection stores the range bounds in mVals,
 * which every later list request sends. Tapping a row fetches that item's detail and starts the
 * detail screen for a result.
 */
package com.renlario.im.ui.me.points.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FormatUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.torvalio.widget.pickerview.OptionsPickerView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.points.exchange.ExchangeListVo;
import com.renlario.im.vo.me.points.exchange.GoodsDetailVo;
import com.renlario.im.vo.me.points.exchange.PointFilterVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 积分兑换列表Activity
 */

@ContentView(R.layout.activity_xlv)
public class ExchangeListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Request code used when starting the detail screen; onActivityResult only passes the result
	 * to the superclass.
	 */
	public static final int REQUEST_PAY_SUCCESS = 1;

	@ViewInject(R.id.xlv)
	private XListView mXlv;

	private Context mContext = this;
	private ExchangeListAdapter mAdapter;
	private UserInfoVo mUserInfo;// 当前用户
	private ImageOptions mImgOpt;

	/**
	 * Page size sent with each request; a page that returns fewer items than this marks the list
	 * as fully loaded.
	 */
	private int mPageCount = 10;// 每页加载个数

	private OptionsPickerView<PointFilterVo> mOpv;
	private ArrayList<PointFilterVo> mFilterList;

	/**
	 * Lower and upper credit bounds sent with every list request; both stay null until a filter is
	 * picked.
	 */
	private String[] mVals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();

		initData();
		addListener();
	}

	private void initData() {
		mUserInfo = getUserInfoVo();
		mImgOpt = XUtilsBitmapFactory.getImageOptions(mContext);

		// A missing or empty filter list is replaced by one default PointFilterVo, so the picker
		// always has an option and index 0 in the select callback is valid.
		mFilterList = (ArrayList<PointFilterVo>) getIntent().getSerializableExtra("filterList");
		if (mFilterList == null) {
			mFilterList = new ArrayList<>();
			mFilterList.add(new PointFilterVo());
		} else if (mFilterList.isEmpty()) {
			mFilterList.add(new PointFilterVo());
		}

		mOpv = new OptionsPickerView<>(mContext);
		mOpv.setCancelable(true);
		// 设置数据
		mOpv.setPicker(mFilterList);
		mOpv.setCyclic(false);
		mVals = new String[2];

		mXlv.setPullRefreshEnable(true);
		mXlv.setPullLoadEnable(true);
		mXlv.setXListViewListener(this);

		mAdapter = new ExchangeListAdapter();
		mXlv.setAdapter(mAdapter);

		// Starts the initial load once the adapter is attached.
		mXlv.startLoadMore();// 开始加载
	}

	private void addListener() {
		mOpv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 indexes mFilterList, the same list handed to setPicker.
				PointFilterVo vo = mFilterList.get(options1);
				mVals[0] = vo.getBegCreditsValue();
				mVals[1] = vo.getEndCreditsValue();
				// Scrolls to the top so the refreshed first page is shown from its start.
				mXlv.setSelection(0);
				onRefresh();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes an open picker first instead of leaving the screen.
		if (mOpv.isShowing()) {
			mOpv.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("积分兑换");
		setTitleRight("积分筛选");
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		mOpv.show();
	}

	@Override
	public void onRefresh() {
		getGoodsList(true);
	}

	@Override
	public void onLoadMore() {
		getGoodsList(false);
	}

	private void getGoodsList(final boolean flag) {
		if (!checkNetWork()) {
			// Stops the header and footer indicators so they don't keep spinning when no request
			// is made.
			stopLoad();
			return;
		}

		// Refresh asks from offset 0; load-more continues after what is shown, e.g. with 20 items
		// loaded it asks for 10 starting at 20.
		new PaintApi().getGoodsList(mContext, mUserInfo.getUserId(), mVals[0], mVals[1], (flag) ? 0 : mAdapter
				.getCount(), mPageCount, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onFailure(Throwable t, String errorMessage) {
				super.onFailure(t, errorMessage);
				stopLoad();
				showToast(errorMessage);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Indicators are stopped before the error check so they also stop on an error
				// response.
				stopLoad();
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				String objectData = ErrorCode.getObjectData(t);
				// Empty data or the literal "0" means no further results, so the footer is marked
				// as all loaded.
				if (!TextUtils.isEmpty(objectData) && !objectData.equals("0")) {
					List<ExchangeListVo> list = JSON.parseArray(objectData, ExchangeListVo.class);
					Log.d("xdyLog.Show", list.toString());
					// The old items are cleared only after a successful response, so a failed
					// refresh leaves the current list visible.
					if (flag) {
						mAdapter.removeAll();
					}
					mAdapter.addList(list);
					// A short page ends paging, e.g. 7 items against a page size of 10.
					if (list.size() < mPageCount) {
						mXlv.setFooterLoadAll();
					}
				} else {
					if (flag) {
						mAdapter.removeAll();
					}
					mXlv.setFooterLoadAll();
				}
			}
		});
	}

	/**
	 * Stops both the header and the footer indicator because one helper serves refresh and
	 * load-more alike.
	 */
	private void stopLoad() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
		mXlv.setRefreshDateTime();
	}

	private class ExchangeListAdapter extends ObjectBaseAdapter<ExchangeListVo> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_exchange_list, position);
			View cView = holder.getConvertView();

			final ExchangeListVo vo = getItem(position);
			ImageView iv_goods = (ImageView) holder.getView(R.id.iv_goods);
			TextView tv_goods_name = (TextView) holder.getView(R.id.tv_goods_name);
			TextView tv_goods_value = (TextView) holder.getView(R.id.tv_goods_value);
			TextView tv_goods_ref_price = (TextView) holder.getView(R.id.tv_goods_ref_price);

			XUtilsBitmapFactory.display(iv_goods, vo.getImgUrl(), mImgOpt);
			tv_goods_name.setText(vo.getGoodsName());
			tv_goods_value.setText(getGoodsVal(vo.getCredits(), vo.getPrice()));
			tv_goods_ref_price.setText("市场参考价：" + vo.getInitPrice());

			// The listener is set again on every bind so a recycled row opens the item now at this
			// position.
			cView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getGoodsDetail(vo.getGoodsId());
				}
			});

			return cView;
		}

		/**
		 * Fills the goods-value string resource with the points and the price to two decimals,
		 * then enlarges and colours the points at the start and the price just before the last
		 * character.
		 */
		private Spannable getGoodsVal(int Points, float price) {
			String strPoints = "" + Points;
			String strPrice = FormatUtil.keepFractionDigits(2, price);

			String strText = getString(R.string.txt_goods_value, strPoints, strPrice);
			SpannableStringBuilder style = new SpannableStringBuilder(strText);
			AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(21, true);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
			style.setSpan(sizeSpan, 0, strPoints.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(colorSpan, 0, strPoints.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The price span ends one character before the end of the text; with a 12-character
			// text and price "12.50", end is 11 and start is 6, covering indices 6 to 10.
			int end = strText.length() - 1;
			int start = end - strPrice.length();
			// New span objects are created because setting the same span object again would move
			// it off the points.
			sizeSpan = new AbsoluteSizeSpan(21, true);
			colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.my_title_background));
			style.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			return style;
		}

	}

	private void getGoodsDetail(String goodsId) {
		if (!checkNetWork()) {
			return;
		}

		// The loading dialog is shown in onStart and dismissed on both failure and success.
		new PaintApi().getGoodsDetail(mContext, mUserInfo.getUserId(), goodsId, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("获取中，请稍候...");
				getLoadingDialog().show();
			}

			@Override
			public void onFailure(Throwable t, String errorMessage) {
				super.onFailure(t, errorMessage);
				getLoadingDialog().dismiss();
				showToast(errorMessage);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(mContext, t)) {
					return;
				}

				String result = ErrorCode.getObjectData(t);
				// Empty object data shows the response description, or a fallback message when
				// that is empty too.
				if (!TextUtils.isEmpty(result)) {
					GoodsDetailVo vo = JSON.parseObject(result, GoodsDetailVo.class);
					Log.d("xdyLog.Show", vo.toString());

					Intent intent = new Intent(mContext, GoodsDetailActivity.class);
					intent.putExtra("goodsDetailVo", vo);
					startActivityForResult(intent, REQUEST_PAY_SUCCESS);
				} else {
					String desc = ErrorCode.getObjectDesc(t);
					if (TextUtils.isEmpty(desc)) {
						desc = "获取失败，请稍后重试";
					}
					showToast(desc);
				}

			}
		});
	}

	/**
	 * Nothing is done on return beyond the superclass, so the list is not reloaded after the
	 * detail screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
