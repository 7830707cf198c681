/*
 * Wraps one writable SQLite database and offers insert, query, update and delete helpers for three
 * kinds of rows: user records (UserRecord), downloads (UserDown), and separate task and class
 * download lists. An int argument picks the table. For records and downloads, 0 to 5 select the
 * story, plain, pic, mypic, song and mysong variants; task and class downloads take only 0 and 1.
 * Each query* method turns a cursor from its matching raw-query method into a list of entities and
 * closes that cursor. Every method uses the shared db field, so after closeDB a caller needs
 * openDB before making another call.
 */
package com.video.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.video.android.entity.UserDown;
import com.video.android.entity.UserRecord;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	/**
	 * Opens the database, and is kept so that openDB can get a new handle after closeDB.
	 */
	private DBHelper helper;
	/**
	 * Shared handle used by every method; only the constructor and openDB assign it.
	 */
	private SQLiteDatabase db;
	/**
	 * Opens the writable database at once, so a DBManager is usable as soon as it is constructed.
	 */
	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	/**
	 * Reopens only when the handle has been closed, for example by closeDB; on an open handle it
	 * does nothing.
	 */
	public void openDB() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * Inserts one UserRecord into the record table chosen by platform (0 story, 1 userrecord, 2
	 * pic, 3 mypic, 4 song, 5 mysong); any other value writes nothing. Each branch runs in its own
	 * transaction. An SQLiteException is printed and swallowed, so the row is rolled back and the
	 * caller gets no sign of the failure.
	 */
	public void add(UserRecord u, int platform) {
		switch (platform) {
		case 0:
			db.beginTransaction();
			try {
				// The leading null fills the first column, and the eight bound values follow in
				// the table's column order. The last of them is type, which queryTheCursor filters
				// on.
				db.execSQL("INSERT INTO userrecordstory VALUES(null, ?, ?,?,?,?,?,?,?)",
						new Object[] {u.getName(),u.getSong_path(),u.getWord_path(),u.getPoint(),u.getUser(), u.getIsShare(),u.getIsLoad(),u.getType() });
				// Marking success before endTransaction is what commits; if execSQL throws, this
				// line is skipped and endTransaction rolls back.
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not the insert succeeded, so the transaction is never left open.
				db.endTransaction();
			}
			break;
		case 1:
			db.beginTransaction();
			try {
				db.execSQL("INSERT INTO userrecord VALUES(null, ?, ?,?,?,?,?,?,?)",
						new Object[] { u.getName(),u.getSong_path(),u.getWord_path(),u.getPoint(),u.getUser(), u.getIsShare(),u.getIsLoad(),u.getType() });
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			break;
		case 2:
			db.beginTransaction();
			try {
				db.execSQL("INSERT INTO userrecordpic VALUES(null, ?, ?,?,?,?,?,?,?)",
						new Object[] {u.getName(),u.getSong_path(),u.getWord_path(),u.getPoint(),u.getUser(), u.getIsShare(),u.getIsLoad(),u.getType() });
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			break;
		case 3:
			db.beginTransaction();
			try {
				db.execSQL("INSERT INTO userrecordmypic VALUES(null, ?, ?,?,?,?,?,?,?)",
						new Object[] { u.getName(),u.getSong_path(),u.getWord_path(),u.getPoint(),u.getUser(), u.getIsShare(),u.getIsLoad(),u.getType() });
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			break;
		case 4:
			db.beginTransaction();
			try {
				db.execSQL("INSERT INTO userrecordsong VALUES(null, ?, ?,?,?,?,?,?,?)",
						new Object[] { u.getName(),u.getSong_path(),u.getWord_path(),u.getPoint(),u.getUser(), u.getIsShare(),u.getIsLoad(),u.getType() });
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			break;
		case 5:
			db.beginTransaction();
			try {
				db.execSQL("INSERT INTO userrecordmysong VALUES(null, ?, ?,?,?,?,?,?,?)",
						new Object[] { u.getName(),u.getSong_path(),u.getWord_path(),u.getPoint(),u.getUser(), u.getIsShare(),u.getIsLoad(),u.getType() });
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			break;
		}

	}
	/**
	 * Stores a download row in the table chosen by platform, using the same mapping as add, and
	 * replaces any existing row with the same data_id. The delete and the insert share one
	 * transaction, so a failed insert also undoes the delete. For a platform outside 0 to 5 the
	 * transaction commits with no changes.
	 */
	public void addDown(UserDown u, int platform) {
		db.beginTransaction();
			try {
				switch (platform) {
				case 0:
					// Removing earlier rows with this data_id first makes the insert act as a
					// replace: downloading the same item twice leaves a single row that holds the
					// newer paths.
					db.execSQL("DELETE FROM userdownstory WHERE data_id = ?", new Object[] { u.getData_id() });
					// After the null first column, values are bound in the table's column order:
					// name, songer, data_id, the three paths, ismusic and point.
					db.execSQL("INSERT INTO userdownstory VALUES(null, ?, ?,?,?,?,?,?,?)",
							new Object[] { u.getName(), u.getSonger(),u.getData_id(), u.getOriginal_path(),u.getAccompany_path(),u.getLyrics_path(),u.getIsMusic(),u.getPoint() });
					break;
				case 1:
					db.execSQL("DELETE FROM userdown WHERE data_id = ?", new Object[] { u.getData_id() });
					db.execSQL("INSERT INTO userdown VALUES(null, ?, ?,?,?,?,?,?,?)",
							new Object[] { u.getName(), u.getSonger(),u.getData_id(), u.getOriginal_path(),u.getAccompany_path(),u.getLyrics_path(),u.getIsMusic(),u.getPoint() });
					break;
				case 2:
					db.execSQL("DELETE FROM userdownpic WHERE data_id = ?", new Object[] { u.getData_id() });
					db.execSQL("INSERT INTO userdownpic VALUES(null, ?, ?,?,?,?,?,?,?)",
							new Object[] { u.getName(), u.getSonger(),u.getData_id(), u.getOriginal_path(),u.getAccompany_path(),u.getLyrics_path(),u.getIsMusic(),u.getPoint() });
					break;
				case 3:
					db.execSQL("DELETE FROM userdownmypic WHERE data_id = ?", new Object[] { u.getData_id() });
					db.execSQL("INSERT INTO userdownmypic VALUES(null, ?, ?,?,?,?,?,?,?)",
							new Object[] { u.getName(), u.getSonger(),u.getData_id(), u.getOriginal_path(),u.getAccompany_path(),u.getLyrics_path(),u.getIsMusic(),u.getPoint() });
					break;
				case 4:
					db.execSQL("DELETE FROM userdownsong WHERE data_id = ?", new Object[] { u.getData_id() });
					db.execSQL("INSERT INTO userdownsong VALUES(null, ?, ?,?,?,?,?,?,?)",
							new Object[] { u.getName(), u.getSonger(),u.getData_id(), u.getOriginal_path(),u.getAccompany_path(),u.getLyrics_path(),u.getIsMusic(),u.getPoint() });
					break;
				case 5:
					db.execSQL("DELETE FROM userdownmysong WHERE data_id = ?", new Object[] { u.getData_id() });
					db.execSQL("INSERT INTO userdownmysong VALUES(null, ?, ?,?,?,?,?,?,?)",
							new Object[] { u.getName(), u.getSonger(),u.getData_id(), u.getOriginal_path(),u.getAccompany_path(),u.getLyrics_path(),u.getIsMusic(),u.getPoint() });
					break;
				}

				// Reached only if no statement threw; an SQLiteException jumps to the catch, and
				// the finally block then rolls back.
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		
	}

	/**
	 * Same replace-by-data_id logic as addDown, but for the task lists: platform 0 writes
	 * taskdown, 1 writes taskdownsong, and any other value changes nothing.
	 */
	public void addTaskDown(UserDown u, int platform) {
		db.beginTransaction();
			try {
				switch (platform) {
				case 0:
					db.execSQL("DELETE FROM taskdown WHERE data_id = ?", new Object[] { u.getData_id() });
					db.execSQL("INSERT INTO taskdown VALUES(null, ?, ?,?,?,?,?,?,?)",
							new Object[] { u.getName(), u.getSonger(),u.getData_id(), u.getOriginal_path(),u.getAccompany_path(),u.getLyrics_path(),u.getIsMusic(),u.getPoint() });
					break;
				case 1:
					db.execSQL("DELETE FROM taskdownsong WHERE data_id = ?", new Object[] { u.getData_id() });
					db.execSQL("INSERT INTO taskdownsong VALUES(null, ?, ?,?,?,?,?,?,?)",
							new Object[] { u.getName(), u.getSonger(),u.getData_id(), u.getOriginal_path(),u.getAccompany_path(),u.getLyrics_path(),u.getIsMusic(),u.getPoint()  });
					break;
				}

				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		
	}
	/**
	 * Same replace-by-data_id logic for the class lists: 0 writes classdown and 1 writes
	 * classdownsong.
	 */
	public void addClassDown(UserDown u, int platform) {
		db.beginTransaction();
			try {
				switch (platform) {
				case 0:
					db.execSQL("DELETE FROM classdown WHERE data_id = ?", new Object[] { u.getData_id() });
					db.execSQL("INSERT INTO classdown VALUES(null, ?, ?,?,?,?,?,?,?)",
							new Object[] { u.getName(), u.getSonger(),u.getData_id(), u.getOriginal_path(),u.getAccompany_path(),u.getLyrics_path(),u.getIsMusic(),u.getPoint() });
					break;
				case 1:
					db.execSQL("DELETE FROM classdownsong WHERE data_id = ?", new Object[] { u.getData_id() });
					db.execSQL("INSERT INTO classdownsong VALUES(null, ?, ?,?,?,?,?,?,?)",
							new Object[] { u.getName(), u.getSonger(),u.getData_id(), u.getOriginal_path(),u.getAccompany_path(),u.getLyrics_path(),u.getIsMusic(),u.getPoint()  });
					break;
				}

				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		
	}
	/**
	 * Builds UserRecord objects from the rows of queryTheCursor. Here user is the type filter (0
	 * means all rows) and type selects the table. Columns are looked up by name, so their order in
	 * the table does not matter. The cursor is closed before the list is returned.
	 */
	public List<UserRecord> query(int user,int type) {
		ArrayList<UserRecord> userlist = new ArrayList<UserRecord>();
		Cursor c = queryTheCursor(user,type);
		while (c.moveToNext()) {
			UserRecord u = new UserRecord();
			u.setId(c.getInt(c.getColumnIndex("id")));
			u.setName(c.getString(c.getColumnIndex("name")));
			u.setSong_path(c.getString(c.getColumnIndex("song_path")));
			u.setWord_path(c.getString(c.getColumnIndex("word_path")));
			u.setPoint(c.getString(c.getColumnIndex("point")));
			u.setUser(c.getString(c.getColumnIndex("user")));
			u.setIsShare(c.getInt(c.getColumnIndex("isshare")));
			u.setIsLoad(c.getInt(c.getColumnIndex("isload")));
			userlist.add(u);
		}
		c.close();
		return userlist;
	}
	/**
	 * Sets isload on the rows whose id matches and returns the number of rows changed, which is 0
	 * if none match. Types 0 to 4 map as in add; every other value, including 5 and out-of-range
	 * ones, updates userrecordmysong.
	 */
	public int updateUserRecord(int id, int type, int isload) {
		ContentValues cv = new ContentValues();
		cv.put("isload", isload);
		if(type==1){
			return db.update("userrecord", cv, " id = "+id, null);
		}else if(type==0){
			return db.update("userrecordstory", cv, " id = "+id, null);
		}else if(type==2){
			return db.update("userrecordpic", cv, " id = "+id, null);
		}else if(type==3){
			return db.update("userrecordmypic", cv, " id = "+id, null);
		}else if(type==4){
			return db.update("userrecordsong", cv, " id = "+id, null);
		}
		return db.update("userrecordmysong", cv, " id = "+id, null);
	}
	/**
	 * Sets isload to the given value on every row whose isload is currently 3 in the chosen table,
	 * and returns how many rows changed. For example, three rows at 3 with isload 0 yields 3 and
	 * leaves those rows at 0. Table choice and the fallback to userrecordmysong match
	 * updateUserRecord.
	 */
	public int updateRecordLoad(int type, int isload) {
		ContentValues cv = new ContentValues();
		cv.put("isload", isload);
		if(type==1){
			return db.update("userrecord", cv, " isload = 3", null);
		}else if(type==0){
			return db.update("userrecordstory", cv, " isload = 3", null);
		}else if(type==2){
			return db.update("userrecordpic", cv, " isload = 3", null);
		}else if(type==3){
			return db.update("userrecordmypic", cv, " isload = 3", null);
		}else if(type==4){
			return db.update("userrecordsong", cv, " isload = 3", null);
		}
		return db.update("userrecordmysong", cv, " isload = 3", null);
	}
	
	/**
	 * Turns the rows from queryTheUserDownLoad into UserDown objects. Here user filters on ismusic
	 * (0 means no filter) and type picks one of the six download tables. The cursor is closed
	 * after the last row.
	 */
	public List<UserDown> queryDownLoad(int user,int type) {
		ArrayList<UserDown> userlist = new ArrayList<UserDown>();
		Cursor c = queryTheUserDownLoad(user,type);
		while (c.moveToNext()) {
			UserDown u = new UserDown();
			u.setId(c.getInt(c.getColumnIndex("id")));
			u.setName(c.getString(c.getColumnIndex("name")));
			u.setData_id(c.getString(c.getColumnIndex("data_id")));
			u.setOriginal_path(c.getString(c.getColumnIndex("original_path")));
			u.setAccompany_path(c.getString(c.getColumnIndex("accompany_path")));
			u.setLyrics_path(c.getString(c.getColumnIndex("lyrics_path")));
			u.setSonger(c.getString(c.getColumnIndex("songer")));
			u.setIsMusic(c.getInt(c.getColumnIndex("ismusic")));
			u.setPoint(c.getString(c.getColumnIndex("point")));
			userlist.add(u);
		}
		c.close();
		return userlist;
	}

	/**
	 * Same column mapping as queryDownLoad, reading taskdown (type 0) or taskdownsong (type 1)
	 * through queryTaskDownLoad.
	 */
	public List<UserDown> queryDownLoadTask(int user,int type) {
		ArrayList<UserDown> userlist = new ArrayList<UserDown>();
		Cursor c = queryTaskDownLoad(user,type);
		while (c.moveToNext()) {
			UserDown u = new UserDown();
			u.setId(c.getInt(c.getColumnIndex("id")));
			u.setName(c.getString(c.getColumnIndex("name")));
			u.setData_id(c.getString(c.getColumnIndex("data_id")));
			u.setOriginal_path(c.getString(c.getColumnIndex("original_path")));
			u.setAccompany_path(c.getString(c.getColumnIndex("accompany_path")));
			u.setLyrics_path(c.getString(c.getColumnIndex("lyrics_path")));
			u.setSonger(c.getString(c.getColumnIndex("songer")));
			u.setIsMusic(c.getInt(c.getColumnIndex("ismusic")));
			u.setPoint(c.getString(c.getColumnIndex("point")));
			userlist.add(u);
		}
		c.close();
		return userlist;
	}
	/**
	 * Same column mapping, reading classdown (type 0) or classdownsong (type 1) through
	 * queryClassDownLoad.
	 */
	public List<UserDown> queryDownLoadClass(int user,int type) {
		ArrayList<UserDown> userlist = new ArrayList<UserDown>();
		Cursor c = queryClassDownLoad(user,type);
		while (c.moveToNext()) {
			UserDown u = new UserDown();
			u.setId(c.getInt(c.getColumnIndex("id")));
			u.setName(c.getString(c.getColumnIndex("name")));
			u.setData_id(c.getString(c.getColumnIndex("data_id")));
			u.setOriginal_path(c.getString(c.getColumnIndex("original_path")));
			u.setAccompany_path(c.getString(c.getColumnIndex("accompany_path")));
			u.setLyrics_path(c.getString(c.getColumnIndex("lyrics_path")));
			u.setSonger(c.getString(c.getColumnIndex("songer")));
			u.setIsMusic(c.getInt(c.getColumnIndex("ismusic")));
			u.setPoint(c.getString(c.getColumnIndex("point")));
			userlist.add(u);
		}
		c.close();
		return userlist;
	}
	/**
	 * Deletes the rows whose id matches from the download table picked by type, using the same 0
	 * to 5 mapping as addDown. Other types delete nothing, and no count is returned.
	 */
	public void deleteUserDown(int id, int type) {
		if(type==1){
			 db.delete("userdown", " id = '"+id+"'", null);
		}else if(type==0){
			db.delete("userdownstory", " id = '"+id+"'", null);
		}else if(type==2){
			db.delete("userdownpic", " id = '"+id+"'", null);
		}else if(type==3){
			db.delete("userdownmypic", " id = '"+id+"'", null);
		}else if(type==4){
			db.delete("userdownsong", " id = '"+id+"'", null);
		}else if(type==5){
			db.delete("userdownmysong", " id = '"+id+"'", null);
		}
	}

	/**
	 * Unlike deleteUserDown, this matches on data_id rather than id, so it removes every class row
	 * stored for that item. As in addClassDown, 1 maps to classdownsong and 0 to classdown.
	 */
	public void deleteClassDown(int id, int type) {
		if(type==1){
			 db.delete("classdownsong", " data_id = '"+id+"'", null);
		}else if(type==0){
			db.delete("classdown", " data_id = '"+id+"'", null);
		}
	}

	/**
	 * Mirror of deleteUserDown for the record tables: it deletes by id with the 0 to 5 mapping
	 * used by add.
	 */
	public void deleteUserRecord(int id, int type) {
		if(type==1){
			 db.delete("userrecord", " id = '"+id+"'", null);
		}else if(type==0){
			db.delete("userrecordstory", " id = '"+id+"'", null);
		}else if(type==2){
			db.delete("userrecordpic", " id = '"+id+"'", null);
		}else if(type==3){
			db.delete("userrecordmypic", " id = '"+id+"'", null);
		}else if(type==4){
			db.delete("userrecordsong", " id = '"+id+"'", null);
		}else if(type==5){
			db.delete("userrecordmysong", " id = '"+id+"'", null);
		}
	}

	/**
	 * Returns a cursor over the record table chosen by type, using the mapping of add. A user of 0
	 * returns every row; any other value keeps only rows whose type column equals it. For example,
	 * user 2 with type 4 runs SELECT * FROM userrecordsong WHERE type='2'. A type outside 0 to 5
	 * leaves c null, and null is returned. The caller owns the cursor and must close it.
	 */
	public Cursor queryTheCursor(int user,int type) {
		Cursor c = null;
		switch (type) {
		case 0:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userrecordstory ", null);
			}else{
				c = db.rawQuery("SELECT * FROM userrecordstory WHERE type='"+user+"'", null);
			}
			break;
		case 1:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userrecord ", null);
			}else{
				c = db.rawQuery("SELECT * FROM userrecord WHERE type='"+user+"'", null);
			}
			break;
		case 2:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userrecordpic ", null);
			}else{
				c = db.rawQuery("SELECT * FROM userrecordpic WHERE type='"+user+"'", null);
			}
			break;
		case 3:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userrecordmypic ", null);
			}else{
				c = db.rawQuery("SELECT * FROM userrecordmypic WHERE type='"+user+"'", null);
			}
			break;
		case 4:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userrecordsong ", null);
			}else{
				c = db.rawQuery("SELECT * FROM userrecordsong WHERE type='"+user+"'", null);
			}
			break;
		case 5:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userrecordmysong ", null);
			}else{
				c = db.rawQuery("SELECT * FROM userrecordmysong WHERE type='"+user+"'", null);
			}
			break;
		}

		return c;
	}

	/**
	 * Same pattern for the download tables, but the filter is on ismusic rather than type. A user
	 * of 0 means all rows; user 1 with type 2, for example, selects rows of userdownpic with
	 * ismusic='1'. Null is returned for a type outside 0 to 5.
	 */
	public Cursor queryTheUserDownLoad(int user,int type) {
		Cursor c = null;
		switch (type) {
		case 0:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdownstory", null);
			}else{
				c = db.rawQuery("SELECT * FROM userdownstory WHERE ismusic='"+user+"'", null);
			}
			break;
		case 1:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdown", null);
			}else{
				c = db.rawQuery("SELECT * FROM userdown WHERE ismusic='"+user+"'", null);
			}
			break;
		case 2:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdownpic", null);
			}else{
				c = db.rawQuery("SELECT * FROM userdownpic WHERE ismusic='"+user+"'", null);
			}
			break;
		case 3:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdownmypic", null);
			}else{
				c = db.rawQuery("SELECT * FROM userdownmypic WHERE ismusic='"+user+"'", null);
			}
			break;
		case 4:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdownsong", null);
			}else{
				c = db.rawQuery("SELECT * FROM userdownsong WHERE ismusic='"+user+"'", null);
			}
			break;
		case 5:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdownmysong", null);
			}else{
				c = db.rawQuery("SELECT * FROM userdownmysong WHERE ismusic='"+user+"'", null);
			}
			break;
		}

		return c;
	}
	/**
	 * Task download variant: type 0 reads taskdown and type 1 reads taskdownsong, with the same
	 * ismusic filter; other types give null.
	 */
	public Cursor queryTaskDownLoad(int user, int type) {
		Cursor c = null;
		switch (type) {
		case 0:
			if(user==0){
				c = db.rawQuery("SELECT * FROM taskdown", null);
			}else{
				c = db.rawQuery("SELECT * FROM taskdown WHERE ismusic='"+user+"'", null);
			}
			break;
		case 1:
			if(user==0){
				c = db.rawQuery("SELECT * FROM taskdownsong", null);
			}else{
				c = db.rawQuery("SELECT * FROM taskdownsong WHERE ismusic='"+user+"'", null);
			}
			break;
		}

		return c;
	
	}
	/**
	 * Class download variant: type 0 reads classdown and type 1 reads classdownsong, with the same
	 * ismusic filter; other types give null.
	 */
	public Cursor queryClassDownLoad(int user, int type) {
		Cursor c = null;
		switch (type) {
		case 0:
			if(user==0){
				c = db.rawQuery("SELECT * FROM classdown", null);
			}else{
				c = db.rawQuery("SELECT * FROM classdown WHERE ismusic='"+user+"'", null);
			}
			break;
		case 1:
			if(user==0){
				c = db.rawQuery("SELECT * FROM classdownsong", null);
			}else{
				c = db.rawQuery("SELECT * FROM classdownsong WHERE ismusic='"+user+"'", null);
			}
			break;
		}

		return c;
	
	}
	/**
	 * Closes the shared handle; any later call needs openDB first.
	 */
	public void closeDB() {
		db.close();
	}
	/**
	 * Like queryDownLoad, but limited to rows whose data_id equals id, which lets a caller check
	 * whether an item is already stored in a given download table.
	 */
	public List<UserDown> queryDownLoadEx(int user, int type, String id) {
		ArrayList<UserDown> userlist = new ArrayList<UserDown>();
		Cursor c = queryTheUserDownLoadEx(user,type,id);
		while (c.moveToNext()) {
			UserDown u = new UserDown();
			u.setId(c.getInt(c.getColumnIndex("id")));
			u.setName(c.getString(c.getColumnIndex("name")));
			u.setData_id(c.getString(c.getColumnIndex("data_id")));
			u.setOriginal_path(c.getString(c.getColumnIndex("original_path")));
			u.setAccompany_path(c.getString(c.getColumnIndex("accompany_path")));
			u.setLyrics_path(c.getString(c.getColumnIndex("lyrics_path")));
			u.setSonger(c.getString(c.getColumnIndex("songer")));
			u.setIsMusic(c.getInt(c.getColumnIndex("ismusic")));
			u.setPoint(c.getString(c.getColumnIndex("point")));
			userlist.add(u);
		}
		c.close();
		return userlist;
	}
	/**
	 * Passes id as a bound argument. The table choice and the user-0 rule match
	 * queryTheUserDownLoad, and null is returned for types outside 0 to 5.
	 */
	public Cursor queryTheUserDownLoadEx(int user, int type, String id) {
		Cursor c = null;
		// selection args cannot hold null, so a null id is matched as the text "null"
		String[] args = new String[] { String.valueOf(id) };
		switch (type) {
		case 0:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdownstory WHERE data_id=?", args);
			}else{
				c = db.rawQuery("SELECT * FROM userdownstory WHERE data_id=? and ismusic='"+user+"'", args);
			}
			break;
		case 1:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdown WHERE data_id=?", args);
			}else{
				c = db.rawQuery("SELECT * FROM userdown WHERE data_id=? and ismusic='"+user+"'", args);
			}
			break;
		case 2:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdownpic WHERE data_id=?", args);
			}else{
				c = db.rawQuery("SELECT * FROM userdownpic WHERE data_id=? and ismusic='"+user+"'", args);
			}
			break;
		case 3:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdownmypic WHERE data_id=?", args);
			}else{
				c = db.rawQuery("SELECT * FROM userdownmypic WHERE data_id=? and ismusic='"+user+"'", args);
			}
			break;
		case 4:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdownsong WHERE data_id=?", args);
			}else{
				c = db.rawQuery("SELECT * FROM userdownsong WHERE data_id=? and ismusic='"+user+"'", args);
			}
			break;
		case 5:
			if(user==0){
				c = db.rawQuery("SELECT * FROM userdownmysong WHERE data_id=?", args);
			}else{
				c = db.rawQuery("SELECT * FROM userdownmysong WHERE data_id=? and ismusic='"+user+"'", args);
			}
			break;
		}

		return c;
	}


}
