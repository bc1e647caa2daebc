package com.obvavia.kidschoicesports;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvavia.kidschoicesports.models.Instance;
import com.obvavia.kidschoicesports.util.SeedPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Loads stubs/sample-event.sql (the stand-in for the event server's data) through the
 * provider's sql URI, as downloaded event data would be, and selects instances.
 */
public class SampleData {
	public static final String SAMPLE_FILE = "stubs/sample-event.sql";

	public static void load(Context ctx) {
		String sql;
		try {
			// The path is relative to the working directory, so tests must run from the directory
			// that holds stubs/.
			sql = new String(Files.readAllBytes(Paths.get(SAMPLE_FILE)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + SAMPLE_FILE, e);
		}
		Uri uri = Uri.parse("content://" + ctx.getPackageName() + "/" + ctx.getString(R.string.sql_path));
		// Statements are split on every ";", so no statement in the file may contain one inside a
		// literal.
		for (String statement : sql.split(";")) {
			// Chunks left with only "--" comment lines or whitespace, such as the text after the
			// last ";", are skipped.
			if (statement.replaceAll("(?m)^--.*$", "").trim().length() > 0) {
				ContentValues values = new ContentValues();
				values.put("sql", statement);
				// Each statement must report exactly one result from the provider; anything else
				// stops loading and names the statement.
				if (ctx.getContentResolver().update(uri, values, null, null) != 1) {
					throw new IllegalStateException("sample statement failed: " + statement);
				}
			}
		}
		// This copies settings out of the freshly loaded tables, so it has to run after all
		// statements.
		SeedPreferences.copySettingsFromDatabase(ctx);
	}

	/**
	 * Makes the instance with this id the current one.
	 */
	public static void selectInstance(Context ctx, long id) {
		// The id must exist in the loaded data; the first row is read without checking.
		Cursor c = Instance.getInstanceCursor(ctx, id);
		c.moveToFirst();
		Instance.getInstanceFromCursor(c).setAsCurrentInstance(SeedPreferences.getSettings(ctx));
		c.close();
	}
}
