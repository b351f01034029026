/*
 * Reads and writes the userinfo table in wordwheat.db through DBHelper. insert stores one
 * UsersModel as a row, and getUser reads a row back by its id column. Each method opens the
 * database, runs one statement and closes it. Both methods are synchronized on the instance.
 */
package com.weltavia.wheat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltavia.wheat.model.UsersModel;

public class UserInfoManager {

    private DBHelper helper;
    
    public UserInfoManager(Context context){
        helper = new DBHelper(context);
    }

    /**
     * 插入用户
     * @param myModel
     * @return
     */
    public synchronized long insert(UsersModel myModel){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WORD.ID,myModel.getId());
        values.put(WORD.NICKNAME,myModel.getNickname());
        values.put(WORD.PHONE_CODE,myModel.getPhone_code());
        values.put(WORD.PHONE,myModel.getPhone());
        values.put(WORD.EMAIL,myModel.getEmail());
        values.put(WORD.STATUS,myModel.getStatus());
        values.put(WORD.LINKER,myModel.getLinker());
        // The model's "from" value is stored in the column named "source".
        values.put(WORD.FROM,myModel.getFrom());
        values.put(WORD.AVATAR,myModel.getAvatar());
        values.put(WORD.CREATE_TIME,myModel.getCreate_time());
        values.put(WORD.UPDATE_TIME,myModel.getUpdate_time());
        values.put(WORD.TOKEN,myModel.getToken());
        long rowId = db.insert(WORD.TABLE_NAME,null,values);
        db.close();
        return rowId;
    }



    /**
     * 获取单个用户信息
     * @param user_id
     * @return
     */
    public synchronized UsersModel getUser(String user_id){

        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "select * from " + WORD.TABLE_NAME + " where " + WORD.ID + "=?";

        Cursor cur = db.rawQuery(sql, new String[]{user_id});
        UsersModel myModel = null;
        if(cur.getCount() > 0){
            while(cur.moveToNext()){
                myModel = new UsersModel();
                myModel.setId(cur.getString(cur.getColumnIndex(WORD.ID)));
                myModel.setNickname(cur.getString(cur.getColumnIndex(WORD.NICKNAME)));
                myModel.setAvatar(cur.getString(cur.getColumnIndex(WORD.AVATAR)));
                myModel.setCreate_time(cur.getString(cur.getColumnIndex(WORD.CREATE_TIME)));
                myModel.setEmail(cur.getString(cur.getColumnIndex(WORD.EMAIL)));
                myModel.setFrom(cur.getString(cur.getColumnIndex(WORD.FROM)));
                myModel.setPhone(cur.getString(cur.getColumnIndex(WORD.PHONE)));
                myModel.setPhone_code(cur.getString(cur.getColumnIndex(WORD.PHONE_CODE)));
                myModel.setToken(cur.getString(cur.getColumnIndex(WORD.TOKEN)));
                myModel.setUpdate_time(cur.getString(cur.getColumnIndex(WORD.UPDATE_TIME)));
                myModel.setLinker(cur.getString(cur.getColumnIndex(WORD.LINKER)));
                myModel.setStatus(cur.getString(cur.getColumnIndex(WORD.STATUS)));
            }
        }
        cur.close();
        db.close();
        return myModel;
    }

    /**
     * Column names of userinfo as written in DBHelper's CREATE statement: FROM maps to "source",
     * and TOKEN keeps its capital "T".
     */
    public static final class WORD{
        public static final String TABLE_NAME = "userinfo";
        public static final String ID = "id";
        public static final String NICKNAME = "nickname";
        public static final String PHONE_CODE = "phone_code";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
        public static final String STATUS = "status";
        public static final String LINKER = "linker";
        public static final String FROM = "source";
        public static final String AVATAR = "avatar";
        public static final String CREATE_TIME = "create_time";
        public static final String UPDATE_TIME = "update_time";
        public static final String TOKEN = "Token";
        
    }

}
