/*
 * Creates and migrates a version 8 SQLite database of four tables keyed by a tblname column: table
 * descriptions, column JSON, row JSON data and name/value parameters. SQLiteOpenHelper calls
 * onCreate for a new file and onUpgrade when the stored version is lower. Both run their
 * statements in order inside one try, so an exception skips the statements after it and is only
 * printed.
 */
package com.brabevia.kmlib.kmdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.imaging.Logger;


public class KMUserAppChainDB extends SQLiteOpenHelper
{
	private final String DATABASE_NAME;
	private static final int DATABASE_VERSION = 8;

	public KMUserAppChainDB(Context context,String DatabaseName)
	{
		super(context, DatabaseName, null, DATABASE_VERSION);
		DATABASE_NAME = DatabaseName;
	}

	String sqlTblDescription = "create table if not exists tbldescription (_id integer primary key autoincrement,"
			+ "tblname varchar(20),title varchar(128),format varchar(2048),style integer" + " default 0)";
	String sqlTblColumn = "create table if not exists tblcolumn (_id integer primary key autoincrement,"
			+ "tblname varchar(20),jsontext varchar(2048))";

	String sqlTblData = "create table if not exists tbldata (_id integer primary key autoincrement,rowuuid varchar(32),"
			+ "tblname varchar(20),jsontext varchar(2048))";

	String sqlTblParam = "create table if not exists tblparam (tblname varchar(20),paramname varchar(100),"
			+ "paramval varchar(100))";



	String indexTblParam1 = "create Unique Index tblParam_idx1 on tblparam(tblname,paramname)";// 唯一索引
	/**
	 * SQLite compares table names without case, so tblData is the tbldata table above. The index
	 * keeps each rowuuid unique within one tblname.
	 */
	String indexTblData1 = "create Unique Index tblData_idx1 on tblData(tblname,rowuuid)";// 唯一索引


	@Override
	public void onCreate(SQLiteDatabase db)
	{

		Logger.logVerbose("####", "onCreate");
		try
		{
			db.execSQL(sqlTblDescription);
			db.execSQL(sqlTblColumn);
			db.execSQL(sqlTblData);
			db.execSQL(sqlTblParam);
			db.execSQL(indexTblParam1);
			db.execSQL(indexTblData1);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Logger.logVerbose("####", "onUpgrade");
		if (oldVersion < 8) {
			try {
				db.execSQL("alter table tblData add rowuuid varchar(32)");
				// Fills the new column from _id, so the row with _id 5 gets rowuuid "5". Because
				// _id is unique, every (tblname,rowuuid) pair is distinct and the unique index
				// below can be built.
				db.execSQL("update tblData set rowuuid=_id");
				db.execSQL(indexTblData1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
