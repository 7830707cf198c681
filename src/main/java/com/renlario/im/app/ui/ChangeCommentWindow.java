/*
 * Popup offering a like entry and a comment entry, both wired to the caller's click listener. A
 * non-empty islikeString replaces the like label, hides the like icon and leaves the like row
 * without a listener, so it can't be clicked. A release above the comment container dismisses the
 * popup.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlario.im.R;

/**
*
* 自定义一个动作更多PopupWindow
*
*/
public class ChangeCommentWindow extends PopupWindow {

private View mMenuView;
private LinearLayout comment_like,comment;
private TextView likeView;
private ImageView likeicon;
public ChangeCommentWindow(Activity context, View.OnClickListener itemsOnClick,String islikeString) {
    super(context);
   
    LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mMenuView = inflater.inflate(R.layout.changecomment_layout, null);
    comment_like = (LinearLayout) mMenuView
            .findViewById(R.id.comment_like_linearlayout);
    comment = (LinearLayout) mMenuView
            .findViewById(R.id.comment_linearlayout);
    likeView = (TextView) mMenuView.findViewById(R.id.comment_like_tv);
    likeicon = (ImageView) mMenuView.findViewById(R.id.comment_like_icon);
    // An empty or null islikeString marks the item as not yet liked, so only then does the like
    // row get the listener.
    if (TextUtils.isEmpty(islikeString)) {
        comment_like.setOnClickListener(itemsOnClick);
    }else{
        likeView.setText(islikeString);
        likeicon.setVisibility(View.GONE);
    }
    comment.setOnClickListener(itemsOnClick);
    setContentView(mMenuView);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // Because the popup is focusable, it takes input focus while shown.
    setFocusable(true);
    setAnimationStyle(R.style.AnimBottom);

    mMenuView.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // getTop is measured from the container's parent, while event.getY is measured from
            // mMenuView. For example, with the container top at 120, a release at y=80 dismisses
            // the popup and one at y=150 does not.
            int height = mMenuView.findViewById(R.id.comment_container)
                    .getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    dismiss();
                }
            }
            // Returns true for every event on the root view, so each touch there is consumed, not
            // only the releases that dismiss.
            return true;
        }
    });

}
}
