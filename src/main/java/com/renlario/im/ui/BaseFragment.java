/*
 * Base fragment that places a subclass's content layout inside a frame with loading, empty and
 * error overlays, and switches between them with the show* methods. The root view is built once in
 * onCreateView and returned again on later calls. onActivityCreated optionally registers with
 * EventBus and then calls the subclass's onInit, and onDestroyView unregisters under the same
 * condition. runOnResume runs work at once when resumed, or queues it until the next onResume.
 */
package com.renlario.im.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvalio.common.NetworkUtils;
import com.renlario.im.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    private View mRoot;
    private View mViewLoading;
    private View mViewEmpty;
    private View mViewError;
    private Runnable mRetryRunnable;
    /**
     * Tasks queued by runOnResume while the fragment is not resumed. They are run and cleared in
     * onResume.
     */
    private List<Runnable> mTasks = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated hierarchy is kept in mRoot, so coming back from the back stack reuses the
        // same views and state instead of inflating again.
        if (mRoot == null) {
            View view = inflater.inflate(R.layout.fragment_base, container, false);
            View content = inflater.inflate(provideContentLayout(), container, false);

            ((FrameLayout) view.findViewById(R.id.fl_container_content_base)).addView(content, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            ));
            mViewLoading = view.findViewById(R.id.fl_loading);
            mViewEmpty = view.findViewById(R.id.fl_empty);
            mViewError = view.findViewById(R.id.fl_error);

            // 拦截加载中视图的点击，避免穿透到内容区域
            mViewLoading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Tapping the empty or error overlay runs the runnable given to setRetryRunnable. With
            // none set, the tap does nothing.
            mViewEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRetryRunnable != null) {
                        mRetryRunnable.run();
                    }
                }
            });

            mViewError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRetryRunnable != null) {
                        mRetryRunnable.run();
                    }
                }
            });

            mRoot = view;
        }
        return mRoot;
    }

    /**
     * These four methods only toggle the overlays. The content container is never hidden, so
     * showContent simply hides all three overlays to reveal it.
     */
    protected void showLoading() {
        mViewLoading.setVisibility(View.VISIBLE);
        mViewEmpty.setVisibility(View.GONE);
        mViewError.setVisibility(View.GONE);
    }

    protected void showEmpty() {
        mViewLoading.setVisibility(View.GONE);
        mViewEmpty.setVisibility(View.VISIBLE);
        mViewError.setVisibility(View.GONE);
    }

    protected void showError() {
        mViewLoading.setVisibility(View.GONE);
        mViewEmpty.setVisibility(View.GONE);
        mViewError.setVisibility(View.VISIBLE);
    }

    protected void showContent() {
        mViewLoading.setVisibility(View.GONE);
        mViewEmpty.setVisibility(View.GONE);
        mViewError.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // subscribeEvents is read again in onDestroyView, so it must return the same value both
        // times or registration and unregistration get out of step.
        if (subscribeEvents()) {
            EventBus.getDefault().register(this);
        }
        onInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tasks run in the order they were queued. The loop reads the size on each pass, so a task
        // appended while draining also runs before the list is cleared.
        if (!mTasks.isEmpty()) {
            for (int i = 0; i < mTasks.size(); i++) {
                mTasks.get(i).run();
            }
            mTasks.clear();
        }
    }

    protected void runOnResume(Runnable task) {
        if (isResumed()) {
            task.run();
        } else {
            mTasks.add(task);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscribeEvents()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 一般情况下，请调用{@link #showLoading()}、{@link #showEmpty()}、{@link #showError()}等进行加载操作
     */
    protected abstract int provideContentLayout();

    protected abstract void onInit();

    public void setRetryRunnable(Runnable retryRunnable) {
        this.mRetryRunnable = retryRunnable;
    }

    protected boolean subscribeEvents() {
        return false;
    }

    /**
     * Convenience function for finding the appropriate view
     *
     * @param id The identifier of the resource.
     *
     * @return The view, if found or null otherwise.
     */
    protected View findViewById(int id) {
        // Returns null before onCreateView has run or after the view is destroyed, rather than
        // failing.
        if (getView() == null)
            return null;

        return getView().findViewById(id);
    }


    /**
     * Display the message inside a toast
     *
     * @param message The message to be toasted.
     */
    protected void showToast(int message) {
        showToast(getContext().getString(message));
    }

    /**
     * Display the message inside a toast
     *
     * @param message The message to be toasted.
     */
    protected void showToast(final String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 检查网络状态
     */
    protected boolean checkNetWork() {

        if (!NetworkUtils.isnetWorkAvilable(getContext())) {
            showToast(getResources().getString(R.string.toast_network));
            return false;
        } else {
            return true;
        }
    }
}
