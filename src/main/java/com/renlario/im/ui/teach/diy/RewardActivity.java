/*
 * Screen for tipping with a chosen gift: the user picks one gift from a grid, sets a count, and
 * pays by WeChat Pay or Alipay. The gift list arrives in the launching intent, and its first entry
 * is preselected. goodsId, prePrice and selectNum hold the current choice; grid taps and the plus
 * and minus buttons change them, and each change recomputes the total through priceChange. A pay
 * button creates an order through PaintApi, using diypayOrder when goodsIdRelation is set and
 * payOrder with wonderfulSecondGoodsId otherwise, then passes the returned order to the chosen
 * payment SDK. WeChat results come back as a broadcast handled by weixinPayReceiver, which is
 * registered in initData and unregistered in onDestroy.
 */
package com.renlario.im.ui.teach.diy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.NoScrollGridView;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.pay.AliPay;
import com.renlario.im.pay.WeixinPay;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.teach.diy.payOrderVo;
import com.renlario.im.vo.teach.wonderfulsecond.RewardGoodsVo;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.reward_layout)
public class RewardActivity extends BaseActivity {
	private static final String TAG = "RewardActivity";
	/**
	 * Gift entries from the intent. The adapter holds the same objects, so toggling select on one
	 * is seen through both.
	 */
	private List<RewardGoodsVo> rewardGoodsList;
	/**
	 * Number of gifts to buy. The minus button never takes it below 1, and selecting another gift
	 * resets it to 1.
	 */
	private int selectNum = 1;
	private float totalPrice;
	/**
	 * Unit price text of the selected gift, parsed by priceChange. It is set to "0" when the
	 * selection is cleared, so the total drops to zero.
	 */
	private String prePrice = "0";
	private MyAdapter adapter;
	/**
	 * Id of the selected gift; an empty value means no selection and blocks both payment paths.
	 */
	private String goodsId;
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	private String goodsIdRelation;
	private String wonderfulSecondGoodsId;

