package com.torvalio.widget;

import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.vo.SchoolVo;

public class ParentWarnDialog extends SameClassDialog {

	public ParentWarnDialog(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void show() {

		for (SchoolVo schoolVo : schoolVos) {

			String sql = String.format("select count(*) num from tb_parent_warn where chargedStatus='%s' and classId='%s'", "UNREAD", schoolVo.getClsId());

			int num = 0;
			try {
				num = activity.getFinalDb().findDbModelBySQL(sql).getInt("num");
			} catch (Exception e) {
			}
			
			schoolVo.setUnRead(num);
		}

		super.show();
	}
}
