/*
 * Before each test, starts a FeverApiServer with its data file, points fever.api.url at its url(),
 * clears FeverAPIService.m_sharedInstance and gives AppData the application context. Each test
 * fires a DataCallUtils upload, then idles the main looper until the listener writes its outcome
 * into result. It then checks the newest row of the matching server table. The server is stopped
 * after every test.
 */
package com.elvezo.fever.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elvezo.fever.data.AppData;
import com.elvezo.fever.data.DataItem;
import com.elvezo.fever.server.FeverApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The BLE-era uploads against the fever API stand-in (its shipped data file). */
@RunWith(RobolectricTestRunner.class)
public class DataCallUtilsTest {
    private FeverApiServer server;
    private Application app;
    /**
     * A one-element array lets the anonymous listeners record the outcome; null means no listener
     * has been called yet.
     */
    private final String[] result = new String[1];

    @Before
    public void startServer() throws Exception {
        server = FeverApiServer.start(0, FeverApiServer.DATA_FILE);
        System.setProperty("fever.api.url", server.url());
        FeverAPIService.m_sharedInstance = null;
        app = RuntimeEnvironment.getApplication();
        AppData.shared().SetContext(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where the replies are handled, until a listener has been called (at most 3 s). */
    private String waitForResult() throws InterruptedException {
        // 150 rounds of 20 ms give about 3 s. On timeout this returns null, so the assertEquals
        // that follows fails and shows null.
        for (int i = 0; i < 150 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    /**
     * The last row is the one the upload just inserted. An empty table makes get(-1) throw.
     */
    private JsonObject last(String table) {
        JsonArray rows = server.table(table);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    @Test
    public void sendDataItemForBleStoresTheItem() throws Exception {
        DataItem item = new DataItem();
        item.setBaby_id(101);
        item.setType(1);
        item.setData_1("38.6");
        item.setDate("2025-06-02 07:30:00");
        DataCallUtils.shared().SendDataItemForBLE(item, new DataCallUtils.DataCallUtilsListener() {
            public void completeNetwork(ArrayList list) { result[0] = "complete"; }
            public void failureNetwork() { result[0] = "failure"; }
        });
        assertEquals("complete", waitForResult());
        JsonObject stored = last("records");
        assertEquals(101, stored.get("baby_id").getAsInt());
        assertEquals("38.6", stored.get("data_1").getAsString());
        assertEquals("2025-06-02 07:30:00", stored.get("date").getAsString());
    }

    @Test
    public void requestInsertBleLogStoresTheConnection() throws Exception {
        AppData.shared().setUserSn(1);
        AppData.shared().setUserId("parent@example.com");
        AppData.shared().setEmail("parent@example.com");
        DataCallUtils.shared().RequestInsertBleLog(app, "AA:BB:CC:00:11:22", new DataCallUtils.StringReturnDataCallUtilsListener() {
            public void completeNetwork(String code) { result[0] = code; }
            public void failureNetwork() { result[0] = "failure"; }
        });
        // The listener receives the code string, and a successful insert is expected to give "0".
        assertEquals("0", waitForResult());
        JsonObject log = last("ble_logs");
        assertEquals("AA:BB:CC:00:11:22", log.get("ble_addr").getAsString());
        assertEquals("parent@example.com", log.get("user_id").getAsString());
        assertEquals("1", log.get("user_sn").getAsString());
        assertEquals("aos", log.get("os").getAsString());
        assertEquals("100", log.get("app_version").getAsString());
        // The connect date is compared with today as formatted in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), log.get("connect_date").getAsString());
    }
}
