package com.tm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.zalrerix.monitoring.CoreMediator;

import org.robolectric.Robolectric;

/** The phone's SMS store under content://sms: one table with the columns SmsCounter reads. */
public class SmsStore extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers the store as the provider of content://sms. */
	public static void install() {
		Robolectric.setupContentProvider(SmsStore.class, "sms");
	}

	/** Adds a message of the given type (1 received, 2 sent, 5 failed) through the content resolver. */
	public static void add(int type, long date, String body, int errorCode) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("date", date);
		values.put("body", body);
		values.put("error_code", errorCode);
		CoreMediator.getContext().getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, date INTEGER, body TEXT, error_code INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("sms");
		return builder.query(db, projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
