/*
 * Lists the science categories for one type, each row showing a category title with its
 * subcategories as tappable tags. The list loads once in onCreate and again on pull-to-refresh.
 * Load-more is off, because the request carries no paging. Tapping a category header or a
 * subcategory tag opens ScienceTypedLibraryActivity with that entry's id and title, so both levels
 * lead to the same library screen filtered by category. A private adapter inflates and binds the
 * rows and builds a tag adapter for each row.
 */
package com.renlario.im.ui.teach.science;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.torvalio.widget.flowlayout.FlowLayout;
import com.torvalio.widget.flowlayout.TagAdapter;
import com.torvalio.widget.flowlayout.TagFlowLayout;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.BaseViewHolder;
import com.renlario.im.ui.adapter.BaseListViewAdapter;
import com.renlario.im.vo.teach.science.ScienceTypeListResponseVo;
import com.renlario.im.vo.teach.science.ScienceTypeVo;

import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_xlv)
public class ScienceTypesActivity extends BaseActivity {

  private static final String KEY_EXTRA_TYPE = "KEY_EXTRA_TYPE";

  private XListView mXListView;
  private String mType;
  private ScienceTypesListAdapter mListAdapter;

  public static void start(Context context, String type) {
    Intent starter = new Intent(context, ScienceTypesActivity.class);
    starter.putExtra(KEY_EXTRA_TYPE, type);
    context.startActivity(starter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.baseInit();

    // mType is read after baseInit. It is first used by requestTypes just below, and later by row
    // taps.
    mType = getIntent().getStringExtra(KEY_EXTRA_TYPE);
    getXListView().setAdapter(getListAdapter());

    requestTypes();
  }

  @Override
  protected void initTitle() {
    setBtnBack();
    setTitleContent("全部分类");
  }

  private XListView getXListView() {
    if (mXListView == null) {
      mXListView = (XListView) findViewById(R.id.xlv);
      mXListView.setPullRefreshEnable(true);
      mXListView.setPullLoadEnable(false);
      mXListView.setXListViewListener(new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
          // Refresh re-runs the full type request, which replaces the list on success.
          requestTypes();
        }

        @Override
        public void onLoadMore() {

        }
      });
    }
    return mXListView;
  }

  private ScienceTypesListAdapter getListAdapter() {
    if (mListAdapter == null) {
      mListAdapter = new ScienceTypesListAdapter(getActivity());
    }
    return mListAdapter;
  }

  private void requestTypes() {
    // No offset, no page size and no loading dialog; one request returns the whole list that is
    // shown.
    PaintApi.getInstance().getScienceTypeList(getActivity(), mType, getUserInfoVo().getUserId(),
        new PanLvApi.ClientAjaxCallback() {
          @Override
          public void onStart() {
            super.onStart();
          }

          @Override
          public void onSuccess(String object) {
            super.onSuccess(object);
            ScienceTypeListResponseVo responseVo = JSON.parseObject(object, ScienceTypeListResponseVo.class);
            if (responseVo != null && responseVo.isOk()) {
              List<ScienceTypeVo> data = responseVo.getData();

              // An ok response replaces the content, while a failed or unparsable one keeps the
              // previous rows.
              getListAdapter().removeAll();
              getListAdapter().addList(data);
            }
            // Called in either case so that the pull-to-refresh header stops.
            stopRefreshing(getXListView());
          }

          @Override
          public void onFailure(Throwable t, String errorMessage) {
            super.onFailure(t, errorMessage);
            stopRefreshing(getXListView());
          }
        });
  }

  private class ScienceTypesListAdapter extends BaseListViewAdapter<ScienceTypeVo> {

    public ScienceTypesListAdapter(Context context) {
      super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView != null) {
        holder = (ViewHolder) convertView.getTag();
      } else {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_science_type, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }
      holder.bind(getItem(position), position);
      return convertView;
    }

    class ViewHolder extends BaseViewHolder<ScienceTypeVo> {

      View typeIcon;
      TextView tvTitle;
      TagFlowLayout flowLayout;
      View dividerLine;

      public ViewHolder(View root) {
        super(root);

        typeIcon = findViewById(R.id.ll_type);
        tvTitle = (TextView) findViewById(R.id.tv_type_title);
        flowLayout = (TagFlowLayout) findViewById(R.id.tag_flow_layout);
        dividerLine = findViewById(R.id.divider_line);
      }

      @Override
      public void bind(final ScienceTypeVo entity, int position) {
        // The top row hides its divider. INVISIBLE keeps the space the divider takes, unlike GONE.
        dividerLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        tvTitle.setText(entity.getTitle());

        typeIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The id is turned into a String by concatenation with an empty string, because the
            // library screen takes the category id as a String.
            ScienceTypedLibraryActivity.start(ScienceTypesListAdapter.this.getContext(), mType,
                "" + entity.getId(), entity.getTitle());
          }
        });

        // A new tag adapter is built on every bind because recycled rows are reused for other
        // categories, each with its own children list.
        flowLayout.setAdapter(new TagAdapter<ScienceTypeVo.ChildrenBean>(entity.getChildren()) {
          @Override
          public View getView(FlowLayout parent, int position, ScienceTypeVo.ChildrenBean childrenBean) {
            // Each tag is inflated against flowLayout for its layout params but not attached,
            // since the flow layout adds the returned view.
            TextView view = (TextView) ScienceTypesActivity.this.getLayoutInflater()
                .inflate(R.layout.small_sort_item, flowLayout, false);
            view.setText(childrenBean.getTitle());
            return view;
          }
        });

        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
          @Override
          public boolean onTagClick(View view, int position, FlowLayout parent) {
            // Looks up the tapped child by position in entity.getChildren(), the same list given
            // to the tag adapter, so positions match the tags shown.
            ScienceTypeVo.ChildrenBean childrenBean = entity.getChildren().get(position);
            ScienceTypedLibraryActivity.start(ScienceTypesActivity.this.getActivity(), mType,
                "" + childrenBean.getId(), childrenBean.getTitle());
            // Returning true reports the tap as handled.
            return true;
          }
        });
      }
    }
  }
}
