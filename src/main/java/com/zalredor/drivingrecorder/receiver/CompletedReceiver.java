/*
 * Reacts to whatever broadcast it receives by asking the application singleton to register the
 * power receiver; the intent itself is never read.
 */
package com.zalredor.drivingrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalredor.drivingrecorder.MyApplication;

public class CompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication.getInstance().registerPowerReceiver();
    }
}
