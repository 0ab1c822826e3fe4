/*
 * Gives the app one shared access point to the DBManager database and turns baby_table rows into
 * BabyItem objects. Whichever shared overload runs first creates the instance lazily under a class
 * lock. Only the Context overload opens a DBManager, so shared(Context) has to be the first call
 * for mDb to be set.
 */
package com.elvezo.fever;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvezo.fever.data.BabyItem;
import com.elvezo.fever.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SqlManager {
    // new singleton create
    static SqlManager m_sharedInstance = null;
    private Context mContext;
    public DBManager mDb;

    public SqlManager(){

    }

    public SqlManager(Context context){
        mContext = context;

        // db open
        mDb = new DBManager(context);
    }

    public static SqlManager shared(){
        synchronized(SqlManager.class) {
            if (m_sharedInstance == null) {
                // An instance made here keeps mDb null, because neither overload replaces an
                // instance that already exists.
                m_sharedInstance = new SqlManager();
            }
        }
        return m_sharedInstance;

    }

    public static SqlManager shared(Context context){
        synchronized(SqlManager.class) {
            if (m_sharedInstance == null) {
                m_sharedInstance = new SqlManager(context);
            }
        }
        return m_sharedInstance;
    }

    /**
     * Reads every baby row newest first, by descending _id, and maps columns by position 0 to 8,
     * matching the order onCreate declares for baby_table. Each call opens the database and closes
     * it before returning. Returns an empty list when the table has no rows, and null when any
     * step throws, for example a birth string that SimpleDateFormat cannot parse as yyyy-MM-dd.
     */
    public ArrayList<BabyItem> getBabyList(){
        SQLiteDatabase mSqlDB = mDb.getReadableDatabase();
        Cursor cursor = null;

        try{
            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
            String queryString = " SELECT * FROM baby_table ORDER BY _id DESC";
            cursor = mSqlDB.rawQuery(queryString, null);
            ArrayList<BabyItem> items = new ArrayList<>();

            if (cursor.moveToFirst()) {

                do {
                    BabyItem item = new BabyItem();
                    item.setBaby_id(cursor.getInt(0));
                    item.setBaby_name(cursor.getString(1));
                    item.setBaby_birth(cursor.getString(2));
                    item.setBaby_gender(cursor.getInt(3));
                    item.setBaby_weight(cursor.getString(4));
                    item.setLocal_baby_photo(cursor.getString(5));
                    item.setSensing_gaps(cursor.getInt(6));
                    item.setEvent_case(cursor.getString(7));
                    item.setBaby_convulsion(cursor.getInt(8));

                    // An empty birth string skips the day count and leaves born_to_day unset.
                    if (item.getBaby_birth().length() > 0){
                        item.setBorn_to_day(Utils.getBabyBirthDateCount(fm.parse(item.getBaby_birth()), new Date()));
                    }

                    items.add(item);

                } while (cursor.moveToNext());
            }
            cursor.close();
            mSqlDB.close();
            return items;
        }catch(Exception e){
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            mSqlDB.close();
            return null;
        }

    }

}
