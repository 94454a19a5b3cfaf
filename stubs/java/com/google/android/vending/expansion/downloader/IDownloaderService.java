package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for Play's expansion downloader, which no registry serves: what a client asks of the
 * download service.
 */
public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void onClientUpdated(Messenger clientMessenger);

    void setDownloadFlags(int flags);

    void requestContinueDownload();
}
