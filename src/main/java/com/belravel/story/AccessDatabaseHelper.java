package com.belravel.story;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The stories database. The column order of stories matters: getStoryById reads SELECT * by
 * position. The updated column is added later by LessonDataSource.addUpdatedColumn.
 */
public class AccessDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "stories.db";

	public AccessDatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Creates the database with its tables when it does not exist yet.
	 */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE stories (id INTEGER PRIMARY KEY, intro_img TEXT, title TEXT, tacgia TEXT, content TEXT, vote INTEGER DEFAULT 0, is_voted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE types (id INTEGER PRIMARY KEY, title TEXT, intro_img TEXT, lang TEXT)");
		db.execSQL("CREATE TABLE stories_types (type_id INTEGER, story_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
