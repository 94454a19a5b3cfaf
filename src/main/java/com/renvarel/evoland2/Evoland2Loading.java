/*
 * Before the game starts, this activity makes sure its expansion (OBB) file is on the device.
 * After loading the native libraries, it checks for write-storage permission and for a main
 * expansion file of the expected size. If the file is missing, it starts the expansion downloader
 * service and shows that service's state and progress through the IDownloaderClient callbacks.
 * Once the file is present, it stores the OBB directory in obbResourcesPath, starts Evoland2 and
 * finishes itself. The launched and shouldInitOnResume flags tie these callbacks together, and the
 * downloader stub is connected while the activity is started and disconnected in onStop.
 */
package com.renvarel.evoland2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.getkeepsafe.relinker.ReLinker;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.renvarel.evoland2.fragment.CellularNeedDialogFragment;
import com.renvarel.evoland2.fragment.PermissionDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as the loading screen and as the listener for download callbacks, permission results and
 * the cellular-usage dialog answer.
 */
public class Evoland2Loading extends AppCompatActivity implements IDownloaderClient, ActivityCompat.OnRequestPermissionsResultCallback, CellularNeedDialogFragment.CellularNeedDialogListener {

    private static final String LOG_TAG = "Evoland2_NATIV";

    /**
     * Empty until setupDataFromObbDirectory assigns getObbDir()'s path, just before the OBB file
     * is checked and the game activity may be started.
     */
    public static String obbResourcesPath = "";

    /**
     * Set to true only when the user opens the app settings from the permission-denied snackbar,
     * so that onResume runs init again and rechecks the permission; init resets it to false.
     */
    private boolean shouldInitOnResume = false;
    /**
     * Becomes true once Evoland2 has been started, so later completion callbacks return early
     * instead of starting it a second time.
     */
    private boolean launched = false;

    /**
     * Passed to the permission dialog and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_STORAGE_WRITE_REQUEST_CODE = 2;

    /**
     * A single main expansion file, version 76, with its exact expected size in bytes;
     * expansionFilesDelivered requires every entry here to match.
     */
    private static final XAPKFile[] xAPKS = {new XAPKFile(true, 76, 499484086L)};

    private static final String EXP_PATH = "/Android/obb/";
    /**
     * The "76" in this name matches OBB_VERSION and the version in xAPKS, and
     * setupDataFromObbDirectory looks for exactly this name.
     */
    public static final String OBB_NAME = "main.76.com.renvarel.evoland2.obb";
    private static final int OBB_VERSION = 76;

    private ProgressBar mProgressBar;
    private TextView mStatusText;
    private TextView mProgressPercent;
    private TextView mTimeRemaining;

    /**
     * Set only in onServiceConnected; onResultCellularDialog calls it, so it must already be
     * connected when the cellular dialog is answered.
     */
    private IDownloaderService mRemoteService;
    /**
     * Created in initializeDownloadUI, connected in onStart, onResume and after permission is
     * granted, and disconnected in onStop.
     */
    private IStub mDownloaderClientStub;

