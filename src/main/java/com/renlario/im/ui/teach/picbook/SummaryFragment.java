/*
 * Shows an album's introduction, passed in as the memo argument, as HTML in a WebView while hiding
 * the plain memo TextView.
 */
package com.renlario.im.ui.teach.picbook;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlario.im.R;

/**
 * 专辑简介
 */
public class SummaryFragment extends Fragment{
    public static final String TAG = "DocumentsFragment";
    private View view;
    private String memo;
    private TextView memo_tv;
    private WebView wv_goods_desc;

    /**
     * The no-argument constructor is the one the system calls when it re-creates the fragment; the
     * memo then comes from the restored arguments.
     */
    public SummaryFragment(){
    }

    /**
     * The memo goes into the fragment arguments, so a fragment the system makes again (after a
     * rotation) still has it.
     */
    public SummaryFragment(String memo){
        Bundle bundle = new Bundle();
        bundle.putString("memo", memo);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.document_fragment, container, false);
        bindView();
        initData();
        addListener();

        return view;
    }

    public void bindView(){
        memo_tv = (TextView)view.findViewById(R.id.memo_tv);
        wv_goods_desc = (WebView)view.findViewById(R.id.wv_goods_desc);
    }

    public void initData(){
        memo = getArguments().getString("memo");
        memo_tv.setVisibility(View.GONE);
        wv_goods_desc.setVisibility(View.VISIBLE);
        // The memo is loaded as HTML text decoded as UTF-8 with no base URL, so its markup is
        // rendered instead of being shown as plain text.
        wv_goods_desc.loadDataWithBaseURL(null, memo , "text/html", "utf-8", null);
    }

    private void addListener() {

    }
}
