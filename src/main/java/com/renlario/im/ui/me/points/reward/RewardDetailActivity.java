/*
 * Shows one reward's details, taken from the RewardDetailVo passed as the serializable intent
 * extra "rewardDetailVo". onCreate runs baseInit and then initData, which copies the value
 * object's fields into the injected views and picks a type icon. The title bar gets a back button
 * and a fixed title.
 */
package com.renlario.im.ui.me.points.reward;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.me.points.reward.RewardDetailVo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 打赏详情。
 */
@ContentView(R.layout.activity_reward_detail)
public class RewardDetailActivity extends BaseActivity {

    private Context mContext = this;

    @ViewInject(R.id.iv_reward_type)
    private ImageView mIvRewardType;
    @ViewInject(R.id.tv_reward_title)
    private TextView mTvRewardTitle;
    @ViewInject(R.id.tv_reward_name)
    private TextView mTvRewardName;
    @ViewInject(R.id.tv_reward_point)
    private TextView mTvRewardPoint;
    @ViewInject(R.id.tv_reward_date)
    private TextView mTvRewardDate;
    @ViewInject(R.id.tv_reward_state)
    private TextView mTvRewardState;
    @ViewInject(R.id.tv_reward_order_no)
    private TextView mTvRewardOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseInit();

        initData();
    }

    private void initData() {
        // When the extra is absent, no view is set and the layout's own defaults stay on screen.
        RewardDetailVo vo = (RewardDetailVo) getIntent().getSerializableExtra("rewardDetailVo");
        if (vo != null) {
            mTvRewardTitle.setText(vo.getTitle());
            mTvRewardPoint.setText(vo.getPoint());
            mTvRewardName.setText(vo.getRewardName());
            mTvRewardState.setText(vo.getState());
            mTvRewardDate.setText(vo.getRewardDate());
            mTvRewardOrderNo.setText(vo.getOrderNo());

            // The "more" icon is the fallback for any type other than "0" (DIY icon) or "1" (60s
            // icon), matching the list screen's mapping.
            int icon = R.drawable.home_gengduo;
            String type = vo.getType();
            if (type.equals("0")) {
                icon = R.drawable.home_diy;
            } else if (type.equals("1")) {
                icon = R.drawable.home_60s;
            }
            mIvRewardType.setImageResource(icon);
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("打赏详情");
    }
}
