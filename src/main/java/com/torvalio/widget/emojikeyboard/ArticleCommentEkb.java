/*
 * Comment input bar for an article, built on EmojiKeyboard with its own top bar: an emoji edit
 * text plus gallery, keyboard-switch, send and like buttons. While the edit text has focus, the
 * action buttons show and the field sits left of the send button; without focus, only the like
 * button may show and the field sits left of it. Two flags decide whether the like button and the
 * whole bar appear, and a gallery click toggles the panel added under KEY_FUNC_OTHER.
 */
package com.torvalio.widget.emojikeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvalio.common.SoftKeyboardUtil;
import com.torvalio.widget.emojikeyboard.widget.EmojiEditText;
import com.torvalio.widget.emojikeyboard.widget.LdFilter;
import com.renlario.im.R;

public class ArticleCommentEkb extends EmojiKeyboard {
    private ImageView mIvLikeArticle;
    private Button    mBtnSendComment;
    private View      mViewContent;
    /**
     * Both flags are read by bindTopBar, which the superclass constructor calls before this
     * class's constructor body runs.
     */
    private boolean   mShowLikeButton;
    private boolean   mEnableInput;

    public ArticleCommentEkb(Context context, AttributeSet attrs) {
        super(context, attrs);
        // EmojiKeyboard's constructor has already called inflateTopBar and bindTopBar while both
        // flags were still false, which hid the bar and the like button; setting the flags and
        // calling the setters afterwards makes those views visible.
        mShowLikeButton = true;
        mEnableInput = true;
        setShowLikeButton(true);
        enableInput(true);
    }

    public void setShowLikeButton(boolean show) {
        mShowLikeButton = show;
        if (mIvLikeArticle != null)
            mIvLikeArticle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void enableInput(boolean enable) {
        mEnableInput = enable;
        if (mViewContent != null)
            mViewContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View inflateTopBar() {
        // Runs during the superclass constructor; mViewContent has no field initializer, so the
        // value assigned here survives the rest of construction.
        mViewContent = mInflater.inflate(R.layout.article_comment_kb_top_bar, null);
        return mViewContent;
    }

    @Override
    protected void bindTopBar() {
        mViewContent.setVisibility(mEnableInput ? View.VISIBLE : View.GONE);
        mIvFromGallery = (ImageView) findViewById(R.id.iv_sel_from_gallery);
        mIvSwitchKb = (ImageView) findViewById(R.id.iv_switch_kb);
        mBtnSendComment = (Button) findViewById(R.id.btn_send_comment);
        mIvLikeArticle = (ImageView) findViewById(R.id.iv_like_article);
        mCurEditText = (EmojiEditText) findViewById(R.id.eet_article_comment);
        mIvLikeArticle.setVisibility(mShowLikeButton ? View.VISIBLE : View.GONE);
        mIvFromGallery.setOnClickListener(ArticleCommentEkb.this);
        mIvSwitchKb.setOnClickListener(ArticleCommentEkb.this);
        mBtnSendComment.setOnClickListener(ArticleCommentEkb.this);
        mIvLikeArticle.setOnClickListener(ArticleCommentEkb.this);
        // reset makes the field unfocusable, so a touch restores focusability first; returning
        // false lets normal touch handling go on to focus the field.
        mCurEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (!v.isFocused()) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        mCurEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCurEditText.getLayoutParams();
                int toRule;
                if (hasFocus) {
                    mIvFromGallery.setVisibility(View.VISIBLE);
                    mIvSwitchKb.setVisibility(View.VISIBLE);
                    mBtnSendComment.setVisibility(View.VISIBLE);
                    mIvLikeArticle.setVisibility(View.GONE);
                    toRule = R.id.btn_send_comment;
                } else {
                    mIvFromGallery.setVisibility(View.GONE);
                    mIvSwitchKb.setVisibility(View.GONE);
                    mBtnSendComment.setVisibility(View.GONE);
                    mIvLikeArticle.setVisibility(mShowLikeButton ? View.VISIBLE : View.GONE);
                    toRule = R.id.iv_like_article;
                }
                // LEFT_OF holds a single anchor, so adding it again replaces the previous one;
                // setLayoutParams applies the change to the layout.
                lp.addRule(RelativeLayout.LEFT_OF, toRule);
                mCurEditText.setLayoutParams(lp);
            }
        });
        mCurEditText.addEmoticonFilter(new LdFilter());
    }

    @Override
    public void reset() {
        SoftKeyboardUtil.closeSkb(this);
        mFl.hideAllFuncView();
        mIvSwitchKb.setImageResource(R.drawable.btn_pop_ekb);
        mCurEditText.setFocusable(false);
    }

    @Override
    public void onSkbClose() {
        super.onSkbClose();
    }

    @Override
    public void onSkbPop(int skbHeight) {
        super.onSkbPop(skbHeight);
    }

    @Override
    public void onFuncChange(int key) {
        super.onFuncChange(key);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the keyboard-switch button; the gallery button opens or closes
        // the panel registered through addFuncView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_sel_from_gallery:
                toggleFuncView(KEY_FUNC_OTHER);
                break;
        }
    }

    /**
     * Exposes the send button so callers can set their own click listener, which replaces the one
     * set in bindTopBar.
     */
    public Button getSendCommentBtn() {
        return mBtnSendComment;
    }
}
