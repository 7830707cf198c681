/*
 * Describes one page of an emoji grid: its row and column counts, where the delete button goes,
 * and the emojis shown on this page. instantiateItem hands view creation to the registered
 * listener when there is one. Otherwise it builds an EmojiGridView on the first call and returns
 * that same view on later calls.
 */
package com.renlario.im.vo.emoji;

import android.view.View;
import android.view.ViewGroup;

import com.torvalio.widget.emojikeyboard.widget.EmojiGridView;

import java.util.List;

/**
 * 表情布局实体
 *
 */
public class EmojiPageEntity<T> extends PageEntity<EmojiPageEntity> {
    private int mRows;//几行
    private int mColumns;//几列
    private DEL_BTN_STATUS mDelBtnStatus;//删除按钮在每页的位置
    private List<T> mEmojiList;//Emoji表情的集合

    public List<T> getEmojiList() {
        return mEmojiList;
    }

    public void setEmojiList(List<T> emojiList) {
        mEmojiList = emojiList;
    }

    public int getRows() {
        return mRows;
    }

    public void setRows(int rows) {
        mRows = rows;
    }

    public int getColumns() {
        return mColumns;
    }

    public void setColumns(int columns) {
        mColumns = columns;
    }

    public DEL_BTN_STATUS getDelBtnStatus() {
        return mDelBtnStatus;
    }

    public void setDelBtnStatus(DEL_BTN_STATUS delBtnStatus) {
        mDelBtnStatus = delBtnStatus;
    }

    @Override
    public View instantiateItem(final ViewGroup container, int position, EmojiPageEntity pageEntity) {
        if (mListener != null) {
            return mListener.instantiateItem(container, position, this);
        } else {
            // The grid is created only once and then reused, so a column count changed after the
            // first call is never passed to the existing view.
            if (getRootView() == null) {
                EmojiGridView gridView = new EmojiGridView(container.getContext());
                gridView.setNumColumns(mColumns);
                setRootView(gridView);
            }
            return getRootView();
        }
    }

    public enum DEL_BTN_STATUS {
        GONE, FOLLOW, LAST;

        public boolean isShow() {
            // Only GONE hides the button; FOLLOW and LAST both report it as shown.
            if (GONE.toString().equals(this.toString())) {
                return false;
            } else {
                return true;
            }
        }
    }

}
