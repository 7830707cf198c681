/*
 * Shows a menu of four image tiles and starts a different screen for each tap. The first two tiles
 * both open KG_MusicStoryActivity, passing "platform" as 1 or 2; that screen uses the value to
 * choose its images and title. The third tile opens PopularityPerson and the fourth opens
 * KG_FriendCricleActivity, both with no extras. onCreate adds the listeners after setContentView,
 * because the tiles are views bound by ViewInject from that layout.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ellevan.android.activity.KG_FriendCricleActivity;
import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class KG_MainActivity extends BaseActivity
{
    @ViewInject(id = R.id.tablerow_01)
    private ImageView tablerow01;
    @ViewInject(id = R.id.tablerow_02)
    private ImageView tablerow02;
    @ViewInject(id = R.id.tablerow_03)
    private ImageView tablerow03;
    @ViewInject(id = R.id.tablerow_04)
    private ImageView tablerow04;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_main_layout);
        // BindView and initData have empty bodies; only addLisener does work here.
        BindView();
        initData();
        addLisener();
        super.baseInit();
    }

    private void BindView()
    {

    }

    private void initData()
    {

    }

    private void addLisener()
    {
        tablerow01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(KG_MainActivity.this,KG_MusicStoryActivity.class);
                Bundle bundle = new Bundle();
                // Platform 1 makes KG_MusicStoryActivity keep its layout images and use the title
                // 小歌星.
                bundle.putInt("platform", 1);
                intent.putExtras(bundle);
                KG_MainActivity.this.startActivity(intent);
            }

        });
        tablerow02.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(KG_MainActivity.this,KG_MusicStoryActivity.class);
                Bundle bundle = new Bundle();
                // Platform 2 makes KG_MusicStoryActivity swap in the story_01 to story_06 images
                // and use the title 故事王.
                bundle.putInt("platform", 2);
                intent.putExtras(bundle);
                KG_MainActivity.this.startActivity(intent);
            }

        });
        
        tablerow03.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                
                 Intent intent = new Intent(KG_MainActivity.this,PopularityPerson.class);
                 KG_MainActivity.this.startActivity(intent);
            }

        });

        tablerow04.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(KG_MainActivity.this,KG_FriendCricleActivity.class);
                KG_MainActivity.this.startActivity(intent);
            }

        });
    }

    @Override
    protected void initTitle()
    {
        super.setBtnBack();
        setTitleContent("小明星");
    }

    @Override
    protected void titleBtnBack()
    {
        // The keyboard is hidden after the base back handling has run.
        super.titleBtnBack();
        hideSoftKeyboard();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key presses are passed on to the base class unchanged.
        return super.onKeyDown(keyCode, event);
    }

}
