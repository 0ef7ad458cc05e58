package net.ixsafen.forever;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

/*
 * Opens the pose database; on first use it is built from the script assets/pose.sql
 * (table pose_image: _id, poseId, url; three image rows per pose).
 */
class PoseDatabaseProvider {

	private static final String DATABASE_NAME = "pose.db";
	private static final String SCRIPT_FILE_NAME = "pose.sql";

	public SQLiteDatabase createDatabase(final Context context) {
		return new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				try {
					Scanner script = new Scanner(context.getAssets().open(SCRIPT_FILE_NAME), "UTF-8");
					script.useDelimiter(";\\s*");
					while (script.hasNext()) {
						db.execSQL(script.next());
					}
					script.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}
}
