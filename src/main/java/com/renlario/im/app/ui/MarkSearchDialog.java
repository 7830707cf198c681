/*
 * A full-screen dialog for searching a list of marks and picking one. The constructor inflates the
 * layout and wires the search box, the cancel button and the list. When type is 0, show() fetches
 * marks from BusinessApi only if the adapter is still empty; any other type hides the list. Each
 * edit to the search box runs the adapter's filter, which keeps marks whose name plus remark match
 * the typed text directly or through pinyin. Tapping a row passes type, name and id to the
 * registered OnItemClick and closes the dialog.
 */
package com.renlario.im.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.adapter.BaseFilter;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.PingYinUtil;
import com.renlario.im.vo.MarkVo;

import java.util.List;

public class MarkSearchDialog extends Dialog {

    private EditText edttxt_search_content;
    private ListView lstvw_search;
    private BusinessApi api;
    private MyAdapter adapter_search;
    /**
     * Chooses what show() does: 0 shows and loads the list, any other value hides it. It is also
     * passed back through OnItemClick.
     */
    private int type;
    private OnItemClick itemClick;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MarkSearchDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_mark_search);
        initView();
    }


    private void initView() {
        api = new BusinessApi();
        edttxt_search_content = (EditText) findViewById(R.id.edttxt_search_content);
        edttxt_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the adapter, so the list always reflects the current text.
                adapter_search.getFilter().filter(s);
            }
        });
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, so the filter runs once more with an
                // empty string before the dialog closes.
                edttxt_search_content.setText("");
                dismiss();
            }
        });
        lstvw_search = (ListView) findViewById(R.id.lstvw_search);
        adapter_search = new MyAdapter(getContext());
        lstvw_search.setAdapter(adapter_search);
        // The adapter serves both as the data source and as the row click handler.
        lstvw_search.setOnItemClickListener(adapter_search);
        // The window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public void show() {
        if (type == 0) {
            lstvw_search.setVisibility(View.VISIBLE);
            // Marks load only on the first show that finds the adapter empty; later shows reuse
            // what is already in the adapter.
            if (adapter_search.getCount() == 0) {
                // The count passed here is always 0, because this branch runs only when the
                // adapter is empty.
                api.getActivityType(MyApplication.getInstance().getUserInfoVo().getUid(),
                        adapter_search.getCount(), "20", new ArrayAjaxCallback<MarkVo>(
                        getContext(), MarkVo.class, true) {
                    @Override
                    public void onResult(List<MarkVo> t) {
                        super.onResult(t);
                        // A null or empty reply leaves the adapter unchanged, so the next show
                        // tries again.
                        if (t != null && !t.isEmpty()) {
                            adapter_search.addList(t);
                        }
                    }
                });
            }
        } else {
            lstvw_search.setVisibility(View.GONE);
        }
        super.show();
    }

    /**
     * Holds the marks, draws each one as a single text row, handles taps and supplies the filter.
     */
    private class MyAdapter extends ObjectBaseAdapter<MarkVo> implements AdapterView.OnItemClickListener, Filterable {

        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void addList(List<MarkVo> lists) {
            this.lists.addAll(lists);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // The TextView is stored as the row's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_1,
                        parent, false);
                tv = (TextView) convertView.findViewById(android.R.id.text1);
                // Alpha 169 of 255 gives a semi-transparent dark grey behind each row.
                tv.setBackgroundColor(Color.argb(169, 66, 66, 66));
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            MarkVo markVo = getItem(position);
            tv.setText(markVo.getName());
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClick != null) {
                MarkVo markVo = getItem(position);
                itemClick.onItemClick(type, markVo.getName(), markVo.getId());
            }
            // The dialog closes on a tap even when no listener is set.
            dismiss();
        }

        private SimpleFilter mFilter;

        @Override
        public Filter getFilter() {
            // The filter is created once and reused for every later keystroke.
            if (mFilter == null) {
                mFilter = new SimpleFilter();
            }
            return mFilter;
        }

        private class SimpleFilter extends BaseFilter<MarkVo> {

            public SimpleFilter() {
                // The filter receives the adapter's list as it stands when getFilter is first
                // called.
                super(MyAdapter.this.lists);
            }

            /**
             * Name and remark are joined with no separator, and empty ones are skipped; name "AB"
             * with remark "C" gives "ABC", so a query can span both.
             */
            private String getName(MarkVo markVo) {
                StringBuilder result = new StringBuilder();
                if (!TextUtils.isEmpty(markVo.getName())) {
                    result.append(markVo.getName());
                }
                if (!TextUtils.isEmpty(markVo.getRemark())) {
                    result.append(markVo.getRemark());
                }
                return result.toString();
            }

            // True when the first filter character occurs in name and every
            // further filter character occurs somewhere after that position.
            private boolean isIncludeText(String name, String filterText) {
                int pre;
                int temp;
                boolean included = false;
                // An empty filter text matches nothing.
                int len = filterText.length();
                if (len > 0) {
                    pre = name.indexOf(String.valueOf(filterText.charAt(0)));
                    if (pre != -1) {
                        // Every later character is searched from just past the first character's
                        // position, because pre never moves. For the name "abc", the text "acb"
                        // matches: a is at 0, c at 2 and b at 1.
                        for (int i = 1; i < len; i++) {
                            temp = name.indexOf(String.valueOf(filterText.charAt(i)), pre + 1);
                            // indexOf returns -1 when a character is absent, and -1 is never above
                            // pre, so absence also fails here.
                            if (temp <= pre) {
                                return included;
                            }
                        }
                        return true;
                    }
                }
                return included;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered results replace the adapter's list outright; an empty result
                // invalidates the list instead of just refreshing it.
                MyAdapter.this.lists = (List<MarkVo>) results.values;
                if (results.count > 0) {
                    MyAdapter.this.notifyDataSetChanged();
                } else {
                    MyAdapter.this.notifyDataSetInvalidated();
                }
            }

            @Override
            public boolean isInclude(MarkVo model, CharSequence prefix) {
                String name = getName(model);
                // The direct match is case-sensitive. The pinyin match upper-cases both sides, so
                // it ignores case.
                boolean isIncludeName = isIncludeText(name, prefix.toString());
                boolean isIncludePingYin = isIncludeText(PingYinUtil.getPingYin(name).toUpperCase(),
                        prefix.toString().toUpperCase());
                return isIncludeName || isIncludePingYin;
            }
        }
    }

    /**
     * Receives the dialog's type and the chosen mark's name and id when a row is tapped.
     */
    public interface OnItemClick {
        void onItemClick(int type, String name, String id);
    }
}
