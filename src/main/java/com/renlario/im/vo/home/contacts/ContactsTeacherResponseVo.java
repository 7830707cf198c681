/*
 * Carries the teachers' contacts answer: the fields of BaseResponseVo plus a data object. Its
 * userList holds the same ContactVo rows that the parents' answer groups by class, here as one
 * flat list.
 */
package com.renlario.im.vo.home.contacts;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * Answer of the teachers' contacts: data.userList.
 */
public class ContactsTeacherResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ContactVo> userList;

        public List<ContactVo> getUserList() {
            return userList;
        }

        public void setUserList(List<ContactVo> userList) {
            this.userList = userList;
        }
    }
}
