/*
 * Connects the game to Google Play Games services through static state that every method shares.
 * init builds the sign-in client and may start a silent sign-in. A successful sign-in runs
 * onConnected, whether silent or through the interactive screen whose result arrives at
 * onActivityResult. onConnected creates the achievements, snapshots and games clients, tells
 * native code about the connection, loads cloud saves and sends cached unlocked achievements.
 * Unlocks reported while offline wait in a name-keyed cache until then. Each loaded snapshot's
 * text goes to native code through loadDataCallback. onDisconnected clears the clients, so save
 * and load return without doing anything until the next sign-in.
 */
package com.renvarel.evoland2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;

public class GooglePlay {
    /**
     * Request code that onActivityResult matches to recognise the result of the interactive
     * sign-in screen.
     */
    public static final int RC_SIGN_IN = 9001;
    /**
     * Request code used when opening the achievements screen; onActivityResult does not act on it.
     */
    public static final int RC_UNUSED = 5001;
    public static final int ACHIEVEMENT = 7001;

    /**
     * Set only by onConnected and cleared only by onDisconnected; isSignedIn reports it.
     */
    public static boolean isConnected = false;

    /**
     * Implemented in native code; receives true from onConnected and false from onDisconnected.
     */
    static native void  nativeSetConnection(boolean connection);

    private static boolean isInit = false;

    private static GoogleSignInClient googleClient;

    private static GoogleSignInAccount googleSignInAccount;

    private static AchievementsClient achievementsClient;

    private static SnapshotsClient snapshotsClient;

    private static GamesClient gamesClient;

    /**
     * Holds achievement progress that was not sent to Play, at most one entry per name, because
     * Achievement equality compares names only.
     */
    private static LinkedList<Achievement> achievementCache = new LinkedList<>();

    /**
     * Filled by onSnapshotsLoaded with every listed metadata entry, including the ones it then
     * deletes.
     */
    private static LinkedList<SnapshotMetadata> snapshotMetadatas;

    private static ProgressDialog mProgressDialog;

    private static Context getContext() {
        return Evoland2.getContext();
    }

    private static Activity getActivityContext() {
        // Casts the shared context, so calls that start activities or attach activity-scoped
        // listeners need Evoland2.getContext() to return an Activity, otherwise a
        // ClassCastException is thrown.
        return (Activity) Evoland2.getContext();
    }

    private static final String TAG = "Evoland2_GPG";

    public static boolean IsInit() {return isInit;}

    /**
     * Must run before signInSilently, toggleConnection or onConnected, since they use
     * googleClient, which only this method assigns. It also replaces both caches, discarding any
     * achievements cached before it.
     */
    public static void init(boolean autoSignIn) {
        // set up cache
        achievementCache = new LinkedList<>();
        snapshotMetadatas = new LinkedList<>();

        //Check if google play services is supported on this device
        int isSupported = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());

        // The availability result is only logged; the client is built and auto sign-in attempted
        // whatever the outcome.
        switch(isSupported) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                // Google play services are not supported.
                Log.d(TAG, "Google play services are not available on this device");
                break;

            // Falls through to share the out-of-date message with SERVICE_UPDATING.
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                // Google play service version required. Prompt for update in distribution channel.
            case ConnectionResult.SERVICE_UPDATING:
                // Google play services are currently updating.
                Log.d(TAG, "Google play services are not up to date on this device");
                break;

            case ConnectionResult.SUCCESS: // google play services available
                Log.d(TAG ,"Google play services are available on this device");
                break;

