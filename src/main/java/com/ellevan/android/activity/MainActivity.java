/*
 * Home screen of the story app. onCreate binds the tiles, the search box and the title bar to this
 * activity's single onClick, which opens the list, audio or fan-circle screens by view id. Every
 * screen opened from a tile, from search or from the popup menu gets a Bundle carrying platform 2.
 * onResume sends the user to the login screen whenever no cached user info exists, and a guide
 * dialog is shown once on the first launch. The title bar's right button builds a popup menu from
 * moreList, which iniData fills once in onCreate; its two rows open the played and uploaded story
 * screens.
 */
package com.ellevan.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.video.android.utils.ActivityContext;
import com.renlario.im.R;
import com.renlario.im.app.cache.UserInfoCache;
import com.renlario.im.app.ui.LoadDialog;
import com.renlario.im.ui.LoginActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends SystemBasicActivity {

    private ImageView freedomSing, imgSongList;
    private EditText searchText;
    private Button reserch;
    private RelativeLayout songList, newSong;
    /**
     * Shared by every click branch and by the popup's item listener. Each launch overwrites it
     * with a fresh Intent, so nothing carries over from one click to the next.
     */
    Intent intent;
    private Bundle bundle;
    private ImageButton btnTitleBack;
    private ImageButton imgTitleRight;
    private TextView txtTitle;

    private PopupWindow pwMyPopWindow;
    // 根据自己的条目多少，调整此数值。
    private int NUM_OF_VISIBLE_LIST_ROWS = 2;// 记录多少个条目
    private ListView lvPopupList;
    /**
     * Rows for the popup menu, filled by iniData. Row order decides which screen each position
     * opens in the popup's item listener, so reordering rows means changing that switch as well.
     */
    List<Map<String, Object>> moreList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_music);
        ImageView from_mylove = (ImageView) findViewById(R.id.main_new_bt);
        from_mylove.setBackgroundResource(R.drawable.new_storys);
        TextView reccoment_new = (TextView) findViewById(R.id.main_new_text);
        reccoment_new.setText(R.string.new_storys);

        ImageView from_alllove = (ImageView) findViewById(R.id.main_new_bt1);
        from_alllove.setBackgroundResource(R.drawable.list_storys);
        TextView all_try = (TextView) findViewById(R.id.main_new_text1);
        all_try.setText(R.string.list_storys);

        ImageView from_mvlist = (ImageView) findViewById(R.id.main_new_bt2);
        from_mvlist.setBackgroundResource(R.drawable.friend_storys);
        TextView favorite = (TextView) findViewById(R.id.main_new_text2);
        favorite.setText(R.string.friend_storys);

        // 开始演唱
        RelativeLayout sing = (RelativeLayout) findViewById(R.id.main_sing_rel);
        // The activity itself is the click listener, so every view registered here is routed
        // through onClick and told apart by its id.
        sing.setOnClickListener(this);

        RelativeLayout singList = (RelativeLayout) findViewById(R.id.main_singlist_rel);
        singList.setOnClickListener(this);

        newSong = (RelativeLayout) this.findViewById(R.id.main_new_rel1);
        newSong.setOnClickListener(this);

        songList = (RelativeLayout) this.findViewById(R.id.main_new_rel2);
        songList.setOnClickListener(this);

        reserch = (Button) this.findViewById(R.id.main_reserch);
        reserch.setOnClickListener(this);

        freedomSing = (ImageView) findViewById(R.id.freedomsing_btn);
        freedomSing.setBackgroundResource(R.drawable.story);

        imgSongList = (ImageView) findViewById(R.id.freedomsing_list_btn);
        imgSongList.setBackgroundResource(R.drawable.storylist);

        searchText = (EditText) findViewById(R.id.reserch_text);
        searchText.setHint("请输入故事名进行搜索");

        btnTitleBack = (ImageButton) this.findViewById(R.id.title_back);
        btnTitleBack.setOnClickListener(this);

        imgTitleRight = (ImageButton) this.findViewById(R.id.title_img_right);
        imgTitleRight.setOnClickListener(this);

        txtTitle = (TextView) this.findViewById(R.id.title);

        // These title helpers use btnTitleBack, imgTitleRight and txtTitle, so they must run after
        // those views are looked up above; called earlier they would throw a NullPointerException.
        setBtnBack();
        setTitleContent("我来讲故事");
        // iniData below must run before the right title button can be tapped, because
        // iniPopupWindow hands moreList straight to its adapter.
        setTitleRightBackgound(R.drawable.title_more);

        // 初始化PopupWindow中的数据
        iniData();

        // 首次进入时显示引导对话框
        SharedPreferences sharedPreferences = getSharedPreferences("first_load", MODE_PRIVATE);
        // The preference key is the class's full name, here
        // "com.ellevan.android.activity.MainActivity", so each activity class using the same
        // first_load file keeps its own flag.
        String firstLoadKey = getClass().getName();
        // A missing key reads as false, so a fresh install enters the branch below exactly once.
        boolean isFirstLoad = sharedPreferences.getBoolean(firstLoadKey, false);

        if (!isFirstLoad) {
            LoadDialog.Builder builder = new LoadDialog.Builder(this);
            builder.setImageResource(R.drawable.ic_launcher).create().show();
            SharedPreferences.Editor shareEditor = sharedPreferences.edit().putBoolean(firstLoadKey, true);
            // commit writes synchronously, so the flag is stored before onCreate returns and the
            // dialog is not shown again on the next launch.
            shareEditor.commit();
        }

    }

    @Override
    public void onClick(View v) {
        // The superclass sees every click first; the switch below then handles this screen's own
        // ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.main_reserch:
                // Only an exactly empty box triggers the prompt. Text made of spaces is not
                // trimmed and goes through as the search term.
                if ("".equals(searchText.getText().toString())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("请输入您想要查询的条件");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // Search, the new tile, the ranking tile and the plain list tile all open
                    // KG_ListActivity, told apart only by which extras they add next to platform.
                    intent = new Intent(this, KG_ListActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("platform", 2);
                    // The raw search text travels under the key reserchtext, which the list screen
                    // must read with that same spelling.
                    bundle.putString("reserchtext", searchText.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.main_new_rel1:
                intent = new Intent(this, KG_ListActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 2);
                // The new-stories tile differs from the ranking tile below only by sending isnew
                // instead of isranklist, and the plain list tile sends neither flag.
                bundle.putInt("isnew", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.main_new_rel2:
                intent = new Intent(this, KG_ListActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 2);
                bundle.putInt("isranklist", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.main_new_rel3:
                intent = new Intent(this, MR_FanCricleActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.main_sing_rel:
                intent = new Intent(this, MR_AudioActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.main_singlist_rel:
                intent = new Intent(this, KG_ListActivity.class);
                bundle = new Bundle();
                bundle.putInt("platform", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.title_back:// 返回
                titleBtnBack();
                break;
            case R.id.title_img_right:// 右侧按钮
                titleBtnRight();
                break;

            default:
                break;
        }

    }

    // titleback
    @Override
    protected void titleBtnBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity through titleBtnBack, and the event is then still
        // passed on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            titleBtnBack();
        }
        return super.onKeyDown(keyCode, event);
    }
    // 以上部分是返回键

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation, so coming back to this screen after the
        // cached user is gone also leads to login.
        if (!isLogin()) {

            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
            // Zero enter and exit animations make the switch to the login screen happen without a
            // visible transition.
            this.overridePendingTransition(0, 0);

            finish();
        }

    }

    @Override
    public boolean isRegisterReceiver() {
        return false;
    }

    @Override
    public void setReceiverData(int cmd, ArrayList<ActivityContext> data) {

    }

    /**
     * Logged in means only that UserInfoCache returns a non-null user object. A new cache object
     * is built on each call.
     */
    public Boolean isLogin() {
        boolean islogin = false;
        UserInfoCache cache = new UserInfoCache(getBaseContext());
        UserInfoVo userInfoVo = cache.getCacheUserInfo();
        if (userInfoVo != null) {
            islogin = true;
        }
        return islogin;
    }

    @Override
    public void onBackPressed() {
        // The back button does not finish this screen directly; it calls the application's
        // onTerminate instead.
        MyApplication.getInstance().onTerminate();
    }

    @Override
    public void setBtnBack() {
        btnTitleBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitleRightBackgound(int resId) {
        imgTitleRight.setBackgroundResource(resId);
        imgTitleRight.setVisibility(View.VISIBLE);
    }

    @Override
    public ImageView getImgTitleRight() {
        return imgTitleRight;
    }

    @Override
    protected void titleBtnRight() {
        // The popup, its list and its adapter are built anew on every tap, so changes to moreList
        // show up the next time the menu opens.
        iniPopupWindow();
        if (pwMyPopWindow.isShowing()) {
            pwMyPopWindow.dismiss();// 关闭
        } else {
            // Anchors the popup below the right title button, which setTitleRightBackgound made
            // visible in onCreate.
            pwMyPopWindow.showAsDropDown(getImgTitleRight());
        }
    }

    @Override
    public void setTitleContent(String title) {
        setViewText(txtTitle, title);
    }

    private void setViewText(TextView view, String text) {
        view.setVisibility(View.VISIBLE);
        // Concatenating with an empty string turns a null title into the text "null" rather than
        // throwing.
        view.setText("" + text);
    }

    @Override
    public TextView getTxtTitle() {
        return txtTitle;
    }

    private void iniPopupWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pwetMyView = layoutInflater.inflate(R.layout.task_detail_popupwindow, null);
        lvPopupList = (ListView) pwetMyView.findViewById(R.id.lv_popup_list);

        pwMyPopWindow = new PopupWindow(pwetMyView);

        // 使其聚集
        pwMyPopWindow.setFocusable(true);

        // 装载数据源的适配器
        SimpleAdapter listAdapter = new SimpleAdapter(MainActivity.this, moreList, R.layout.list_item_popupwindow,
                new String[] { "share_key", "img_key" }, new int[] { R.id.tv_list_item, R.id.img_list_item });

        // The adapter maps share_key to each row's text view and img_key, a drawable resource id,
        // to its image view, pairing the two arrays by position.
        lvPopupList.setAdapter(listAdapter);

        lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in which iniData adds rows: 0 opens the
                // played-stories screen and 1 the upload screen.
                switch (position) {
                    case 0:
                        intent = new Intent(MainActivity.this, KG_PlayedActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("platform", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(MainActivity.this, KG_UploadActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("platform", 2);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        break;

                }
                // The menu closes after a choice so it is not left over the screen when the user
                // returns.
                if (pwMyPopWindow.isShowing()) {
                    pwMyPopWindow.dismiss();
                }
            }

        });

        // 自适应listview的条目，每次必须调用，否则你的Listview都不知道有多大。
        lvPopupList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);// 很重要
        // Measuring with UNSPECIFIED lets the list take its natural size, which is read back here
        // as the popup's width.
        pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());// 要对listview测量之后，才能拿到宽高
        // The height is the measured list height times the row count, plus one pixel per gap
        // between rows. For example, a list measured at 100 px with 2 rows gives 100 * 2 + 1 * 1 =
        // 201 px.
        pwMyPopWindow.setHeight(lvPopupList.getMeasuredHeight() * NUM_OF_VISIBLE_LIST_ROWS
                + (NUM_OF_VISIBLE_LIST_ROWS - 1) * 1);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        pwMyPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击其他空白处时，popwindow 关闭
        pwMyPopWindow.setOutsideTouchable(true);

    }

    private void iniData() {
        moreList = new ArrayList<Map<String, Object>>();

        // Each row gets its own map; putting both rows into one map would leave both showing the
        // second row's values.
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("share_key", "已点故事");
        temp.put("img_key", R.drawable.title_gr);
        moreList.add(temp);
        temp = new HashMap<String, Object>();
        temp.put("share_key", "已录故事");
        temp.put("img_key", R.drawable.title_points);
        moreList.add(temp);
    }
}
