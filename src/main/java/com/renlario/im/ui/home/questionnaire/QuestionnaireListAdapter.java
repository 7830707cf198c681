/*
 * Binds questionnaire rows for a list. Each row shows the item's title and creation time from the
 * item layout, and a tap on the row is handed to onItemClick, which a subclass must supply.
 */
package com.renlario.im.ui.home.questionnaire;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.home.questionnaire.QuestionnaireListVo;

public abstract class QuestionnaireListAdapter extends ObjectBaseAdapter<QuestionnaireListVo> {
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = ViewHolder.get(parent.getContext(), convertView, parent,
                R.layout.item_questionnaire_list, position);
        final QuestionnaireListVo vo = getItem(position);
        TextView title = (TextView) holder.getView(R.id.tv_title);
        TextView time = (TextView) holder.getView(R.id.tv_time);
        title.setText(vo.getTitle());
        time.setText(vo.getCreTime());

        View convertView1 = holder.getConvertView();
        // The listener is set again on every bind because row views are recycled. It captures this
        // call's position and item, so a tap reports the row now shown, not the one the view first
        // held.
        convertView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, position, vo);
            }
        });
        return convertView1;
    }


    public abstract void onItemClick(View v, int position, QuestionnaireListVo vo);
}
