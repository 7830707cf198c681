package com.renlario.im.vo.home.notification;

/**
 * A chosen receiver of a notification: a student, with the class it was chosen in.
 */
public class StudentAndClassIdVo {
    private String classId;
    private String studentId;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
