/*
 * Runs as an Android service whose first start opens the socket connection for the logged-in
 * visitor and company.
 */
package com.example.weblibrary.SocketAndService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import core.AppState;
import socket.SocketClient;

/**
 * Keeps the chat socket. Started by ChatManager after a login; from API 26 as a foreground
 * service, with a notification on its own channel.
 */
public class SocketService extends Service {
    private static final String CHANNEL_ID = "kf_socket";

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel with an existing id does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle("Chat")
                    .build();
            // From API 26 a service started in the foreground must call startForeground soon after
            // starting, so it is done here with a non-zero id.
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag keeps repeated start commands from connecting again.
        if (!AppState.serviceRunning) {
            AppState.serviceRunning = true;
            SocketClient.SingletonHolder.instance.connect(AppState.socketUrl, AppState.visitorId, AppState.companyId);
        }
        // If the system kills the process the service is not recreated; only a new start
        // reconnects.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
