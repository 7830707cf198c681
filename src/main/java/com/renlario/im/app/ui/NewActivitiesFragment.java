/*
 * Builds one of two text-entry pages, chosen by the "tag" argument: "0" inflates the first layout,
 * and "1" or "2" inflate the second. onCreateView reads the tag, inflates the view, then runs
 * bindView, initdata and addLisener in that order, because each step uses the view or fields set
 * by the one before. getFragment creates the fragment with the tag already in its arguments, so it
 * is ready when onCreateView runs.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.im.R;

@SuppressLint("NewApi")
public class NewActivitiesFragment extends Fragment implements View.OnClickListener {

	private View  view;
	private String feature;
	private String trip;
	private String type;
	private EditText editText;
	private TextView tag_tv;
	private EditText fragment_et_second;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The tag must be present in the arguments; getFragment stores it under "tag".
		type = getArguments().getString("tag");
		if (type.equals("0")) {
			 
			view = inflater.inflate(R.layout.new_activities_fragment_layout,container,false );
		} else if (type.equals("1") || type.equals("2")) {
			view = inflater.inflate(R.layout.second_new_activities_fragment_layout,container,false);
		}
		
		bindView();
		initdata();
		addLisener();
		return view ; 
    }
	
public void bindView() {
	editText = (EditText) view.findViewById(R.id.fragment_et);

	tag_tv = (TextView)view.findViewById(R.id.tag_tv);
	fragment_et_second = (EditText)view.findViewById(R.id.fragment_et_second);

}

private void addLisener() {

	// Only the field belonging to the inflated layout gets a focus listener.
	if (type.equals("0")) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field gains focus, the cursor moves to the end of the existing text, so
				// twelve characters put it after the twelfth.
				if (hasFocus) {
					String content = editText.getText().toString();
					editText.setSelection(content.length());
				} 
			}
		});
	} else if (type.equals("1") || type.equals("2")) {
		fragment_et_second.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String content = fragment_et_second.getText().toString();
					fragment_et_second.setSelection(content.length());
				} else {
					Log.e(">>>>>>>>>>>>>", "no");
				}
			}
		});
	}
	
}

public void initdata() {
	feature = getArguments().getString("feature");
	trip = getArguments().getString("trip");
	if (type.equals("0")) {

		// Tag "2" shares the second layout but gets no hint here.
		editText.setHint("活动特色介绍");
	} else if (type.equals("1")) {

		fragment_et_second.setHint("活动行程");
	}
}



@SuppressLint("NewApi")
static Fragment getFragment(String tag) {
	NewActivitiesFragment myFragment = new NewActivitiesFragment();
    Bundle bundle = new Bundle();
    bundle.putString("tag", tag);
    // The arguments are set before the fragment is attached, so onCreateView can read the tag.
    myFragment.setArguments(bundle);

    return myFragment;
}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}



}
