/*
 * Shows the science library items of one category, with pull-to-refresh and paged load-more at ten
 * items per request. The type, category id and category name come from the start intent, and the
 * name becomes the screen title. The first load runs from onCreate with a loading dialog. Refresh
 * reloads from offset 0, and load-more appends from the current item count. A row tap opens the
 * library detail screen and passes the item's cover view.
 */
package com.renlario.im.ui.teach.science;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.teach.science.ScienceLibraryListResponseVo;
import com.renlario.im.vo.teach.science.ScienceLibraryVo;

import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * The layout comes from this annotation; onCreate makes no setContentView call.
 */
@ContentView(R.layout.activity_xlv)
public class ScienceTypedLibraryActivity extends BaseActivity {

  private static final String KEY_EXTRA_TYPE = "KEY_EXTRA_TYPE";
  private static final String KEY_EXTRA_CATEGORY_ID = "KEY_EXTRA_CATEGORY_ID";
  private static final String KEY_EXTRA_CATEGORY_NAME = "KEY_EXTRA_CATEGORY_NAME";

  private String mType;
  private String mLibTypeId;
  private String mLibTypeName;
  private ScienceLibraryListAdapter mLibraryListAdapter;
  private XListView mXListView;

  public static void start(Context context, String type, String libTypeId, String libTypeName) {
    Intent starter = new Intent(context, ScienceTypedLibraryActivity.class);
    starter.putExtra(KEY_EXTRA_TYPE, type);
    starter.putExtra(KEY_EXTRA_CATEGORY_ID, libTypeId);
    starter.putExtra(KEY_EXTRA_CATEGORY_NAME, libTypeName);
    context.startActivity(starter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Extras are read before super.baseInit(). initTitle uses mLibTypeName, so keep this order if
    // baseInit sets up the title.
    mType = getIntent().getStringExtra(KEY_EXTRA_TYPE);
    mLibTypeId = getIntent().getStringExtra(KEY_EXTRA_CATEGORY_ID);
    mLibTypeName = getIntent().getStringExtra(KEY_EXTRA_CATEGORY_NAME);

    super.baseInit();

    // Attached before the first request so that the returned items show in this list.
    getXListView().setAdapter(getLibraryListAdapter());

    requestList(true, true);
  }

  @Override
  protected void initTitle() {
    setBtnBack();
    setTitleContent(mLibTypeName);
  }

  private XListView getXListView() {
    if (mXListView == null) {
      mXListView = (XListView) findViewById(R.id.xlv);
      mXListView.setPullRefreshEnable(true);
      mXListView.setPullLoadEnable(true);
      // Refresh replaces the list from offset 0 without a dialog. Load-more keeps the items and
      // continues from their count.
      mXListView.setXListViewListener(new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
          requestList(true, false);
        }

        @Override
        public void onLoadMore() {
          requestList(false, false);
        }
      });
    }
    return mXListView;
  }

  private ScienceLibraryListAdapter getLibraryListAdapter() {
    if (mLibraryListAdapter == null) {
      mLibraryListAdapter = new ScienceLibraryListAdapter(getActivity()) {
        @Override
        public void onScienceLibraryClick(View view, ScienceLibraryVo libraryVo, int position) {
          ScienceLibraryDetailActivity.start(ScienceTypedLibraryActivity.this.getActivity(), mType,
              libraryVo.getScienceLibraryId(), libraryVo.getFaceUrl(), view);
        }
      };
    }
    return mLibraryListAdapter;
  }

  private void requestList(final boolean resetList, final boolean showDialog) {
    // Unlike the search screen, this query passes the category id and an empty search text. The
    // offset is 0 on reset, otherwise the current count, so with 30 items loaded the next page
    // starts at 30.
    PaintApi.getInstance().getScienceLibraryList(getActivity(), mType, getUserInfoVo().getUserId(),
        mLibTypeId, "", resetList ? 0 : getLibraryListAdapter().getCount(), 10, new PanLvApi.ClientAjaxCallback() {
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

              // Cleared only on reset and only once the response arrives, so the old rows stay
              // visible while a refresh is in flight.
              if (resetList) {
                getLibraryListAdapter().removeAll();
              }
              getLibraryListAdapter().addList(libraryVos);

              stopRefreshing(getXListView());

              // Fewer than 10 items, for example 4, marks the end of the data and switches the
              // footer to its all-loaded state.
              if (libraryVos.size() < 10) {
                getXListView().setFooterLoadAll();
              }
            } else {
              // A non-ok or unparsable response leaves the list unchanged and only ends the
              // refresh indicators.
              stopRefreshing(getXListView());
            }
          }

          @Override
          public void onFailure(Throwable t, String errorMessage) {
            super.onFailure(t, errorMessage);
            stopRefreshing(getXListView());
          }
        });
  }
}
