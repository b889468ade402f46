/*
 * Collects a table, AND-joined selection clauses and their positional arguments, then hands them
 * to SQLiteDatabase query, update or delete. Each setter returns the builder, so calls chain.
 * where and mapToTable may be called any number of times before the final call.
 */
package com.prirovo.leprogres.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a table name, a selection joined with AND, and its arguments, then runs a query, update
 * or delete with them. Columns mapped to a table are written "table.column" in projections.
 */
public class SelectionBuilder {
	private String mTable;
	/**
	 * Maps a column name to "table.column". query rewrites any requested column found here.
	 */
	private final Map<String, String> mProjectionMap = new HashMap<String, String>();
	private final StringBuilder mSelection = new StringBuilder();
	private final ArrayList<String> mSelectionArgs = new ArrayList<String>();

	public SelectionBuilder table(String table) {
		mTable = table;
		return this;
	}

	/**
	 * Each clause is wrapped in parentheses before joining. So where("a=? OR b=?", x, y) followed
	 * by where("c=?", z) gives "(a=? OR b=?) AND (c=?)" with arguments x, y, z in that order. An
	 * empty clause is skipped together with its arguments.
	 */
	public SelectionBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		mSelection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				mSelectionArgs.add(arg);
			}
		}
		return this;
	}

	public SelectionBuilder mapToTable(String column, String table) {
		mProjectionMap.put(column, table + "." + column);
		return this;
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		if (columns != null) {
			// The caller's array is cloned so its names stay unchanged. A mapped column id becomes
			// "t.id AS id", which keeps id as the cursor's column name.
			columns = columns.clone();
			for (int i = 0; i < columns.length; i++) {
				String target = mProjectionMap.get(columns[i]);
				if (target != null) {
					columns[i] = target + " AS " + columns[i];
				}
			}
		}
		return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(mTable, values, getSelection(), getSelectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(mTable, getSelection(), getSelectionArgs());
	}

	private String getSelection() {
		return mSelection.toString();
	}

	private String[] getSelectionArgs() {
		return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
	}
}
