/*
 * Asks the user whether to update the app, in a dialog that is 70% of the screen wide and cannot
 * be cancelled. Callers set the texts with setUpText and a Callback with setCallback before
 * showing it. onCreateView inflates the layout, onActivityCreated finds the message and button
 * views, and onStart writes the stored texts, with default button labels when they are empty. A
 * button tap dismisses the dialog and then reports to the callback, or to a do-nothing one when
 * none was set.
 */
package com.renlario.im.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.renlario.im.R;

public class AppUpdateDialogFragment extends DialogFragment implements View.OnClickListener {

    public static AppUpdateDialogFragment newInstance() {
        return new AppUpdateDialogFragment();
    }

    private View mViewRoot;
    private TextView mTextViewMessage;
    private TextView mTextViewPositive;
    private TextView mTextViewNegative;

    /**
     * These are plain fields, not fragment arguments or saved state, so they are lost when the
     * fragment is recreated.
     */
    private String mMessage;
    private String mTextPositive;
    private String mTextNegative;

    public interface Callback {
        void onClickPositive(View view);
        void onClickNegative(View view);
    }
    private Callback mCallback;

    public AppUpdateDialogFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy restored with its activity has lost its texts and callback; the recreated
        // WelcomeActivity checks the version again and shows a fresh dialog, so the copy goes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
        // With cancelling off, the back key and outside taps leave the dialog open, so only the
        // two buttons close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        mViewRoot = inflater.inflate(R.layout.dialog_app_update, container, false);

        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up here because mViewRoot is set in onCreateView, and onStart needs
        // them to write the texts.
        mTextViewMessage = (TextView)mViewRoot.findViewById(R.id.tv_message);
        mTextViewPositive = (TextView)mViewRoot.findViewById(R.id.tv_positive);
        mTextViewNegative = (TextView)mViewRoot.findViewById(R.id.tv_negative);
        mTextViewPositive.setOnClickListener(this);
        mTextViewNegative.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The width is 70% of the screen width, truncated to an int, so 1080 px gives 756. The
            // height follows the content.
            dialog.getWindow().setLayout((int) (0.7 * metrics.widthPixels), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A null or empty message shows blank, and a null or empty button text falls back to the
        // built-in update or no-update label.
        mTextViewMessage.setText(TextUtils.isEmpty(mMessage) ? "" : mMessage);
        mTextViewPositive.setText(TextUtils.isEmpty(mTextPositive) ? "更新" : mTextPositive);
        mTextViewNegative.setText(!TextUtils.isEmpty(mTextNegative)? mTextNegative : "不更新");
    }

    public void onClick(View v) {
        if (v == mTextViewPositive) {
            // The dialog is dismissed before the callback runs. The state-loss variant of dismiss
            // does not throw if the activity has already saved its state.
            dismissAllowingStateLoss();
            getCallback().onClickPositive(v);
        }
        else if (v == mTextViewNegative) {
            dismissAllowingStateLoss();
            getCallback().onClickNegative(v);
        }
    }

    public void setUpText(String message, String textPositive, String textNegative) {
        mMessage = message;
        mTextPositive = textPositive;
        mTextNegative = textNegative;
    }

    public void show(AppCompatActivity appCompatActivity) {
        // The dialog is added to the activity's support fragment manager under an empty tag.
        this.show(appCompatActivity.getSupportFragmentManager(), "");
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * A do-nothing callback is installed on first use, so onClick needs no null check when
     * setCallback was never called.
     */
    private Callback getCallback() {
        if (mCallback == null) {
            mCallback = new Callback() {
                @Override
                public void onClickPositive(View view) {
                }

                @Override
                public void onClickNegative(View view) {
                }
            };
        }
        return mCallback;
    }
}
