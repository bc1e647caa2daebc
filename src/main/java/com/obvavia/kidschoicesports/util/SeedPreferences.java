/*
 * Wraps one SharedPreferences file per skin and finds the selected skin in the default
 * preferences. copySettingsFromDatabase fills that file from the Settings table, storing every
 * value as a string. The typed getters accept either a stored Number or parseable text, so values
 * the app writes through Editor and copied text read the same way. The static hasFlag helpers read
 * integer bitmask settings of the selected skin through the application context.
 */
package com.obvavia.kidschoicesports.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.obvavia.kidschoicesports.EventApplication;
import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.DetailSettingsFlags;
import com.obvavia.kidschoicesports.enums.GeneralSettingsFlags;
import com.obvavia.kidschoicesports.enums.OptionSettingsFlags;
import com.obvavia.kidschoicesports.enums.UserDataFlags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The seed settings of a skin (one preferences file per skin): the event's Settings rows, copied
 * from its database, plus what the app stores itself. Numbers copied from the database are text;
 * the number getters read them too.
 */
public class SeedPreferences {
	/**
	 * Key in the default preferences, not in a skin's file, that holds the selected skin's name.
	 */
	private static final String PREF_SELECTED_SKIN = "SelectedSkin";
	/**
	 * File name template; for example, skin "123" uses the file SeedSettings_123.
	 */
	private static final String PREFS_FILE = "SeedSettings_%1$s";

	private final SharedPreferences mPrefs;

