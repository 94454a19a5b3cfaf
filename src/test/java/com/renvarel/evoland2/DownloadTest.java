/*
 * Runs the launcher activity with the download service that AppTestBase binds, feeding it progress
 * and state callbacks by hand, then checks its views, its dialogs and what it starts. Robolectric
 * only records started services, so one test calls onStartCommand itself to run the download.
 * Failures show up as the message of the latest dialog.
 */
package com.renvarel.evoland2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The expansion file's download, with the launcher connected to its download service. */
public class DownloadTest extends AppTestBase {

    private static String text(Evoland2Loading loading, int id) {
        return ((TextView) loading.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the most recently shown AlertDialog; ShadowDialog.reset clears that
     * record partway through a test.
     */
    private static CharSequence latestDialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
    }

    @Test
    public void missingFileStartsTheDownloadWhichTheLicenceServerRefuses() {
        grantStorage();
        ActivityController<Evoland2Loading> controller = Robolectric.buildActivity(Evoland2Loading.class).create();
        // With the permission granted and no expansion file, creating the launcher records a start
        // of XAPKDownloaderService, which is run by hand before the activity starts and resumes.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(XAPKDownloaderService.class.getName(), start.getComponent().getClassName());
        service.onStartCommand(start, 0, 1);
        controller.start().resume().visible();
        idle();

        // The refused licence check ends in the failure message, and no game activity is started.
        assertEquals("Download Failed", latestDialogMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadServiceThatCannotStartShowsTheFailure() {
        grantStorage();
        // With the service no longer registered, the launcher cannot start it and shows the same
        // failure message.
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, XAPKDownloaderService.class));
        Robolectric.buildActivity(Evoland2Loading.class).setup();

        assertEquals("Download Failed", latestDialogMessage());
    }

    @Test
    public void progressShowsPercentTimeLeftAndTheBarThenCompletionStartsTheGame() throws Exception {
        grantStorage();
        Evoland2Loading loading = Robolectric.buildActivity(Evoland2Loading.class).setup().get();
        // Half of OBB_SIZE is done with 90 000 ms left, so the launcher shows 50% and the
        // remaining time as minutes and seconds, 1:30.
        loading.onDownloadProgress(new DownloadProgressInfo(OBB_SIZE, OBB_SIZE / 2, 90 * 1000, 0));

        assertEquals("50%", text(loading, R.id.percent));
        assertEquals(app.getString(R.string.time_remaining) + "1:30", text(loading, R.id.estimatedTime));
        ProgressBar bar = loading.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's maximum and progress are byte counts shifted right by 8, that is, counted in
        // units of 256 bytes.
        assertEquals(OBB_SIZE >> 8, bar.getMax());
        assertEquals((OBB_SIZE / 2) >> 8, bar.getProgress());

        // A file of the expected size is written before the completed state arrives; then the
        // launcher shows 100% and starts the game.
        expansionFile(OBB_SIZE);
        loading.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals("100%", text(loading, R.id.percent));
        assertEquals(Evoland2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cellularPauseAsksWhetherTheDownloadMayUseCellularData() {
        grantStorage();
        Evoland2Loading loading = Robolectric.buildActivity(Evoland2Loading.class).setup().get();
        idle();
        loading.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        idle();
        assertEquals(app.getString(R.string.use_cellular), latestDialogMessage());

        // Answering no closes the dialog; the reset makes sure the next message comes from a
        // dialog reopened by the button labelled cellular_connection.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        ShadowDialog.reset();
        click(loading, R.string.cellular_connection);
        assertEquals(app.getString(R.string.use_cellular), latestDialogMessage());

        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Answering yes reaches the service: its private mFlags field, read by reflection, now
        // holds the cellular download flag.
        assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, (int) ReflectionHelpers.getField(service, "mFlags"));
        // The service went on with its licence check, which is refused again.
        assertEquals("Download Failed", latestDialogMessage());
    }

    @Test
    public void alarmStartsTheDownloadServiceAgain() {
        PendingIntent notification = PendingIntent.getActivity(app, 0, new Intent(app, Evoland2Loading.class), 0);
        Intent alarm = new Intent().setClassName(app, service.getAlarmReceiverClassName())
                .putExtra(DownloaderService.EXTRA_PENDING_INTENT, notification);
        // The intent is addressed to the receiver class the service names for its alarm and
        // carries the pending intent under EXTRA_PENDING_INTENT.
        new XAPKAlarmReceiver().onReceive(app, alarm);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(XAPKDownloaderService.class.getName(), start.getComponent().getClassName());
        assertEquals(notification, start.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT));
    }
}
