package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * The support screen opened from the welcome screen: how to connect to the drone and use the app.
 */
public class SupportItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(getString(R.string.text_support) + "\n\n" + getString(R.string.text_support_content));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
