/*
 * Shows six interactive tiles that all share one listener dispatching on view id. Only the
 * morning-check and teacher-comment tiles open a detail screen. The other four tiles show a long
 * toast instead.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class HomeInteractiveActivity extends BaseActivity {
	/**
	 * Single listener shared by all six tiles.
	 */
	private View.OnClickListener individualAction;

	@ViewInject(id = R.id.home_interactive_item_week_recipe)
	private View viewWeekRecipe;
	@ViewInject(id = R.id.home_interactive_item_morning_check_msg)
	private View viewMorningCheckMsg;
	@ViewInject(id = R.id.home_interactive_item_teacher_comment)
	private View viewTeacherComment;
	@ViewInject(id = R.id.home_interactive_item_vote_behave)
	private View viewVoteBehave;
	@ViewInject(id = R.id.home_interactive_item_upload_homework)
	private View viewUploadHomework;
	@ViewInject(id = R.id.home_interactive_item_write_log)
	private View viewWriteLog;

	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(R.string.person_business_home_interactive_tag));
		setBtnBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive);
		// setContentView runs before baseInit, because the overridden baseInit attaches listeners
		// to the injected view fields.
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// Listeners are added after super.baseInit(), once the base setup has run.
		addLisener();
	}

	private void addLisener() {
		individualAction = new IndividualCenterOnClick();
		viewWeekRecipe.setOnClickListener(individualAction);
		viewMorningCheckMsg.setOnClickListener(individualAction);
		viewTeacherComment.setOnClickListener(individualAction);
		viewVoteBehave.setOnClickListener(individualAction);
		viewUploadHomework.setOnClickListener(individualAction);
		viewWriteLog.setOnClickListener(individualAction);
	}

	private void showMessage() {
		// Long toast shared by the four tiles that open no screen.
		Toast.makeText(this, "此功能尚未开放", Toast.LENGTH_LONG).show();
	}

	void weekRecipeAction() {
		Intent intent = new Intent(this, WeekRecipeDetails.class);
		startActivity(intent);
	}

	void morningCheckMsgAction() {
		Intent intent = new Intent(this, MorningCheckMsgDetailsActivity.class);
		startActivity(intent);
	}
	
	void teacherCommentAction() {
		Intent intent = new Intent(this, TechaerCommentDetails.class);
		startActivity(intent);
	}

	void voteBehaveAction() {
		Intent intent = new Intent(this, VoteBehaceActivity.class);
		startActivity(intent);
	}
	
	class IndividualCenterOnClick implements View.OnClickListener {
		public void onClick(View v) {
			// Unknown ids fall to default and do nothing.
			switch (v.getId()) {
			// Week recipe, vote, upload-homework and write-log all show the toast. Only the
			// morning-check and teacher-comment tiles call their action methods.
			case R.id.home_interactive_item_week_recipe:
				showMessage();
				break;

			case R.id.home_interactive_item_morning_check_msg:
				morningCheckMsgAction();
				break;
				
			case R.id.home_interactive_item_teacher_comment:
				teacherCommentAction();
				break;

			case R.id.home_interactive_item_vote_behave:
				showMessage();
				break;

			case R.id.home_interactive_item_upload_homework:
				showMessage();
				break;

			case R.id.home_interactive_item_write_log:
				showMessage();
				break;

			default:
				break;
			}
		}
	}
}
