package com.renlario.im.ui.teach.live;

import android.os.Bundle;

import com.renlario.im.vo.teach.live.LivingListVo;

/**
 * A live lesson ("roomInitVo"): its stream (the attendee join url) plays in the same player as
 * the recorded lessons.
 */
public class LiveDetailActivity extends FindOnDemandActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LivingListVo room = (LivingListVo) getIntent().getSerializableExtra("roomInitVo");
        if (room != null) {
            getIntent().putExtra("play_param", room.getAttendeeJoinUrl());
        }
        super.onCreate(savedInstanceState);
    }
}
