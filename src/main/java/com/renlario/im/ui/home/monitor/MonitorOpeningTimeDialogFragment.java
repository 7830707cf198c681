/*
 * Shows a monitor's opening-time text in a plain alert with a title and one confirm button. The
 * caller passes the text to show(activity, message), which stores it before the dialog is built.
 * onCreateDialog then reads the stored text and shows an empty message when none was given.
 */
package com.renlario.im.ui.home.monitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renlario.im.R;

/**
 * Shows the opening time (dates and hours) of a monitor; the text is given to show().
 */
public class MonitorOpeningTimeDialogFragment extends DialogFragment {

    private String mMessage;

    public static MonitorOpeningTimeDialogFragment newInstance() {
        return new MonitorOpeningTimeDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle("开放时间")
                .setMessage(mMessage == null ? "" : mMessage)
                .setPositiveButton(R.string.sure, null).create();
    }

    public void show(FragmentActivity activity, String message) {
        this.mMessage = message;
        show(activity.getSupportFragmentManager(), "");
    }
}
