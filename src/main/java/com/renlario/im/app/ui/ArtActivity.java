/*
 * Shows a fixed two-row list of art categories, each row an icon, a name and a second icon, bound
 * through a SimpleAdapter.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renlario.im.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ArtActivity extends BaseActivity {
	
	@ViewInject(id = R.id.lstvw_art_type)
	private ListView lstvw_art_type;
	private SimpleAdapter adapter;
	/**
	 * Map keys shared by addObject and the adapter's from array; each row map must use exactly
	 * these keys.
	 */
	private final String TYPE_ICON = "type_icon",NAME = "name",ICON = "icon";
	private List<Map<String, Object>> lstvw_art_data;

	@Override
	protected void initTitle() {
		setTitleContent("美术");
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art);
        
        baseInit();
    }
	
	@Override
	protected void baseInit() {
		super.baseInit();
		
		lstvw_art_data = new ArrayList<Map<String,Object>>();
		addObject(R.drawable.ic_launcher,"作品欣赏",R.drawable.ic_launcher);
		addObject(R.drawable.ic_launcher,"教你画",R.drawable.ic_launcher);
		
		adapter = new SimpleAdapter(this, lstvw_art_data, R.layout.adapter_art,
				new String[]{ TYPE_ICON, NAME, ICON},
				new int[]{ R.id.imgvw_art_type_icon, R.id.txtvw_art_name, R.id.imgvw_art_icon});
		lstvw_art_type.setAdapter(adapter);
	}

	/**
	 * Appends one row map holding the three keys the adapter reads.
	 */
	private void addObject(int type_icon,String name, int icon){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(TYPE_ICON, type_icon);
		map.put(NAME, name);
		map.put(ICON, icon);
		lstvw_art_data.add(map);
	}
	
}
