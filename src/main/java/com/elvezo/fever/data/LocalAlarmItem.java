/*
 * Maps one row of local_alarm_table and writes it through the database helper that AppData.Init
 * sets on SqlManager. insert and update both write every field except _id. insert saves the new
 * row id into _id, and update finds its row by _id. So update only reaches a row after insert, or
 * after set_id with an existing id.
 */
package com.elvezo.fever.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elvezo.fever.SqlManager;

public class LocalAlarmItem
{
    private int _id;
    private int alarm_id;
    private int match_baby_id;
    private int type;
    private String msg;
    private String date;
    private int is_delete;

    public LocalAlarmItem(){}

    /**
     * SQLiteDatabase.insert returns -1 on failure, so _id is set to -1 in that case; the long row
     * id is cast to int.
     */
    public void insert()
    {
        SQLiteDatabase db = SqlManager.shared().mDb.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AppData.DB_CR_NM_ALARM_ID, alarm_id);
        values.put(AppData.DB_CR_NM_MATCH_BABY_ID, match_baby_id);
        values.put(AppData.DB_CR_NM_TYPE, type);
        values.put(AppData.DB_CR_NM_MSG, msg);
        values.put(AppData.DB_CR_NM_DATE, date);
        values.put(AppData.DB_CR_NM_IS_DELETE, is_delete);

        long rowID = db.insert(AppData.DB_NM_LOCAL_ALARM_TABLE, null, values);
        // Each write opens and closes its own database handle, so no connection is kept between
        // calls.
        db.close();

        _id = (int)rowID;
    }

    /**
     * If no row has this _id, the update changes zero rows and nothing reports it.
     */
    public void update()
    {
        SQLiteDatabase db = SqlManager.shared().mDb.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AppData.DB_CR_NM_ALARM_ID, alarm_id);
        values.put(AppData.DB_CR_NM_MATCH_BABY_ID, match_baby_id);
        values.put(AppData.DB_CR_NM_TYPE, type);
        values.put(AppData.DB_CR_NM_MSG, msg);
        values.put(AppData.DB_CR_NM_DATE, date);
        values.put(AppData.DB_CR_NM_IS_DELETE, is_delete);

        db.update(AppData.DB_NM_LOCAL_ALARM_TABLE, values, "_id=?",new String[]{String.valueOf(_id)});
        db.close();
    }

    public int get_id()
    {
        return _id;
    }

    public void set_id(int _id)
    {
        this._id = _id;
    }

    public int getAlarm_id()
    {
        return alarm_id;
    }

    public void setAlarm_id(int alarm_id)
    {
        this.alarm_id = alarm_id;
    }

    public int getMatch_baby_id()
    {
        return match_baby_id;
    }

    public void setMatch_baby_id(int match_baby_id)
    {
        this.match_baby_id = match_baby_id;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public int getIs_delete()
    {
        return is_delete;
    }

    public void setIs_delete(int is_delete)
    {
        this.is_delete = is_delete;
    }
}
