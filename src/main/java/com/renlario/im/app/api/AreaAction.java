/*
 * Stores and queries AreaVo records in the local FinalDb database obtained from the activity. It
 * can check whether any area exists, list all areas, list the children of a parent code, look one
 * up by code, delete all areas, and save a batch.
 */
package com.renlario.im.app.api;

import android.text.TextUtils;

import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.vo.AreaVo;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 地区列表
 */
public class AreaAction {

	private FinalDb finalDb;

	public AreaAction(BaseActivity context) {
		finalDb = context.getFinalDb();
	}

	/**
	 * Loads every row just to test for emptiness; a null or empty result means no areas are
	 * stored.
	 */
	public Boolean IsExistArea() {
		List<AreaVo> list = finalDb.findAll(AreaVo.class);
		if (list == null || list.size() < 1)
			return false;
		return true;
	}

	public List<AreaVo> GetAllAreaList() {
		return finalDb.findAll(AreaVo.class);
	}

	public List<AreaVo> GetAreaList(String parentCode) {
		List<AreaVo> areaVoList = null;

		// A null or empty parentCode selects rows with a null parentCode, which are the top-level
		// areas.
		if (TextUtils.isEmpty(parentCode)) {
			areaVoList = finalDb.findAllByWhere(AreaVo.class,
					"parentCode is null");
		} else {
			// escape single quotes so the code cannot break out of the literal
			areaVoList = finalDb.findAllByWhere(AreaVo.class, "parentCode = '"
					+ parentCode.replace("'", "''") + "'");
		}

		return areaVoList;
	}

	public AreaVo GetAreaVo(String areaCode) {
		return finalDb.findById(areaCode, AreaVo.class);
	}

	public void CleanAreaList() {
		// The condition matches every row, so the whole area table is cleared.
		finalDb.deleteByWhere(AreaVo.class, "1 = 1");
	}

	public void saveAreaList(List<AreaVo> areaList) {
		if (areaList != null && areaList.size() > 0) {
			try {
				finalDb.saveListEx(areaList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
