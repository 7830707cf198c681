/*
 * Shows a list of science videos handed in from outside through setData, and opens the detail
 * screen with its type argument when a row is tapped. Its own pull-to-refresh and load-more are
 * disabled, but the list's callbacks are still forwarded to a replaceable listener that does
 * nothing by default. The adapter is created lazily, so setData and getCount work before the view
 * is set up.
 */
package com.renlario.im.ui.teach.science;

import android.os.Bundle;
import android.view.View;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.BaseFragment;
import com.renlario.im.vo.teach.science.ScienceVo;

import java.util.List;

public class ScienceListFragment extends BaseFragment {

  private static final String KEY_EXTRA_TYPE = "KEY_EXTRA_TYPE";

  private String mType;
  private ScienceListAdapter mListAdapter;
  private XListView.IXListViewListener mIXListViewListener;
  private XListView mXListView;

  /**
   * The type is stored in the arguments bundle, and onInit reads it back.
   */
  public static ScienceListFragment newInstance(String type) {
    ScienceListFragment scienceListFragment = new ScienceListFragment();
    Bundle args = new Bundle();
    args.putString(KEY_EXTRA_TYPE, type);
    scienceListFragment.setArguments(args);
    return scienceListFragment;
  }

  @Override
  protected void onInit() {
    mType = getArguments().getString(KEY_EXTRA_TYPE);

    mXListView = (XListView) findViewById(R.id.xlv);
    mXListView.setPullRefreshEnable(false);
    mXListView.setPullLoadEnable(false);
    mXListView.setAdapter(getListAdapter());
    // Each call goes through getIXListViewListener(), so a listener supplied later via
    // setIXListViewListener still takes effect.
    mXListView.setXListViewListener(new XListView.IXListViewListener() {
      @Override
      public void onRefresh() {
        getIXListViewListener().onRefresh();
      }

      @Override
      public void onLoadMore() {
        getIXListViewListener().onLoadMore();
      }
    });
  }

  public void stopRefreshing() {
    // Guards calls made before onInit has found the list view.
    if (mXListView == null) {
      return;
    }
    mXListView.setRefreshDateTime();
    mXListView.stopRefresh();
    mXListView.stopLoadMore();
  }

  public void setData(final List<ScienceVo> data) {
    // Deferred through runOnResume. The list is cleared before the new items are added, so each
    // call replaces the content rather than extending it.
    runOnResume(new Runnable() {
      @Override
      public void run() {
        getListAdapter().removeAll();
        getListAdapter().addList(data);
      }
    });
  }

  private ScienceListAdapter getListAdapter() {
    if (mListAdapter == null) {
      mListAdapter = new ScienceListAdapter(getActivity()) {
        @Override
        public void onScienceClick(View view, ScienceVo scienceVo, int position) {
          // mType is read when the row is tapped, after onInit has filled it.
          ScienceDetailActivity.start(ScienceListFragment.this.getActivity(), mType, scienceVo.getScienceId());
        }
      };
    }
    return mListAdapter;
  }

  public int getCount() {
    return getListAdapter().getCount();
  }

  private XListView.IXListViewListener getIXListViewListener() {
    if (mIXListViewListener == null) {
      mIXListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
        }
      };
    }
    return mIXListViewListener;
  }

  public void setIXListViewListener(XListView.IXListViewListener IXListViewListener) {
    this.mIXListViewListener = IXListViewListener;
  }

  @Override
  protected int provideContentLayout() {
    return R.layout.xlistview;
  }
}
