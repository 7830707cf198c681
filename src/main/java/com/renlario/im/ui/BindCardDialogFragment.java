/*
 * A frameless, cancelable dialog with one text field and a positive and a negative button.
 * onCreateView inflates the layout, and onActivityCreated then looks up the field and buttons and
 * sets this fragment as their click listener, so the views exist only after that second step.
 * onStart runs each time the dialog is shown: it makes the window background transparent, sizes
 * the window and clears the field. A button press dismisses the dialog and reports to the Callback
 * set through setCallback, with the trimmed text for the positive button.
 */
package com.renlario.im.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.renlario.im.R;

public class BindCardDialogFragment extends DialogFragment implements View.OnClickListener {
    private View mViewRoot;
    private EditText mEditText;
    private TextView mTextViewPositive;
    private TextView mTextViewNegative;

    public static BindCardDialogFragment newInstance() {
        return new BindCardDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME;
        setStyle(style, R.style.dialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed here because requestWindowFeature only takes effect before the
        // dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mViewRoot = inflater.inflate(R.layout.dialog_bind_card, container, false);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEditText = mViewRoot.findViewById(R.id.edit);
        mTextViewPositive = mViewRoot.findViewById(R.id.tv_positive);
        mTextViewNegative = mViewRoot.findViewById(R.id.tv_negative);

        mTextViewPositive.setOnClickListener(this);
        mTextViewNegative.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 70% of the screen width, truncated to int, so a 1080 px wide display
            // gives 756 px; the height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Clearing the field in onStart means each showing of the dialog starts with empty input
        // rather than the previous entry.
        mEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v == mTextViewPositive) {
            // The dialog is dismissed before the callback runs, and the callback gets the trimmed
            // text, so input "  1234 " arrives as "1234".
            dismissAllowingStateLoss();
            getCallback().onClickPositive(v, mEditText.getText().toString().trim());
        } else if (v == mTextViewNegative) {
            dismissAllowingStateLoss();
            getCallback().onClickNegative(v);
        }
    }

    public void show(AppCompatActivity appCompatActivity) {
        // The dialog is added under an empty tag string.
        super.show(appCompatActivity.getSupportFragmentManager(), "");
    }

    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * When no callback has been set, a do-nothing callback is created once and kept, so onClick
     * never calls through a null reference.
     */
    private Callback getCallback() {
        if (mCallback == null) {
            mCallback = new Callback() {
                @Override
                public void onClickPositive(View view, String inputPassword) {

                }

                @Override
                public void onClickNegative(View view) {

                }
            };
        }
        return mCallback;
    }

    public interface Callback {
        void onClickPositive(View view, String inputPassword);

        void onClickNegative(View view);
    }
}