    /**
     * Asks Helpers for each entry's expected file name and returns false at the first file that is
     * missing or whose size differs from mFileSize; true means all of them matched.
     */
    private boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            Log.v(LOG_TAG, "Check expansionFilesDelivered");
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false)) {
                Log.e(LOG_TAG, "ExpansionApkFile doesn't exist or has a wrong size (" + fileName + ").");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both native libraries are loaded before any other setup; ReLinker.recursively also loads
        // the dependencies each library declares.
        ReLinker.recursively().loadLibrary(this, "SDL2");
        ReLinker.recursively().loadLibrary(this, "native-lib");
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Permission comes first: without it only the permission dialog is shown, and downloading or
     * launching waits for onRequestPermissionsResult or for a rerun from onResume.
     */
    private void init() {
        initializeUI();
        initializeDownloadUI();

        // Cleared here so that a later ordinary resume does not run init again.
        shouldInitOnResume = false;

        if(isAllowedToWriteOnStorage()) {
            if(!expansionFilesDelivered()) {
                launchDownloader();
            } else {
                setupDataFromObbDirectory();
            }
        } else {
            requestStoragePermissionIfNecessary();
        }
    }

    /**
     * Builds a PendingIntent that reopens this activity and hands it to the downloader, so the
     * service can bring the user back to the progress screen.
     */
    private void launchDownloader() {
        try {
            final Intent intent = getIntent();
            intent.setPackage(this.getPackageName());
            final Intent launchIntent = new Intent(this, this.getClass());
            // CLEAR_TOP makes the reopened activity replace anything stacked above an existing
            // instance of it.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.setAction(intent.getAction());
            launchIntent.setPackage(this.getPackageName());

            // The categories are copied so the relaunch intent looks like the one that started
            // this activity; getCategories returns null when there are none.
            if (intent.getCategories() != null) {
                for (final String s : intent.getCategories()) {
                    launchIntent.addCategory(s);
                }
            }

            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Log.v(LOG_TAG, "Start the download service");

            // Any result other than NO_DOWNLOAD_REQUIRED means the service is now downloading, and
            // completion arrives later as STATE_COMPLETED in onDownloadStateChanged.
            if (DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, XAPKDownloaderService.class) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                Log.v(LOG_TAG, "initialize activity to show progress");
                // Replaces the stub; the previous one is disconnected first inside
                // initializeDownloadUI.
                this.initializeDownloadUI();
                return;
            } else {
                Log.v(LOG_TAG, "No download required");
                setupDataFromObbDirectory();
            }

        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Cannot start the download service", e);
            e.printStackTrace();
            onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
        }
    }

    /**
     * When the OBB file is absent this only logs an error, and the user stays on the loading
     * screen.
     */
    public void setupDataFromObbDirectory() {
        if(launched) {
            return;
        }
        // The static path is assigned before the existence check, so it is set even when the file
        // turns out to be missing.
        obbResourcesPath = getObbDir().getPath();
        File obbFile = new File(obbResourcesPath + File.separator + OBB_NAME);
        if (obbFile.exists()) {
            launchEvoland2();
        } else {
            Log.e(LOG_TAG, "ERROR OBB MISSING");
        }
    }

    public void launchEvoland2() {
        if (launched) {
            return;
        }

        // Start the Evoland2 activity
        Intent relaunchIntent = new Intent(this, Evoland2.class);
        // CLEAR_TOP with finish() below keeps the back button from returning to this loading
        // screen.
        relaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        this.startActivity(relaunchIntent);
        // Set after startActivity so that a second call, for example from a late STATE_COMPLETED,
        // returns early.
        launched = true;
        finish();
    }

    private void readObb() {
        final String oPath = getObbDir().getPath() + File.separator + OBB_NAME;

        mountObb(oPath);
    }

    private void mountObb(final String oPath) {
        StorageManager storageManager = (StorageManager)getSystemService(Context.STORAGE_SERVICE);

        if(!new File(oPath).exists()) {
            Log.e(LOG_TAG, "Can't mount obb. Missing obb at " + oPath);
            return;
        }

        if(storageManager.isObbMounted(oPath)) {
            Log.e(LOG_TAG, "Already mounted...");
            return;
        }

        Utils.mountData(storageManager, oPath, new OnObbStateChangeListener() {
            @Override
            public void onObbStateChange(String path, int state) {
                super.onObbStateChange(path, state);

                if(state == OnObbStateChangeListener.MOUNTED) {
                    String mountedPath = storageManager.getMountedObbPath(oPath);
                    Log.v(LOG_TAG, "New mounted path is " + mountedPath);

                    if(storageManager.isObbMounted(oPath)) {
                        obbResourcesPath = mountedPath;
                        launchEvoland2();
                    }
                } else {
                    Log.e(LOG_TAG, "Mounting file failed with state " + state);
                }
            }
        });
    }

    private void writeObbOnDevice() {
        try {
            File externalStorageFile = getExternalFilesDir(null);
            String writePath = externalStorageFile.getPath() + File.separator + OBB_NAME;
            if (!(new File(writePath).exists())) {
                if(externalStorageFile.exists()) {
                    externalStorageFile.delete();
                }
                externalStorageFile = getExternalFilesDir(null);
                InputStream in = this.getAssets().open(OBB_NAME);

                if(externalStorageFile.getFreeSpace() < in.available()) {
                    Log.e(LOG_TAG, "Space insufficient on this device to wrote obb file");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("Error Missing Space");
                    alertDialog.setMessage("Evoland 2 needs 500Mo free space. Please free some of your storage to run Evoland 2 correctly.");
                    alertDialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                            System.exit(0);
                        }
                    });
                    alertDialog.show();
                    return;
                }

                FileOutputStream out = new FileOutputStream(writePath);

                byte[] buf = new byte[2 * 1024 * 1024]; //2Mo
                int len;
                try {
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    Log.i(LOG_TAG, "New obb writed");
                    in.close();
                    out.close();
                }
            }

            File writed = new File(writePath);
            if (writed.exists()) {
                obbResourcesPath = externalStorageFile.getPath();
                launchEvoland2();
            } else {
                Log.e(LOG_TAG, "Cannot write Obb on the device...I don't know why yet :D");
            }

        } catch(IOException i) {
            i.printStackTrace();
        }
    }

    /**
     * Inflates the layout and blanks every status widget; the progress bar stays invisible until
     * initializeDownloadUI shows it.
     */
    private void initializeUI() {
        setContentView(R.layout.evoland2loading);

        mProgressBar = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.info);
        mProgressPercent = findViewById(R.id.percent);
        mTimeRemaining = findViewById(R.id.estimatedTime);

        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressPercent.setText("");
        mStatusText.setText("");
        mTimeRemaining.setText("");
    }

    /**
     * Runs from init and again from launchDownloader when a download actually starts, each time
     * binding a fresh stub to XAPKDownloaderService.
     */
    private void initializeDownloadUI() {
        // A stub connected in onStart is unbound before it is replaced.
        if(null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, XAPKDownloaderService.class);

        mProgressBar.setVisibility(View.VISIBLE);
        mProgressPercent.setText("");
        mStatusText.setText("");
        mTimeRemaining.setText("");
    }

    private boolean isAllowedToWriteOnStorage() {
        // Only WRITE_EXTERNAL_STORAGE is checked; the download path depends on this permission
        // alone.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissionIfNecessary() {
        // If the SDK level is below the one where runtime permissions are required, do not check for them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        // Get the permission info description
        final String info = getString(R.string.permissionInfo);

        // The fragment gets the request code, the permission and the explanation text; the grant
        // result is handled under PERMISSION_STORAGE_WRITE_REQUEST_CODE.
        PermissionDialogFragment dialog = PermissionDialogFragment.newInstance(PERMISSION_STORAGE_WRITE_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE, info);
        dialog.show(getFragmentManager(), "permission");
    }

    /**
     * The user's answer comes back through the CellularNeedDialogListener callback,
     * onResultCellularDialog.
     */
    private void requestCellularUsage() {
        CellularNeedDialogFragment cellularNeedDialogFragment = new CellularNeedDialogFragment();
        cellularNeedDialogFragment.show(getFragmentManager(), "cellular");
    }

    @Override
    protected void onStart() {
        // The stub is null until init has created it, so a start before that connects nothing.
        if(null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // init may create a new stub, so it runs before the connect below and the new stub is the
        // one that gets bound.
        if(shouldInitOnResume) {
            init();
        }

        if(null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if(null != mDownloaderClientStub) {
            // Unbinding while stopped means progress callbacks are not delivered until onStart
            // connects again.
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service Messenger in a proxy and registers this stub's messenger, so that the
        // service sends state and progress updates to this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {

        // The state is turned into a readable string through the library's resource lookup, for
        // the log only.
        Log.v(LOG_TAG, "DownloadStateChanged : " + getString(Helpers.getDownloaderStringResourceIDFromState(newState)));

        switch(newState) {
            case IDownloaderClient.STATE_CONNECTING:
                mStatusText.setText(getString(R.string.downloading));
                // falls through to log the download
            case IDownloaderClient.STATE_DOWNLOADING:
                Log.v(LOG_TAG, "Downloading...");
                return;
            // Every failure state shows the same dialog, whose Close button only dismisses it; the
            // activity stays open with no retry.
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Download Failed");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                alertDialog.show();
                return;
            // After the UI shows 100%, setupDataFromObbDirectory starts the game if the OBB file
            // is in place.
            case IDownloaderClient.STATE_COMPLETED:
                mTimeRemaining.setText("");
                mProgressPercent.setText("100%");
                mStatusText.setText(getString(R.string.loadingassets));
                setupDataFromObbDirectory();
                return;
            // Both cellular-permission pauses ask the user, while other states such as other
            // pauses are only logged.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                mStatusText.setText(R.string.enablewifi_or_cellular);
                requestCellularUsage();
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Whole-number percentage; for example, 249742043 of 499484086 bytes gives 24974204300 /
        // 499484086 = 50.
        final long percent = 100 * progress.mOverallProgress / progress.mOverallTotal;
        mTimeRemaining.setText(getString(R.string.time_remaining) + Helpers.getTimeRemaining(progress.mTimeRemaining));
        // Both values are shifted right by 8 (divided by 256) to fit the ProgressBar's int range,
        // so a total of 499484086 becomes a max of 1951109 and the ratio stays about the same.
        mProgressBar.setMax((int) (progress.mOverallTotal >> 8));
        mProgressBar.setProgress((int) (progress.mOverallProgress >> 8));
        mProgressPercent.setText(Long.toString(percent) + "%");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE_WRITE_REQUEST_CODE:
                // If the request was accepted
                if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After permission arrives late, init's branch is skipped, so the download
                    // check starts here.
                    launchDownloader();
                    // Connect the download service to be notified
                    mDownloaderClientStub.connect(this);
                } else {
                    Snackbar
                        .make(findViewById(R.id.mainLayout), R.string.permission_denied, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // The settings screen is opened on top of this activity, so the
                                // flag makes onResume rerun init and recheck the permission when
                                // the user comes back.
                                shouldInitOnResume = true;
                            }
                        })
                        .show();
                }
        }
    }

    @Override
    public void onResultCellularDialog(boolean useCellular) {
        // Accepting enables cellular downloads on the service and resumes the paused download
        // through the proxy from onServiceConnected.
        if(useCellular) {
            mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
            mRemoteService.requestContinueDownload();
        } else {
            // Declining leaves the download paused and shows a lasting snackbar whose action opens
            // the cellular dialog again.
            Snackbar
                .make(findViewById(R.id.mainLayout), R.string.enablewifi_or_cellular, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.cellular_connection, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestCellularUsage();
                    }
                })
                .show();
        }
    }

    /**
     * Immutable description of one expected expansion file: main or patch, version code, and exact
     * size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
}
