/*
 * Holds a two-level type tree: each ScienceTypeVo has an int id and title, and children lists
 * ChildrenBean entries with the same two fields but no children of their own, so the tree stops at
 * depth two.
 */
package com.renlario.im.vo.teach.science;

import java.util.List;

/**
 * A science type with its sub-types (children), as the type list returns it.
 */
public class ScienceTypeVo {
    private int id;
    private String title;
    private List<ChildrenBean> children;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<ChildrenBean> getChildren() { return children; }
    public void setChildren(List<ChildrenBean> children) { this.children = children; }

    /**
     * Static nested and separate from ScienceHomeTypeVo, though both hold only an id and title.
     */
    public static class ChildrenBean {
        private int id;
        private String title;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
    }
}
