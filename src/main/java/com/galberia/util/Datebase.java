package com.galberia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Leaderboard database. Table order1 holds one saved score a row, its columns in the order the
 * leaderboard reads them; cash is numeric so that scores sort by value.
 */
public class Datebase extends SQLiteOpenHelper {
	public Datebase(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Readers fetch columns by index, so keep this order: name is column 1, cash column 2.
		db.execSQL("create table " + Global.TABEL_NAME
				+ "(_id integer primary key autoincrement, name text, cash integer, health integer, reputation integer)");
	}

	/**
	 * An empty onUpgrade leaves an existing order1 table as it is when the version number rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
