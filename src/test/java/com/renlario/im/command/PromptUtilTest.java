package com.renlario.im.command;

import static org.junit.Assert.assertEquals;

import com.renlario.im.vo.ParentWarnVo;
import com.renlario.im.vo.StudentVo;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unread count of parents' reminders (older screens' title badge): all, a class's, a student's. */
@RunWith(RobolectricTestRunner.class)
public class PromptUtilTest {

    private static ParentWarnVo warn(String id, String classId, String studentId, String status) {
        ParentWarnVo w = new ParentWarnVo();
        w.setChargedId(id);
        w.setClassId(classId);
        w.setStudentId(studentId);
        w.setChargedStatus(status);
        return w;
    }

    @Test
    public void parentWarnCountsTheUnreadOnesOfWhomIsShown() {
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), "prompt_test.db");
        db.deleteAll(ParentWarnVo.class);
        db.save(warn("1", "11", "101", "UNREAD"));
        db.save(warn("2", "11", "102", "UNREAD"));
        db.save(warn("3", "11", "101", "READ"));
        db.save(warn("4", "12", "201", "UNREAD"));
        StudentVo student = new StudentVo();
        student.setClsId("11");
        assertEquals(2, PromptUtil.parentWarnStub(db, 0, student));
        student.setSid("101");
        assertEquals(1, PromptUtil.parentWarnStub(db, 0, student));
        assertEquals(3, PromptUtil.parentWarnStub(db, 0, null));
    }
}
