package com.renlario.im.ui.teach.diy;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The user's DIY pocket: the works they published, their favourites and their drafts. A work
 * published from there (result 1) is passed back so the DIY list reloads.
 */
@ContentView(R.layout.diy_pocket_layout)
public class PocketActivity extends BaseActivity {
    private static final String[] ITEMS = {"我发布的", "我的收藏", "草稿箱"};

    @ViewInject(R.id.pocket_list)
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ITEMS));
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 2) {
                startActivityForResult(new Intent(this, DiyDraftListActivity.class), DiyListActivity.DIY_DRAFT);
            } else {
                // DiyListActivity's tag "1" lists the user's own works, "2" the favourites.
                Intent intent = new Intent(this, DiyListActivity.class);
                intent.putExtra("tag", "" + (position + 1));
                startActivityForResult(intent, DiyListActivity.DIY_POCKET);
            }
        });
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("口袋");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            setResult(1);
        }
    }
}
