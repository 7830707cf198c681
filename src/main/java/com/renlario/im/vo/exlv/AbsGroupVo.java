/*
 * Holds a group's id, name, checked flag and child list, with a nested AbsChildVo holding each
 * child's id, name and select flag; both types are Serializable.
 */
package com.renlario.im.vo.exlv;

import java.io.Serializable;
import java.util.List;

/**
 * A group (a class) of the selection lists with its checkable children (students or teachers);
 * subclasses name the fields for their kind.
 */
public class AbsGroupVo implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String groupName;
    protected List<? extends AbsChildVo> childList;
    protected boolean isChecked;

    /**
     * The unchecked cast lets subclasses store a list of their own AbsChildVo subtype while
     * callers read every child as AbsChildVo; a null childList comes back as null.
     */
    @SuppressWarnings("unchecked")
    public List<AbsChildVo> getChildList() {
        return (List<AbsChildVo>) childList;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Setting the group flag leaves every child's isSelect unchanged, so keeping the group and its
     * children in step is up to the caller.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public static class AbsChildVo implements Serializable {
        private static final long serialVersionUID = 1L;

        protected String id;
        protected String childName;
        protected boolean isSelect;

        public String getChildName() {
            return childName;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }
}
