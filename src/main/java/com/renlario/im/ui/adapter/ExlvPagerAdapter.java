/*
 * Supplies ViewPager pages, each an ExpandableListView built from one inner group list. The page
 * key is the Integer position returned by instantiateItem, and the same value is stored as the
 * view's tag, which isViewFromObject and destroyItem use to find the view. Destroyed list views go
 * into a queue, and instantiateItem takes from it before inflating a new one. Each new page gets a
 * fresh SelectExListAdapter and has its expand and selection state rebuilt from the data.
 */
package com.renlario.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.viewpager.widget.PagerAdapter;

import com.renlario.im.R;
import com.renlario.im.vo.exlv.AbsGroupVo;

import java.util.LinkedList;
import java.util.List;

public class ExlvPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Holds one inner list per page; a null outer list gives zero pages.
     */
    private List<List<? extends AbsGroupVo>> mGroupLists;
    /**
     * Detached list views are waiting for reuse; remove() takes the oldest from the head.
     */
    private LinkedList<ExpandableListView> mCacheList;

    public ExlvPagerAdapter(Context ctx, List<List<? extends AbsGroupVo>> groupLists) {
        this.mContext = ctx;
        this.mGroupLists = groupLists;
        mCacheList = new LinkedList<>();
    }

    @Override
    public int getCount() {
        return mGroupLists == null ? 0 : mGroupLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.getTag().equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ExpandableListView listView = (ExpandableListView)
                container.findViewWithTag(object);
        container.removeView(listView);

        mCacheList.add(listView);
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < getCount(); i++) {
            // Only an Integer equal to a current index matches, so keys at or past a reduced count
            // return POSITION_NONE and the pager drops those pages.
            if (object.equals(i)) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ExpandableListView listView;
        if (mCacheList.size() > 0) {
            listView = mCacheList.remove();
        } else {
            listView = (ExpandableListView) LayoutInflater.from(mContext).inflate(R.layout.exlv_select, null);
        }

        container.addView(listView);
        // The tag must equal the returned key, or isViewFromObject and destroyItem cannot find
        // this view.
        listView.setTag(position);

        List<? extends AbsGroupVo> groupList = mGroupLists.get(position);
        SelectExListAdapter adapter = new SelectExListAdapter(listView.getContext(), groupList);
        listView.setAdapter(adapter);
        // The adapter also handles child clicks.
        listView.setOnChildClickListener(adapter);

        for (int i = 0; i < groupList.size(); i++) {
            AbsGroupVo groupVo = groupList.get(i);

            // An unchecked group is scanned from its last child backward; the group is expanded
            // and the last selected child is selected. For example, with children 1 and 3
            // selected, child 3 is chosen. Checked groups are collapsed.
            if (!groupVo.isChecked()) {
                List<? extends AbsGroupVo.AbsChildVo> childList = groupVo.getChildList();
                for (int j = childList.size() - 1; j >= 0; j--) {
                    AbsGroupVo.AbsChildVo childVo = childList.get(j);

                    if (childVo.isSelect()) {
                        listView.expandGroup(i);
                        listView.setSelectedChild(i, j, true);
                        break;
                    }
                }
            } else {
                listView.collapseGroup(i);
            }
        }

        return position;
    }
}
