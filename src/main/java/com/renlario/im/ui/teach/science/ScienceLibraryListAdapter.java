/*
 * Binds science library items to list rows that show a cover image and a title, reusing row views
 * through a ViewHolder kept in each view's tag. Subclasses supply onScienceLibraryClick. A tap
 * anywhere on a row calls it with the row's cover ImageView rather than the tapped view, together
 * with the item and its position.
 */
package com.renlario.im.ui.teach.science;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.image.ImageLoader;
import com.renlario.im.R;
import com.renlario.im.ui.BaseViewHolder;
import com.renlario.im.ui.adapter.BaseListViewAdapter;
import com.renlario.im.vo.teach.science.ScienceLibraryVo;

public abstract class ScienceLibraryListAdapter extends BaseListViewAdapter<ScienceLibraryVo> {

  public ScienceLibraryListAdapter(Context context) {
    super(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView != null) {
      holder = (ViewHolder) convertView.getTag();
    } else {
      // Inflated against the parent for its layout params but not attached, because the list
      // attaches the returned row itself.
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_science_library, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    }
    holder.bind(getItem(position), position);
    return convertView;
  }

  public abstract void onScienceLibraryClick(View view, ScienceLibraryVo scienceLibraryVo, int position);

  class ViewHolder extends BaseViewHolder<ScienceLibraryVo> {

    ImageView ivCover;
    TextView tvTitle;

    public ViewHolder(View root) {
      super(root);

      ivCover = (ImageView) findViewById(R.id.iv_cover);
      tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void bind(final ScienceLibraryVo entity, final int position) {
      ImageLoader.load(ScienceLibraryListAdapter.this.getContext(), entity.getFaceUrl(), ivCover);
      tvTitle.setText(entity.getTitle());
      // The listener is replaced on every bind because recycled rows are rebound to other items.
      // The final entity and position captured here keep each tap tied to the item currently
      // shown.
      getRoot().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onScienceLibraryClick(ivCover, entity, position);
        }
      });
    }
  }
}
