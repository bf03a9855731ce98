/*
 * Shows a splash screen for three seconds, optionally imports migration data from external
 * storage, then starts MainActivity and finishes. The delayed startMigration either skips the
 * import or, on an Amazon build's first run, asks for read permission. The permission result and
 * the skip path both reach doReadFile, which reads the file unless skipped and always ends in
 * startGame. A denied permission goes straight to startGame.
 */
package com.renroto.wonderpark;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bradaza.tools.Misc;
import com.bradaza.tools.Preferences;
import com.renroto.tools.XOREncryption;

import java.io.File;
import java.io.FileInputStream;

public class SplashScreenActivity extends Activity {
	/**
	 * Delay before startMigration runs, in milliseconds.
	 */
	private final int SPLASH_DELAY_MS = 3000;
	static final int AGEGATE_MAX_YEAR_DIFF = 100;

	//get url activity
	static final int OPEN_URL_ACTIVITY = 1000;

	SplashScreenActivity mActivity = null;

	private static String[] PERMISSIONS_STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
	/**
	 * Static, so once set it stays true for the rest of the process and later doReadFile calls
	 * skip the file.
	 */
	private static boolean skipPogIdRead = false;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;

	public static final String INTENT_EXTRA_COPPA_SHOWN = "from_coppa";

	protected void setFullscreen() {
		try {
			// Before Jelly Bean only the navigation bar flag is applied.
			if((Build.VERSION.SDK_INT) >=  Build.VERSION_CODES.JELLY_BEAN){
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
			else
			{
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		getWindow().getDecorView().setKeepScreenOn(true);

		setFullscreen();
		mActivity = this;
		// Fades between this activity and the previous screen.
		mActivity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

		// Runs on the main thread after the delay, so the splash stays visible at least that long.
		new Handler().postDelayed( new Runnable() {
			public void run() {
				startMigration();
			}
		}, SPLASH_DELAY_MS);
	}

	protected void startGame(boolean showCoppa) {
		Intent intent = new Intent(mActivity, MainActivity.class);
		intent.putExtra(INTENT_EXTRA_COPPA_SHOWN, showCoppa);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the game does not return
		// to it.
		finish();
	}

	protected void openUrl(String url) {
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		//only open when some app can handle the url
		if (webIntent.resolveActivity(getPackageManager()) != null)
			startActivityForResult(webIntent, OPEN_URL_ACTIVITY);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

	public void startMigration() {
		// Skips the import on non-Amazon builds, or when both flags are saved. On an Amazon first
		// launch neither flag exists, so "_migration_first_time" is saved and the permission path
		// runs. A later launch skips only if a read also saved "_migration_done"; if the file was
		// missing, it tries again.
		if ((Preferences.inPreferences("_migration_done") && Preferences.inPreferences("_migration_first_time"))
				|| !Misc.isAmazonIAP()) {
			skipPogIdRead = true;
			doReadFile();
		} else {
			Preferences.saveInPreferences("_migration_first_time", "yes", true);
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			} else {
				doReadFile();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes are ignored, which leaves the splash up with no game start.
		if (requestCode == REQUEST_EXTERNAL_STORAGE){
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				doReadFile();
			} else {
				startGame(false);
			}
		}
	}

	protected void onNewIntent() {
		Log.d("SingleTop", "SingleTop " + " SplashScreenActivity this = '" + this.toString() + "'");
	}

	public void doReadFile() {
		if (skipPogIdRead == false) {
			String path = Environment.getExternalStorageDirectory().toString();
			FileInputStream fis = null;
			try {
				// Any failure here, such as a missing file, is caught and the game still starts
				// below.
				fis = new FileInputStream(new File(path + "/.peanuts_migration_save"));
				StringBuffer fileContent = new StringBuffer("");
				byte[] buffer = new byte[1024];
				int n;
				while ((n = fis.read(buffer)) != -1) {
					fileContent.append(new String(buffer, 0, n));
				}
				fis.close();

				// The file text passes through XOREncryption.encryptDecrypt before being stored
				// under "pogid".
				Preferences.saveInPreferences("pogid", XOREncryption.encryptDecrypt("RENROTO", fileContent.toString()), true);
				Preferences.saveInPreferences("_migration_done", "yes", true);
				File oldFile = new File(path + "/.peanuts_migration_save");
				File newFile = new File(path + "/.data_tmp");
				// Renaming moves the file off the read path, so it is not imported again.
				oldFile.renameTo(newFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached on every path, whether the file was read, skipped or failed.
		mActivity.startGame(false);
	}
}
