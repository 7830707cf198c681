/*
 * Dialog that shows a contact name and phone number with two actions: copy the number to the
 * clipboard or open the dialer with it. Both values travel through the fragment arguments set in
 * newInstance and are read in onCreate. They are put on the views in onActivityCreated, after
 * onCreateView has inflated the root. Either action dismisses the dialog afterwards.
 */
package com.renlario.im.ui.home.contacts;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renlario.im.R;

public class ContactsCallDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String KEY_CONTACT = "KEY_CONTACT";
    private static final String KEY_PHONE = "KEY_PHONE";


    private TextView mTextViewContact;
    private TextView mTextViewPhone;
    private TextView mTextViewCopy;
    private TextView mTextViewCall;
    private View mViewRoot;

    private String mContact;
    private String mPhone;


    public static ContactsCallDialogFragment newInstance(String contact, String phone) {

        Bundle args = new Bundle();
        args.putString(KEY_CONTACT, contact);
        args.putString(KEY_PHONE, phone);
        ContactsCallDialogFragment fragment = new ContactsCallDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
        // getArguments() is non-null only when the fragment was built through newInstance, which
        // this line relies on.
        mContact = getArguments().getString(KEY_CONTACT);
        mPhone = getArguments().getString(KEY_PHONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is requested before the content view is inflated and attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mViewRoot =  inflater.inflate(R.layout.dialog_contacts_call, container, false);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTextViewContact = mViewRoot.findViewById(R.id.tv_contact);
        mTextViewPhone = mViewRoot.findViewById(R.id.tv_phone);
        mTextViewCopy = mViewRoot.findViewById(R.id.tv_copy_phone);
        mTextViewCall = mViewRoot.findViewById(R.id.tv_call);
        mTextViewContact.setText(mContact);
        mTextViewPhone.setText(mPhone);
        mTextViewCopy.setOnClickListener(this);
        mTextViewCall.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // The dialog window is transparent and 80% of the screen width; for example, a
        // 1080-pixel-wide display gives 864 pixels.
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTextViewCopy) {
            copyPhone(mPhone);
            // dismissAllowingStateLoss dismisses even if the activity state has already been
            // saved, where a plain dismiss could throw.
            dismissAllowingStateLoss();
        } else if (v == mTextViewCall) {
            call(mPhone);
            dismissAllowingStateLoss();
        }
    }


    private void call(String phone) {
        // ACTION_DIAL only opens the dialer with "tel:" plus the number filled in. The user still
        // has to start the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    private void copyPhone(String phone) {
        // With an empty or null number, a toast is shown and nothing is copied.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "号码不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);// 获取系统剪贴板
        ClipData clip = ClipData.newPlainText("phone", phone);// 创建一个剪贴数据集，包含一个普通数据ClipData
        clipboard.setPrimaryClip(clip);// 把数据集设置（复制）到剪贴板

        Toast.makeText(getContext(), "号码已复制", Toast.LENGTH_SHORT).show();
    }
}
