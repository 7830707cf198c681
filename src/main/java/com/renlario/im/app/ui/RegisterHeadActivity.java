package com.renlario.im.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.vo.StudentVo;

/**
 * Registration step for the child's head picture: shows the child from the CHILDINFO extra and the
 * phone from PHONE; the left title button ("下一步") goes on, by default it only closes the screen.
 */
public class RegisterHeadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_head);
		baseInit();
		StudentVo studentVo = (StudentVo) getIntent().getSerializableExtra("CHILDINFO");
		((TextView) findViewById(R.id.txtvw_register_head_child)).setText(studentVo == null ? "" : studentVo.getStuName());
		((TextView) findViewById(R.id.txtvw_register_head_phone)).setText(getIntent().getStringExtra("PHONE"));
	}

	@Override
	protected void initTitle() {
		setTitleContent("设置头像");
		setBtnBack();
		setTitleLeft("下一步");
	}

	@Override
	protected void titleBtnLeft() {
		finish();
	}
}
