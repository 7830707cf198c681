/*
 * Binds science video items to list rows with a cover, a title and a duration label, reusing row
 * views through a tagged ViewHolder. A row tap is forwarded to the abstract onScienceClick, which
 * the owning screen implements. Unlike the library adapter, it passes the clicked row view itself.
 */
package com.renlario.im.ui.teach.science;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.image.ImageLoader;
import com.renlario.im.R;
import com.renlario.im.photo.util.TimeUtil;
import com.renlario.im.ui.BaseViewHolder;
import com.renlario.im.ui.adapter.BaseListViewAdapter;
import com.renlario.im.vo.teach.science.ScienceVo;

public abstract class ScienceListAdapter extends BaseListViewAdapter<ScienceVo> {

  public ScienceListAdapter(Context context) {
    super(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView != null) {
      holder = (ViewHolder) convertView.getTag();
    } else {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_science, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    }
    holder.bind(getItem(position), position);
    return convertView;
  }

  public abstract void onScienceClick(View view, ScienceVo scienceVo, int position);

  class ViewHolder extends BaseViewHolder<ScienceVo> {

    ImageView ivCover;
    TextView tvTitle;
    TextView tvDuration;

    public ViewHolder(View root) {
      super(root);

      ivCover = (ImageView) findViewById(R.id.iv_cover);
      tvTitle = (TextView) findViewById(R.id.tv_title);
      tvDuration = (TextView) findViewById(R.id.tv_duration);
    }

    @Override
    public void bind(final ScienceVo entity, final int position) {
      ImageLoader.load(ScienceListAdapter.this.getContext(), entity.getFaceUrl(), ivCover);
      tvTitle.setText(entity.getTitle());
      // Duration is formatted only when getVideoLong() is non-empty and all digits. The empty
      // check matters because isDigitsOnly treats an empty string as all digits, and Long.valueOf
      // would then throw. A value such as "125" becomes 125 seconds for secondToMMSS, while "1.5"
      // or "-3" fails the digit test and clears the label.
      if (!TextUtils.isEmpty(entity.getVideoLong()) && TextUtils.isDigitsOnly(entity.getVideoLong())) {
        long seconds = Long.valueOf(entity.getVideoLong());
        tvDuration.setText(TimeUtil.secondToMMSS(seconds));
      } else {
        // Cleared explicitly so that a recycled row does not keep the previous item's duration.
        tvDuration.setText("");
      }
      // Re-registered on each bind so a recycled row reports its current entity and position.
      getRoot().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onScienceClick(v, entity, position);
        }
      });
    }
  }
}
