/*
 * Shows two add-friend entries, by number and people nearby, which share one click listener. The
 * listener switches on the clicked view's id: the number row opens AddFriendByNumber and the
 * nearby row opens LocationActivity. onCreate sets the layout before baseInit attaches the
 * listener, because the injected row views come from that layout.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddFriendActivity extends BaseActivity
{
    /**
     * One listener instance serves both rows, and onClick tells them apart by view id.
     */
    private View.OnClickListener individualAction;
    @ViewInject(id = R.id.add_friend_item_number)
    private View viewAddFriendByNumber;

    @ViewInject(id = R.id.add_friend_item_about)
    private View viewAddFriendByAbout;
    
    @Override
	protected void initTitle() {
		setTitleContent(getResources().getString(R.string.add_friend_title));
		setBtnBack();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_layout);
        // add_friend_layout is already set at this point, so the injected rows exist when
        // addLisener attaches the listener to them.
        baseInit();
    }

    @Override
    protected void baseInit()
    {
        super.baseInit();
        addLisener();
    }

    private void addLisener()
    {
        individualAction = new IndividualCenterOnClick();
        viewAddFriendByNumber.setOnClickListener(individualAction);
        viewAddFriendByAbout.setOnClickListener(individualAction);
    }

    /**
     * 点击显示信息
     */
    private void showMessage()
    {
        Toast.makeText(this, "此功能尚未开放", Toast.LENGTH_LONG).show();
    };

    class IndividualCenterOnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            // An id other than the two rows falls through the switch and does nothing.
            switch (id)
            {
           
                case R.id.add_friend_item_number:
                    addFriendByNumberAction();
                    break;
                case R.id.add_friend_item_about:
                	addFriendByAboutAction();
                	break;
            }
        }
    }

    /**
     * 按编号添加好友
     */
    void addFriendByNumberAction()
    {
    	// Opens the search-by-number screen without passing any extras.
    	Intent intent = new Intent(this, AddFriendByNumber.class);
    	startActivity(intent);
    }

    /**
     * 查找附近的人
     */
    void addFriendByAboutAction()
    {
    	// Opens the location screen used for finding nearby people, again with no extras.
    	Intent intent = new Intent(this, LocationActivity.class);
    	startActivity(intent);
    }

}
