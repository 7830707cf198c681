/*
 * Wraps a FinalDb for WorksVo rows, with deletes filtered on the wid column and lookups done by
 * findById. Non-null, non-empty ids are required before any call; the Context argument is not
 * kept.
 */
package com.renlario.im.app.ui.common;

import android.content.Context;

import com.renlario.im.vo.WorksVo;

import net.tsz.afinal.FinalDb;

/**
 * 该类用于保存我的相关照片信息
 */
public class WorksDb {
	private FinalDb worksDb;
	
	public WorksDb(Context context, FinalDb finalDb){
		this.worksDb = finalDb;
	}
/**
 * 保存作品信息
 */
	public void PhotoSave(WorksVo WorksVo){
		if(WorksVo!=null){
			worksDb.save(WorksVo);
		}
	}
	/**
	 * 删除本地照片记录
	 */
	public void photoDeleteByAid(String aid){
		if(aid!=null&&!"".equals(aid)){
			// Both the aid and pid variants filter on wid, so photoDeleteByAid and
			// photoDeleteByPid run identical deletes.
			worksDb.deleteByWhere(WorksVo.class, "wid='"+escapeSql(aid)+"'");
		}
	}
	/**
	 * 删除本地所有照片记录
	 */
	public void photoDeleteAll(){
			worksDb.deleteByWhere(WorksVo.class,null );
	}
	/**
	 * 根据Pid获取本地照片信息
	 */
	public WorksVo photofindByPid(String pid){
		WorksVo worksVo =null; 
		if(pid!=null&&!"".equals(pid)){
			 // Looks the row up through findById, unlike the deletes, which filter on the wid
			 // column.
			 worksVo =worksDb.findById(pid,WorksVo.class);
		}
		return worksVo;
	}
	/**
	 * 根据Pid删除本地照片记录
	 */
	public void photoDeleteByPid(String pid){
		if(pid!=null&&!"".equals(pid)){
			worksDb.deleteByWhere(WorksVo.class, "wid='"+escapeSql(pid)+"'");
		}
	}

	// 转义单引号，防止拼接的条件语句被篡改
	private static String escapeSql(String value){
		// Null becomes "null" and each quote is doubled, so a value like a'b is written as a''b.
		return String.valueOf(value).replace("'", "''");
	}
}
