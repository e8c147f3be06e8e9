/*
 * A started service whose callbacks do no work; START_STICKY asks the system to recreate it after
 * a kill, possibly passing a null intent.
 */
package com.solrivan.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started service the home screen starts; it stays started and offers no binding.
 */
public class BackgroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
