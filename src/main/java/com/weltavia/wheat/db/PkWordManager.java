/*
 * Stores and reads rows of the pkword table in wordwheat.db through DBHelper. insert writes one
 * DBWordModel as a row. delete empties the whole table. getWordListByUser returns every row stored
 * for one user. Each method opens the database, runs one statement and closes it again. The
 * methods are synchronized on the instance, so calls through one manager never overlap, but each
 * manager holds its own helper.
 */
package com.weltavia.wheat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.weltavia.wheat.model.DBWordModel;

import java.util.ArrayList;
import java.util.List;

public class PkWordManager {

    /**
     * Each PkWordManager owns a separate DBHelper over the same database file.
     */
    private DBHelper helper;
    public PkWordManager(Context context){
        helper = new DBHelper(context);
    }
    private final String tag = PkWordManager.class.getName();
    /**
     * 插入数据
     * @param myModel
     * @return
     */
    public synchronized long insert(DBWordModel myModel){
        Log.i(tag,"insert==");
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PKWORD.USER_ID,myModel.getUser_id());
        values.put(PKWORD.TODAY_RICE,myModel.getToday_rice());
        values.put(PKWORD.CAT_ID,myModel.getCat_id());
        values.put(PKWORD.CAT_NAME,myModel.getCat_name());
        values.put(PKWORD.WORD_ID,myModel.getWord_id());
        values.put(PKWORD.WORD,myModel.getWord());
        values.put(PKWORD.LAST_WORD_ID,myModel.getLast_word_id());
        values.put(PKWORD.MP3,myModel.getMp3());
        values.put(PKWORD.OPTIONS_ID,myModel.getOptions_id());
        values.put(PKWORD.OPTIONS_CONTENT,myModel.getOptions_content());
        values.put(PKWORD.BEST_LEVEL,myModel.getBest_level());
        values.put(PKWORD.LEVEL,myModel.getLevel());
        values.put(PKWORD.MYANSWERID,myModel.getMyanswerid());
        values.put(PKWORD.RIGHTANSWERID,myModel.getRightanswerid());
        long rowId = db.insert(PKWORD.TABLE_NAME,null,values);
        // Closing after each call means the next call opens the database again.
        db.close();
        return rowId;
    }

    /**
     * 删除单词
     * @return
     */
    public synchronized long delete(){
        SQLiteDatabase db = helper.getWritableDatabase();
        long rowId = db.delete(PKWORD.TABLE_NAME,null,null);
        db.close();
        return rowId;
    }

    /**
     * 获取用户所有单词
     * @param user_id
     * @param currentPage
     * @return
     */
    public synchronized List<DBWordModel> getWordListByUser(String user_id,int currentPage){
        List<DBWordModel> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();

        // user_id is a varchar column in pkword, so the String argument is compared as text.
        String sql = "select * from " + PKWORD.TABLE_NAME + " where " + PKWORD.USER_ID + "=?";

        Cursor cur = db.rawQuery(sql, new String[]{user_id});
        // When the user has no rows, an empty list is returned rather than null.
        if(cur.getCount() > 0){
            while(cur.moveToNext()){
                DBWordModel myModel = new DBWordModel();
                myModel.setUser_id(cur.getString(cur.getColumnIndex(PKWORD.USER_ID)));
                myModel.setToday_rice(cur.getString(cur.getColumnIndex(PKWORD.TODAY_RICE)));
                myModel.setCat_id(cur.getString(cur.getColumnIndex(PKWORD.CAT_ID)));
                myModel.setCat_name(cur.getString(cur.getColumnIndex(PKWORD.CAT_NAME)));
                myModel.setWord_id(cur.getString(cur.getColumnIndex(PKWORD.WORD_ID)));
                myModel.setWord(cur.getString(cur.getColumnIndex(PKWORD.WORD)));
                myModel.setLast_word_id(cur.getString(cur.getColumnIndex(PKWORD.LAST_WORD_ID)));
                myModel.setMp3(cur.getString(cur.getColumnIndex(PKWORD.MP3)));
                myModel.setOptions_id(cur.getString(cur.getColumnIndex(PKWORD.OPTIONS_ID)));
                myModel.setOptions_content(cur.getString(cur.getColumnIndex(PKWORD.OPTIONS_CONTENT)));
                myModel.setBest_level(cur.getString(cur.getColumnIndex(PKWORD.BEST_LEVEL)));
                myModel.setLevel(cur.getString(cur.getColumnIndex(PKWORD.LEVEL)));
                myModel.setMyanswerid(cur.getString(cur.getColumnIndex(PKWORD.MYANSWERID)));
                myModel.setRightanswerid(cur.getString(cur.getColumnIndex(PKWORD.RIGHTANSWERID)));
                list.add(myModel);
            }
        }
        cur.close();
        db.close();
        return list;
    }

    /**
     * Column names matching the pkword CREATE statement in DBHelper; there is no constant for _id,
     * so _id is never read back.
     */
    public static final class PKWORD{
        public static final String TABLE_NAME = "pkword";
        public static final String USER_ID = "user_id";
        public static final String TODAY_RICE = "today_rice";
        public static final String CAT_ID = "cat_id";
        public static final String CAT_NAME = "cat_name";
        public static final String WORD_ID = "word_id";
        public static final String WORD = "word";
        public static final String LAST_WORD_ID = "last_word_id";
        public static final String MP3 = "mp3";
        public static final String OPTIONS_ID = "options_id";
        public static final String OPTIONS_CONTENT = "options_content";
        public static final String BEST_LEVEL = "best_level";
        public static final String LEVEL = "level";
        public static final String MYANSWERID = "myanswerid";
        public static final String RIGHTANSWERID = "rightanswerid";
    }

}
