/*
 * Wraps the caller's adapter in WrapperAdapter so each row becomes a SlideRow: the caller's view
 * laid over left and right button strips built from the Menu. onInterceptTouchEvent records the
 * touched row and takes over a mainly horizontal drag. onTouchEvent then moves that row's content
 * with the finger and on release calls settle, keeping the row in mOpenRow if it stays open. A
 * down on any other place while a row is open closes that row. A button tap closes its row and
 * reports row position, button index and side to the listener.
 */
package com.torvalio.widget.slidelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * ListView whose rows slide sideways to show the buttons of a Menu: slide a row left for the
 * right-hand buttons (or right for the left-hand ones), then tap a button. A row slid more than
 * half open stays open; a tap elsewhere or a button tap closes it. T is the type of the rows' data.
 */
public class SlideAndDragListView<T> extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @param buttonPosition index of the button on its side, in the order added
         * @param direction      MenuItem.DIRECTION_RIGHT or DIRECTION_LEFT
         * @return kept for the callers; the row closes after every button tap
         */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    private Menu mMenu;
    private OnMenuItemClickListener mListener;
    private final int mTouchSlop;
    /**
     * Down coordinates, shared by the slop test and the offset computed while sliding.
     */
    private float mDownX, mDownY;
    /**
     * Row under the last down, or null when the down hit no SlideRow.
     */
    private SlideRow mTouchRow;
    /**
     * The single row recorded as open; cleared when it closes, on a button tap and on any data
     * change.
     */
    private SlideRow mOpenRow;
    private boolean mSliding;
    /**
     * Content translation at the down, so dragging an already open row continues from its open
     * position.
     */
    private float mStartTranslation;

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new WrapperAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSliding = false;
            // pointToPosition gives -1 off the rows, making the child index negative, and
            // getChildAt then returns null.
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchRow = child instanceof SlideRow ? (SlideRow) child : null;
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.slideTo(0);
                mOpenRow = null;
                // Intercepting the down keeps the touched child from receiving it while the open
                // row closes.
                return true;
            }
            mStartTranslation = mTouchRow == null ? 0 : mTouchRow.getOffset();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            mSliding = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
        // Example with a slop of 16: dx 20, dy 10 counts as horizontal; dx 20, dy 25 does not, and
        // the list scrolls instead.
        return mTouchRow != null && dx > mTouchSlop && dx > dy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no child took the down, later events skip onInterceptTouchEvent, so the horizontal
        // test is repeated here.
        if (!mSliding && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            mSliding = true;
        }
        if (mSliding && mTouchRow != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Example: a row open at -240 dragged 100 px right moves to -140, clamped by
                    // setOffset.
                    mTouchRow.setOffset(mStartTranslation + ev.getX() - mDownX);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mSliding = false;
                    mOpenRow = mTouchRow.settle() ? mTouchRow : null;
                    // The list gets a cancel instead of the up, so the slide is not taken as an
                    // item click and its pressed state is cleared.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A row: the adapter's view over the menu buttons, slid by translating the content.
     */
    private static class SlideRow extends FrameLayout {
        /**
         * Outer list, read for its Menu, listener and open row.
         */
        private final SlideAndDragListView<?> mList;
        private final FrameLayout mContent;
        private final LinearLayout mLeft;
        private final LinearLayout mRight;
        /**
         * Reset on every bind because rows are recycled; button listeners read it at tap time.
         */
        private int mPosition;

        SlideRow(SlideAndDragListView<?> list) {
            super(list.getContext());
            mList = list;
            // The strips are added before the content, so the content is drawn on top and covers
            // the buttons until translated.
            mLeft = side(Gravity.LEFT);
            mRight = side(Gravity.RIGHT);
            mContent = new FrameLayout(getContext());
            addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        private LinearLayout side(int gravity) {
            LinearLayout side = new LinearLayout(getContext());
            side.setOrientation(LinearLayout.HORIZONTAL);
            addView(side, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
            return side;
        }

        void bind(final int position, View content) {
            mPosition = position;
            // The child is replaced only when the adapter returned a different view; it is first
            // removed from any other parent, since a view can have only one.
            if (mContent.getChildCount() == 0 || mContent.getChildAt(0) != content) {
                mContent.removeAllViews();
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                mContent.addView(content);
            }
            // A white background is given only when the view has none, so the buttons beneath stay
            // hidden while the row is closed.
            if (content.getBackground() == null) {
                content.setBackgroundColor(Color.WHITE);
            }
            // Buttons are built once per row, on the first bind while a Menu is set and both
            // strips are still empty.
            if (mLeft.getChildCount() + mRight.getChildCount() == 0 && mList.mMenu != null) {
                addButtons(mLeft, mList.mMenu.getItems(MenuItem.DIRECTION_LEFT), MenuItem.DIRECTION_LEFT);
                addButtons(mRight, mList.mMenu.getItems(MenuItem.DIRECTION_RIGHT), MenuItem.DIRECTION_RIGHT);
            }
            // A recycled row is shown closed at once, without animation.
            mContent.setTranslationX(0);
        }

        private void addButtons(LinearLayout side, List<MenuItem> items, final int direction) {
            for (int i = 0; i < items.size(); i++) {
                final int buttonPosition = i;
                MenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row closes and mOpenRow is cleared before the listener runs.
                        slideTo(0);
                        mList.mOpenRow = null;
                        if (mList.mListener != null) {
                            mList.mListener.onMenuItemClick(v, mPosition, buttonPosition, direction);
                        }
                    }
                });
                side.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        float getOffset() {
            return mContent.getTranslationX();
        }

        /**
         * Follows the finger within the buttons' width (a little past it if the menu allows).
         */
        void setOffset(float offset) {
            // With wannaOver the row may pass the buttons by an eighth of its width: a row 800 px
            // wide with a 240 px right strip clamps between -340 and the left strip's width plus
            // 100.
            float over = mList.mMenu != null && mList.mMenu.isWannaOver() ? getWidth() / 8f : 0;
            mContent.setTranslationX(Math.max(-mRight.getWidth() - over, Math.min(mLeft.getWidth() + over, offset)));
        }

        /**
         * Snaps open or closed; true if it stays open.
         */
        boolean settle() {
            float offset = getOffset();
            // Example with a 240 px right strip: release at -130 (past 120) opens to -240, release
            // at -100 closes.
            if (offset < 0 && -offset > mRight.getWidth() / 2f) {
                slideTo(-mRight.getWidth());
                return true;
            } else if (offset > 0 && offset > mLeft.getWidth() / 2f) {
                slideTo(mLeft.getWidth());
                return true;
            }
            slideTo(0);
            return false;
        }

        void slideTo(float offset) {
            // Animates over 150 ms, during which getOffset returns the current, moving
            // translation.
            mContent.animate().translationX(offset).setDuration(150).start();
        }
    }

    /**
     * Wraps each of the caller's row views in a SlideRow; positions stay the caller's.
     */
    private class WrapperAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        WrapperAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Any change in the caller's data forgets the open row, since positions may shift, and
            // is passed on to the list.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mOpenRow = null;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    mOpenRow = null;
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        /**
         * Passing on the caller's view types keeps recycled rows grouped by type, so the old
         * content handed back in getView matches the row's type.
         */
        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SlideRow row = convertView instanceof SlideRow ? (SlideRow) convertView : new SlideRow(SlideAndDragListView.this);
            View old = row.mContent.getChildCount() > 0 ? row.mContent.getChildAt(0) : null;
            // The row's current content goes back to the caller's adapter as convertView, so the
            // caller's own view recycling still works inside the wrapper.
            row.bind(position, mAdapter.getView(position, old, row.mContent));
            return row;
        }
    }
}
