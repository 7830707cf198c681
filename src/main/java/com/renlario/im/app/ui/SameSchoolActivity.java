/*
 * Lists people for a school or class in an XListView, with all loading and click handling
 * delegated to CustomerVoSearchAdapter. go packs the title, type, school id and class id into
 * extras under private keys, and baseInit reads them back, with type defaulting to 1. The adapter
 * is wired as the list's adapter, item-click listener and XListView listener.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.adapter.CustomerVoSearchAdapter;

import net.tsz.afinal.annotation.view.ViewInject;

public class SameSchoolActivity extends BaseActivity {
	private static final String TAG = "TAG";
	private static final String TYPE_TAG = "TYPE_TAG";
	private static final String CLSID_TAG = "CLSID_TAG";
	private static final String SCHOOLID_TAG = "SCHOOLID_TAG";
	@ViewInject(id=R.id.lstvw_person)
	private XListView lstvw_person;
	private CustomerVoSearchAdapter adapter_person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_same_school);
		
		baseInit();
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		Intent intent = getIntent();
		String title = intent.getStringExtra(TAG);
		int type = intent.getIntExtra(TYPE_TAG, 1);
		String clsId = intent.getStringExtra(CLSID_TAG);
		String schoolId = intent.getStringExtra(SCHOOLID_TAG);
		
		setTitleContent(title);
		setBtnBack();
		
		adapter_person = new CustomerVoSearchAdapter(lstvw_person,this, type,clsId,schoolId);
		lstvw_person.setOnItemClickListener(adapter_person);
		lstvw_person.setXListViewListener(adapter_person);
		lstvw_person.setAdapter(adapter_person);
	}

	/**
	 * Callers should start the screen through this method so that the extra keys match those
	 * baseInit reads; note the argument order is schoolId before clsId.
	 */
	public static void go(Context context,String title,int type,String schoolId,String clsId){
		Intent intent = new Intent(context,SameSchoolActivity.class);
		intent.putExtra(TAG, title);
		intent.putExtra(TYPE_TAG, type);
		intent.putExtra(SCHOOLID_TAG, schoolId);
		intent.putExtra(CLSID_TAG, clsId);
		context.startActivity(intent);
	}
}
