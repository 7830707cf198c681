/*
 * Abstract RecyclerView adapter that shows each CommonItemVo's title in a row inflated from
 * item_schedule_class. Binding hands the item and its position to the view holder. A tap on a row
 * is forwarded to onItemClick, which subclasses supply, with the clicked view, the bound item and
 * its position.
 */
package com.renlario.im.ui.home.schedule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;
import com.renlario.im.vo.CommonItemVo;

/**
 * 班级列表
 */
public abstract class ScheduleClassListAdapter
        extends
        BaseRecyclerViewAdapter<CommonItemVo, ScheduleClassListAdapter.VH> {

    public ScheduleClassListAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(getLayoutInflater().inflate(R.layout.item_schedule_class,
                parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    /**
     * Subclasses decide what selection means. The position passed in is the one captured when the
     * row was last bound.
     */
    public abstract void onItemClick(View view, CommonItemVo entity,
                                     int position);

    class VH extends BaseRecyclerViewHolder<CommonItemVo> {

        TextView tvTitle;

        public VH(View itemView) {
            super(itemView);
            tvTitle = (TextView) findViewById(R.id.tv_title);
        }

        @Override
        public void bind(final CommonItemVo entity,
                         final int position) {
            tvTitle.setText(entity.getTitle());
            // A fresh listener replaces the previous one on every bind, so a recycled row reports
            // only its current item.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClick(v, entity, position);
                }
            });
        }
    }
}
