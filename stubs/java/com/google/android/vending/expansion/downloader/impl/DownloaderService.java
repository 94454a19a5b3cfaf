/*
 * Play's service gets the expansion files' URLs from the licensing server and downloads them, but
 * this one never downloads anything.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

/**
 * Stand-in for Play's expansion download service, which no registry serves. When started, it
 * sets its alarm and checks the licence against a stand-in licence server that always refuses,
 * so its clients get STATE_FAILED_UNLICENSED and nothing is downloaded.
 */
public abstract class DownloaderService extends Service implements IDownloaderService {
    public static final String EXTRA_PENDING_INTENT = "EPI";
    private static final long WATCHDOG_DELAY = 60 * 1000;

    private Messenger mClient;
    private PendingIntent mPendingIntent;
    private int mState;
    private int mFlags;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
                    onClientUpdated(msg.replyTo);
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    setDownloadFlags(msg.arg1);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    requestContinueDownload();
                    break;
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mPendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        checkLicense();
        return START_NOT_STICKY;
    }

    /** The alarm starts the service again if it dies before the check is answered. */
    private void checkLicense() {
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent().setClassName(this, getAlarmReceiverClassName());
        intent.putExtra(EXTRA_PENDING_INTENT, mPendingIntent);
        PendingIntent alarm = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + WATCHDOG_DELAY, alarm);
        boolean licensed = licenseServerAllows(getPackageName(), getPublicKey(), getSALT());
        alarms.cancel(alarm);
        if (!licensed) {
            mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
            sendState();
        }
    }

    /** Stand-in for Play's licence server: it holds no licence for any app, so it always refuses. */
    private static boolean licenseServerAllows(String packageName, String publicKey, byte[] salt) {
        return false;
    }

    private void sendState() {
        if (mClient == null || mState == 0) {
            return;
        }
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        mClient = clientMessenger;
        sendState();
    }

    @Override
    public void setDownloadFlags(int flags) {
        // The flags are only stored here, whereas Play's service uses them to decide whether it
        // may download over a cellular network.
        mFlags = flags;
    }

    @Override
    public void requestContinueDownload() {
        checkLicense();
    }
}
