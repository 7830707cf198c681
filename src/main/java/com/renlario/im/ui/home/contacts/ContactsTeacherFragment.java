/*
 * Shows a contact list fetched for a user, with a letter side bar that jumps to the first contact
 * under the touched letter and a call dialog for contacts with a phone number. newInstance stores
 * the user id and an auto-load flag in the arguments; onInit wires list, adapter and side bar and,
 * when the flag is set, issues the first request with an empty keyword. request moves the screen
 * through loading, error, empty or content states, and replaces the adapter's items only on a
 * non-empty result.
 */
package com.renlario.im.ui.home.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseFragment;
import com.renlario.im.vo.home.contacts.ContactVo;
import com.renlario.im.vo.home.contacts.ContactsTeacherResponseVo;

import java.util.Arrays;
import java.util.List;

public class ContactsTeacherFragment extends BaseFragment {

    private static final String KEY_USER_ID = "KEY_USER_ID";
    private static final String KEY_AUTO_LOAD = "KEY_AUTO_LOAD";

    /**
     * Letters drawn on the side bar, top to bottom; a letter with no matching contact only updates
     * the tip bubble.
     */
    private static final List<String> INDEX_LETTERS = Arrays.asList("#", "A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z");

    /**
     * onInit reads both arguments back without a null check on the bundle, so the fragment should
     * be built through this factory.
     */
    public static ContactsTeacherFragment newInstance(String userId, boolean autoLoad) {
        ContactsTeacherFragment fragment = new ContactsTeacherFragment();
        Bundle args = new Bundle();
        args.putString(KEY_USER_ID, userId);
        args.putBoolean(KEY_AUTO_LOAD, autoLoad);
        fragment.setArguments(args);
        return fragment;
    }

    private ListView mListView;

    private ContactsTeacherListAdapter mListAdapter;

    private QuickSideBarView mQuickIndexView;

    private String mUserId;
    private String mKeyword;
    private boolean mForSearching;

    @Override
    protected int provideContentLayout() {
        return R.layout.fragment_contacts_teacher;
    }

    @Override
    protected void onInit() {
        mListView = (ListView) findViewById(R.id.lv);
        // The anonymous subclass supplies the adapter's abstract row callback, which the adapter
        // invokes only for contacts with a phone number.
        mListAdapter = new ContactsTeacherListAdapter(getActivity()) {
            @Override
            public void onCallClick(ContactVo user) {
                showCallDialog(user);
            }
        };
        mListView.setAdapter(mListAdapter);
        mQuickIndexView = (QuickSideBarView) findViewById(R.id.quickSideBarView);
        mQuickIndexView.setLetters(INDEX_LETTERS);
        mQuickIndexView.setOnQuickSideBarTouchListener(new OnQuickSideBarTouchListener() {
            QuickSideBarTipsView tipsView =
                    (QuickSideBarTipsView) findViewById(R.id.quickSideBarTipsView);

            @Override
            public void onLetterChanged(String letter, int position, float y) {
                //有此字母索引才滚动
                int newPosition = mListAdapter.getPositionByFirstLetter(letter);
                // -1 means no contact has this initial or the list is empty, so the list stays
                // where it is.
                if (-1 != newPosition) {
                    mListView.smoothScrollToPositionFromTop(
                            newPosition, 0, 0);
                }
                tipsView.setText(letter, position, y);
            }

            @Override
            public void onLetterTouching(boolean touching) {
                // The tip bubble is visible only while a finger is on the side bar.
                tipsView.setVisibility(touching ? View.VISIBLE : View.GONE);
            }
        });

        // With auto-load off, the list stays unfilled until a caller invokes request itself.
        if (getArguments().getBoolean(KEY_AUTO_LOAD)) {
            request(getArguments().getString(KEY_USER_ID), "", false);
        }
    }

    /**
     * Records the query in fields, then fetches asynchronously. A failed, error-coded or empty
     * response leaves the adapter's previous items in place, since removeAll runs only on the
     * non-empty path.
     */
    public void request(String userId, String keyword, boolean forSearching) {
        mUserId = userId;
        mKeyword = keyword;
        mForSearching = forSearching;

        PaintApi api = new PaintApi();
        api.searchContactsTeacherList(getActivity(), userId, keyword,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);

                        ContactsTeacherResponseVo response = JSON.parseObject(result,
                                ContactsTeacherResponseVo.class);
                        // The error check runs on the raw JSON string after parsing, and returns
                        // before the payload is read.
                        if (ErrorCode.isError(getContext(), result)) {
                            showError(); return;
                        }

                        List<ContactVo> items = response.getData().getUserList();
                        if (null == items || items.isEmpty()) {
                            showEmpty();
                            return;
                        }

                        // Scrolls to the top before swapping items, so the new items are shown
                        // from the first row.
                        mListView.smoothScrollToPositionFromTop(0, 0, 0);
                        mListAdapter.removeAll();
                        mListAdapter.addList(items);

                        showContent();
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        showError();
                    }
                });
    }

    /**
     * Opens the call dialog with the contact's name and phone, hosted in this fragment's child
     * fragment manager.
     */
    private void showCallDialog(ContactVo user) {
        ContactsCallDialogFragment.newInstance(user.getUserName(), user.getPhone())
                .show(getChildFragmentManager(), "");
    }
}
