/*
 * Shows and hides fragments of an activity through fade transactions committed with commitNow, so
 * the added and hidden state checked by the next call is already current. show adds a fragment not
 * yet added or reveals one that is hidden. hide acts only on an added, visible fragment, and null
 * fragments are ignored.
 */
package com.torvalio.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtil {

    /**
     * A fragment that is already added and visible gets no transaction.
     */
    public static void show(FragmentActivity fragmentActivity, int id, Fragment fragment) {
        if (fragment == null) return;
        FragmentTransaction fragmentTransaction;
        if (!fragment.isAdded()) {
            fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.add(id, fragment).commitNow();
        } else if (fragment.isHidden()) {
            fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.show(fragment).commitNow();
        }
    }

    public static void hide(FragmentActivity fragmentActivity, Fragment fragment) {
        if (fragment == null) return;
        if (fragment.isAdded() && !fragment.isHidden()) {
            FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.hide(fragment).commitNow();
        }
    }

    public static void showAndHideFragment(FragmentActivity fragmentActivity, int id, Fragment show, Fragment hide) {
        // The same object passed twice returns early; otherwise it would be shown and then hidden
        // at once.
        if (show == hide) return;
        show(fragmentActivity, id, show);
        hide(fragmentActivity, hide);
    }

}
