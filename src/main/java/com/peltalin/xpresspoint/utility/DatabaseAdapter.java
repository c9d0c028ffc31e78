/*
 * Keeps a local SQLite cache in three tables: Module stores JSON text keyed by a module type and
 * module id, Setting stores JSON text keyed by a single content key, and UpdatedModule stores bare
 * type and id pairs whose mere presence acts as a flag. Each table has its own insert, lookup and
 * update or delete methods, and they meet only through these shared key columns. Nothing enforces
 * unique keys, so a caller picks insert or update itself; a null from a lookup, or zero from an
 * update, shows that no row exists yet.
 */
package com.peltalin.xpresspoint.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAdapter extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and recreates
     * every table and so discards all cached rows.
     */
    private static final int DATABASE_VERSION = 2;

    
    /**
     * Database Name
     */
    private static final String DATABASE_NAME = "CMS";

    /**
     * Table Names
     */
    
    private static final String TABLE_MODULE = "Module";
    private static final String TABLE_SETTING = "Setting";
    private static final String TABLE_UPDATED_MODULE = "UpdatedModule";

    /**
     * Column names
     */
    private static final String KEY_ID = "id";
    private static final String KEY_JSON = "Json";
    private static final String KEY_Module = "ModuleType";
    private static final String KEY_ModuleID = "ModuleId";
    private static final String KEY_Content = "Content";

    public DatabaseAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // The AUTOINCREMENT id is never read by the methods below; rows are always found by module
        // type and module id.
        String table1 = "CREATE TABLE IF NOT EXISTS " + TABLE_MODULE + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_Module + " TEXT NOT NULL, "
                + KEY_ModuleID + " TEXT NOT NULL, "
                + KEY_JSON + " TEXT NOT NULL)";

        String table2 = "CREATE TABLE IF NOT EXISTS " + TABLE_SETTING + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_Content + " TEXT NOT NULL, "
                + KEY_JSON + " TEXT NOT NULL)";
        
        // This table has no JSON column, because only whether a matching row exists is ever
        // queried.
        String table3 = "CREATE TABLE IF NOT EXISTS " + TABLE_UPDATED_MODULE + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_Module + " TEXT NOT NULL, "
                + KEY_ModuleID + " TEXT NOT NULL)";
        
        // IF NOT EXISTS lets onUpgrade call this again right after dropping the tables, and keeps
        // a repeat call harmless.
        db.execSQL(table1);
        db.execSQL(table2);
        db.execSQL(table3);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MODULE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPDATED_MODULE);

        // Create tables again
        onCreate(db);
    }

    /**
     * Every call adds a new row, even when the same type and id pair is already stored, so callers
     * wanting a single entry should try updateModule first.
     */
    public void insertJson(String Json, String Name, String Code)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_Module, Name);
        values.put(KEY_ModuleID, Code);
        values.put(KEY_JSON, Json);
        // Inserting Row
        db.insert(TABLE_MODULE, null, values);
        db.close(); // Closing database connection
    }

    public String getJson(String key, String val)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Only the Json column is requested, so column index 0 below is that value; with duplicate
        // rows, whichever row the query yields first is used.
        Cursor cursor = db.query(TABLE_MODULE, new String[] { KEY_JSON }, KEY_Module+"=? and "+KEY_ModuleID+"=?", new String[] { key,val }, null,null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // An empty cursor yields null, which tells a missing entry apart from a stored empty
        // string.
        String Json = cursor.getCount() > 0 ? cursor.getString(0) : null;
        cursor.close();
        return Json;
    }
    
    /**
     * Returns the count of rows rewritten; every row matching both keys is changed, and 0 means
     * nothing matched, so an insert is needed instead.
     */
    public int updateModule(String Json, String Name, String Code) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_JSON, Json);
        // updating row
        return db.update(TABLE_MODULE, values, KEY_Module+"=? and "+KEY_ModuleID+"=?", new String[]{Name,Code});
    }

    public void insertUpdatedModule(String Name, String Code)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_Module, Name);
        values.put(KEY_ModuleID, Code);
        // Inserting Row
        db.insert(TABLE_UPDATED_MODULE, null, values);
        db.close(); // Closing database connection       
    }
    
    /**
     * Answers with the string "1" when at least one flag row matches both the type and the id,
     * otherwise "0".
     */
    public String getUpdateStatus(String Name, String moduleid)
    {
    	String result = "";

    	// A NULL comparison never matches a row
    	if (Name == null || moduleid == null) {
    		return "0";
    	}
    	
    	String selectQuery = "SELECT * FROM " + TABLE_UPDATED_MODULE + " WHERE " + KEY_Module + " = ? AND " + KEY_ModuleID + " = ?";
    	SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{Name, moduleid});
        
        // moveToFirst returns false on an empty cursor, so this is an existence test that ignores
        // the column contents.
        if (c.moveToFirst()) {
            result = "1";
        }
        else
        {
        	result = "0";
        }
        c.close();
    	
    	return result;
    }
    
    /**
     * Matches on module type alone, so a flag row for any module id of that type gives "1".
     */
    public String getStatus(String Name)
    {
    	String result = "";

    	// A NULL comparison never matches a row
    	if (Name == null) {
    		return "0";
    	}
    	
    	String selectQuery = "SELECT * FROM " + TABLE_UPDATED_MODULE + " WHERE " + KEY_Module + " = ?";
  
    	SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{Name});
        
        if (c.moveToFirst()) {
            result = "1";
        }
        else
        {
        	result = "0";
        }
        c.close();
    	
    	return result;
    }
    
    /**
     * Removes only the flag rows in UpdatedModule; the JSON rows in Module are left untouched.
     */
    public void deleteModule(String Name, String Code)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_UPDATED_MODULE, KEY_Module+"=? and "+KEY_ModuleID+"=?", new String[]{Name,Code});
        db.close();
    }
    
    /**
     * Clears every flag row of the given type whatever its module id; deleteExtra below does
     * exactly the same.
     */
    public void deleteStyle(String Name)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_UPDATED_MODULE, KEY_Module+"=?", new String[]{Name});
        db.close();
    }
    
    public void deleteExtra(String Name)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_UPDATED_MODULE, KEY_Module+"=?", new String[]{Name});
        db.close();
    }

    /**
     * Like insertJson, this appends a new row on each call, even when the key is already stored.
     */
    public void insertSetting(String Json, String Key)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_Content, Key);
        values.put(KEY_JSON, Json);
        // Inserting Row
        db.insert(TABLE_SETTING, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Follows the same pattern as getJson: the first matching row's JSON is returned, or null if
     * the key is absent.
     */
    public String getJsonSetting(String key)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_SETTING, new String[] { KEY_JSON }, KEY_Content+"=?", new String[] { key }, null,null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        String Json = cursor.getCount() > 0 ? cursor.getString(0) : null;
        cursor.close();
        return Json;
    }


    /**
     * Rewrites every Setting row with this key and returns their count; 0 means the key has no row
     * yet.
     */
    public int updateSetting(String Json, String Content) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_JSON, Json);
        // updating row
        return db.update(TABLE_SETTING, values, KEY_Content+"=?", new String[]{Content});
    }

}
