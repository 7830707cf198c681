/*
 * Input panel that stacks a replaceable top bar above a FuncLayout of switchable panels: the emoji
 * pager under KEY_FUNC_EMOJI and one extra panel under KEY_FUNC_OTHER. The constructor inflates
 * the base layout, then calls the overridable inflateTopBar and bindTopBar, so subclasses build
 * their bar before their own fields are set. Soft-keyboard pop and close callbacks, panel changes
 * and button clicks update the switch icons and the panel state, and reset returns everything to
 * the closed state. Back presses are caught both from the edit text and in dispatchKeyEvent, and
 * mDispatchKeyEventPreImeLock keeps one press from being handled twice.
 */
package com.torvalio.widget.emojikeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvalio.common.SoftKeyboardUtil;
import com.torvalio.widget.emojikeyboard.widget.AutoHeightLayout;
import com.torvalio.widget.emojikeyboard.widget.EmojiEditText;
import com.torvalio.widget.emojikeyboard.widget.EmojiIndicator;
import com.torvalio.widget.emojikeyboard.widget.EmojiPager;
import com.torvalio.widget.emojikeyboard.widget.FuncLayout;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.EmojiPagerAdapter;
import com.renlario.im.vo.emoji.PageSetEntity;

public class EmojiKeyboard extends AutoHeightLayout implements View.OnClickListener, FuncLayout.OnFuncChangeListener,
        EmojiPager.OnEmojiPageChangeListener, EmojiEditText.OnBackKeyClickListener {

    public static final int KEY_FUNC_EMOJI = -1;
    public static final int KEY_FUNC_OTHER = -2;

    protected LinearLayout          mllEkb;
    protected LayoutInflater        mInflater;
    protected ImageView             mIvFromGallery;
    protected ImageView             mIvTakePics;
    protected ImageView             mIvSwitchKb;
    protected ImageView             mIvSwitchPopClose;
    protected EmojiEditText         mCurEditText;
    protected FuncLayout            mFl;
    protected EmojiPager            mEp;
    protected EmojiIndicator        mEi;
    //上锁可以防止keyCode为KeyEvent.KEYCODE_BACK时先触发dispatchKeyEventPreIme，
    //从而关闭了键盘界面，然后edittext的内部类回调onBackKeyClick继续关闭键盘界面
    //因而防止实际只想关闭键盘，然后连Activity都关闭了的后果
    protected boolean               mDispatchKeyEventPreImeLock = false;

    public EmojiKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mInflater must be set before inflateEkb, because the top-bar hooks inflate through it;
        // inflateEkb must run before initEmojiFuncView, which needs mFl.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateEkb();
        initEmojiFuncView();
    }

    private void inflateEkb() {
        // Inflated with this view as the root, so the layout's children become children of this
        // view.
        mInflater.inflate(R.layout.emoji_keyboard, this);
        mllEkb = (LinearLayout) findViewById(R.id.ahl_first_child);
        mFl = (FuncLayout) findViewById(R.id.fl);
        View topBar = inflateTopBar();
        // Index 0 puts the top bar first in mllEkb, ahead of the function panel; bindTopBar runs
        // after the add because findViewById only searches views already attached to this tree.
        mllEkb.addView(topBar, 0);
        bindTopBar();
    }

    /**
     * Hook called from the constructor, so an override runs before its subclass's field
     * initializers and constructor body.
     */
    protected View inflateTopBar() {
        return mInflater.inflate(R.layout.posting_kb_top_bar, null);
    }

    protected void bindTopBar() {
        mIvFromGallery = (ImageView) findViewById(R.id.iv_sel_from_gallery);
        mIvSwitchKb = (ImageView) findViewById(R.id.iv_switch_kb);
        mIvSwitchPopClose = (ImageView) findViewById(R.id.iv_switch_pop_close);
        mIvTakePics = (ImageView) findViewById(R.id.iv_take_pics);
        mIvFromGallery.setOnClickListener(this);
        mIvSwitchKb.setOnClickListener(this);
        mIvSwitchPopClose.setOnClickListener(this);
        mIvTakePics.setOnClickListener(this);
    }

    protected void initEmojiFuncView() {
        View emojiFuncView = inflateEmojiFuncView();
        mFl.addFuncView(KEY_FUNC_EMOJI, emojiFuncView);
        mEp = (EmojiPager) findViewById(R.id.ep);
        mEi = (EmojiIndicator) findViewById(R.id.ei);
        mEp.setOnEmojiPageListener(this);
        mFl.setOnFuncChangeListener(this);
    }

    protected View inflateEmojiFuncView() {
        return mInflater.inflate(R.layout.view_emoji_func, null);
    }

    public void setAdaper(EmojiPagerAdapter adapter) {
        mEp.setAdapter(adapter);
    }

    /**
     * Every call uses the same KEY_FUNC_OTHER key, so the keyboard has a single extra panel slot.
     */
    public void addFuncView(View v) {
        mFl.addFuncView(KEY_FUNC_OTHER, v);
    }

    /**
     * Collapses the whole input area: closes the soft keyboard, hides every panel and restores
     * both buttons' default icons.
     */
    public void reset() {
        SoftKeyboardUtil.closeSkb(this);
        mFl.hideAllFuncView();
        //重置切换键盘按钮的图像
        mIvSwitchKb.setImageResource(R.drawable.btn_pop_ekb);
        mIvSwitchPopClose.setImageResource(R.drawable.btn_up);
    }

    public void setCurEditText(EmojiEditText et) {
        mCurEditText = et;
        SoftKeyboardUtil.openSkb(et);
        if (mCurEditText != null) {
            // Lets the edit text report back presses through onBackKeyClick while this keyboard is
            // attached.
            mCurEditText.setOnBackKeyClickListener(EmojiKeyboard.this);
        }
    }

    public EmojiEditText getCurEditText() {
        return mCurEditText;
    }

    protected void toggleFuncView(int key) {
        // Passes the current soft-keyboard state and the target edit text along with the panel
        // key.
        mFl.toggleFuncView(key, isSoftKeyboardPop(), mCurEditText);
    }

    protected void setFuncViewHeight(int height) {
        // The cast requires mFl's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFl.getLayoutParams();
        lp.height = height;
        mFl.setLayoutParams(lp);
    }

    public void addOnFuncKeyboardListener(FuncLayout.OnFuncKeyBoardListener l) {
        mFl.addOnKeyBoardListener(l);
    }

    public View getTakePicView() {
        return mIvTakePics;
    }

    public View getSelPicView() {
        return mIvFromGallery;
    }

    @Override
    public void onSoftKeyboardHeightChanged(int height) {
        mFl.updateHeight(height);
    }

    @Override
    public void onSkbPop(int skbHeight) {
        super.onSkbPop(skbHeight);
        Logger.d("xdyLog.Show", "onSkbPop");

        if (mIvSwitchPopClose != null)
            mIvSwitchPopClose.setImageResource(R.drawable.btn_down);

        mFl.setVisibility(true);
        // Integer.MIN_VALUE matches neither function key, so onFuncChange sets the switch icon
        // back to the emoji one while the soft keyboard is up.
        onFuncChange(Integer.MIN_VALUE);
    }

    @Override
    public void onSkbClose() {
        super.onSkbClose();
        Logger.d("xdyLog.Show", "onSkbClose");
        // If the soft keyboard was the only thing shown, closing it collapses everything;
        // otherwise a panel remains, and the icon is updated for that panel's key.
        if (mFl.isOnlyShowSoftKeyboard()) {
            reset();
        } else {
            onFuncChange(mFl.getCurrentFuncKey());
        }
    }

    @Override
    public void onFuncChange(int key) {
        // With the emoji panel up, the switch button offers the soft keyboard; in any other state
        // it offers the emoji panel.
        if (KEY_FUNC_EMOJI == key) {
            //显示表情键盘，变成返回键
            mIvSwitchKb.setImageResource(R.drawable.btn_pop_skb);
        } else {
            //显示照片键盘/普通键盘，变成表情键盘
            mIvSwitchKb.setImageResource(R.drawable.btn_pop_ekb);
        }
        if (mIvSwitchPopClose != null)
            mIvSwitchPopClose.setImageResource(R.drawable.btn_down);
    }

    @Override
    public void playTo(int position, PageSetEntity pageSetEntity) {
        mEi.playTo(position, pageSetEntity);
    }

    @Override
    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        mEi.playBy(oldPosition, newPosition, pageSetEntity);
    }

    @Override//EmojiPageChange
    public void onEmojiSetChanged(PageSetEntity pageSetEntity) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_pop_close:
                // Acts as a toggle: it collapses if either the soft keyboard or a panel is
                // showing, and otherwise opens the soft keyboard for the current edit text.
                if (isSoftKeyboardPop() || mFl.isShown()) {
                    reset();
                } else {
                    SoftKeyboardUtil.openSkb(mCurEditText);
                }
                break;
            case R.id.iv_switch_kb://点击表情键盘时候，mCurEditText有可能是标题edt,此时直接return
                // The switch does nothing while the title field is the target.
                if (mCurEditText != null && mCurEditText.getId() == R.id.eet_title) return;
                toggleFuncView(KEY_FUNC_EMOJI);
                Log("After switch keyboard");
                break;
        }
    }

    private void Log(String str) {
        Logger.v("xdyLog.Show", "" + str);
        Logger.d("xdyLog.Show", "scrHeight: " + mScrHeight);
        Logger.d("xdyLog.Show", "skbHeight: " + mSoftKeyboardHeight + " maxParentHeight: " + mMaxParentHeight);
        Logger.d("xdyLog.Show", "configurationChange? " + mConfigurationChangedFlag);
        Logger.d("xdyLog.Show", "curEditText: " + mCurEditText);
        Logger.d("xdyLog.Show", "onlyShowSkb? " + mFl.isOnlyShowSoftKeyboard());
        Logger.d("xdyLog.Show", "currentFuncKey: " + mFl.getCurrentFuncKey());
    }

    @Override
    public void onBackKeyClick() {
        // Acts only when a panel is showing; the lock tells the following dispatchKeyEvent for the
        // same back press to consume it instead of passing it on after reset.
        if (mFl.isShown()) {
            mDispatchKeyEventPreImeLock = true;
            reset();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Cases: a non-back key passes through; a back key with the lock set clears the lock and
        // is consumed, because onBackKeyClick already reset; a back key with a panel showing
        // resets and is consumed; any other back key passes on, e.g. to the activity.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        } else if (mDispatchKeyEventPreImeLock) {
            mDispatchKeyEventPreImeLock = false;
            return true;
        } else if (mFl.isShown()) {
            reset();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // In full-screen mode the keyboard refuses focus for itself; the cast requires the context
        // to be an Activity.
        if (SoftKeyboardUtil.isFullScreen((Activity) getContext())) {
            return false;
        } else
            return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Uses the same full-screen check as requestFocus, so a focused child cannot pull focus
        // here.
        if (SoftKeyboardUtil.isFullScreen((Activity) getContext())) {
            return;
        } else
            super.requestChildFocus(child, focused);
    }

    /**
     * Key hook for full-screen mode, where these views refuse focus: a back press with a panel
     * showing resets and is consumed. Other key-down events go to the current edit text's
     * onKeyDown when it counts as active (showSoftInputOnFocus from API 21, focus before that),
     * and false is returned so normal dispatch continues.
     */
    public boolean dispatchKeyEventInFullScreen(KeyEvent event) {
        if (event == null) return false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && SoftKeyboardUtil.isFullScreen((Activity) getContext())
                && mFl.isShown()) {
            reset();
            return true;
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                boolean isInputActive;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    isInputActive = mCurEditText != null ? mCurEditText.getShowSoftInputOnFocus() : false;
                else
                    isInputActive = mCurEditText != null ? mCurEditText.isFocused() : false;
                if (isInputActive)
                    this.mCurEditText.onKeyDown(event.getKeyCode(), event);
            }
            return false;
        }
    }
}
