/*
 * Defines the schema of one SQLite table that stores video entries, together with constants for
 * its column names and for each column's position. onCreate builds the CREATE TABLE statement from
 * those name constants, column by column. onUpgrade drops the table and rebuilds it through
 * onCreate.
 */
package com.gartalin.tudouwidget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	 public static final String TB_NAME = "flv_info";
	 public static final String ID = "_id";
	 public static final String TYPE = "type";
	 public static final String ITEM = "item";
	 public static final String TITLE = "title";
	 public static final String SUMMARY = "summary";
	 public static final String CHANNEL = "channel";
	 public static final String AUTHOR = "author";
	 public static final String URL = "url";
	 public static final String ALBUMID = "albumID";
	 public static final String ALBUMTITLE = "albumtitle";
	 public static final String TOTALTIME= "totalTime";
	 public static final String BITMAP = "bitmap";
	 
	 /**
	  * 从视频列表对象中取字段值，0对应id字段，1对应type字段，依次类推
	  **/
	 public static int off = 0;
	 /**
	  * The offsets follow the column order in onCreate: _id is 0, type is 1, and so on up to
	  * bitmap at 11. Adding or reordering a column means changing both places.
	  */
	 public static int id_index = off + 0;
	 public static int type_index = off + 1;
	 public static int item_index = off + 2;
	 public static int title_index = off + 3;
	 public static int summary_index = off + 4;
	 public static int channel_index = off + 5;
	 public static int author_index = off + 6;
	 public static int url_index = off + 7;
	 public static int albumid_index = off + 8;
	 public static int albumtitle_index = off + 9;
	 public static int totaltime_index = off + 10;
	 public static int bitmap_index = off + 11;
		
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}	
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TB_NAME);
		sb.append(" (");
		// In SQLite, an INTEGER PRIMARY KEY column aliases the rowid, so a row inserted without an
		// _id is given one automatically.
		sb.append(ID).append(" INTEGER PRIMARY KEY,");
		sb.append(TYPE).append(" INTEGER,");
		sb.append(ITEM).append(" VARCHAR,");
		sb.append(TITLE).append(" VARCHAR,");
		sb.append(SUMMARY).append(" VARCHAR,");
		sb.append(CHANNEL).append(" VARCHAR,");
		sb.append(AUTHOR).append(" VARCHAR,");
		sb.append(URL).append(" VARCHAR,");
		sb.append(ALBUMID).append(" VARCHAR,");
		sb.append(ALBUMTITLE).append(" VARCHAR,");
		sb.append(TOTALTIME).append(" INTEGER,");
		// This is the last column, so it has no trailing comma; a new column appended after it
		// needs one added here.
		sb.append(BITMAP).append(" BLOB");
		sb.append(")");
		db.execSQL(sb.toString());
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising the database version deletes every stored row, because the table is dropped
		// before it is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
        onCreate(db);		
	}
}
