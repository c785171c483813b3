package com.brabevel.yyscreenrecordlibrary.Core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

/**
 * Foreground service for the media projection, which Android Q and later require while the
 * screen is recorded. RecordActivity starts it only on Q and later; once in the foreground it
 * posts StartRcordBean and RecordActivity starts recording.
 */
public class CaptureScreenService extends Service {
    private static final String CHANNEL_ID = "yy_screen_record";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "录屏",
                NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("正在录屏")
                .build();
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        EventBus.getDefault().post(new StartRcordBean());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
