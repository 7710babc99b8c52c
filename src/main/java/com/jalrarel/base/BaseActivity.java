package com.jalrarel.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.ViewUtils;

/**
 * Base of the app's screens: a main-looper handler that calls handleMessage, and the xUtils
 * annotations of the subclass applied in onCreate.
 */
public class BaseActivity extends Activity implements Handler.Callback {

    protected Context context;
    protected Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mHandler = new Handler(Looper.getMainLooper(), this);
        ViewUtils.inject(this);
    }

    /**
     * Handles nothing itself: message 1 names an interstitial ad, an ad service this app does not ship.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
