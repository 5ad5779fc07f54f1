/*
 * Wraps a SQLite database named general with three tables that have no keys: string settings,
 * achievement counts by name, and integer stats by name and type. Every public read or write opens
 * the database and closes the helper itself, so callers need not manage the connection, although
 * the constructor leaves it open. Because no column is unique, every setter and incrementer
 * deletes existing rows for the key before inserting one. This keeps one row per key as long as
 * writes go through these methods.
 */
package com.tordador.CowCraps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbAdapter {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "general";
    
    private final Context context;    
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DbAdapter(Context ctx){
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
        open();
    }
        
    private class DatabaseHelper extends SQLiteOpenHelper{
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        // Creates the settings, achievements and stats tables
        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL("create table settings (name TEXT, value TEXT);");
        	db.execSQL("create table achievements (name TEXT, times INTEGER);");
        	db.execSQL("create table stats (name TEXT, type TEXT, value INTEGER);");
        }

        /**
         * Empty, so raising DATABASE_VERSION would leave the existing tables unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	
        }
    }  

    public DbAdapter open() throws SQLException {
        // On first use this creates the database file and runs onCreate to build the tables.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    public long setSetting(String name, String value){
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", name);
        initialValues.put("value", value);
        // Deleting first stands in for an upsert, since settings has no key. deleteSetting closes
        // the helper, which is why the next line reopens it.
        deleteSetting(name);
        open();
        long id = db.insert("settings", null, initialValues);
        close();
        return id;
    }
    
    /**
     * Stored as "1" or "0". getSettingBoolean treats only "1" as true, so an unset setting reads
     * as false.
     */
    public long setSetting(String name, boolean value){
    	String sValue = "0";
    	if(value) sValue = "1";
    	return setSetting(name, sValue);
    }
    
    public long setSetting(String name, int value){
    	return setSetting(name, Integer.toString(value));
    }
    
    public void deleteSetting(String name){
    	open();
        db.execSQL("DELETE FROM settings WHERE name=?", new String[]{name});
        close();
    }
    
    public String getSetting(String name){
        open();
        Cursor c = db.rawQuery("SELECT value FROM settings WHERE name=?", new String[]{name});
        // A missing name yields "", which getSettingBoolean reads as false and getSettingInt as 0.
        String result = "";
        if(c.getCount() != 0){
            c.moveToFirst();
            result = c.getString(c.getColumnIndex("value"));
        }
        c.close();
        close();
        return result;
    }
    
    public Boolean getSettingBoolean(String name){
    	return getSetting(name).equals("1");
    }
    
    public int getSettingInt(String name){
    	String sValue = getSetting(name);
    	int i = 0;
    	// Non-numeric or empty values fall back to 0 instead of throwing. For example, "12" gives
    	// 12 and "" gives 0.
    	try{
    		i = Integer.parseInt(sValue);
    	}
    	catch(NumberFormatException e){}
    	return i;
    }
    
    
    /**
     * Read, delete and insert each open and close separately, replacing the row so a count of 2
     * becomes 3. An unseen name is written as 1. The return value is the row id from insert, which
     * is −1 on failure.
     */
    public long incrementAchievement(String name){
    	int previousCount = getAchievement(name);
    	previousCount += 1;
    	deleteAchievement(name);
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", name);
        initialValues.put("times", previousCount);
    	open();
        long id = db.insert("achievements", null, initialValues);
        close();
        return id;
    }
    
  
    public int getAchievement(String name){
        open();
        Cursor c = db.rawQuery("SELECT times FROM achievements WHERE name=?", new String[]{name});
        int result = 0;
        // An absent name counts as 0, which Achievement treats as not earned.
        if(c.getCount() != 0){
            c.moveToFirst();
            result = c.getInt(c.getColumnIndex("times"));
        }
        c.close();
        close();
        return result;
    }
    
    public void deleteAchievement(String name){
    	open();
        db.execSQL("DELETE FROM achievements WHERE name=?", new String[]{name});
        close();
    }
    
    /*=============================================*/
    /*====================STATS====================*/
    /*=============================================*/
    
    
    public int getStat(String name, String type){
        open();
        Cursor c = db.rawQuery("SELECT value FROM stats WHERE name=? AND type=?", new String[]{name, type});
        int result = 0;
        if(c.getCount() != 0){
            c.moveToFirst();
            result = c.getInt(c.getColumnIndex("value"));
        }
        c.close();
        close();
        return result;
    }
    
    
    /**
     * Same replace pattern as incrementAchievement, keyed by name and type together. For example,
     * (Opie, played) goes from 4 to 5.
     */
    public long incrementStat(String name, String type){
    	int previousCount = getStat(name, type);
    	previousCount += 1;
    	deleteStat(name, type);
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", name);
        initialValues.put("type", type);
        initialValues.put("value", previousCount);
    	open();
        long id = db.insert("stats", null, initialValues);
        close();
        return id;
    }
    
    /**
     * Removes every row for that name and type pair, so any extra rows for the pair are cleared
     * too.
     */
    public void deleteStat(String name, String type){
    	open();
        db.execSQL("DELETE FROM stats WHERE name=? AND type=?", new String[]{name, type});
        close();
    }
}
