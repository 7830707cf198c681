/*
 * Binds contacts to list rows, each showing an initial-letter header, the name and a call icon,
 * and finds the first row for a given initial. A header is shown only when a row's initial differs
 * from the previous row's, so rows read as letter groups when items arrive sorted by initial.
 * Subclasses decide what a call does through onCallClick.
 */
package com.renlario.im.ui.home.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.BaseViewHolder;
import com.renlario.im.ui.adapter.BaseListViewAdapter;
import com.renlario.im.vo.home.contacts.ContactVo;

public abstract class ContactsTeacherListAdapter
        extends BaseListViewAdapter<ContactVo> {

    public ContactsTeacherListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Recycled rows already carry their holder in the tag; new rows are inflated and tagged
        // once.
        if (null != convertView) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_contact, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.bind(getItem(position), position);

        return convertView;
    }

    /**
     * 获取指定首字母出现的位置
     **/
    public int getPositionByFirstLetter(String firstLetter) {
        // Returns -1 for null, empty or multi-character input and for an empty adapter, the value
        // the fragment treats as no match.
        if (TextUtils.isEmpty(firstLetter)) {
            return -1;
        }

        if (firstLetter.length() != 1) {
            return -1;
        }

        if (isEmpty()) {
            return -1;
        }

        // Linear scan returning the first match, so with initials A, B, B the letter "b" yields 1.
        for (int i=0; i<getCount(); i++) {
            String item = getItem(i).getFirtPy();
            if (firstLetter.equalsIgnoreCase(item)) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder extends BaseViewHolder<ContactVo> {

        private TextView initLetterTextView;
        private TextView titleTextView;
        private ImageView callImageView;

        public ViewHolder(View root) {
            super(root);

            initLetterTextView = (TextView) root.findViewById(R.id.tv_init_letter);
            titleTextView = (TextView) root.findViewById(R.id.tv_title);
            callImageView = (ImageView) root.findViewById(R.id.iv_call);
        }

        @Override
        public void bind(final ContactVo entity, int position) {
            String index = TextUtils.isEmpty(entity.getFirtPy()) ? "#": entity.getFirtPy();
            // An empty initial shows as "#". With initials A, A, B, rows 0 and 2 show "A" and "B",
            // and row 1 shows nothing because its initial equals row 0's ignoring case.
            if (position > 0) {
                // 不是第一个的格式都一样，则隐藏
                ContactVo prevCity = ContactsTeacherListAdapter.this
                        .getItem(position - 1);
                String prevIndex = TextUtils.isEmpty(prevCity.getFirtPy()) ? "#"
                        : prevCity.getFirtPy();
                if (prevIndex.equalsIgnoreCase(index)) {
                    index = "";
                }
            }
            initLetterTextView.setText(index);
            titleTextView.setText(entity.getUserName());
            callImageView.setVisibility(TextUtils.isEmpty(entity.getPhone()) ?
                    View.GONE : View.VISIBLE);

            // The listener is replaced on every bind, so a recycled row calls back with its
            // current entity rather than the one it was first bound to.
            getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(entity.getPhone())) {
                        return;
                    }
                    onCallClick(entity);
                }
            });
        }
    }

    public abstract void onCallClick(ContactVo user);
}
