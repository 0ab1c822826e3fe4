/*
 * Both Robolectric tests build UnityPlayerActivity and rely on that to open the database, which
 * SqlManager.shared() then serves. One test starts with no file; the other first writes an
 * old-version file itself. Each test ends with the shared alarm check, so in either case the alarm
 * table must exist, start empty and accept an insert and an update. The upgrade test also reads
 * the old baby row back through getBabyList and round-trips it through a Parcel.
 */
package com.elvezo.fever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.elvezo.fever.data.BabyItem;
import com.elvezo.fever.data.LocalAlarmItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database that AppData.Init opens (DBManager "feverManager"), fresh and upgraded from version 3. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /** Inserts and updates an alarm row as LocalAlarmItem does and reads it back. */
    private static void alarmRowIsStoredAndUpdated() {
        // The helper expects the new row's _id to be 1, so it holds only while the alarm table has
        // no earlier rows; each test calls it once, at its end.
        LocalAlarmItem alarm = new LocalAlarmItem();
        alarm.setAlarm_id(7);
        alarm.setMatch_baby_id(1);
        alarm.setMsg("Check fever");
        alarm.setDate("2030-01-01 08:00:00");
        alarm.insert();
        // insert() is expected to write the new row id back into the item.
        assertEquals(1, alarm.get_id());
        alarm.setIs_delete(1);
        alarm.update();
        // Reads the row with plain SQL rather than through LocalAlarmItem, so the check sees what
        // was stored; try-with-resources closes the cursor.
        try (Cursor c = SqlManager.shared().mDb.getReadableDatabase()
                .rawQuery("SELECT alarm_id, msg, is_delete FROM local_alarm_table WHERE _id = ?", new String[]{"1"})) {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getInt(0));
            assertEquals("Check fever", c.getString(1));
            // is_delete reading 1 shows that update() wrote the change made after the insert.
            assertEquals(1, c.getInt(2));
        }
    }

    @Test
    public void freshDatabaseWorks() {
        // Building the activity is what opens the database; with no file present yet, the baby
        // list starts empty.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(0, SqlManager.shared().getBabyList().size());
        alarmRowIsStoredAndUpdated();
    }

    @Test
    public void version3DatabaseIsUpgraded() {
        Context context = RuntimeEnvironment.getApplication();
        // The databases directory may not exist before any database has been opened, so it is
        // created before SQLite writes the file there.
        context.getDatabasePath("feverManager").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("feverManager"), null);
        // The old schema has only these three tables. There is no alarm table, and baby_table has
        // no convulsion column, so the upgrade must add what the later asserts read.
        old.execSQL("CREATE TABLE baby_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, baby_name TEXT, baby_brith TEXT, gender INTEGER, weight TEXT, photo TEXT, sensing_gaps INTEGER, event_case TEXT )");
        old.execSQL("CREATE TABLE fever_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER, fever TEXT, unit TEXT, date TEXT, reducer_id INTEGER, event_case TEXT )");
        old.execSQL("CREATE TABLE reducer_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER, fever_id INTEGER, kind INTEGER, volume TEXT, is_eat INTEGER, order_date TEXT, eat_date TEXT )");
        old.execSQL("INSERT INTO baby_table (baby_name, baby_brith, gender, weight, photo, sensing_gaps, event_case) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"Mina", "2020-03-15", 1, "12.5", "", 2, ""});
        // Marking the file as version 3 makes the open helper upgrade it instead of creating a
        // fresh schema.
        old.setVersion(3);
        // Closed so that the app opens the file itself.
        old.close();

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        List<BabyItem> babies = SqlManager.shared().getBabyList();
        assertEquals(1, babies.size());
        assertEquals("Mina", babies.get(0).getBaby_name());
        // The old row had no convulsion column, so after the upgrade it is expected to read 0.
        assertEquals(0, babies.get(0).getBaby_convulsion());
        // born_to_day depends on the day the test runs, so only a lower bound is checked.
        assertTrue(babies.get(0).getBorn_to_day() > 1000);

        // a baby passed between components keeps its fields
        Parcel parcel = Parcel.obtain();
        babies.get(0).writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);
        BabyItem copy = (BabyItem) BabyItem.CREATOR.createFromParcel(parcel);
        assertEquals("2020-03-15", copy.getBaby_birth());
        // The copy must carry the same born_to_day as the original rather than a different value.
        assertEquals(babies.get(0).getBorn_to_day(), copy.getBorn_to_day());
        // sensing_gaps 2, taken from the old row, must survive both the upgrade and the parcel.
        assertEquals(2, copy.getSensing_gaps());

        // Running the alarm check after the upgrade shows that the upgraded file has a writable
        // alarm table whose first row gets _id 1.
        alarmRowIsStoredAndUpdated();
    }
}
