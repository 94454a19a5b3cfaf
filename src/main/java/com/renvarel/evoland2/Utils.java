/*
 * Static helpers that map relative file names either to the app's private files directory or to
 * the expansion resource folder named by Evoland2Loading.obbResourcesPath, report locale and
 * version details, open the store page and play waveform vibrations. The vibration helpers share
 * one lazily fetched Vibrator, which isHapticReady obtains and startHaptic and endHaptic then use.
 * mountData is implemented in native code.
 */
package com.renvarel.evoland2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class Utils {

	/**
	 * Absolute paths pass through unchanged. A relative "res.pak" becomes
	 * obbResourcesPath/OBB_NAME.
	 */
	public static String getResourcePath(String filename) {
		if (new File(filename).isAbsolute()) {
			return filename;
		}
		// Every occurrence is replaced, so sub/res.pak becomes obbResourcesPath/sub/OBB_NAME and
		// keeps its directory part.
		String mainObbName = filename.replace("res.pak", Evoland2Loading.OBB_NAME);

		return new File(Evoland2Loading.obbResourcesPath + File.separator + mainObbName).getAbsolutePath();
	}

	public static String getDocumentPath(String filename) {
		// Relative names resolve under the app's private files directory; absolute names pass
		// through unchanged.
		if (new File(filename).isAbsolute()) {
			return filename;
		}

		Context cxt = Evoland2.getContext();
		File path = cxt.getFilesDir();
		File file = new File(path.getAbsolutePath() + "/" + filename);
		Log.v("DocumentPath=", file.getAbsolutePath());

		return file.getAbsolutePath();
	}

	public static boolean exists(String filename) {
		// Tries the files-directory location first and then the resource location; for an absolute
		// name both resolve to the same file.
		File file = new File(getDocumentPath(filename));
		if (!file.exists()) {
			file = new File(getResourcePath(filename));
		}

		return file.exists();
	}

	public static boolean createDir(String filename) {
		File file = new File(getDocumentPath(filename));
		// mkdirs returns false both when creation fails and when the directory already exists.
		return file.mkdirs();
	}

	public static String getLocaleLanguage() {
		// Gives forms such as en_US, the language and country joined by an underscore.
		return Locale.getDefault().toString();
	}

	static Vibrator vibrator;

	private static void initVibrator() {
		vibrator = (Vibrator) Evoland2.getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Also obtains vibrator on the first call, which startHaptic and endHaptic need. Returns true
	 * only on API 26 or later, with a vibrator that supports amplitude control.
	 */
	public static boolean isHapticReady() {
		if (vibrator == null) initVibrator();

		if(vibrator == null) return false;

		boolean capable = true;

		// Need API 26 for amplitude
		capable &= android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
		capable &= vibrator.hasVibrator();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			capable &= vibrator.hasAmplitudeControl();
		}

		return capable;
	}

	public static void startHaptic(int index, float intensity, boolean looping) {
		Log.v("Haptic Evoland 2", "Start haptic n°" + index + " with intensity : " + intensity + " looping ? " + looping);

		long[] timing;
		int[] power;

		// A negative index plays a fixed four-step pattern: at intensity 0.5 the amplitudes are
		// 255, 255, 128 and 0 over 100, 500, 500 and 100 ms.
		if(index < 0){
			// Start code feedback (do not use the table, we don't know exactly how many pulses)
			timing = new long[]{100, 500, 500, 100};
			power = new int[]{255, Math.round(255 * intensity * 2), Math.round(255 * intensity), 0};
		} else if(index >= timings.length) {
			Log.e("Haptic Error", "Index out of upper bounds");
			return; // nothing to do
		} else {
			timing = timings[index];
			//Making a copy of the array really important to keep getting the original values
			power = powers[index].clone();

			// Scales each amplitude and truncates it, so pattern 0 at intensity 0.5 gives 50, 75,
			// 100, 125, 100 and 75.
			for(int i = 0; i < power.length; i++)
				power[i] = (int) (power[i] * intensity);
		}

		// Vibration starts at index 0; looping will happen after the end of the vibrations.
		int repeat = looping ? 0 : -1;

		VibrationEffect fx = VibrationEffect.createWaveform(timing, power, repeat);
		vibrator.vibrate(fx);
	}

	public static void endHaptic() {
		Log.v("Haptic Evoland 2", "End Haptic");
		// Needs vibrator to have been obtained by isHapticReady first.
		vibrator.cancel();
	}

	/**
	 * Each row pairs with the same row in powers, so matching rows must have equal lengths; the
	 * upper bound check in startHaptic uses timings.length.
	 */
	private static long[][] timings = { {200, 100, 200, 100, 200, 100}, { 100, 50, 100, 50, 100, 50, 100, 50, 100, 50 } };
	private static int[][] powers = { {100, 150, 200, 250, 200, 150}, { 25, 50, 75, 100, 125, 150, 175, 200, 225, 250 } };

	public static void sendToStorePage(){
		final String product_id = Evoland2.getContext().getPackageName();

		try {
			// Tries the store app's market scheme first and falls back to the web page when no
			// activity handles it.
			Evoland2.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + product_id)));
		} catch (ActivityNotFoundException anfe) {
			Evoland2.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + product_id)));
		}
	}

	public static String getVersionNumber() {
		Context context = Evoland2.getContext();

		String version;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "Unknown version";
		}

		return version;
	}

	public static String getBuildNumber() {
		Context context = Evoland2.getContext();

		// get the version code of the context
		String build;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionCode turned into text; ?? is returned when the package lookup fails.
			build = "" + pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			build = "??";
		}

		return build;
	}

	public static boolean isRelease() {
		return true;
	}

	public static native void mountData(StorageManager sm, String obbPath, OnObbStateChangeListener storageManagerCB);
}
