/*
 * Shows one page of emoji entries in a grid. It copies the page's emojis into the inherited list
 * and may add null slots, the last of which is the delete button. getView gets each cell's views
 * and passes them to bindView, then to updateUI. bindView hands the cell to an optional display
 * listener and sets a click handler that reports the item and whether it is the delete slot.
 * updateUI sizes the cell from the parent's measured height, clamped between a minimum and a
 * maximum that are cached the first time any cell is laid out.
 */
package com.renlario.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvalio.widget.emojikeyboard.interfaces.OnEmojiClickListener;
import com.torvalio.widget.emojikeyboard.interfaces.OnEmojiDisplayListener;
import com.renlario.im.R;
import com.renlario.im.vo.emoji.EmojiPageEntity;

/**
 * 表情显示Adapter
 */
public class EmojiAdapter extends ObjectBaseAdapter {
    protected Context mContext;
    protected EmojiPageEntity mEmojiPageEntity;
    protected OnEmojiClickListener mOnEmojiClickListener;
    /**
     * Stays null until setOnEmojiDisplayListener is called; bindView then skips the display
     * callback.
     */
    protected OnEmojiDisplayListener mOnEmojiDisplayListener;

    /**
     * 删除表情的按钮的位置
     */
    protected int mDelBtnPosition;
    /**
     * Item的默认高度，固定值，为重设置
     */
    protected int mDefItemHeight;
    /**
     * Item的最大高度，便于计算出最大允许高度等级
     */
    protected int mMaxItemHeight;
    /**
     * Item的最小高度，默认为Item的高度
     */
    protected int mMinItemHeight;
    /**
     * Item的高度
     */
    protected int mItemHeight;
    /**
     * 默认允许的GridView中Item的最大高度
     * 当表情较少或者指定高度明显超出合理位置，会限制Item的高度
     */
    protected final int DEF_MAX_ITEM_HEIGHT_RATIO = 2;

    /**
     * 允许GridView中Item的最大高度，默认为DEF_MAX_ITEM_HEIGHT_RATIO
     * 最终大小通过计算ItemMaxHeight = ItemHeight * MaxItemHeightRatio
     */
    protected double mMaxItemHeightRatio = DEF_MAX_ITEM_HEIGHT_RATIO;

    public EmojiAdapter(Context context, EmojiPageEntity entity, OnEmojiClickListener listener) {
        this.mContext = context;
        this.mEmojiPageEntity = entity;
        this.mOnEmojiClickListener = listener;
        // -1 matches no position because positions start at 0, so no cell is the delete button
        // unless locateDelBtn sets one.
        this.mDelBtnPosition = -1;
        // Both heights start equal, so updateUI leaves the ImageView's layout alone while they
        // stay equal.
        this.mDefItemHeight = mItemHeight = context.getResources().getDimensionPixelOffset(R.dimen
                .emoji_def_size);
        // The emojis go in first so that getCount() inside locateDelBtn counts them when placing
        // the delete slot.
        lists.addAll(entity.getEmojiList());

        locateDelBtn(entity);
    }

    /**
     * 定位删除按钮的位置
     *
     * @param entity 分页实体类
     */
    private void locateDelBtn(EmojiPageEntity entity) {
        // The status must be non-null, because a switch on a null enum throws
        // NullPointerException.
        EmojiPageEntity.DEL_BTN_STATUS delBtnStatus = entity.getDelBtnStatus();

        switch (delBtnStatus) {
            case FOLLOW:
                // The delete slot directly follows the emojis: with 7 emojis a null goes at index
                // 7, the count becomes 8 and the delete position is 7.
                lists.add(null);
                mDelBtnPosition = getCount() - 1;
                break;
            case LAST:
                // The grid is padded with nulls up to rows × columns, and the last cell becomes
                // the delete slot. For example, 3 × 7 = 21 cells with 15 emojis adds 6 nulls, and
                // the delete position is 20. If the page already holds 21 or more entries, nothing
                // is added and the last entry's position is used.
                int totalCount = entity.getRows() * entity.getColumns();
                while (getCount() < totalCount) {
                    lists.add(null);
                }
                mDelBtnPosition = getCount() - 1;
                break;
            // Any other status leaves the delete position at -1, so isDelBtn is false for every
            // cell.
            default:
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_emoji,
                position);
        View v = holder.getConvertView();

        RelativeLayout rlEmojiRoot = (RelativeLayout) holder.getView(R.id.rl_emoji_root);
        ImageView ivEmoji = (ImageView) holder.getView(R.id.iv_emoji);

        // The listener and click handler are bound before updateUI resizes the cell.
        bindView(position, parent, rlEmojiRoot, ivEmoji);
        updateUI(parent, rlEmojiRoot, ivEmoji);
        return v;
    }

