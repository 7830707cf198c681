/*
 * Offers two choices on a select-baby screen, with one click listener shared by both views that
 * dispatches on the clicked view's id to babySelect1 or babySelect2. onCreate sets the layout and
 * then calls baseInit, which runs the base setup and attaches the listeners.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.view.View;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class SeclectBabyActivity extends BaseActivity {

    @ViewInject(id = R.id.select_baby1)
    private View viewItem1;
    @ViewInject(id = R.id.select_baby2)
    private View viewItem2;
    private View.OnClickListener individualAction;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_baby);
        // Called after setContentView because addLisener dereferences viewItem1 and viewItem2,
        // which must already be bound.
        baseInit();
    }

    private void addLisener() {
        // One listener instance serves both views; the view id decides the action.
        individualAction = new IndividualCenterOnClick();
        viewItem1.setOnClickListener(individualAction);
        viewItem2.setOnClickListener(individualAction);
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent(R.string.information_img_baby);
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        addLisener();
    }

    class IndividualCenterOnClick implements View.OnClickListener {

        public void onClick(View v) {

            int id = v.getId();
            // Ids other than the two select views are ignored.
            switch (id) {
                case R.id.select_baby1:
                    babySelect1();
                    break;
                case R.id.select_baby2:
                    babySelect2();
                    break;
                default:
                    break;
            }

        }
    }

    void babySelect1() {

    }

    void babySelect2() {

    }
}
