/*
 * Activity that, on creation, only inflates the activity_city layout; its list, city and
 * coordinate fields are not touched by any code in this class.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.renlario.im.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BusListActivity extends Activity {

	private ListView cityList;
	private ArrayList<HashMap<String, Object>> listItem;
	private String[] city;
	
	//纬度
	private String[] lat;
	//经度
	private String[] lon;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

	}
	
	
}
