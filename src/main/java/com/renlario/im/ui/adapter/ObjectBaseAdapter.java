/*
 * Base for list adapters backed by a single ArrayList, with add, insert, replace and remove
 * helpers that each notify the attached views.
 */
package com.renlario.im.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectBaseAdapter<T> extends BaseAdapter {
    protected List<T> lists = new ArrayList<T>();

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public T getItem(int position) {
        try {
            return lists.get(position);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 用批量项目数据添到适配器
     *
     * @param list 批量项目数据集合
     */
    public void addList(List<T> list) {
        if (list == null) {
            return;
        }
        if (!lists.containsAll(list)) {
            lists.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 取出所有数据
     *
     * @return 数据集合
     */
    public List<T> getLists() {
        return lists;
    }

    /**
     * 在指定的位置用批量项目数据添到适配器
     *
     * @param list     批量项目数据集合
     * @param position 位置
     */
    public void addList(List<T> list, int position) {
        if (list == null)
            return;
        if (!lists.containsAll(list)) {
            lists.addAll(position, list);
            notifyDataSetInvalidated();
        }
    }

    /**
     * 向适配器中添加一个数据
     *
     * @param object 数据
     */
    public void addObject(T object) {
        // New items go to the head, e.g. adding c to [a, b] gives [c, a, b]; an item already
        // present is ignored.
        if (!lists.contains(object)) {
            lists.add(0, object);
            notifyDataSetChanged();
        }
    }

    /**
     * 在指定的位置添加一个数据
     *
     * @param object   数据
     * @param position 位置
     */
    public void addObject(T object, int position) {
        if (lists.contains(object)) {
            return;
        }
        lists.add(position, object);
        notifyDataSetChanged();
    }

    /**
     * 从集合中移出数据
     *
     * @param object 数据
     */
    public void removeObject(T object) {
        lists.remove(object);
        notifyDataSetChanged();
    }

    /**
     * 根据下标移出数据
     *
     * @param index 下标
     * @return 数据对象
     */
    public T removeObject(int index) {
        // Throws for an index outside the list, as ArrayList.remove does.
        T t = lists.remove(index);
        notifyDataSetChanged();
        return t;
    }

    /**
     * 移出所有数据
     */
    public void removeAll() {
        lists.clear();
        notifyDataSetInvalidated();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * 设置指定位置的数据
     *
     * @param position 下标
     * @param object   数据
     */
    public void setObject(int position, T object) {
        lists.set(position, object);
        notifyDataSetChanged();
    }

    /**
     * 数据是否为空
     *
     * @see android.widget.Adapter#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // BaseAdapter answers from getCount, so this is true exactly when the list is empty.
        return super.isEmpty();
    }

}
