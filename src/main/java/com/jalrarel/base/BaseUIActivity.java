package com.jalrarel.base;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * A screen under an action bar (mTitleBar), whose content is added with addMainView.
 */
public class BaseUIActivity extends BaseActivity {

    protected ActionBar mTitleBar;
    protected LayoutInflater mInflater;
    protected Activity mBaseActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Material_Light);
        super.onCreate(savedInstanceState);
        mBaseActivity = this;
        mInflater = getLayoutInflater();
        mTitleBar = getActionBar();
    }

    /** Shows the bar's back arrow; the arrow closes the screen. */
    protected void backListener() {
        mTitleBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void addMainView(View view) {
        setContentView(view);
    }
}
