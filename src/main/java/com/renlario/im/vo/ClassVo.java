/*
 * Holds one school class record (class, grade and school ids and names, plus a selection flag)
 * that is stored in table tb_class through the afinal annotations and offered as a picker option.
 * Getters for clsId and ischeck, and the picker text, replace missing values with defaults, so
 * callers get "" or false instead of null. Every other getter returns the field exactly as stored,
 * null included.
 */
package com.renlario.im.vo;

import android.text.TextUtils;

import com.torvalio.widget.pickerview.model.IPickerViewData;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.io.Serializable;

/**
 * 班级的VO
 */
@Table(name = "tb_class")
public class ClassVo implements Serializable, IPickerViewData {
    private static final long serialVersionUID = -1L;
    @Id
    private String clsId; //班级主键
    private String clsName; //班级名
    private String gradeId; //年级主键
    private String grade; //年级
    private String schoolId; //学校主键
    private String compName; //学校名
    /**
     * ischeck is a boxed Boolean, so an unset value (null) can be told apart from an explicit
     * false; getIscheck hides that difference from callers.
     */
    private Boolean ischeck; //是否选中

    public ClassVo() {
        super();
    }

    /**
     * 获取班级ID
     *
     * @return
     */
    public String getClsId() {
        // TextUtils.isEmpty is true for both null and "", so the result is never null: null gives
        // "", and "c01" gives "c01".
        return TextUtils.isEmpty(clsId) ? "" : clsId;
    }

    /**
     * 设置班级ID
     *
     * @param clsId
     */
    public void setClsId(String clsId) {
        this.clsId = clsId;
    }

    /**
     * 获取班级名称
     *
     * @return
     */
    public String getClsName() {
        return clsName;
    }

    /**
     * 设置班级名称
     *
     * @param clsName
     */
    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    /**
     * 获取年级ID
     *
     * @return
     */
    public String getGradeId() {
        return gradeId;
    }

    /**
     * 设置年级ID
     *
     * @param gradeId
     */
    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    /**
     * 获取年级
     *
     * @return
     */
    public String getGrade() {
        return grade;
    }

    /**
     * 设置年级
     *
     * @param grade
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * 获取学校ID
     *
     * @return
     */
    public String getSchoolId() {
        return schoolId;
    }

    /**
     * 设置学校ID
     *
     * @param schoolId
     */
    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * 获取单位名称
     *
     * @return
     */
    public String getCompName() {
        return compName;
    }

    /**
     * 设置单位名称
     *
     * @param compName
     */
    public void setCompName(String compName) {
        this.compName = compName;
    }

    /**
     * 获取是否选中，未设置时为false
     *
     * @return
     */
    public Boolean getIscheck() {
        // Returning false for null also keeps callers that unbox the result into a boolean from
        // throwing a NullPointerException.
        return ischeck == null ? false : ischeck;
    }

    /**
     * 设置是否选中
     *
     * @param ischeck
     */
    public void setIscheck(Boolean ischeck) {
        this.ischeck = ischeck;
    }

    @Override
    public String getPickerViewText() {
        // The picker label is the class name, or "" when it is unset, so the picker never shows
        // the word "null".
        return clsName == null ? "" : clsName;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset values appear as null here, unlike the defaulting
        // getters.
        return "ClassVo{" +
                "clsId='" + clsId + '\'' +
                ", clsName='" + clsName + '\'' +
                ", gradeId='" + gradeId + '\'' +
                ", grade='" + grade + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", compName='" + compName + '\'' +
                ", ischeck=" + ischeck +
                '}';
    }
}
