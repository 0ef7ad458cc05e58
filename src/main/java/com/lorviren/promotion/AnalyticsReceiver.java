/*
 * Receives install broadcasts and forwards the referrer extra to AnalyticsManager.onInstalled, but
 * only when the action is INSTALL_ACTION and the extra is non-empty; any other broadcast is logged
 * and ignored.
 */
package com.lorviren.promotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorviren.util.LogHelper;

/**
 * Receiver for broadcast intent of com.android.vending.INSTALL_REFERRER.
 */
public class AnalyticsReceiver extends BroadcastReceiver {

    static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
    static final String REFERRER_KEY = "referrer";
    private static final String TAG = AnalyticsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(TAG, "[onReceive] ... ");
        String refer = intent.getStringExtra(REFERRER_KEY);
        String action = intent.getAction();
        LogHelper.d(TAG, "[onReceive] referrer = " + refer);
        LogHelper.d(TAG, "[onReceive] action = " + action);

        // Both checks are needed: a missing or empty extra would otherwise be stored, and
        // checkToPostReferrer would later treat it as nothing to post.
        if(INSTALL_ACTION.equals(action) && !TextUtils.isEmpty(refer)) {
            AnalyticsManager.onInstalled(context, refer);
        }
    }
}
