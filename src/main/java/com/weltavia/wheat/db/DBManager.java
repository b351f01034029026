/*
 * Serves a prebuilt area database, "area.db", that ships as the raw resource R.raw.area. On first
 * use the resource is copied into a "database" folder next to the app's files directory. The file
 * is then opened directly with SQLiteDatabase.openDatabase, without a helper class. getInstance
 * has to run before any query, because it sets the static paths from the context. getAreaPhoneList
 * reads all rows of t_area, sorted according to the user's language setting.
 */
package com.weltavia.wheat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albetia.utils.tools.FileUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.model.AreaPhoneListModel;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class DBManager {

	private static final String TAG = DBManager.class.getName();
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static DBManager manager;
	private static final String DATABASE_NAME = "area.db";
	/**
	 * Default path only; every getInstance call overwrites FILE_PATH and DB_PATH from the context.
	 */
	private static String FILE_PATH = "/data/data/com.weltavia.wheat/database";
	private static String DB_PATH = FILE_PATH + "/" + DATABASE_NAME;

	public static DBManager getInstance(Context context) {
		if (manager == null) {
			manager = new DBManager();
		}
		// the app's own data folder (/data/data/com.weltavia.wheat on a phone)
		FILE_PATH = context.getFilesDir().getParent() + "/database";
		DB_PATH = FILE_PATH + "/" + DATABASE_NAME;
		return manager;
	}

	/**
	 * Creates the target folder when it is missing, then writes the raw resource to
	 * FILE_PATH/area.db through FileUtils.
	 */
	private void copyDBToSdCare(Context context) {
		InputStream inputStream = context.getResources().openRawResource(R.raw.area);
		File file = new File(FILE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		FileUtils.writeFileFromInputStream(inputStream, file.getAbsolutePath() + "/" + DATABASE_NAME);
	}

	private boolean isDBExist(Context context) {
		File file = new File(DB_PATH);
		return file.exists();
	}

	/**
	 * Returns null when the file is still absent, for example when the copy did not produce it.
	 */
	private SQLiteDatabase getSQLiteDatabase(Context context, boolean readOnly) {
		SQLiteDatabase database = null;
		if (isDBExist(context)) {
			database = SQLiteDatabase.openDatabase(DB_PATH, null, readOnly
					? SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
					: SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return database;
	}

	/**
	 * The copy happens only when the file is missing, so a file that already exists is opened as
	 * it is and is never refreshed from the resource.
	 */
	private SQLiteDatabase getDatabase(Context context, boolean readOnly) {
		if (!isDBExist(context)) {
			copyDBToSdCare(context);
		}
		return getSQLiteDatabase(context, readOnly);
	}

	public ArrayList<AreaPhoneListModel> getAreaPhoneList(Context context, boolean readOnly) {
		SQLiteDatabase database = getDatabase(context, readOnly);
		ArrayList<AreaPhoneListModel> list = new ArrayList<>();
		String lang = UserInfoUtils.getUserInfo(context, "language");
		String sql="";
		// A language value of "2" sorts by the pinyin column; any other value sorts by en_name.
		if(lang.equals("2")){
			sql = "select * from t_area order by pinyin";
		}else{
			sql = "select * from t_area order by en_name";
		}

		Cursor cursor = database.rawQuery(sql, null);
		// With no rows the loop is skipped and an empty list is returned.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				AreaPhoneListModel myModel =new AreaPhoneListModel();
				myModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
				myModel.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
				myModel.setCn_name(cursor.getString(cursor.getColumnIndex("cn_name")));
				myModel.setPhone_code(cursor.getInt(cursor.getColumnIndex("phone_code")));
				myModel.setDomain_code(cursor.getString(cursor.getColumnIndex("domain_code")));
				myModel.setMistiming(cursor.getInt(cursor.getColumnIndex("mistiming")));
				myModel.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
				// Each model also carries the language value read above, next to its row data.
				myModel.setLang(lang);
				list.add(myModel);
			}
		}
		// The cursor and the database are both closed before returning, so every call reopens the
		// file.
		cursor.close();
		database.close();


		return list;
	}


}
