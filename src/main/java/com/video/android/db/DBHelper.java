/*
 * Creates and opens the app's SQLite database file through Android's SQLiteOpenHelper, with one
 * lazily built instance shared by all callers of getInstance. Nothing is created until a database
 * is first requested. The framework then calls onCreate because the file is absent, and onCreate
 * runs every CREATE statement below in a fixed order. The sixteen tables use just two column
 * layouts: six tables hold recordings and ten hold downloads. Later opens at the same DB_VERSION
 * skip onCreate and reuse the existing tables.
 */
package com.video.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * File name handed to SQLiteOpenHelper; the database is created under this name in the app's
	 * database directory on first open.
	 */
	private static final String DB_NAME = "youqu.db";
	/**
	 * Schema version compared with the one stored in the file; raising it makes the framework call
	 * onUpgrade instead of onCreate for databases that already exist.
	 */
	private static final int DB_VERSION = 1;
	
	/**
	 * Shared helper set by getInstance; it stays null until the first getInstance call, and being
	 * public it can also be read or replaced directly by other code.
	 */
	public static DBHelper mInstance = null;
	
	/*--------------数据库创建语句----------start-----------*/
	public static final String CREATE_TABLE_USER = "create table if not exists userrecord(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),song_path varchar(100),word_path varchar(100),point varchar(5),user varchar(20),isshare int,isload int,type int)";
	/**
	 * Download layout, shared by ten tables that differ only in name; the columns match UserDown's
	 * fields, and point is declared varchar(5), though SQLite does not enforce declared lengths.
	 */
	public static final String CREATE_TABLE_DOWN = "create table if not exists userdown(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),songer varchar(20),data_id varchar(60),original_path varchar(100),accompany_path varchar(100),lyrics_path varchar(100),ismusic int,point varchar(5))";
	/**
	 * Recording layout, the same columns as userrecord: a name, song_path and word_path, a point
	 * string, a user and three int flags (isshare, isload, type).
	 */
	public static final String CREATE_TABLE_USER_STORY = "create table if not exists userrecordstory(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),song_path varchar(100),word_path varchar(100),point varchar(5),user varchar(20),isshare int,isload int,type int)";
	public static final String CREATE_TABLE_DOWN_STORY = "create table if not exists userdownstory(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),songer varchar(20),data_id varchar(60),original_path varchar(100),accompany_path varchar(100),lyrics_path varchar(100),ismusic int,point varchar(5))";
	
	public static final String CREATE_TABLE_DOWN_PIC = "create table if not exists userdownpic(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),songer varchar(20),data_id varchar(60),original_path varchar(100),accompany_path varchar(100),lyrics_path varchar(100),ismusic int,point varchar(5))";
	public static final String CREATE_TABLE_DOWN_MY_PIC = "create table if not exists userdownmypic(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),songer varchar(20),data_id varchar(60),original_path varchar(100),accompany_path varchar(100),lyrics_path varchar(100),ismusic int,point varchar(5))";
	public static final String CREATE_TABLE_DOWN_SONG = "create table if not exists userdownsong(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),songer varchar(20),data_id varchar(60),original_path varchar(100),accompany_path varchar(100),lyrics_path varchar(100),ismusic int,point varchar(5))";
	public static final String CREATE_TABLE_DOWN_MY_SONG = "create table if not exists userdownmysong(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),songer varchar(20),data_id varchar(60),original_path varchar(100),accompany_path varchar(100),lyrics_path varchar(100),ismusic int,point varchar(5))";
	
	public static final String CREATE_TABLE_USER_PIC = "create table if not exists userrecordpic(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),song_path varchar(100),word_path varchar(100),point varchar(5),user varchar(20),isshare int,isload int,type int)";
	public static final String CREATE_TABLE_USER_MY_PIC = "create table if not exists userrecordmypic(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),song_path varchar(100),word_path varchar(100),point varchar(5),user varchar(20),isshare int,isload int,type int)";
	public static final String CREATE_TABLE_USER_SONG = "create table if not exists userrecordsong(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),song_path varchar(100),word_path varchar(100),point varchar(5),user varchar(20),isshare int,isload int,type int)";
	public static final String CREATE_TABLE_USER_MY_SONG = "create table if not exists userrecordmysong(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),song_path varchar(100),word_path varchar(100),point varchar(5),user varchar(20),isshare int,isload int,type int)";
	
	/** 任务下载表 */
	public static final String CREATE_TABLE_TASK_DOWN_SONG= "create table if not exists taskdownsong(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),songer varchar(20),data_id varchar(60),original_path varchar(100),accompany_path varchar(100),lyrics_path varchar(100),ismusic int,point varchar(5))";
	/**
	 * The table created here is named taskdown, without the song suffix that its sibling above
	 * carries.
	 */
	public static final String CREATE_TABLE_TASK_DOWN_PIC = "create table if not exists taskdown(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),songer varchar(20),data_id varchar(60),original_path varchar(100),accompany_path varchar(100),lyrics_path varchar(100),ismusic int,point varchar(5))";
	
	/** 课程下载表 */
	public static final String CREATE_TABLE_CLASS_DOWN_SONG= "create table if not exists classdownsong(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),songer varchar(20),data_id varchar(60),original_path varchar(100),accompany_path varchar(100),lyrics_path varchar(100),ismusic int,point varchar(5))";
	/**
	 * Likewise named classdown, not classdownpic, so queries must use this exact name.
	 */
	public static final String CREATE_TABLE_CLASS_DOWN_PIC = "create table if not exists classdown(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(50),songer varchar(20),data_id varchar(60),original_path varchar(100),accompany_path varchar(100),lyrics_path varchar(100),ismusic int,point varchar(5))";
	/*--------------数据库创建语句---------end------------*/

	public DBHelper(Context context) throws SQLiteException 
	{
		// A null cursor factory makes queries return the framework's default cursor; the
		// constructor opens no file itself.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so two threads calling at once cannot each build a helper; only the first
	 * caller's context is used, and later contexts are ignored once mInstance is set.
	 */
	public static synchronized DBHelper getInstance(Context context) 
	{
		if (mInstance == null)
		{
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}

	/**
	 * Delegates unchanged; on a missing file the first call here triggers onCreate before the
	 * database is returned.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() 
	{
		return super.getWritableDatabase();
	}

	/**
	 * The framework runs this inside a transaction, so if any statement throws, none of the tables
	 * remain; each statement uses if not exists, so rerunning it leaves existing tables untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		/** 创建用户录音数据表 */
		db.execSQL(CREATE_TABLE_USER);
		/** 创建下载数据表 */
		db.execSQL(CREATE_TABLE_DOWN);
		/** 故事的用户录音表 */
		db.execSQL(CREATE_TABLE_USER_STORY);
		/** 故事的下载表 */
		db.execSQL(CREATE_TABLE_DOWN_STORY);
		
		/** 图片与歌曲的下载表和录音表 */
		db.execSQL(CREATE_TABLE_DOWN_PIC);
		// The mypic and mysong variants share the download layout with their pic and song
		// counterparts.
		db.execSQL(CREATE_TABLE_DOWN_MY_PIC);
		db.execSQL(CREATE_TABLE_DOWN_SONG);
		db.execSQL(CREATE_TABLE_DOWN_MY_SONG);
		
		// Recording-layout counterparts of the four download tables just above.
		db.execSQL(CREATE_TABLE_USER_PIC);
		db.execSQL(CREATE_TABLE_USER_MY_PIC);
		db.execSQL(CREATE_TABLE_USER_SONG);
		db.execSQL(CREATE_TABLE_USER_MY_SONG);
		
		/** 任务与课程的下载表 */
		db.execSQL(CREATE_TABLE_TASK_DOWN_SONG);
		db.execSQL(CREATE_TABLE_TASK_DOWN_PIC);
		
		db.execSQL(CREATE_TABLE_CLASS_DOWN_SONG);
		db.execSQL(CREATE_TABLE_CLASS_DOWN_PIC);
	}

	/**
	 * Called when DB_VERSION exceeds the stored version; it changes no tables, after which the
	 * framework records the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}
}
