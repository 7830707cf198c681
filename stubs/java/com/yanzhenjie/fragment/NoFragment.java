// Stand-in for NoFragment of com.yanzhenjie:fragment 1.0.1, which no registry serves, written from
// its callers (Album 2.0.2's AlbumFragment, AlbumPreviewFragment, AlbumNullFragment): a fragment of a
// CompatActivity that owns a Toolbar (its menu from onCreateOptionsMenu, its items to
// onOptionsItemSelected, its back arrow going back), starts fragments for a result and sets its own.
package com.yanzhenjie.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class NoFragment extends Fragment {
    NoFragment mRequester;
    int mRequestCode;
    int mResultCode = Activity.RESULT_CANCELED;
    Bundle mResult;
    private Toolbar mToolbar;

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        onCreateOptionsMenu(toolbar.getMenu(), requireActivity().getMenuInflater());
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    public void setTitle(CharSequence title) {
        mToolbar.setTitle(title);
    }

    public void displayHomeAsUpEnabled(int iconRes) {
        displayHomeAsUpEnabled(ContextCompat.getDrawable(requireContext(), iconRes));
    }

    public void displayHomeAsUpEnabled(Drawable icon) {
        mToolbar.setNavigationIcon(icon);
        mToolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
    }

    public <T extends NoFragment> T fragment(Class<T> clazz, Bundle arguments) {
        return ((CompatActivity) requireActivity()).fragment(clazz, arguments);
    }

    public void startFragmentForResult(NoFragment fragment, int requestCode) {
        ((CompatActivity) requireActivity()).startFragment(this, fragment, requestCode);
    }

    /** The result of a fragment this one started with the request code, once it closes. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Bundle result) {
        mResultCode = resultCode;
        mResult = result;
    }

    public void finish() {
        ((CompatActivity) requireActivity()).finishFragment(this);
    }
}