    /**
     * 设置Item的点击事件
     */
    protected void bindView(final int position, ViewGroup parent, RelativeLayout rlEmojiRoot,
                            ImageView ivEmoji) {
        // The item is null for padding cells and for the delete slot, and listeners receive it as
        // null.
        final Object item = lists.get(position);
        if (mOnEmojiDisplayListener != null) {
            mOnEmojiDisplayListener.onBindView(position, parent, rlEmojiRoot, ivEmoji, item,
                    isDelBtn(position));
        }

        //为GridView Item设置点击后的处理监听
        rlEmojiRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read again at click time, using the position captured when the view
                // was bound.
                Object item = lists.get(position);

                if (mOnEmojiClickListener != null) {
                    mOnEmojiClickListener.onEmojiClick(
                            item,
                            isDelBtn(position)
                    );
                }
            }
        });
    }

    /**
     * 判断当前点击位置是否为删除按钮
     */
    protected boolean isDelBtn(int position) {
        return position == mDelBtnPosition;
    }

    /**
     * 更新UI，主要更新Item的大小
     */
    protected void updateUI(final ViewGroup parent, RelativeLayout rlEmojiRoot, ImageView ivEmoji) {
        // The ImageView gets an explicit pixel height only when the item height differs from the
        // default.
        if (mDefItemHeight != mItemHeight) {
            //若为重设置则更新ImageView的layout大小，使用LayoutParams, 尺寸单位为px
            ivEmoji.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    mItemHeight
            ));
        }

        // Both bounds are computed only while they are still 0. For example, with an item height
        // of 60 px and the default ratio of 2, the maximum is 120 and the minimum is 60. Later
        // changes to the ratio do not change a cached maximum.
        mMaxItemHeight = mMaxItemHeight == 0 ? (int) (mItemHeight * mMaxItemHeightRatio) :
                mMaxItemHeight;
        mMinItemHeight = mMinItemHeight == 0 ? mItemHeight : mMinItemHeight;

        /** 根据父控件(ViewPager)高度求得Item最大的高度等级，通过限制Item的高度来控制每一页不超过总高度 */

        // 为了美化，计算Item的最大可调整的高度，通过限制最大高度、计算出Item的高度
        View viewPager = (View) parent.getParent();
        int parentHeight = viewPager.getMeasuredHeight();
        // One row's share of the parent height. For example, 600 px over 3 rows gives 200, which
        // is clamped to the 120 maximum, so the cell gets 120. An unmeasured parent gives 0, so
        // the cell gets the 60 minimum. A row count of 0 would throw ArithmeticException.
        int heightLevel = parentHeight / mEmojiPageEntity.getRows();

        int finalHeight = Math.max(
                Math.min(
                        heightLevel, mMaxItemHeight
                ),
                mMinItemHeight
        );

        rlEmojiRoot.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                finalHeight
        ));
    }

    /**
     * 设置开发者的表情显示自定义监听
     */
    public void setOnEmojiDisplayListener(OnEmojiDisplayListener listener) {
        this.mOnEmojiDisplayListener = listener;
    }

    /**
     * 设置开发者允许的表情最大高度等级
     */
    public void setMaxItemHeightRatio(double maxItemHeightRatio) {
        // This only takes effect if it is called before updateUI first caches mMaxItemHeight.
        this.mMaxItemHeightRatio = maxItemHeightRatio;
    }
}
