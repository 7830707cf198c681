/*
 * Wraps a FinalDb for StudentVo rows, offering single and bulk saves, deletes, and lookups.
 * Where-clauses are built by string concatenation on the sid column, with single quotes doubled by
 * escapeSql. Most id-based methods skip the database call when the id is null or empty.
 */
package com.renlario.im.app.ui.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.renlario.im.vo.StudentVo;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class StudentDB {
	private FinalDb studentDb;
	private Context context;
	
	public StudentDB (Context context, FinalDb finalDb){
		this.studentDb = finalDb;
		this.context = context;
	}
	
	/*
	 * 保存学生信息
	 */
	public void studentSave(StudentVo studentVo){
		if(studentVo!=null){
			studentDb.save(studentVo);
		}
	}
	/**
	 * 删除本地学生记录
	 */
	public void studentDeleteBySid(String sid){
		if(sid!=null&&!"".equals(sid)){
			// Doubling quotes keeps the value inside the literal: O'Ne becomes sid='O''Ne'.
			studentDb.deleteByWhere(StudentVo.class, "sid='"+escapeSql(sid)+"'");
		}
	}
	
	/**
	 * 删除本地所有学生
	 */
	public void  studentDeleteAll(){
		// Passes a null where-clause to FinalDb.deleteByWhere.
		studentDb.deleteByWhere(StudentVo.class, null);
	}
	/**
	 * 返回学生
	 */
	public StudentVo studentfindBySid(String sid){
		StudentVo studentVo =null; 
		if(sid!=null&&!"".equals(sid)){
			 studentVo =studentDb.findById(sid,StudentVo.class);
		}
		return studentVo;
	}
	/**
	 * 删除本地学生记录
	 */
	public void photoDeleteBySid(String sid){
		if(sid!=null&&!"".equals(sid)){
			// Issues exactly the same delete as studentDeleteBySid.
			studentDb.deleteByWhere(StudentVo.class, "sid='"+escapeSql(sid)+"'");
		}
	}
	
	public void studentListSave(String jString){
		// Only the empty string is skipped; a null jString passes this check and goes to
		// JSON.parseArray.
		if(!"".equals(jString)){
			List<StudentVo> studentVos = JSON.parseArray(jString, StudentVo.class);
			studentDb.saveList(studentVos);
		}
	}
	public 	List<StudentVo> findstudentList(String uid){
		// There is no null or empty guard here, and escapeSql turns a null uid into the text null,
		// giving sid = 'null'.
		return studentDb.findAllByWhere(StudentVo.class, "sid = '"+escapeSql(uid)+"'");
	}

	// 转义单引号，防止拼接的条件语句被篡改
	private static String escapeSql(String value){
		// String.valueOf maps null to "null", and replace doubles every single quote.
		return String.valueOf(value).replace("'", "''");
	}
}
