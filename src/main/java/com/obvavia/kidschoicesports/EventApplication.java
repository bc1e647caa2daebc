package com.obvavia.kidschoicesports;

import static com.obvavia.kidschoicesports.util.LogUtils.LOGW;
import static com.obvavia.kidschoicesports.util.LogUtils.makeLogTag;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvavia.kidschoicesports.data.DBHelper;
import com.obvavia.kidschoicesports.util.FileUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.UrbanAirshipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The application: keeps its context, installs the skin art and sets up images, settings and push.
 */
public class EventApplication extends Application {
	private static final String TAG = makeLogTag(EventApplication.class);
	private static final String PREF_DATABASE_VERSION = "DatabaseVersion";
	private static final String SKIN_ASSETS = "skin";

	private static Context sContext;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Kept before onCreate: the content provider is created first and needs it
		sContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set up first, because the list cells show their images through
		// ImageLoader.getInstance().
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		installSkin();
		// Runs before getSettings below, so the push setup reads the settings after they are
		// copied.
		SeedPreferences.copySettingsFromDatabase(this);

		SeedPreferences settings = SeedPreferences.getSettings(this);
		// A push setup failure, or a client event id that Integer.valueOf can't parse, is only
		// logged, and the app still starts.
		try {
			UrbanAirshipUtils.setupUrbanAirship(this, settings);
			UrbanAirshipUtils.registerClientId(settings, Integer.valueOf(getClientEventID()));
		} catch (Exception e) {
			LOGW(TAG, e.getMessage());
		}
	}

	/**
	 * Copies the skin's art from the assets into the skin's cache folder, where it is missing.
	 */
	private void installSkin() {
		String skinPath = FileUtils.getSkinPath(this);
		AssetManager assets = getAssets();
		try {
			// Each name in the skin asset folder becomes the file name in the skin path template.
			for (String name : assets.list(SKIN_ASSETS)) {
				File file = new File(String.format(skinPath, name));
				// A file already in the cache is kept, so the assets never overwrite it.
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					InputStream in = assets.open(SKIN_ASSETS + "/" + name);
					OutputStream out = new FileOutputStream(file);
					FileUtils.copyStream(in, out);
					out.close();
					in.close();
				}
			}
		} catch (IOException e) {
			LOGW(TAG, e.toString());
		}
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * The main event's id: the default skin and the versioned database's name.
	 */
	public static String getClientEventID() {
		// Needs sContext, which attachBaseContext sets.
		return sContext.getString(R.string.client_event_id);
	}

	/**
	 * The version of the downloaded event database, DBHelper.NO_VERSION when it is unversioned.
	 */
	public static int getDatabaseVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_DATABASE_VERSION, DBHelper.NO_VERSION);
	}
}
