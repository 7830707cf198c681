/*
 * Shows a frameless menu dialog for one monitor list entry, offering opening-time, time-setting
 * and user-setting items depending on a user type passed in the arguments. A caller creates it
 * with newInstance, may set a Callback, and then calls show with a title and the MonitorListVo.
 * Those two values are kept only in fields, which onStart and onClick read later. The view is
 * inflated in onCreateView, wired by init from onActivityCreated, and sized in onStart. A click on
 * an item passes the stored entry to the matching Callback method and dismisses the dialog.
 */
package com.renlario.im.ui.home.monitor;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renlario.im.R;
import com.renlario.im.vo.home.monitor.MonitorListVo;

public class MonitorListMenuDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String KEY_EXTRA_USER_TYPE = "KEY_EXTRA_USER_TYPE";
    private View mViewRoot;
    private TextView mTvTitle;

    private View mViewSettingTime;
    private View mViewSettingUser;
    private View mViewOpeningTime;

    private String mTitle;
    private MonitorListVo mMonitorListVo;
    private Callback mCallback;
    private String mUserType;

    public MonitorListMenuDialogFragment() {
    }

    /**
     * Stores the user type in the fragment arguments, so it is restored on recreation, unlike the
     * title and entry that show keeps in fields.
     */
    public static MonitorListMenuDialogFragment newInstance(String userType) {
        Bundle args = new Bundle();
        args.putString(KEY_EXTRA_USER_TYPE, userType);
        MonitorListMenuDialogFragment fragment = new MonitorListMenuDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the window title before the layout is returned; the style set in onCreate
        // already removes the frame.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mViewRoot = inflater.inflate(R.layout.dialog_menu_monitor, container, false);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here, after onCreateView, because it looks up children of mViewRoot.
        init();
    }

    private void init() {
        mUserType = getArguments().getString(KEY_EXTRA_USER_TYPE);
        mTvTitle = (TextView) mViewRoot.findViewById(R.id.tv_title);
        mViewSettingTime = mViewRoot.findViewById(R.id.view_item_time_setting);
        mViewSettingUser = mViewRoot.findViewById(R.id.view_item_user_setting);
        mViewOpeningTime = mViewRoot.findViewById(R.id.view_item_opening_time);

        // Which menu items are shown depends on the user type
        if ("2".equals(mUserType)) {
            mViewOpeningTime.setVisibility(View.VISIBLE);
        }else if ("1".equals(mUserType) || "11".equals(mUserType)) {
            mViewOpeningTime.setVisibility(View.VISIBLE);
            mViewSettingTime.setVisibility(View.VISIBLE);
        }else if ("3".equals(mUserType)) {
            mViewOpeningTime.setVisibility(View.VISIBLE);
            mViewSettingTime.setVisibility(View.VISIBLE);
            mViewSettingUser.setVisibility(View.VISIBLE);
        } else {
            mViewOpeningTime.setVisibility(View.VISIBLE);
        }

        // The code only ever makes items visible and never hides one, so an item not listed for a
        // type keeps the visibility declared in the layout. Listeners are attached to all three
        // items regardless.
        mViewOpeningTime.setOnClickListener(this);
        mViewSettingTime.setOnClickListener(this);
        mViewSettingUser.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 70% of the screen width, truncated: for example, 1080 px gives 756 px.
            // The height follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);

        }
        // The title is applied on every start, so a title stored by show, which runs before the
        // view exists, still appears.
        mTvTitle.setText(TextUtils.isEmpty(mTitle) ? "" : mTitle);
    }


    @Override
    public void onClick(View v) {
        // Without an entry stored by show, a click does nothing and the dialog stays open.
        if (mMonitorListVo == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == mViewOpeningTime.getId()) {
            // 编辑时间
            getCallback().onClickOpeningTime(v, mMonitorListVo, 0);
            dismissAllowingStateLoss();
        } else if (viewId == mViewSettingTime.getId()) {
            // 时间设置
            getCallback().onClickSettingTime(v, mMonitorListVo, 0);
            dismissAllowingStateLoss();
        } else if (viewId == mViewSettingUser.getId()) {
            // 对象设置
            getCallback().onClickSettingUser(v, mMonitorListVo, 0);
            dismissAllowingStateLoss();
        }

    }

    /**
     * Stores the title and entry before showing, so onStart and onClick can read them. The
     * fragment is added with an empty tag.
     */
    public void show(FragmentActivity activity, String title, MonitorListVo monitorListVo) {
        this.mTitle = title;
        this.mMonitorListVo = monitorListVo;
        show(activity.getSupportFragmentManager(), "");
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Falls back to a callback whose methods do nothing, so onClick can call it unconditionally
     * when setCallback was never used. Once created, the fallback stays in mCallback.
     */
    private Callback getCallback() {
        if (mCallback == null) {
            mCallback = new Callback() {
                @Override
                public void onClickOpeningTime(View view, MonitorListVo monitorListVo, int position) {

                }

				@Override
				public void onClickSettingTime(View view, MonitorListVo monitorListVo, int position) {

				}

				@Override
				public void onClickSettingUser(View view, MonitorListVo monitorListVo, int position) {

				}
            };
        }
        return mCallback;
    }

    public interface Callback {
        void onClickOpeningTime(View view, MonitorListVo monitorListVo, int index);
        void onClickSettingTime(View view, MonitorListVo monitorListVo, int index);
        void onClickSettingUser(View view, MonitorListVo monitorListVo, int index);
    }
}
