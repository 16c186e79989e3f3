package cm.cheer.hula.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the app's database, which starts as a copy of the one shipped in assets (tables
 * AddressInf, DBVersion and post).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String dbName = "hula.db";

	public DatabaseHelper(Context context) {
		super(context, dbName, null, 1);
		copyDatabaseFile(context, false);
	}

	/**
	 * Copies the shipped database over the app's one; without overwrite only when there is none yet.
	 */
	public static void copyDatabaseFile(Context context, boolean overwrite) {
		File dbFile = context.getDatabasePath(dbName);
		if (dbFile.exists() && !overwrite) {
			return;
		}
		dbFile.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(dbName); OutputStream out = new FileOutputStream(dbFile)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
