package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx appcompat's AppCompatActivity, served only as an AAR whose resources need
 * Android's Gradle build: a plain framework activity.
 */
public class AppCompatActivity extends Activity {
}
