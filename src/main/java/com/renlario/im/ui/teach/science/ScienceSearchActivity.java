/*
 * Search screen for science library items: the user types a query and taps search, and matching
 * items load into a paged list ten per request, with further pages fetched on load-more. A new
 * search takes the trimmed text from the input field and stores it in mSearchText. Load-more
 * reuses that stored text and uses the current item count as its offset. Each response updates the
 * items, the footer, the empty label and the list background, and the list stays hidden until the
 * first response arrives.
 */
package com.renlario.im.ui.teach.science;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.teach.science.ScienceLibraryListResponseVo;
import com.renlario.im.vo.teach.science.ScienceLibraryVo;

import java.util.List;

public class ScienceSearchActivity extends BaseActivity {

  private static final String KEY_EXTRA_TYPE = "KEY_EXTRA_TYPE";

  private String mType;
  private String mSearchText;
  private View mViewBack;
  private View mViewSearch;
  private EditText mEditText;
  private TextView mTextViewEmpty;
  private ScienceLibraryListAdapter mLibraryListAdapter;
  private XListView mXListView;

  public static void start(Context context, String type) {
    Intent starter = new Intent(context, ScienceSearchActivity.class);
    starter.putExtra(KEY_EXTRA_TYPE, type);
    context.startActivity(starter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_science_search);

    if (isLollipop()) {
      getWindow().setEnterTransition(new Explode());
    }

    mType = getIntent().getStringExtra(KEY_EXTRA_TYPE);
    mViewBack = findViewById(R.id.fl_back);
    mViewSearch = findViewById(R.id.fl_search);
    mEditText = (EditText) findViewById(R.id.et_search);
    mTextViewEmpty = (TextView) findViewById(R.id.tv_empty);

    mViewBack.setOnClickListener(this);
    mViewSearch.setOnClickListener(this);

    // Hidden until a search response arrives; onSuccess makes it visible.
    getXListView().setVisibility(View.GONE);
    getXListView().setAdapter(getLibraryListAdapter());
  }

  private XListView getXListView() {
    if (mXListView == null) {
      mXListView = (XListView) findViewById(R.id.xlv);
      mXListView.setPullRefreshEnable(false);
      // Only load-more is on; it repeats the last submitted search.
      mXListView.setPullLoadEnable(true);
      mXListView.setXListViewListener(new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
          search(false);
        }
      });
    }
    return mXListView;
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (mViewBack == v) {
      onBackPressed();
    } else if (mViewSearch == v) {
      search(true);
    }
  }

  private ScienceLibraryListAdapter getLibraryListAdapter() {
    if (mLibraryListAdapter == null) {
      mLibraryListAdapter = new ScienceLibraryListAdapter(getActivity()) {
        @Override
        public void onScienceLibraryClick(View view, ScienceLibraryVo libraryVo, int position) {
          ScienceLibraryDetailActivity.start(ScienceSearchActivity.this.getActivity(), mType,
              libraryVo.getScienceLibraryId(), libraryVo.getFaceUrl(), view);
        }
      };
    }
    return mLibraryListAdapter;
  }

  private void search(boolean resetList) {
    hideSoftKeyboard();
    // On load-more the field is not read again, so editing the text without tapping search does
    // not change which query is paged. A missing text stops here with a toast. This includes a
    // load-more before any search, while mSearchText is still null.
    String text = resetList ? mEditText.getText().toString().trim() : mSearchText;
    if (TextUtils.isEmpty(text)) {
      showToast("搜索内容不能为空");
      return;
    }
    mSearchText = text;

    // A new search shows the loading dialog and resets the list; load-more does neither.
    requestSearch(resetList, resetList, text);
  }

  private void requestSearch(final boolean resetList, final boolean showDialog, String text) {
    // The category argument is left empty and the text carries the query. The offset is 0 for a
    // new search, otherwise the adapter's count: after two full pages it holds 20 items, so the
    // next request starts at 20 with page size 10.
    PaintApi.getInstance().getScienceLibraryList(getActivity(), mType, getUserInfoVo().getUserId(),
        "", text, resetList ? 0 : getLibraryListAdapter().getCount(), 10, new PanLvApi.ClientAjaxCallback() {
          @Override
          public void onStart() {
            super.onStart();
            if (showDialog) {
              showLoadingDialog();
            }
          }

          @Override
          public void onSuccess(String object) {
            super.onSuccess(object);
            ScienceLibraryListResponseVo libraryListResponseVo = JSON.parseObject(object, ScienceLibraryListResponseVo.class);
            if (libraryListResponseVo != null && libraryListResponseVo.isOk()) {
              List<ScienceLibraryVo> libraryVos = libraryListResponseVo.getData().getDateList();

              if (resetList) {
                getLibraryListAdapter().removeAll();
              }
              getLibraryListAdapter().addList(libraryVos);

              stopRefreshing(getXListView());
              // A page shorter than 10, say 7 items, means nothing is left to load, so the footer
              // switches to its all-loaded state.
              if (libraryVos.size() < 10) {
                getXListView().setFooterLoadAll();
              }

            } else {
              stopRefreshing(getXListView());
            }

            // 为 true 时显示特定的 View
            boolean empty = getLibraryListAdapter().isEmpty();
            // Runs for both ok and failed responses. The empty label and gray background therefore
            // also appear when a first search fails and leaves the list empty.
            mTextViewEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
            getXListView().setBackgroundResource(empty ? R.color.my_gray_background : R.color.white);
            getXListView().setVisibility(View.VISIBLE);
          }

          @Override
          public void onFailure(Throwable t, String errorMessage) {
            super.onFailure(t, errorMessage);
            // A failure only ends the refresh and load-more indicators; the list and the empty
            // label keep their current state.
            stopRefreshing(getXListView());
          }
        });
  }
}
