/*
 * Lets the user pick a region by walking down an area tree read through AreaAction, starting at
 * code 000000 with the title 全国. Each level's list begins with a 不限 row that selects the current
 * parent; below the top level, a 上一级 row placed ahead of it goes back up. Tapping an area that has
 * children loads them and raises Level. Tapping one without children, or a 不限 row, stores the code
 * and name on MyApplication and finishes with RESULT_OK and no intent data.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.api.AreaAction;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.AreaVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择地区
 * 
 */
public class AreaInfoActivity extends BaseActivity {
	private MyApplication application;
	private AreaAction areaAction;
	private AreaAdapter adapter;
	/**
	 * 0 at the top list; it decides whether positions 0 and 1 mean 上一级 and 不限 or the top-level 不限
	 * and a real area.
	 */
	private int Level = 0;// 记录层级
	/**
	 * parentCode and parentName describe the list on screen: they are what a 不限 row selects and
	 * what the title shows.
	 */
	private String parentCode = "000000";
	private String parentName = "全国";
	private List<AreaVo> areaVoList = new ArrayList<AreaVo>();
	@ViewInject(id = R.id.cityList)
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		application = (MyApplication) this.getApplication();
		areaAction = new AreaAction(this);
		areaVoList = areaAction.GetAreaList(parentCode);
		// With no areas the adapter is never created and the list stays empty.
		if (areaVoList != null && areaVoList.size() > 0) {
			Logger.v("xdyLog.Show", "地区查询结果个数:" + areaVoList.size());
			AreaVo areaVo = new AreaVo();
			areaVo.setAreaCode("000000");
			areaVo.setAreaName("不限");
			// The top level gets only the 不限 row at position 0, so real areas start at position 1.
			areaVoList.add(0, areaVo);
			adapter = new AreaAdapter(this, areaVoList);
			listView.setAdapter(adapter);
		}
		baseInit();
	}

	@Override
	protected void initTitle() {
		setTitleContent(parentName);
		setBtnBack();
	}

	class AreaAdapter extends BaseAdapter {
		private List<AreaVo> list;

		public AreaAdapter(Context context, List<AreaVo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AreaVo getItem(int position) {
			return list.get(position);
		}

		/**
		 * addList and removeAll change the adapter's own list, the one first passed in, not
		 * whatever areaVoList later points to; the click handler clears it and then copies the new
		 * level in.
		 */
		public void addList(List<AreaVo> lists) {
			list.addAll(lists);
			notifyDataSetInvalidated();
		}

		public void removeAll() {
			list.clear();
			notifyDataSetInvalidated();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.activity_city_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			Logger.v("xdyLog.Show", "------------position:"+position+"------------");
			bindView(viewHolder, position, convertView);
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, final int position, View convertView) {
			final AreaVo areaVo = getItem(position);
			viewHolder.name.setText(areaVo.getAreaName());
			viewHolder.code.setText(areaVo.getAreaCode());
			
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Row meaning depends on Level: at the top, position 0 is 不限; deeper, position
					// 0 is 上一级 and position 1 is 不限; any other row is a real area.
					if (position == 0) {
						if (Level == 0) {
							application.setAreaCode(parentCode);
							application.setAreaName(parentName);
							setResult(RESULT_OK);
							finish();
						}else {
							try {
								// Going up: the 上一级 row holds the current parent's code, so that
								// area's own parent code names the level to load; any exception
								// here is dropped.
								String tempCode = areaAction.GetAreaVo(areaVo.getAreaCode()).getParentCode();
								if (!TextUtils.isEmpty(tempCode)) {
									AreaVo parentAreaVo = areaAction.GetAreaVo(tempCode);
									areaVoList = areaAction.GetAreaList(tempCode);
									parentCode = parentAreaVo.getAreaCode();
									parentName = parentAreaVo.getAreaName();
									setTitleContent(parentName);
									Level -= 1;
									AreaVo areaVo1 = new AreaVo();
									areaVo1.setAreaCode(parentCode);
									areaVo1.setAreaName("不限");
									areaVoList.add(0, areaVo1);
									// Back at Level 0 only 不限 is added, matching the list built in
									// onCreate.
									if (Level > 0) {
										AreaVo areaVo2 = new AreaVo();
										areaVo2.setAreaCode(parentCode);
										areaVo2.setAreaName("上一级");
										areaVoList.add(0, areaVo2);
									}
									adapter.removeAll();
									adapter.addList(areaVoList);
								}
							} catch (Exception e) {
								
							}
						}
					}else if (position == 1 && Level > 0) {
						// Position 1 below the top level is 不限, which selects the area whose
						// children are listed.
						application.setAreaCode(parentCode);
						application.setAreaName(parentName);
						setResult(RESULT_OK);
						finish();
					}else {
						// Drilling down, e.g. tapping A in the top list [不限, A, B] loads A's
						// children [a1, a2] and shows [上一级, 不限, a1, a2] at Level 1 with the title
						// A.
						parentCode = areaVo.getAreaCode();
						areaVoList = areaAction.GetAreaList(parentCode);
						if (areaVoList != null && areaVoList.size() > 0) {
							Logger.v("xdyLog.Show", "地区查询结果个数:" + areaVoList.size());
							AreaVo areaVo1 = new AreaVo();
							areaVo1.setAreaCode(parentCode);
							areaVo1.setAreaName("不限");
							areaVoList.add(0, areaVo1);
							AreaVo areaVo2 = new AreaVo();
							areaVo2.setAreaCode(parentCode);
							areaVo2.setAreaName("上一级");
							areaVoList.add(0, areaVo2);
							adapter.removeAll();
							adapter.addList(areaVoList);
							Level += 1;
							parentCode = areaVo.getAreaCode();
							parentName = areaVo.getAreaName();
							setTitleContent(parentName);
						}else {
							// An area with no children is itself the choice.
							application.setAreaCode(areaVo.getAreaCode());
							application.setAreaName(areaVo.getAreaName());
							setResult(RESULT_OK);
							finish();
						}
					}
				}
			});
			
		}
	}

	/**
	 * Holds a row's name, code and clickable layout so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView name;
		public TextView code;
		public LinearLayout layout;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.code = (TextView) view.findViewById(R.id.code);
			viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
			return viewHolder;
		}
	}
}
