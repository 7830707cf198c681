/*
 * Contacts screen with a teacher tab and a parent tab, a search box and a search-result overlay.
 * User type "11" gets only the teacher list and no tab bar. Pressing search hides the keyboard,
 * checks the trimmed keyword, shows the overlay and posts a ContactsSearchEvent that carries
 * whether the teacher tab is active. The clear button and the back key both close the overlay
 * before the activity itself is left.
 */
package com.renlario.im.ui.home.contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvalio.common.FragmentUtil;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_contacts)
public class ContactsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_tab_teacher)
    private TextView mTabTeacher;
    @ViewInject(R.id.tv_tab_parent)
    private TextView mTabParent;
    @ViewInject(R.id.btn_search)
    private Button mButtonSearch;
    @ViewInject(R.id.iv_clear)
    private View mViewClear;
    @ViewInject(R.id.et_search)
    private EditText mEditTextSearch;
    @ViewInject(R.id.ll_bottom_tab)
    private LinearLayout mLlBottomTab;

    /**
     * mTabs and mTabContentFragments are parallel: index 0 is the teacher tab and its list, index
     * 1 the parent tab and its list. Both stay empty for user type "11".
     */
    private final List<View> mTabs = new ArrayList<>();
    private final List<Fragment> mTabContentFragments = new ArrayList<>();
    private Fragment mCurrentContentFragment;
    /**
     * A value of -1 means no tab has been selected yet, so selectTab has no previous tab to
     * deselect.
     */
    private int mTabIndex = -1;
    private ContactSearchResultFragment mSearchResultFragment;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // The clear button is visible only while the box holds text. It is also hidden after
        // resetSearchState empties the text.
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mViewClear.setVisibility(View.GONE);
            } else {
                mViewClear.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();

        // The result fragment is created for every user type, because onBackPressed checks it
        // unconditionally.
        mSearchResultFragment = ContactSearchResultFragment.newInstance();

        // user type "11" only gets the teacher list, without tabs
        if ("11".equals(getUserInfoVo().getType())) {
            mLlBottomTab.setVisibility(View.GONE);
            switchContent(ContactsTeacherFragment.newInstance(getUserInfoVo().getUserId(), true));
            // With mTabs empty, selectTab would reject every index. Setting the index to 0
            // directly makes isTabTeacher true, so searches target the teacher list.
            mTabIndex = 0;
        } else {
            mTabs.add(mTabTeacher);
            mTabs.add(mTabParent);

            mTabContentFragments.add(ContactsTeacherFragment.newInstance(getUserInfoVo().getUserId(), true));
            mTabContentFragments.add(ContactsParentFragment.newInstance(getUserInfoVo().getUserId(), true));

            mTabTeacher.setOnClickListener(this);
            mTabParent.setOnClickListener(this);
            // Runs after the lists are filled. Starting from index -1, it selects tab 0 and shows
            // the teacher list.
            selectTab(0);
        }
        mButtonSearch.setOnClickListener(this);
        mViewClear.setOnClickListener(this);
        mEditTextSearch.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent(getString(R.string.title_contacts));
    }

    @Override
    protected void titleBtnBack() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == mTabTeacher) {
            selectTab(0);
        } else if (v == mTabParent) {
            selectTab(1);
        } else if (v == mViewClear) {
            resetSearchState();
        } else if (v == mButtonSearch) {
            search();
        }
    }

    private void resetSearchState() {
        mEditTextSearch.setText("");
        toggleSearchResult(false);
        closeKeybord();
    }

    private void search() {
        closeKeybord();
        // The keyword is trimmed, so input of only spaces counts as empty and only shows the
        // prompt toast.
        String keyword = mEditTextSearch.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast("输入姓名或电话进行搜索");
            return;
        }
        toggleSearchResult(true);
        // The flag comes from the current tab. For example, with the parent tab at index 1 it is
        // false, and ContactSearchResultFragment searches the parent list.
        EventBus.getDefault().post(new ContactsSearchEvent(getUserInfoVo().getUserId(), keyword, isTabTeacher()));
    }

    private void selectTab(int tabIndex) {
        if (!isLegalIndex(tabIndex)) {
            return;
        }
        // The old tab is deselected only when one exists, which skips the -1 start state.
        if (mTabIndex >= 0) {
            mTabs.get(mTabIndex).setSelected(false);
        }
        mTabs.get(tabIndex).setSelected(true);
        mTabIndex = tabIndex;
        Fragment fragment = mTabContentFragments.get(tabIndex);
        switchContent(fragment);
        // Recorded after switching, because switchContent hides the previous value of this field.
        mCurrentContentFragment = fragment;
    }

    private boolean isTabTeacher() {
        return mTabIndex == 0;
    }

    private void switchContent(Fragment fragmentShow) {
        FragmentUtil.showAndHideFragment(this, R.id.fl_container_content, fragmentShow, mCurrentContentFragment);
    }

    private void toggleSearchResult(boolean show) {
        if (show) {
            FragmentUtil.show(this, R.id.fl_container_search_result, mSearchResultFragment);
        } else {
            FragmentUtil.hide(this, mSearchResultFragment);

        }
    }

    private boolean isLegalIndex(int tabIndex) {
        return tabIndex >= 0 && tabIndex < mTabs.size();
    }

    private void closeKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // While the search overlay is added and visible, back only closes the search, clears the
        // text and hides the keyboard. Otherwise the default back handling runs.
        if (mSearchResultFragment.isAdded() && !mSearchResultFragment.isHidden()) {
            resetSearchState();
        } else {
            super.onBackPressed();
        }
    }
}
