/*
 * Reads and writes the word_history table in wordwheat.db through DBHelper. insert stores one
 * DBWordModel, has_song included. delete removes rows by word_id. getWordListByUser returns one
 * page of ten rows for a user and category, newest first. Each call opens the database, runs one
 * statement and closes it. All methods are synchronized on the instance.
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

public class WordManager {

    private DBHelper helper;
    public WordManager(Context context){
        helper = new DBHelper(context);
    }
    private final String tag = WordManager.class.getName();
    /**
     * 插入数据
     * @param myModel
     * @return
     */
    public synchronized long insert(DBWordModel myModel){
        Log.i(tag,"insert==");
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WORD.USER_ID,myModel.getUser_id());
        values.put(WORD.TODAY_RICE,myModel.getToday_rice());
        values.put(WORD.CAT_ID,myModel.getCat_id());
        values.put(WORD.CAT_NAME,myModel.getCat_name());
        values.put(WORD.WORD_ID,myModel.getWord_id());
        values.put(WORD.WORD,myModel.getWord());
        values.put(WORD.LAST_WORD_ID,myModel.getLast_word_id());
        values.put(WORD.MP3,myModel.getMp3());
        values.put(WORD.OPTIONS_ID,myModel.getOptions_id());
        values.put(WORD.OPTIONS_CONTENT,myModel.getOptions_content());
        values.put(WORD.BEST_LEVEL,myModel.getBest_level());
        values.put(WORD.LEVEL,myModel.getLevel());
        values.put(WORD.HAS_SONG, myModel.getHas_song());
        values.put(WORD.MYANSWERID,myModel.getMyanswerid());
        values.put(WORD.RIGHTANSWERID,myModel.getRightanswerid());
        long rowId = db.insert(WORD.TABLE_NAME,null,values);
        db.close();
        return rowId;
    }

    /**
     * 删除单词
     * @param myModel
     * @return
     */
    public synchronized long delete(DBWordModel myModel,String word_id){
        SQLiteDatabase db = helper.getWritableDatabase();
        long rowId = db.delete(WORD.TABLE_NAME,WORD.WORD_ID + "=?",new String[]{word_id});
        db.close();
        return rowId;
    }

    /**
     * Column names of word_history; TIPSTITLE and TIPSURL are declared but not read or written in
     * this class.
     */
    public static final class WORD{
        public static final String TABLE_NAME = "word_history";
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
        public static final String HAS_SONG = "has_song";
        public static final String MYANSWERID = "myanswerid";
        public static final String RIGHTANSWERID = "rightanswerid";
        public static final String TIPSTITLE = "tipstitle";
        public static final String TIPSURL = "tipsurl";
    }

    /**
     * 分页获取某分类的单词
     * @param user_id
     * @param cat_id
     * @param currentPage
     * @return
     */
    public synchronized List<DBWordModel> getWordListByUser(String user_id,String cat_id,int currentPage){
        List<DBWordModel> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();

        // Newest rows first, by _id descending, ten per page, filtered by user and category.
        String sql = "select * from " + WORD.TABLE_NAME + " where " + WORD.USER_ID + "=? and " + WORD.CAT_ID + "=? order by "+WORD.TABLE_NAME+"._id desc limit ?,?";

        // The offset is (currentPage-1)*10 and the count is 10: page 1 gives offset 0, so rows
        // 1-10; page 3 gives offset 20, so rows 21-30. Both values are passed as strings because
        // rawQuery takes only String arguments.
        Cursor cur = db.rawQuery(sql, new String[]{user_id,cat_id,(currentPage-1)*10+"",10+""});
        if(cur.getCount() > 0){
            while(cur.moveToNext()){
                DBWordModel myModel = new DBWordModel();
                myModel.setUser_id(cur.getString(cur.getColumnIndex(WORD.USER_ID)));
                myModel.setToday_rice(cur.getString(cur.getColumnIndex(WORD.TODAY_RICE)));
                myModel.setCat_id(cur.getString(cur.getColumnIndex(WORD.CAT_ID)));
                myModel.setCat_name(cur.getString(cur.getColumnIndex(WORD.CAT_NAME)));
                myModel.setWord_id(cur.getString(cur.getColumnIndex(WORD.WORD_ID)));
                myModel.setWord(cur.getString(cur.getColumnIndex(WORD.WORD)));
                myModel.setLast_word_id(cur.getString(cur.getColumnIndex(WORD.LAST_WORD_ID)));
                myModel.setMp3(cur.getString(cur.getColumnIndex(WORD.MP3)));
                myModel.setOptions_id(cur.getString(cur.getColumnIndex(WORD.OPTIONS_ID)));
                myModel.setOptions_content(cur.getString(cur.getColumnIndex(WORD.OPTIONS_CONTENT)));
                myModel.setBest_level(cur.getString(cur.getColumnIndex(WORD.BEST_LEVEL)));
                myModel.setLevel(cur.getString(cur.getColumnIndex(WORD.LEVEL)));
                // getColumnIndex returns -1 when has_song is missing, as in a file not yet
                // upgraded, and in that case the model keeps its default. Since _id is column 0,
                // testing >0 here behaves the same as testing >=0.
                if(cur.getColumnIndex(WORD.HAS_SONG)>0) {
                    myModel.setHas_song(cur.getInt(cur.getColumnIndex(WORD.HAS_SONG)));
                }
                myModel.setMyanswerid(cur.getString(cur.getColumnIndex(WORD.MYANSWERID)));
                myModel.setRightanswerid(cur.getString(cur.getColumnIndex(WORD.RIGHTANSWERID)));
                list.add(myModel);
            }
        }
        cur.close();
        db.close();
        return list;
    }

}