	@ViewInject(R.id.select_num) private TextView select_num;
	@ViewInject(R.id.add_btn) private ImageView add_btn;
	@ViewInject(R.id.delete_btn) private ImageView delete_btn;
	@ViewInject(R.id.total_price) private TextView total_price;
	@ViewInject(R.id.wxzf_btn) private LinearLayout wxzf_btn;
	@ViewInject(R.id.zfb_btn) private LinearLayout zfb_btn;
	@ViewInject(R.id.gridview) private NoScrollGridView gridview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.baseInit();
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("打赏");
	}
	/**
	 * Expects a non-empty gift list under rewardGoodsVo, since entry 0 is selected and priced at
	 * once. The receiver is registered here, so the unregister in onDestroy relies on this having
	 * run.
	 */
	public void initData() {
		rewardGoodsList = (List<RewardGoodsVo>) getIntent().getSerializableExtra("rewardGoodsVo");
		goodsIdRelation = getIntent().getStringExtra("goodsIdRelation");
		wonderfulSecondGoodsId = getIntent().getStringExtra("wonderfulSecondGoodsId");
		rewardGoodsList.get(0).setSelect(true);
		goodsId = rewardGoodsList.get(0).getGoodsId();
		prePrice = rewardGoodsList.get(0).getPrePri();
		priceChange(prePrice);
		adapter = new MyAdapter();
		gridview.setAdapter(adapter);
		adapter.addList(rewardGoodsList);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent.action.ACTION_MESSAGE_WEIXINPAY");
		registerReceiver(weixinPayReceiver, intentFilter);
	}

	private void addListener() {
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectNum++;
				select_num.setText(""+selectNum);
				priceChange(prePrice);
			}
		});
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectNum<=1)return;
				selectNum--;
				select_num.setText(""+selectNum);
				priceChange(prePrice);
			}
		});

		wxzf_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pay type 1 leads to WeChat Pay and 2 to Alipay in the order callbacks;
				// goodsIdRelation decides which order API is used.
				if (!TextUtils.isEmpty(goodsIdRelation)) {
					DiyPayOrder(1);
				} else {
					wonderfulSecondPayOrder(1);
				}
			}
		});
		zfb_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(goodsIdRelation)) {
					DiyPayOrder(2);
				} else {
					wonderfulSecondPayOrder(2);
				}
			}
		});

	}

	/**
	 * Rounds the unit price to two decimals half up, multiplies by selectNum in float, then rounds
	 * again to remove float error. For example, "1.005" with a count of 3 becomes 1.01, then about
	 * 3.0299999, shown as 3.03. Price text that BigDecimal cannot parse throws
	 * NumberFormatException.
	 */
	public void priceChange(String prePrice) {
		//将价格转化为BigDecimal类型
		BigDecimal bigPrice = new BigDecimal(prePrice);
		//四舍五入，保留两位小数
		bigPrice = bigPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		//乘以数量
		totalPrice = bigPrice.floatValue()*selectNum;
		//转化为float类型，四舍五入保留两位小数
		totalPrice = new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		total_price.setText(""+totalPrice);
	}

	/**
	 * Creates an order for the selected gift and count, tied to goodsIdRelation, then starts
	 * payment; paytype picks the SDK.
	 */
	private void DiyPayOrder(final int paytype){
		if(TextUtils.isEmpty(goodsId)){
			showToast("请先选择打赏内容");
			return;
		}
		if(!checkNetWork()) return;

		new PaintApi().diypayOrder(this, getUserInfoVo().getUserId(), goodsId, selectNum+"", goodsIdRelation, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("处理中,请稍候...");
				getLoadingDialog().show();
			}
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				getLoadingDialog().cancel();
				// When ErrorCode.isError reports an error, payment is not started.
				if(ErrorCode.isError(RewardActivity.this, data)) return;
				// Failures while parsing the order or starting payment are only logged, so the
				// user sees no message once the dialog has closed.
				try {
					JSONObject object = JSON.parseObject(ErrorCode.getObjectData(data));
					payOrderVo vo = JSON.toJavaObject(object,payOrderVo.class);
					if(paytype==1){
						WeixinPay.WeiXinPay(RewardActivity.this, vo.getOrderNo());
					}else if(paytype==2){
						AliPay.alipay(RewardActivity.this, vo.getSubject(), vo.getBody(), vo.getPrice(), vo.getOrderNo(), vo.getAliPayRenMsgUrl());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().cancel();
				showToast("打赏失败,请稍候再试");
			}
		});
	}

	/**
	 * Same flow as DiyPayOrder, but through payOrder with wonderfulSecondGoodsId; both success
	 * handlers pick the SDK the same way.
	 */
	private void wonderfulSecondPayOrder(final int paytype){
		if(TextUtils.isEmpty(goodsId)){
			showToast("请先选择打赏内容");
			return;
		}
		if(!checkNetWork()) return;

		new PaintApi().payOrder(this, getUserInfoVo().getUserId(), goodsId, selectNum+"", wonderfulSecondGoodsId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("处理中,请稍候...");
				getLoadingDialog().show();
			}
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				getLoadingDialog().cancel();
				if(ErrorCode.isError(RewardActivity.this, data)) return;
				try {
					JSONObject object = JSON.parseObject(ErrorCode.getObjectData(data));
					payOrderVo vo = JSON.toJavaObject(object,payOrderVo.class);
					if(paytype==1){
						WeixinPay.WeiXinPay(RewardActivity.this, vo.getOrderNo());
					}else if(paytype==2){
						AliPay.alipay(RewardActivity.this, vo.getSubject(), vo.getBody(), vo.getPrice(), vo.getOrderNo(), vo.getAliPayRenMsgUrl());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().cancel();
				showToast("打赏失败,请稍候再试");
			}
		});
	}

	/**
	 * Handles the WeChat Pay result broadcast: success triggers an order query through WeixinPay,
	 * and failure only closes any loading dialog still showing.
	 */
	private BroadcastReceiver weixinPayReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ( "intent.action.ACTION_MESSAGE_WEIXINPAY".equals(action) ) {
			boolean paySucess = intent.getBooleanExtra("data", false);
			Logger.v("xdyLog.Rev", "收到支付结果："+paySucess);
			if(paySucess){
				WeixinPay.WeiXinOrderQuery(RewardActivity.this);
			}else{
				if (getLoadingDialog().isShowing()) {
					getLoadingDialog().cancel();
				}
			}
		}
	}
};
	/**
	 * Unregisters the receiver registered in initData and closes a loading dialog that is still
	 * visible.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(weixinPayReceiver);
		if(getLoadingDialog().isShowing()){
			getLoadingDialog().cancel();
		}
	}
	/**
	 * Caches the three child views of a grid cell. It is stored as the cell's tag, so recycled
	 * cells skip findViewById.
	 */
	static class ViewHolder {
		public TextView tag_reward;
		public DynamicHeightImageView reward;
		public LinearLayout layout_reward;

		public static ViewHolder getInstance(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.tag_reward = (TextView) convertView.findViewById(R.id.tag_reward);
			holder.reward = (DynamicHeightImageView) convertView.findViewById(R.id.reward);
			holder.layout_reward = (LinearLayout) convertView.findViewById(R.id.layout_reward);
			return holder;
		}
	}

	class MyAdapter extends ObjectBaseAdapter<RewardGoodsVo> {
		public MyAdapter() {
		}

		@Override
		public void addList(List<RewardGoodsVo> lists) {
			if (lists == null) {
				return;
			}
			this.getLists().addAll(lists);

			this.notifyDataSetChanged();
		}

		@Override
		public List<RewardGoodsVo> getLists() {
			return lists;
		}

		@Override
		public void addObject(RewardGoodsVo vo) {
			this.lists.add(vo);
		}

		@Override
		public RewardGoodsVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				// New cells are inflated only when no recycled view is given. Bind errors are
				// caught below, so one bad entry does not stop the grid.
				convertView = LayoutInflater.from(RewardActivity.this.getBaseContext()).inflate(R.layout.reward_goods_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Shows the selection marker, image and price for one gift, and installs the tap handler
		 * that changes the selection.
		 */
		private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
			final RewardGoodsVo rewardGoodsVo = getItem(position);
			viewHolder.reward.setHeightRatio(1.0);	//图片比例
			//显示选中状态
			if(rewardGoodsVo.isSelect()){
				viewHolder.layout_reward.setVisibility(View.VISIBLE);
			}else{
				viewHolder.layout_reward.setVisibility(View.INVISIBLE);
			}
			//加载图片
			XUtilsBitmapFactory.display(viewHolder.reward, rewardGoodsVo.getImgUrl(), R.drawable.default_avatar, options);
			//设置价格
			viewHolder.tag_reward.setText(rewardGoodsVo.getPrePri());
			//图片点击事件
			viewHolder.reward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected gift clears the selection and leaves no gift chosen.
					// Tapping another gift clears every flag, resets the count to 1, selects that
					// gift and refreshes the grid so the old marker hides. Both cases end by
					// recomputing the total.
					if(rewardGoodsVo.isSelect()){
						goodsId = "";
						prePrice = "0";
						adapter.getItem(position).setSelect(false);
						viewHolder.layout_reward.setVisibility(View.INVISIBLE);
					}else{
						for(RewardGoodsVo vo : adapter.getLists()){
							vo.setSelect(false);
						}
						selectNum = 1;	//重置数量
						select_num.setText(""+selectNum);
						goodsId = rewardGoodsVo.getGoodsId();
						prePrice = rewardGoodsVo.getPrePri();
						adapter.getItem(position).setSelect(true);
						viewHolder.layout_reward.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
					priceChange(prePrice);
				}
			});
		}
	}

}
