/*
 * Receives the downloader's alarm broadcast and hands the pending intent it carries to the
 * download library, which starts XAPKDownloaderService with it.
 */
package com.renvarel.evoland2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The download service's alarm: starts XAPKDownloaderService again when a download is still
 * required.
 */
public class XAPKAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent pendingIntent = intent.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
        try {
            // The pending intent reaches the started service's intent unchanged, as DownloadTest
            // checks; a failed package lookup is only printed.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, XAPKDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
