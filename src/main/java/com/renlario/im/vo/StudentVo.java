/*
 * Stored in the tb_student table through afinal annotations with sid as the key. refreshUnreadNum
 * rebuilds the per-type map from a notice list by keeping entries whose student id equals sid.
 * hasUnread reads that map. The map is transient, so it has to be refreshed after deserialization
 * before it reports anything.
 */
package com.renlario.im.vo;

import android.text.TextUtils;

import com.renlario.im.notice.NoticeVo;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A child (student) of the user: identity, class, school and profile. unreadNums holds the
 * unread notice counts of this child by notice type, refreshed from the notice list.
 */
@Table(name = "tb_student")
public class StudentVo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * sid is the row key and also the value matched against each notice's student id in
     * refreshUnreadNum.
     */
    @Id
    private String sid;
    private String stuName;
    private String sex;
    private String birthday;
    /**
     * A second date string beside birthday; the two are set independently and never reconciled.
     */
    private String birth;
    private String picUrl;
    private String clsId;
    private String clsName;
    private String schoolId;
    private String schoolName;
    private String seatNum;
    private String cardNo;
    private String phone;
    private String qq;
    private String addr;
    private String height;
    private String weight;
    private String interests;
    private String lastTime;
    /**
     * Transient, so Java serialization skips it and a deserialized copy has a null map. hasUnread
     * guards against that, and refreshUnreadNum replaces the map.
     */
    private transient Map<Integer, Integer> unreadNums = new HashMap<Integer, Integer>();

    /**
     * Keeps the counts of the notices addressed to this child; a null list clears them.
     */
    public void refreshUnreadNum(List<NoticeVo> noticeList) {
        // A fresh map is made on every call rather than clearing the old one, which also restores
        // a map left null by deserialization.
        unreadNums = new HashMap<Integer, Integer>();
        if (noticeList == null) {
            return;
        }
        for (NoticeVo vo : noticeList) {
            // Null entries are skipped. An empty or null sid matches nothing, so the map stays
            // empty.
            if (vo != null && !TextUtils.isEmpty(sid) && sid.equals(vo.getStudentId())) {
                // A later notice with the same type overwrites an earlier one. For example, types
                // 2→3 and then 2→5 leave {2→5}, not 8.
                unreadNums.put(vo.getNoticeType(), vo.getNum());
            }
        }
    }

    /**
     * With a map of {2→3}, hasUnread(2) is true, hasUnread(5) is false because the entry is
     * missing, and a stored 0 is false.
     */
    public boolean hasUnread(int noticeType) {
        Integer num = unreadNums == null ? null : unreadNums.get(noticeType);
        // Any non-zero count, including a negative one, counts as unread.
        return num != null && num != 0;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getClsId() {
        return clsId;
    }

    public void setClsId(String clsId) {
        this.clsId = clsId;
    }

    public String getClsName() {
        return clsName;
    }

    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(String seatNum) {
        this.seatNum = seatNum;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
}
