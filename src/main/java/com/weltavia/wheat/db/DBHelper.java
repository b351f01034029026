/*
 * Creates and upgrades the app's local SQLite database "wordwheat.db" at schema version 3, with
 * three tables: word_history, userinfo and pkword. onCreate builds all three tables with "if not
 * exists". onUpgrade adds to word_history any columns an older file lacks, and uses
 * checkColumnExists to skip columns that are already there. PkWordManager, UserInfoManager and
 * WordManager each build their own DBHelper, and each of their methods opens and closes the
 * database.
 */
package com.weltavia.wheat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";
    public static final String DB_NAME = "wordwheat.db";

    public DBHelper(Context context) {
        // The version number 3 is handed to SQLiteOpenHelper: onCreate runs only when the file
        // does not exist yet, and an installed file with a lower version gets onUpgrade instead.
        super(context, DB_NAME, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh word_history already carries has_song, tipstitle and tipsurl, so a new install
        // needs none of the ALTER steps in onUpgrade.
        String sqlcreate= "create table if not exists word_history(_id integer primary key autoincrement,user_id integer,today_rice varchar(50),cat_id integer,cat_name varchar(20),word_id integer," +
                "word varchar(50),last_word_id integer,mp3 varchar(100),options_id varchar(20)," +
                "options_content varchar(100),best_level integer,level integer,has_song integer,myanswerid varchar(20),rightanswerid varchar(20),tipstitle varchar(20),tipsurl varchar(20))";
        db.execSQL(sqlcreate);

        String sqlcreate1= "create table if not exists userinfo(id integer,nickname varchar(50),phone_code integer,phone varchar(20),email varchar(20)," +
                "status integer,linker varchar(100),source integer,avatar varchar(100),create_time integer,update_time integer,Token varchar(200))";
        db.execSQL(sqlcreate1);

        // pkword declares nearly every field as varchar, user_id included, and has no has_song or
        // tips columns, unlike word_history.
        String sqlcreate2= "create table if not exists pkword(_id integer primary key autoincrement,user_id varchar(20),today_rice varchar(20),cat_id varchar(30),cat_name varchar(20),word_id varchar(30)," +
                "word varchar(50),last_word_id varchar(50),mp3 varchar(100),options_id varchar(50)," +
                "options_content varchar(50),best_level varchar(50),level varchar(50),myanswerid varchar(50),rightanswerid varchar(50))";
        db.execSQL(sqlcreate2);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch keys on the target version alone; has_song is added as TEXT here, while
        // onCreate declares it integer.
        if(3 == newVersion && !checkColumnExists(db, "word_history", "has_song")){
            db.execSQL(" ALTER TABLE word_history ADD has_song TEXT ");
        }

        if(2 == newVersion){
            if(!checkColumnExists(db, "word_history", "tipstitle")){
                db.execSQL(" ALTER TABLE word_history ADD tipstitle TEXT ");
            }
            if(!checkColumnExists(db, "word_history", "tipsurl")){
                db.execSQL(" ALTER TABLE word_history ADD tipsurl TEXT ");
            }
        }
    }

    /**
     * The test is a LIKE substring match on the table's CREATE text in sqlite_master, so any
     * column containing the name counts: asking for "level" matches a table that only has
     * best_level. Any exception is logged and reported as false.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName
            , String columnName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?"
                    , new String[]{tableName , "%" + columnName + "%"} );
            if ( null != cursor && cursor.moveToFirst() ) {
                result = true ;
            }
        }catch (Exception e) {
            Log.e(TAG,"checkColumnExists..." + e.getMessage()) ;
        }finally {
            // Closing in finally releases the cursor even when rawQuery throws.
            if(null != cursor && !cursor.isClosed()){
                cursor.close() ;
            }
        }

        return result ;
    }

}
