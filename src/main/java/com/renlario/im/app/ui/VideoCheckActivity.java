/*
 * Shows the layout for choosing how a video is played. A radio group decides whether the
 * begin-time and end-time rows can be used: choosing the first option disables both rows, and
 * choosing any other option enables them.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 播放视频选择
 */
public class VideoCheckActivity extends BaseActivity {

    @ViewInject(id = R.id.radioGroup1)
    private RadioGroup rg;
    @ViewInject(id = R.id.radio0)
    private RadioButton rb0;
    @ViewInject(id = R.id.radio1)
    private RadioButton rb1;
    @ViewInject(id = R.id.begin_time_lay)
    private View beginTime;
    @ViewInject(id = R.id.end_time_lay)
    private View endTime;
    @ViewInject(id = R.id.growth_history_begin_time)
    private TextView tvBeginTime;
    @ViewInject(id = R.id.growth_history_end_time)
    private TextView tvEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_vedio);
        baseInit();
        // The listener fires only when the selection changes, so until the first change the rows
        // keep the enabled state set by the layout.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 选中第一项时禁用时间段选择
                if (checkedId == rb0.getId()) {
                    // View.setEnabled does not pass down to child views, so only the row
                    // containers themselves change state.
                    beginTime.setEnabled(false);
                    endTime.setEnabled(false);
                } else {
                    // Any option other than rb0 enables both rows again. The group can hold only
                    // rb0 and rb1, so this branch means rb1 is checked.
                    beginTime.setEnabled(true);
                    endTime.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        // Unlike the edit screens, this does not call super.initTitle(); it sets the title, back
        // button and confirm image directly.
        setTitleContent("播放选择");
        setBtnBack();
        setTitleRightBackgound(R.drawable.confirm);
    }
}
