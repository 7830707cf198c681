// Stand-in for CompatActivity of com.yanzhenjie:fragment 1.0.1, which no registry serves, written
// from its callers (Album 2.0.2's AlbumActivity): an AppCompatActivity showing a stack of NoFragments
// in the frame fragmentLayoutId() names; a fragment started for a result hands it back when it closes.
package com.yanzhenjie.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class CompatActivity extends AppCompatActivity {
    private final List<NoFragment> mStack = new ArrayList<>();

    /** The id of the frame the fragments are shown in. */
    protected abstract int fragmentLayoutId();

    /** A new fragment of the class, holding the arguments. */
    @SuppressWarnings("unchecked")
    public <T extends NoFragment> T fragment(Class<T> clazz, Bundle arguments) {
        return (T) Fragment.instantiate(this, clazz.getName(), arguments);
    }

    public void startFragment(NoFragment fragment) {
        startFragment(null, fragment, 0);
    }

    void startFragment(NoFragment from, NoFragment fragment, int requestCode) {
        fragment.mRequester = from;
        fragment.mRequestCode = requestCode;
        androidx.fragment.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (!mStack.isEmpty()) t.hide(mStack.get(mStack.size() - 1));
        t.add(fragmentLayoutId(), fragment).commitAllowingStateLoss();
        mStack.add(fragment);
    }

    /** Closes the fragment; the last one closes the activity. */
    void finishFragment(NoFragment fragment) {
        if (mStack.size() <= 1 || !mStack.remove(fragment)) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(fragment)
                .show(mStack.get(mStack.size() - 1)).commitAllowingStateLoss();
        if (fragment.mRequester != null) {
            fragment.mRequester.onFragmentResult(fragment.mRequestCode, fragment.mResultCode, fragment.mResult);
        }
    }

    /** Closes the top fragment if another lies under it; false if there is none to go back to. */
    public boolean onBackStackFragment() {
        if (mStack.size() <= 1) return false;
        finishFragment(mStack.get(mStack.size() - 1));
        return true;
    }
}
