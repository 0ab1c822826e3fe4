/*
 * Creates and migrates the app's SQLite schema through Android's SQLiteOpenHelper, for a database
 * named feverManager at schema version 11. A new install runs onCreate, which builds all ten
 * tables in their latest shape in one transaction. An existing file with a lower version runs
 * onUpgrade, which replays each later schema step from the stored version up to 11. Both paths
 * must end with the same set of tables and columns. Any schema change therefore needs a new CREATE
 * in onCreate, a new oldVersion block in onUpgrade and a higher version number in the constructor.
 */
package com.elvezo.fever;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBManager extends SQLiteOpenHelper {


    public DBManager(Context context) {
        // The null argument selects the default cursor factory. Raising 11 to 12 makes the helper
        // call onUpgrade(db, 11, 12) on the next open of an existing file, so an oldVersion < 12
        // block is then needed.
        super(context, "feverManager", null,11);
    }

    /**
     * Runs only when the file has no schema yet. Columns that onUpgrade adds later with ALTER
     * TABLE, such as baby_table.convulsion and the ble_device_table extras, are declared inline
     * here, so a new install never runs those ALTER statements.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            /**
             * Create/Open Tables, Transaction
             */
            db.beginTransaction();

            db.execSQL(" CREATE TABLE if not exists baby_table " +
                    "( _id INTEGER PRIMARY KEY AUTOINCREMENT, baby_name TEXT, baby_brith TEXT, gender INTEGER, weight TEXT, photo TEXT, sensing_gaps INTEGER, event_case TEXT, convulsion INTEGER )");

            db.execSQL(" CREATE TABLE if not exists fever_table " +
                    "( _id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER, fever TEXT, unit TEXT, date TEXT, reducer_id INTEGER, event_case TEXT ) " );


            db.execSQL(" CREATE TABLE if not exists reducer_table " +
                    "( _id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER, fever_id INTEGER, kind INTEGER, volume TEXT, is_eat INTEGER, order_date TEXT, eat_date TEXT, reducer_name TEXT ) ");

            db.execSQL(" CREATE TABLE if not exists memo_table " +
                    "( _id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER, type INTEGER, kind TEXT, memo TEXT, date TEXT ) ");

            db.execSQL(" CREATE TABLE if not exists report_table " +
                    "( _id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER, title TEXT, start_date TEXT, end_date TEXT ) ");

            // Here the columns run mac, device_name, name, sensing_gaps and so on. An upgraded
            // file instead has name, sensing_gaps and alarm_fever first, then device_name,
            // match_baby_id, alarm_mode, is_auto and battery_alarm appended in that order by the
            // version 7 to 10 steps, so reads of this table must find columns by name, not
            // position. Here match_baby_id, alarm_mode and is_auto have no default, so an insert
            // that omits them stores NULL, while the upgrade adds them with DEFAULT 0.
            db.execSQL(" CREATE TABLE if not exists ble_device_table " +
                        "( _id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT, device_name TEXT, name TEXT, sensing_gaps INTEGER, alarm_fever TEXT, " +
                        "match_baby_id INTEGER, alarm_mode INTEGER, is_auto INTEGER, battery_alarm INTEGER DEFAULT 20 ) ");

            // ble_fever_table and ble_array_fever_table share one layout, but in an upgraded file
            // ble_fever_table has match_baby_id after fever and date instead of after mac.
            db.execSQL(" CREATE TABLE if not exists ble_fever_table " +
                        "( _id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT, match_baby_id INTEGER, fever TEXT, date TEXT ) ");

            db.execSQL(" CREATE TABLE if not exists ble_array_fever_table " +
                    "( _id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT, match_baby_id INTEGER, fever TEXT, date TEXT ) ");

            db.execSQL(" CREATE TABLE if not exists local_alarm_table " +
                    "( _id INTEGER PRIMARY KEY AUTOINCREMENT, alarm_id INTEGER, match_baby_id INTEGER, type INTEGER, msg TEXT, date TEXT, is_delete INTEGER ) ");

            db.execSQL(" CREATE TABLE if not exists ad_view_table " +
                    "( _id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id INTEGER, type INTEGER, gender INTEGER, age_of_moon INTEGER, date TEXT ) ");

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

    }

    /**
     * oldVersion is the version stored in the file and newVersion is the constructor's 11; the
     * blocks test only oldVersion, so newVersion feeds only the log line.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ALTER TABLE {tableName} ADD COLUMN {columnName} {columnType};
        Log.d("DBManager", "Upgrading from version " + oldVersion + " to " + newVersion);

        // The steps are separate ifs, not else-ifs. A version-3 file runs every block from 4
        // through 11 in order. Each block's transaction is nested in the one the helper opens for
        // onUpgrade, so a failure is rethrown and rolls back the whole upgrade and version bump.
        if (oldVersion < 4) {
            try {
                db.beginTransaction();
                // SQLite's ADD COLUMN has no "if not exists". If the column is already there, this
                // throws, the whole upgrade rolls back and the error reaches the caller.
                db.execSQL(" ALTER TABLE baby_table ADD COLUMN convulsion INTEGER DEFAULT 0 ");
                // This CREATE, like those in later blocks, uses if not exists, so it does nothing
                // on a file that already has the table.
                db.execSQL(" CREATE TABLE if not exists memo_table " +
                        "( _id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER, type INTEGER, kind TEXT, memo TEXT, date TEXT ) ");

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 5) {
            try {
                db.beginTransaction();
                db.execSQL(" CREATE TABLE if not exists report_table " +
                        "( _id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER, title TEXT, start_date TEXT, end_date TEXT ) ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 6) {
            try {
                db.beginTransaction();
                db.execSQL(" ALTER TABLE reducer_table ADD COLUMN reducer_name TEXT ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 7){
            try {
                db.beginTransaction();
                // The version 7 tables are created in an older, shorter shape. Blocks 8 to 10 then
                // add the remaining columns, so those ALTER statements depend on this block having
                // run first, either in the same pass or in an earlier upgrade.
                db.execSQL(" CREATE TABLE if not exists ble_device_table " +
                        "( _id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT, name TEXT, sensing_gaps INTEGER, alarm_fever TEXT ) ");
                db.execSQL(" CREATE TABLE if not exists ble_fever_table " +
                        "( _id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT, fever TEXT, date TEXT ) ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 8){
            try {
                db.beginTransaction();
                db.execSQL(" ALTER TABLE ble_device_table ADD COLUMN device_name TEXT ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 9) {
            try {
                db.beginTransaction();
                // Rows that already exist get 0 in these three new columns.
                db.execSQL(" ALTER TABLE ble_device_table ADD COLUMN match_baby_id INTEGER DEFAULT 0 ");
                db.execSQL(" ALTER TABLE ble_device_table ADD COLUMN alarm_mode INTEGER DEFAULT 0 ");
                db.execSQL(" ALTER TABLE ble_device_table ADD COLUMN is_auto INTEGER DEFAULT 0 ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                db.endTransaction();
            }
        }

        if(oldVersion < 10) {
            try {
                db.beginTransaction();
                // Existing devices get a battery_alarm of 20, the same default onCreate declares,
                // and existing ble_fever_table rows get match_baby_id 0.
                db.execSQL(" ALTER TABLE ble_device_table ADD COLUMN battery_alarm INTEGER DEFAULT 20 ");
                db.execSQL(" ALTER TABLE ble_fever_table ADD COLUMN match_baby_id INTEGER DEFAULT 0 ");
                db.execSQL(" CREATE TABLE if not exists ble_array_fever_table " +
                        "( _id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT, match_baby_id INTEGER, fever TEXT, date TEXT ) ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 11) {
            try {
                db.beginTransaction();
                db.execSQL(" CREATE TABLE if not exists local_alarm_table " +
                        "( _id INTEGER PRIMARY KEY AUTOINCREMENT, alarm_id INTEGER, match_baby_id INTEGER, type INTEGER, msg TEXT, date TEXT, is_delete INTEGER ) ");
                db.execSQL(" CREATE TABLE if not exists ad_view_table " +
                        "( _id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id INTEGER, type INTEGER, gender INTEGER, age_of_moon INTEGER, date TEXT ) ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                db.endTransaction();
            }
        }
    }
}
