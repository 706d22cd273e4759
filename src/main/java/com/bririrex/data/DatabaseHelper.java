/*
 * Stores JSON messages per session name in one SQLite table and reads back a session's latest 20
 * as a JSONArray, oldest first, each tagged with its row _id as messageId.
 */
package com.bririrex.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	static final String CREATE_TABLE = "CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_name VARCHAR, content TEXT, ts BIGINT, message_id BIGINT);";

	 public DatabaseHelper(Context context, 
	 String name, SQLiteDatabase.CursorFactory factory, 
	 int version) { 
	 super(context, name, factory, version); 
	 } 
	 
	 public DatabaseHelper(Context context, 
	 String name, int version) { 
	 this(context, name, null, version); 
	 } 
	 
	 @Override 
	 public void onCreate(SQLiteDatabase db) { 
	 db.execSQL(CREATE_TABLE); 
	 }
	 
	@Override 
	 public void onUpgrade(SQLiteDatabase db,  
	 int oldVersion,  
	 int newVersion) { 
	 }
	
	public void insertMessage(String sessionName, Object json) {
		// ts holds whole seconds, e.g. 12345 ms becomes 12.
		this.getReadableDatabase().execSQL("insert into messages(session_name,content,ts) values(?,?,?);", new Object[] {sessionName, json.toString(), System.currentTimeMillis() / 1000});
	}
	
	public Object getMessages(String sessionName) {
		// Descending _id with limit 20 keeps the 20 newest rows; they are reversed below.
		Cursor cursor = this.getReadableDatabase().rawQuery("select * from messages where session_name=? order by _id desc limit 20", new String[] {sessionName});
		Object jsonArray = JsonUtils.New(true);
		while (cursor.moveToNext()) {
			// Unreadable content parses to null, which setLong and add both ignore, so that row is
			// dropped.
			Object json = JsonUtils.Parse(cursor.getString(cursor.getColumnIndex("content")));
			JsonUtils.setLong(json, "messageId", cursor.getLong(cursor.getColumnIndex("_id")));
			JsonUtils.add(json, jsonArray);
		}
		Object newArray = JsonUtils.New(true);
		int length = JsonUtils.length(jsonArray);
		for (int i=0; i<length; i++) {
			// Reads the newest-first array backwards, so ids 30 down to 11 come out as 11 up to
			// 30.
			JsonUtils.add(JsonUtils.getObject(jsonArray, length - 1 - i), newArray);
		}
		cursor.close();
		return newArray;
	}
}