	private SeedPreferences(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	/**
	 * The selected skin, which also names the database; the main event's id unless another is chosen.
	 */
	public static String getSelectedSkin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SELECTED_SKIN, EventApplication.getClientEventID());
	}

	public static SeedPreferences getSettings(Context context) {
		return getSettings(context, getSelectedSkin(context));
	}

	public static SeedPreferences getSettings(Context context, String skin) {
		// Each call builds a new wrapper, but wrappers for the same skin read and write the same
		// file.
		return new SeedPreferences(context.getSharedPreferences(String.format(PREFS_FILE, skin), Context.MODE_PRIVATE));
	}

	/**
	 * Copies the Settings table's Name/Value rows of the current database into the selected skin's settings.
	 */
	public static void copySettingsFromDatabase(Context context) {
		Uri uri = Uri.parse("content://" + context.getPackageName() + "/" + context.getString(R.string.settings_path));
		Cursor c = context.getContentResolver().query(uri, new String[] { "Name", "Value" }, null, null, null);
		// A null cursor means nothing is copied and the existing settings are left untouched.
		if (c == null) {
			return;
		}
		Editor edit = getSettings(context).edit();
		while (c.moveToNext()) {
			// Values are stored as strings, even numbers. A name already present is overwritten
			// and keys missing from the table are kept. When names repeat, the last row wins.
			edit.putString(c.getString(0), c.getString(1));
		}
		c.close();
		edit.commit();
	}

	/**
	 * The given settings of the selected skin; absent ones map to null.
	 */
	public static HashMap<String, String> getLongStrings(String... keys) {
		SeedPreferences settings = getSettings(EventApplication.getContext());
		HashMap<String, String> results = new HashMap<String, String>();
		for (String key : keys) {
			// Values stored with other types come back as text through getString.
			results.put(key, settings.getString(key, null));
		}
		return results;
	}

	public static boolean hasFlag(DataType dataType, int index, OptionSettingsFlags flag) {
		// The key is the type's settings prefix plus "OptionSettings", and the flag's int is the
		// bit to test.
		return hasFlag(DataType.getSettingsPrefix(dataType, index) + "OptionSettings", flag.toInt());
	}

	public static boolean hasFlag(DataType dataType, int index, UserDataFlags flag) {
		return hasFlag(DataType.getSettingsPrefix(dataType, index) + "UserDataSettings", flag.toInt());
	}

	public static boolean hasFlag(DataType dataType, int index, DetailSettingsFlags flag) {
		return hasFlag(DataType.getSettingsPrefix(dataType, index), flag);
	}

	public static boolean hasFlag(String settingsPrefix, DetailSettingsFlags flag) {
		return hasFlag(settingsPrefix + "DetailSettings", flag.toInt());
	}

	public static boolean hasFlag(GeneralSettingsFlags flag) {
		return hasFlag("GeneralSettings", flag.toInt());
	}

	private static boolean hasFlag(String key, int bit) {
		// A missing or unparseable key reads as 0, so every flag is false. For example, a stored
		// "5" with bit 4 gives 5 & 4 = 4, which is true, and with bit 2 it gives 0, which is
		// false.
		return (getSettings(EventApplication.getContext()).getInt(key, 0) & bit) != 0;
	}

	public String getString(String key, String defValue) {
		// Reading through getAll avoids the ClassCastException that typed getters throw when the
		// stored type differs.
		Object value = mPrefs.getAll().get(key);
		return value == null ? defValue : String.valueOf(value);
	}

	public int getInt(String key, int defValue) {
		// Values outside the int range keep only their low 32 bits.
		return (int) getLong(key, defValue);
	}

	public long getLong(String key, long defValue) {
		Object value = mPrefs.getAll().get(key);
		// Numbers written by the Editor (int, long or float) are returned directly; a float loses
		// its fraction.
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			// Copied text is parsed after trimming, so " 42 " gives 42. An absent key becomes
			// "null", which fails to parse and returns defValue.
			return Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		Object value = mPrefs.getAll().get(key);
		if (value == null) {
			return defValue;
		}
		String text = String.valueOf(value);
		// Only "true" (in any case) or "1" counts as true. Any other present value, such as "yes"
		// or "0", is false rather than defValue.
		return text.equalsIgnoreCase("true") || text.equals("1");
	}

	/**
	 * A copy of the stored set (callers change it), or defValue when absent.
	 */
	public Set<String> retrieveStringSet(String key, Set<String> defValue) {
		Set<String> value = mPrefs.getStringSet(key, null);
		// The copy keeps callers' changes out of the set instance that SharedPreferences holds.
		return value == null ? defValue : new HashSet<String>(value);
	}

	public void saveStringSet(String key, Set<String> value) {
		// Each call writes synchronously on its own.
		mPrefs.edit().putStringSet(key, value).commit();
	}

	public Editor edit() {
		// Nothing is stored until commit or apply is called on the returned editor.
		return new Editor(mPrefs.edit());
	}

	/**
	 * Writes the skin's settings.
	 */
	public static class Editor implements SharedPreferences.Editor {
		/**
		 * Each put returns this wrapper, so chained calls keep the Editor type and end with its
		 * commit or apply.
		 */
		private final SharedPreferences.Editor mEditor;

		private Editor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		@Override
		public Editor putString(String key, String value) {
			mEditor.putString(key, value);
			return this;
		}

		@Override
		public Editor putStringSet(String key, Set<String> values) {
			mEditor.putStringSet(key, values);
			return this;
		}

		@Override
		public Editor putInt(String key, int value) {
			mEditor.putInt(key, value);
			return this;
		}

		@Override
		public Editor putLong(String key, long value) {
			mEditor.putLong(key, value);
			return this;
		}

		@Override
		public Editor putFloat(String key, float value) {
			mEditor.putFloat(key, value);
			return this;
		}

		@Override
		public Editor putBoolean(String key, boolean value) {
			mEditor.putBoolean(key, value);
			return this;
		}

		@Override
		public Editor remove(String key) {
			mEditor.remove(key);
			return this;
		}

		@Override
		public Editor clear() {
			mEditor.clear();
			return this;
		}

		@Override
		public boolean commit() {
			return mEditor.commit();
		}

		@Override
		public void apply() {
			mEditor.apply();
		}
	}
}
