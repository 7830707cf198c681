/*
 * Carries the parents' contacts answer, adding a data object to the fields of BaseResponseVo. Each
 * class row implements ExpandableListItem. An expandable list adapter can therefore read the row's
 * parents as child rows through getChildItemList, and track whether the row is open or closed
 * through isExpanded and setExpanded.
 */
package com.renlario.im.vo.home.contacts;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlario.im.vo.BaseResponseVo;
import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;

import java.util.List;

/**
 * Answer of the parents' contacts: data.classList, each class with its parents (userList).
 */
public class ContactsParentResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ClassListBean> classList;

        public List<ClassListBean> getClassList() {
            return classList;
        }

        public void setClassList(List<ClassListBean> classList) {
            this.classList = classList;
        }

        /**
         * A class row of the contacts list; its parents are the rows it expands to.
         */
        public static class ClassListBean implements ExpandableListItem {
            private String className;
            private List<ContactVo> userList;
            /**
             * Local open or closed state of the row; it starts false, so each class shows
             * collapsed until setExpanded(true) is called.
             */
            private boolean expanded;

            /**
             * Kept out of JSON output, so serializing the row does not write userList a second
             * time under a childItemList key.
             */
            @JSONField(serialize = false)
            @Override
            public List<?> getChildItemList() {
                // Returns the same list object as getUserList, so a change made through either
                // shows in both; it is null when no parents were set.
                return userList;
            }

            @Override
            public boolean isExpanded() {
                return expanded;
            }

            @Override
            public void setExpanded(boolean expanded) {
                this.expanded = expanded;
            }

            public String getClassName() {
                return className;
            }

            public void setClassName(String className) {
                this.className = className;
            }

            public List<ContactVo> getUserList() {
                return userList;
            }

            public void setUserList(List<ContactVo> userList) {
                this.userList = userList;
            }
        }
    }
}

