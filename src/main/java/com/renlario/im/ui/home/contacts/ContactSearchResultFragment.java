/*
 * Shows contact search results by swapping a teacher list and a parent list inside one container,
 * driven by ContactsSearchEvent objects from the event bus. Both lists are built once in onInit.
 * Each event picks one list by its isTeacher flag, shows it, hides the previous one and has it run
 * the search.
 */
package com.renlario.im.ui.home.contacts;

import androidx.fragment.app.Fragment;

import com.torvalio.common.FragmentUtil;
import com.renlario.im.R;
import com.renlario.im.ui.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

public class ContactSearchResultFragment extends BaseFragment {

    private ContactsTeacherFragment mContactsTeacherFragment;
    private ContactsParentFragment mContactsParentFragment;
    private Fragment mCurrentContentFragment;

    public static ContactSearchResultFragment newInstance() {
        return new ContactSearchResultFragment();
    }

    @Override
    protected int provideContentLayout() {
        return R.layout.fragment_contacts_search_result;
    }

    @Override
    protected void onInit() {
        // Both lists get an empty user id and autoLoad false, so neither loads anything until a
        // search event supplies the user id and keyword.
        mContactsTeacherFragment = ContactsTeacherFragment.newInstance("", false);
        mContactsParentFragment = ContactsParentFragment.newInstance("", false);
    }

    @Override
    protected boolean subscribeEvents() {
        return true;
    }

    @Subscribe
    public void onSearchEvent(final ContactsSearchEvent event) {
        // The work waits until the fragment is resumed, so a search posted while it is not yet
        // resumed still switches the list and runs later.
        runOnResume(new Runnable() {
            @Override
            public void run() {
                if (event.isTeacher) {
                    switchContent(mContactsTeacherFragment);
                    // The current fragment is updated only after switchContent, because
                    // switchContent hides whatever was current. Assigning it first would pass the
                    // same fragment as both the one to show and the one to hide.
                    mCurrentContentFragment = mContactsTeacherFragment;
                    mContactsTeacherFragment.request(event.userId, event.keyword, true);
                } else {
                    switchContent(mContactsParentFragment);
                    mCurrentContentFragment = mContactsParentFragment;
                    mContactsParentFragment.request(event.userId, event.keyword, true);

                }
            }
        });
    }

    private void switchContent(Fragment fragmentShow) {
        FragmentUtil.showAndHideFragment(getActivity(), R.id.fl_container, fragmentShow, mCurrentContentFragment);
    }
}
