package com.obvavia.kidschoicesports.data;

import static com.obvavia.kidschoicesports.util.LogUtils.LOGW;
import static com.obvavia.kidschoicesports.util.LogUtils.makeLogTag;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvavia.kidschoicesports.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an event's database, "<name>.sqlite" or, for a versioned download,
 * "<name>_<version>.sqlite"; a new file gets the tables of assets/schema.sql.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = makeLogTag(DBHelper.class);
	private static final String SCHEMA_FILE = "schema.sql";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, and onUpgrade changes
	 * nothing.
	 */
	private static final int SCHEMA_VERSION = 1;
	// Database version of an unversioned file name
	public static final int NO_VERSION = -100;

	private final Context mContext;
	private final String mDBName;

	public DBHelper(Context context, String dbName) {
		this(context, dbName, NO_VERSION);
	}

	public DBHelper(Context context, String dbName, int version) {
		super(context, getFileName(dbName, version), null, SCHEMA_VERSION);
		mContext = context;
		mDBName = getFileName(dbName, version);
	}

	/**
	 * E.g. ("cup", 3) gives cup_3.sqlite and ("cup", NO_VERSION) gives cup.sqlite. A real version
	 * of -100 would lose its suffix.
	 */
	private static String getFileName(String dbName, int version) {
		if (version == NO_VERSION) {
			return String.format("%1$s.sqlite", dbName);
		}
		return String.format("%1$s_%2$s.sqlite", dbName, version);
	}

	/**
	 * The database's file name.
	 */
	public String getDBName() {
		return mDBName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = mContext.getAssets().open(SCHEMA_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtils.copyStream(in, out);
			in.close();
			// The text is split on every ';', so schema.sql must have none inside a literal or
			// trigger body. The empty piece after the last ';' is skipped.
			for (String statement : out.toString("UTF-8").split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
		} catch (IOException e) {
			LOGW(TAG, e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A new event database comes as a new file: nothing to upgrade
	}
}
