/*
 * Hosts the search page. It takes the launching Intent's extras, passes them as arguments to a new
 * SearchFragment placed in content_fragment, and closes on the title bar's cancel button or the
 * Back key. onCreate must run initData before setDefaultFragment, because the fragment's bundle is
 * built from the fields that initData fills. SearchFragment later looks up this activity's
 * title_search and title_right views, so the layout set here must contain them.
 */
package com.renlario.im.ui.teach.picbook;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvalio.common.PermissionUtils;
import com.torvalio.widget.flowlayout.TagAdapter;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.HotKeyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.teach.picbook.TaskVo;

import org.xutils.view.annotation.ViewInject;

public class SearchFragmentActivity extends FragmentActivity implements View.OnClickListener {
	private String TAG = "SearchFragmentActivity";

	private MyApplication application;
	@ViewInject(R.id.title_search)
	private EditText editSearch;

	@ViewInject(R.id.title_right)
	private TextView btnCancle;
	private TagAdapter<HotKeyVo> tagAdapter;

	private int platform = 1;// 转跳区分

	private FragmentManager fm;
	private FragmentTransaction transaction;

	public SearchFragment searchfragment;
	private int tag=1;
	private int type=0;
	private String stuId;
	private String clsId;
	private String sid;
	private TaskVo taskVo;	
	private StudentVo studentVo;
	private ClassVo classVo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sercher_layout_new);
		initData();
		addListener();
		setDefaultFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press closes the whole activity, so result fragments that SearchFragment
		// pushed onto the back stack are not popped one by one. Repeats from a held key fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 设置默认的Fragment
	private void setDefaultFragment() {
		fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		searchfragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("platform", platform);
	
		bundle.putInt("tag", tag);
		bundle.putInt("type", type);
		bundle.putString("stuId", stuId);
		
		
		bundle.putString("sid", sid);
		bundle.putString("clsId", clsId);
		bundle.putSerializable("studentVo", studentVo);
		bundle.putSerializable("classVo",classVo);
		bundle.putSerializable("taskVo", taskVo);
		searchfragment.setArguments(bundle);
		// Using replace without addToBackStack makes the search page the base entry of the
		// container.
		transaction.replace(R.id.content_fragment, searchfragment);
		transaction.commit();

	}

	private void initData() {

		btnCancle=(TextView) findViewById(R.id.title_right);
		
		editSearch=(EditText) findViewById(R.id.title_search);
	
		application = (MyApplication) this.getApplication();

		// getExtras returns null when the Intent carries no extras, so callers must pass a bundle.
		// Missing keys fall back to platform 1, tag 1 and type 2.
		Bundle bundle = this.getIntent().getExtras();
		platform = bundle.getInt("platform", 1);

		tag = bundle.getInt("tag", 1);
		type =bundle.getInt("type", 2);
		stuId =  bundle.getString("stuId");
		sid = bundle.getString("sid");
		clsId = bundle.getString("clsId");
		studentVo=(StudentVo)bundle.getSerializable("studentVo");
		classVo=(ClassVo) bundle.getSerializable("classVo");
		taskVo=(TaskVo) bundle.getSerializable("taskVo");
	}

	private void addListener() {

		// SearchFragment sets its own listener on this same button once its view is created,
		// replacing this one; both listeners finish the activity.
		btnCancle.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.clear_history:
				application.getUserInfoVo().setHotKeyList(null);
				tagAdapter.removeAll();
				break;
			case R.id.title_right:
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result to PermissionUtils after the default dispatch to fragments.
		PermissionUtils.onRequestPermissionsResult(requestCode,permissions, grantResults);
	}
}
