package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.app.ui.adpater.InfomationInfoVoAdapter;
import com.renlario.im.app.vo.MenuVo;
import com.renlario.im.service.MenuVoParser;
import com.renlario.im.vo.InfomationInfoVo;
import com.renlario.im.vo.NotifiyVo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 专家频道
 */
public class ExpertChannelActivity extends BaseActivity {

    /**
     * Bound by field injection through the annotation; the code never assigns this field itself.
     */
    @ViewInject(id = R.id.expert_lstvw)private ListView expert_lstvw;
    private InfomationInfoVoAdapter expert_lstvw_adapter;
    /**
     * Holds the parsed menus in list order, so a clicked row's position maps back to its menu.
     */
    private List<MenuVo> menuVos;
    @Override
    protected void initTitle() {
        setTitleContent("专家咨询");
        setBtnBack();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_channel_layout);
        baseInit();
        init();
    }
    @Override
	protected void onResume() {
		super.onResume();
		updateSub();
		registerRecevier();
	}

	@Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume; each resume registers again.
        unregisterReceiver(refreshUiReceiver);
    }

    private void init(){
        expert_lstvw_adapter=new InfomationInfoVoAdapter(this);
        expert_lstvw.setAdapter(expert_lstvw_adapter);

        menuVos=new ArrayList<MenuVo>();
        List<InfomationInfoVo> infomationInfoVos=new ArrayList<InfomationInfoVo>();
        try{
            // The menu comes from a bundled asset; if reading or parsing fails, the list is left
            // empty but the adapter is still attached.
            InputStream in=this.getAssets().open("activity/ExpertChannelActivity.xml");
            List<MenuVo> localMenuVos=MenuVoParser.getMenus(in);
            in.close();
            if(localMenuVos!=null && !localMenuVos.isEmpty()){
                menuVos.addAll(localMenuVos);
                List<InfomationInfoVo> infoVos=MenuVoParser.menusToInfos(this, localMenuVos);
                infomationInfoVos.addAll(infoVos);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after a failure, so the adapter always receives a list, possibly an empty
        // one.
        expert_lstvw_adapter.addList(infomationInfoVos);

        expert_lstvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuVo menuVo=MenuVoParser.getItemForList(position, menuVos);

                System.out.println(JSON.toJSONString(menuVo)+":"+Integer.parseInt(menuVo.getId()));

                Intent intent=MenuVoParser.getIntentForList(position, menuVo);
                // falls back to the list position when the menu id is not numeric
                int index=position+1;
                try{
                    // A numeric id overrides the position-based default, e.g. id "7" sends 7
                    // whatever the row position.
                    index=Integer.parseInt(menuVo.getId());
                }catch(Exception e){
                }

                // The target screen receives an int under "data".
                intent.putExtra("data", index);
                startActivity(intent);
            }
        });
    }
    private void updateSub(){
		// This expands to "state='nofinish' and type in ('29',29)", which matches type whether it
		// was stored as text or as a number.
		String strSQL=String.format("state='%s' and type in ('%s',%s)", "nofinish",Integer.valueOf(29)
				,Integer.valueOf(29));
    	// A single query first checks whether anything is pending at all; the per-item queries run
    	// only if it is.
    	List<NotifiyVo> notifiyVos=getFinalDb().findAllByWhere(NotifiyVo.class,strSQL);
        if(notifiyVos!=null && !notifiyVos.isEmpty()){
    		List<InfomationInfoVo> infomationInfoVos=expert_lstvw_adapter.getLists();
            for(InfomationInfoVo infomationInfoVo:infomationInfoVos){
            	String whereArg=String.format("state='%s' and type in ('%s',%s) and typeId='%s'", "nofinish",Integer.valueOf(29)
    					,Integer.valueOf(29),infomationInfoVo.getTypeId());
            	// Unread counts are per item, matched on its typeId.
            	notifiyVos=getFinalDb().findAllByWhere(NotifiyVo.class,whereArg);
        		if(notifiyVos!=null && !notifiyVos.isEmpty()){
        			infomationInfoVo.setUnread(notifiyVos.size());
        		}
            }
    	}else{
    		// With nothing pending, every badge is reset to zero.
    		List<InfomationInfoVo> infomationInfoVos=expert_lstvw_adapter.getLists();
            for(InfomationInfoVo infomationInfoVo:infomationInfoVos){
            	infomationInfoVo.setUnread(0);
            }
    	}
    	expert_lstvw_adapter.notifyDataSetChanged();
    }
    private void registerRecevier() {
    	  IntentFilter filter = new IntentFilter();
    	  filter.addAction("intent.action.ACTION_EXPERT_ANSWER");
    	  // The receiver lives only between onResume and onPause, so broadcasts refresh the list
    	  // only while it is visible.
    	  registerReceiver(refreshUiReceiver, filter);
    }
    private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
  	  @Override
  	  public void onReceive(Context context, Intent intent) {
  		updateSub();
  	  }
  };
}