            default:
                break;
        }

        googleClient = getClient();

        if(autoSignIn)
            signInSilently();

        isInit = true;
    }

    /**
     * Only the RC_SIGN_IN result is handled. getResult(ApiException.class) throws the sign-in
     * failure, which ends in onDisconnected, with a fallback log text when the exception carries
     * no message.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                onConnected(signInAccount);
            } catch (ApiException exc) {
                String message = exc.getMessage();
                if (message == null || message.isEmpty()) {
                    message = "Unexpected error when trying to login";
                }

                onDisconnected();
                Log.w("GPG Exception OAR", message);
            }
        }
    }

    /**
     * When signed out, this tries a silent sign-in, which itself moves on to the interactive
     * screen if Play reports SIGN_IN_REQUIRED.
     */
    public static void toggleConnection() {
        if(isSignedIn()) {
            // We need to sign out
            signOut();
        } else {
            // We need to login
            signInSilently();
        }
    }

    public static boolean isSignedIn() {
        return isConnected;
    }

    /**
     * Records progress nbUnlocked out of totalUnlock. A complete achievement is sent at once when
     * signed in and dropped from the cache. Otherwise the progress is cached, or an existing entry
     * with the same name is updated, and onConnected later sends the complete ones.
     */
    public static void unlockAchievement(String achievementName, int nbUnlocked, int totalUnlock){
        Achievement achievement = new Achievement(achievementName, nbUnlocked, totalUnlock);

        if (isSignedIn() && achievement.isUnlocked()) {
            pushAccomplishments(achievementName);
            if(achievementCache.contains(achievement)) {
                achievementCache.remove(achievement);
            }
        } else {
            if(achievementCache.contains(achievement)) {
                // Only the count is replaced; the cached total stays the one given when the entry
                // was first pushed.
                achievementCache.get(achievementCache.indexOf(achievement)).numberOfUnlocked = nbUnlocked;
            } else {
                achievementCache.push(achievement);
            }
        }
    }

    public static void showAchievementView() {
        if(!isSignedIn()) {
            return;
        }

        achievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        getActivityContext().startActivityForResult(intent, RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, "Could not open the achievement view");
                    }
                });
    }

    /**
     * Requests the game sign-in defaults plus the account email and the Drive app-folder scope,
     * which Saved Games snapshots rely on.
     */
    private static GoogleSignInClient getClient() {
        return GoogleSignIn.getClient(getContext(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .requestEmail()
                        .build());
    }

    private static void startSignInIntent() {
        Intent intent = googleClient.getSignInIntent();
        // The outcome comes back as an activity result with RC_SIGN_IN and is processed only once
        // that result is passed to onActivityResult.
        getActivityContext().startActivityForResult(intent, RC_SIGN_IN);
    }

    public static void signInSilently() {
        Task<GoogleSignInAccount> signInTask = googleClient.silentSignIn();

        signInTask.addOnCompleteListener(getActivityContext(), new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "signInSilently(): success");
                    onConnected(task.getResult());
                } else  {
                    Log.d(TAG, "signInSilently(): failure", task.getException());

                    // The cast assumes any failure is an ApiException; a null exception leads to
                    // onDisconnected.
                    ApiException apiException = (ApiException) task.getException();

                    // SIGN_IN_REQUIRED means the user must sign in interactively, so the sign-in
                    // screen is shown; any other failure is treated as a disconnection.
                    if(apiException != null && apiException.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED)
                        startSignInIntent();
                    else
                        onDisconnected();
                }
            }
        });
    }

    private static GoogleSignInAccount signedInAccount(){
        return GoogleSignIn.getLastSignedInAccount(getContext());
    }

    private static void signOut() {
        // Returns early when not connected, so no sign-out request is sent and state is left as it
        // is.
        if (!isConnected) {
            Log.w(TAG, "signOut() called, but was not signed in!");
            return;
        }

        // Every completion, successful or not, ends in onDisconnected, so local state is cleared
        // even when the sign-out request fails.
        googleClient.signOut().addOnCompleteListener(getActivityContext(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));

                        onDisconnected();
                    }
                });
    }

    //In case of success
    public static void onConnected(GoogleSignInAccount googleSignInAccount) {
        // Set first so that pushAccomplishments, called at the end of this method, does not return
        // early.
        isConnected = true;

        //Keep the account as a global variable for further use
        GooglePlay.googleSignInAccount = googleSignInAccount;

        //Get useful clients from google sign in
        achievementsClient = Games.getAchievementsClient(googleClient.getApplicationContext(), googleSignInAccount);
        snapshotsClient = Games.getSnapshotsClient(googleClient.getApplicationContext(), googleSignInAccount);
        gamesClient = Games.getGamesClient(getActivityContext(), googleSignInAccount);

        // Play popups are anchored to the focused view at the top of the screen; with no focused
        // view the popup settings are left unchanged.
        View v = getActivityContext().getCurrentFocus();
        if(v != null) {
            gamesClient.setViewForPopups(v);
            gamesClient.setGravityForPopups(Gravity.TOP);
        }

        // The listing completes asynchronously, and its snapshots are then deleted or read in
        // onSnapshotsLoaded.
        snapshotsClient.load(false /*do not force a reload*/)
                .addOnCompleteListener(getActivityContext(),
                        new OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>>() {
                            @Override
                            public void onComplete(Task<AnnotatedData<SnapshotMetadataBuffer>> task) {
                                if (task.isSuccessful()) {
                                    Log.d(TAG, "init.load(): success");
                                    onSnapshotsLoaded(task.getResult());
                                } else  {
                                    Log.d(TAG, "init.load(): failure", task.getException());
                                }
                            }
                        });

        // update the Cpp with google play game services connection
        nativeSetConnection(true);

        // Pushing the achievements to the server
        if(achievementCache != null && !achievementCache.isEmpty()) {
            // Walks backwards so that removing the current entry shifts only entries already
            // visited; entries still incomplete stay cached.
            for(int i = achievementCache.size() - 1; i >= 0; i--) {
                Achievement achievement = achievementCache.get(i);
                if(achievement.isUnlocked()) {

                    pushAccomplishments(achievement.achievementName);
                    achievementCache.remove(achievement);
                }
            }
        }

    }

    /**
     * Each listed save is deleted when its title contains InputData or props, for example a title
     * props_2, and is otherwise opened with loadSnapshot, whose result reaches native code later.
     * The buffer is released once every entry has been read from it.
     */
    private static void onSnapshotsLoaded(AnnotatedData<SnapshotMetadataBuffer> data) {
        SnapshotMetadataBuffer metadataBuffer = data.get();

        if(metadataBuffer != null) {
            for (int i = 0; i < metadataBuffer.getCount(); i++) {
                SnapshotMetadata metadata = metadataBuffer.get(i);
                snapshotMetadatas.add(metadata);
                //To remove old saves from the cloud
                if(metadata.getTitle().indexOf("InputData") >= 0 || metadata.getTitle().indexOf("props") >= 0) {
                    snapshotsClient.delete(metadata);
                    Log.i(TAG, "Old inputData received...delete them");
                    continue;
                }
                loadSnapshot(metadata.getTitle());
            }
            metadataBuffer.release();
        }
    }

    /**
     * Clears the clients, so save, loadSnapshot and pushAccomplishments return early and
     * showAchievementView does nothing until onConnected runs again; googleClient is kept so
     * sign-in can be retried.
     */
    public static void onDisconnected() {
        isConnected = false;
        nativeSetConnection(false);
        achievementsClient = null;
        snapshotsClient = null;
        gamesClient = null;
        googleSignInAccount = null;
    }

    /**
     * An empty name is ignored; a name with no matching string resource is logged and not sent.
     */
    private static void pushAccomplishments(String achievementName) {
        if(!isConnected) {
            return;
        }

        if (!achievementName.isEmpty()) {
            // Retrieve the Achievement ID from the string.xml
            String achievementId = getAchievementId(achievementName);

            if(achievementId != null) {
                achievementsClient.unlock(achievementId);
            } else {
                Log.e(TAG, "Unknown achievement id for achievement " + achievementName);
            }
        }
    }

    private static void handleException(Exception e, String details) {
        int status = 0;

        // Status stays 0 for exceptions that are not ApiException, so a logged 0 means no Play
        // status code was available.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String error = "Error n°" + status + " \n Localized message : " + e.getLocalizedMessage() + " \n Details : " + details;

        Log.w("GPG Exception", error);
    }

    //Function to get the achievement's Id from the string.xml
    private static String getAchievementId(String name) {

        // Looks up the string resource achievement_ plus the lowercased name, so FirstBoss maps to
        // achievement_firstboss, whose value is the Play achievement id. Locale.ROOT keeps the
        // lowercasing independent of the device language.
        Context context      = getActivityContext();
        String packageName   = context.getPackageName();
        Resources resources  = context.getResources();
        //Getting the achievement's id as an integer
        int achievementId    = resources.getIdentifier("achievement_"+name.toLowerCase(Locale.ROOT),"string",packageName);

        //return the string equivalent from the resources
        if(achievementId == 0){
            // getIdentifier returns 0 when no such resource exists.
            return null;
        } else {
            return resources.getString(achievementId);
        }
    }

    /**
     * Progress of one achievement. Equality depends only on achievementName, and so do contains,
     * indexOf and remove on the cache.
     */
    private static class Achievement {

        public String achievementName;
        public int numberOfUnlocked;
        public int maxUnlock;

        public Achievement(String achievementName, int nbUnlock, int maxUnlock) {
            this.achievementName = achievementName;
            this.numberOfUnlocked = nbUnlock;
            this.maxUnlock = maxUnlock;
        }

        public boolean isUnlocked() {
            // Integer division: with maxUnlock 5, counts 5 to 9 give 1 and count as unlocked, 3
            // gives 0 and 10 gives 2. A maxUnlock of 0 throws ArithmeticException.
            return numberOfUnlocked / maxUnlock == 1;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj != null && getClass() == obj.getClass()) {
                return equals((Achievement)obj);
            }

            return false;
        }

        public boolean equals(Achievement achievement) {
            // A null argument throws NullPointerException.
            return this.achievementName.equals(achievement.achievementName);
        }
    }

    private static void showProgressDialog(String msg) {
        // Reuses one lazily created indeterminate dialog, so later calls only change its message
        // and show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    private static void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Writes data as the contents of the named snapshot, creating it when missing, and lets Play
     * resolve open conflicts by keeping the most recently modified version. Does nothing when
     * signed out. getBytes uses the platform default charset, which matches new String(data) in
     * readSnapshot.
     */
    public static void save(final String filename, final String data) {

        // Convert the data to bytes
        final byte[] dataBytes = data.getBytes();

        //Cannot save if you are not connected
        if(snapshotsClient == null)
            return;

        // Open the snapshot, creating if necessary
        snapshotsClient.open(filename, true /* create */,
                SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(getActivityContext(),
                        new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                            @Override
                            public void onComplete(
                                    Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                if (task.isSuccessful()) {
                                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                                    saveDataResult(result, dataBytes);
                                } else {
                                    // handle error
                                    Log.e(TAG, "saveInCloud(): failure", task.getException());

                                }
                            }
                        });
    }

    /**
     * Opens without creating; failures are only logged, and successful results go to readSnapshot.
     */
    public static void loadSnapshot(final String filename) {

        if(snapshotsClient == null)
            return;

        // Open the existing snapshot
        snapshotsClient.open(filename, false /* Do not create */)
                .addOnCompleteListener(getActivityContext(),
                        new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                            @Override
                            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                if (task.isSuccessful()) {
                                    DataOrConflict<Snapshot> result = task.getResult();
                                    readSnapshot(result);
                                } else {
                                    Log.e(TAG, "loadSnapshot(): failure", task.getException());
                                }
                            }
                        });
    }

    /**
     * On a conflict only the snapshot with the later last-modified timestamp is read, and
     * snapshotA wins when the two timestamps are equal.
     */
    private static void readSnapshot(DataOrConflict<Snapshot> dataOrConflict) {

        Snapshot snapshot = null;

        if(dataOrConflict.isConflict()) {

            // There was a conflict.  Try to resolve it in a simple way
            Log.w(TAG, "Data conflict ! Let's try to resolve this");

            SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();

            // Get the two snapshots...
            Snapshot snapshotA = conflict.getSnapshot();
            Snapshot snapshotB = conflict.getConflictingSnapshot();

            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            snapshot = snapshotA;

            if (snapshotA.getMetadata().getLastModifiedTimestamp() <
                    snapshotB.getMetadata().getLastModifiedTimestamp()) {
                snapshot = snapshotB;
            }
        }
        else {
            // There was no conflict, so just use the snapshot
            snapshot = dataOrConflict.getData();
        }

        // The contents are passed to native code before discardAndClose, so the snapshot is still
        // open while they are read; on IOException only log lines are written and native code
        // receives nothing.
        try {
            // Read the byte content of the saved game.
            byte[] data = snapshot.getSnapshotContents().readFully();

            // Send the data to native code
            loadDataCallback(snapshot.getMetadata().getTitle(), new String(data));

            // don't forget to "close" the snapshot !!!
            snapshotsClient.discardAndClose(snapshot);

        } catch (IOException err) {
            Log.e(TAG, "erreur à la tentative de lecture de la snapshot :");
            Log.e(TAG, err.getLocalizedMessage());
            return;
        }
    }

    /**
     * Only the path without a conflict writes: the bytes replace the snapshot contents and
     * commitAndClose saves them with the metadata unchanged. On a conflict the data is only logged
     * and not written.
     */
    private static void saveDataResult(DataOrConflict<Snapshot> dataOrConflict, byte[] dataBytes) {
        Snapshot snapshot = null;

        // Commit the operation ! without metaData (nothing to change except data bytes)
        SnapshotMetadataChange changes = SnapshotMetadataChange.EMPTY_CHANGE;

        if (dataOrConflict.isConflict()) {
            // There was a conflict.
            // the file has been modified since the last read/open.
            // DEBUG: You can check what you saved and try to resolve this !
            SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
            Log.w(TAG, "conflit de données : " + conflict);

            // Note: You can resolve the CONFLICT by selecting the one you want (read),
            // And then saved it...
        }
        else {
            // There was no conflict, so just use the snapshot
            snapshot = dataOrConflict.getData();

            // Write the byte data in the file and commit
            snapshot.getSnapshotContents().writeBytes(dataBytes);
            snapshotsClient.commitAndClose(snapshot, changes);
        }
    }

    // ************** NATIVE FUNCTIONS IMPLEMENTED IN C++ CODE ******************* //

    static native void loadDataCallback( String filename, String data);
}
