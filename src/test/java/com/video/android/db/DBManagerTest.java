package com.video.android.db;

import static org.junit.Assert.assertEquals;

import com.video.android.entity.UserRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local records: what a save stores is what the records list reads back, and the upload states move as the upload screens expect. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private static UserRecord record(String name, int isShare, int isLoad) {
        UserRecord u = new UserRecord();
        u.setName(name);
        u.setSong_path("/sdcard/" + name + ".mp3");
        u.setUser("13800000001");
        u.setIsShare(isShare);
        u.setIsLoad(isLoad);
        u.setType(7);
        return u;
    }

    private static UserRecord find(List<UserRecord> all, String name) {
        for (UserRecord u : all) if (name.equals(u.getName())) return u;
        throw new AssertionError(name + " not stored");
    }

    @Test
    public void recordKeepsShareAndLoadStatesApart() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.add(record("kept-apart", 0, 1), 4);
        UserRecord u = find(db.query(7, 4), "kept-apart");
        assertEquals(0, u.getIsShare());
        assertEquals(1, u.getIsLoad());
    }

    /** An upload marks its row 3 while sending; reopening the list moves only those rows back to 1. */
    @Test
    public void interruptedUploadsAreReset() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.add(record("sending", 1, 1), 5);
        db.add(record("sent", 1, 1), 5);
        db.updateUserRecord(find(db.query(7, 5), "sending").getId(), 5, 3);
        db.updateUserRecord(find(db.query(7, 5), "sent").getId(), 5, 2);
        assertEquals(1, db.updateRecordLoad(5, 1));
        assertEquals(1, find(db.query(7, 5), "sending").getIsLoad());
        assertEquals(2, find(db.query(7, 5), "sent").getIsLoad());
    }
}
