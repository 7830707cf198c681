/*
 * Shows a six-image menu whose look and title depend on the "platform" int passed in the starting
 * intent, and forwards that value to every screen it opens. initData reads platform, which
 * defaults to 2 when the key is absent. When platform is 2, all six images are replaced by the
 * story drawables; any other value keeps the images from the layout. Each of the four tiles opens
 * its own screen. The two remaining images both open KG_ListActivity and are told apart by an
 * "isnew" or "isranklist" extra set to 1. initTitle picks the title from the same field.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ellevan.android.activity.KG_AudioActivity;
import com.ellevan.android.activity.KG_ListActivity;
import com.ellevan.android.activity.KG_PlayedActivity;
import com.ellevan.android.activity.KG_UploadActivity;
import com.renlario.im.R;
import com.renlario.im.app.ui.teach.PicBookListActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class KG_MusicStoryActivity extends BaseActivity
{
    @ViewInject(id = R.id.tablerow_01)
    private ImageView tablerow01;
    @ViewInject(id = R.id.tablerow_02)
    private ImageView tablerow02;
    @ViewInject(id = R.id.tablerow_03)
    private ImageView tablerow03;
    @ViewInject(id = R.id.tablerow_04)
    private ImageView tablerow04;
    @ViewInject(id = R.id.newimage)
    private ImageView newImageView;
    @ViewInject(id = R.id.topimage)
    private ImageView topImageView;

    /**
     * Starts at 2 and is overwritten in initData from the intent; each click handler reads it when
     * tapped, so handlers send the intent's value rather than this default.
     */
    private int platform = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_musicstory_layout);
        BindView();
        // initData runs before super.baseInit() and before any listener can fire, so the intent's
        // platform value is already in place for them.
        initData();
        addLisener();
        super.baseInit();
    }

    private void BindView()
    {

    }

    private void initData()
    {
        Bundle bundle = getIntent().getExtras();
        // getInt returns 2 when the extras hold no "platform" key, so a missing key behaves like
        // the story variant.
        platform = bundle.getInt("platform", 2);

        // Only platform 2 changes the images; for example platform 1 from KG_MainActivity keeps
        // all six images from the layout.
        if (platform == 2)
        {
            tablerow01.setImageResource(R.drawable.story_01);
            tablerow02.setImageResource(R.drawable.story_02);
            tablerow03.setImageResource(R.drawable.story_03);
            tablerow04.setImageResource(R.drawable.story_04);
            newImageView.setImageResource(R.drawable.story_05);
            topImageView.setImageResource(R.drawable.story_06);
        }
    }

    private void addLisener()
    {
        tablerow01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tile passes the same platform on, so the screen it opens serves the same
                // variant as this one.
                Intent intent = new Intent(KG_MusicStoryActivity.this, KG_AudioActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("platform", platform);
                intent.putExtras(bundle);
                KG_MusicStoryActivity.this.startActivity(intent);
            }

        });
        tablerow02.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(KG_MusicStoryActivity.this, PicBookListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("platform", platform);
                intent.putExtras(bundle);
                KG_MusicStoryActivity.this.startActivity(intent);
            }

        });

        tablerow03.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(KG_MusicStoryActivity.this, KG_PlayedActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("platform", platform);
                intent.putExtras(bundle);
                KG_MusicStoryActivity.this.startActivity(intent);
            }

        });

        tablerow04.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(KG_MusicStoryActivity.this, KG_UploadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("platform", platform);
                intent.putExtras(bundle);
                KG_MusicStoryActivity.this.startActivity(intent);
            }

        });

        newImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(KG_MusicStoryActivity.this, KG_ListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("platform", platform);
                // isnew and isranklist are set in separate handlers, so KG_ListActivity receives
                // only one of them, set to 1, along with the platform.
                bundle.putInt("isnew", 1);
                intent.putExtras(bundle);
                KG_MusicStoryActivity.this.startActivity(intent);
            }

        });

        topImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(KG_MusicStoryActivity.this, KG_ListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("platform", platform);
                bundle.putInt("isranklist", 1);
                intent.putExtras(bundle);
                KG_MusicStoryActivity.this.startActivity(intent);
            }

        });
    }

    @Override
    protected void initTitle()
    {
        super.setBtnBack();
        // The title follows platform: 2 gives 故事王, and any other value, such as 1, gives 小歌星.
        if (platform == 2)
        {
            setTitleContent("故事王");
        }
        else
        {
            setTitleContent("小歌星");
        }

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
        return super.onKeyDown(keyCode, event);
    }

}
