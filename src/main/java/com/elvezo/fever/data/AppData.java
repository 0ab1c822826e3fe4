/*
 * Holds app-wide constants (table and column names, request keys, type codes) and shared state,
 * and saves user settings through HUtil, in one lazily created instance. Init must run first with
 * a non-null Context. It stores the static context that every preference accessor reads, and it
 * attaches a DBManager to SqlManager's shared instance, which LocalAlarmItem depends on. Each
 * getter passes HUtil a default: true for alarm and vibration, 0.75 for volume, 0 for the integer
 * values and an empty string for text.
 */
package com.elvezo.fever.data;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.elvezo.fever.DBManager;
import com.elvezo.fever.SqlManager;
import com.elvezo.fever.push.NotificationManager;
import com.fenbedor.Util.HUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AppData {

    /**
     * The test-mode preference below is saved as a boolean under "is_test", not as one of these
     * two codes.
     */
    public static final int REAL_MODE = 0;
    public static final int TEST_MODE = 1;

    private static AppData m_instance = null;
    /**
     * Static and shared by every preference getter and setter, so it stays null until Init or
     * SetContext runs.
     */
    private static Context m_context = null;

    public static final int DATA_TYPE_ALL = 0;
    public static final int DATA_TYPE_FEVER = 1;
    public static final int DATA_TYPE_REDUCER = 2;
    public static final int DATA_TYPE_RESULT = 3;
    public static final int DATA_TYPE_MEMO = 4;
    public static final int DATA_TYPE_REPORT = 5;
    public static final int DATA_TYPE_HISTORY = 6;
    public static final int DATA_TYPE_WHEN_FEVER = 7;

    public static final int MEMO_TYPE_SYMPTOM = 1;
    public static final int MEMO_TYPE_ANTIBIOTIC = 2;
    public static final int MEMO_TYPE_DIAGNOSIS = 3;
    public static final int MEMO_TYPE_MEMO = 4;
    public static final int MEMO_TYPE_VACCINATION = 5;

    public static final int TYPE_FEVER_ALARM = 0;
    public static final int TYPE_HOSPITAL_ALARM = 1;

    public static final int REDUCER_KIND_ACETAMINOPHEN = 1;
    public static final int REDUCER_KIND_IBUPROFEN = 2;
    public static final int REDUCER_KIND_DECSYBUPROFEN = 3;

    public static final int DRUG_TYPE_REMEDY = 0;
    public static final int DRUG_TYPE_ETC = 1;
    public static final int DRUG_TYPE_ANTIBIOTIC = 2;

    public static final String SOUND_URL = "sound_url";

    /**
     * LocalAlarmItem uses alarm_id, match_baby_id, type, msg, date and is_delete as its insert and
     * update columns, and _id as its key.
     */
    public static final String DB_CR_NM_ALARM_FEVER = "alarm_fever";
    public static final String DB_CR_NM_ALARM_MODE = "alarm_mode";
    public static final String DB_CR_NM_IS_DELETE = "is_delete";
    public static final String DB_CR_NM_FEVER = "fever";
    public static final String DB_CR_NM_ALARM_ID = "alarm_id";
    public static final String DB_CR_NM_MATCH_BABY_ID = "match_baby_id";
    public static final String DB_CR_NM_TYPE = "type";
    public static final String DB_CR_NM_MSG = "msg";
    public static final String DB_CR_NM_DATE = "date";
    public static final String DB_CR_NM_MEMO = "memo";
    public static final String DB_CR_NM_NAME = "name";
    public static final String DB_CR_NM_DATA_1 = "data_1";
    public static final String DB_CR_NM_DATA_2 = "data_2";
    public static final String DB_CR_NM_DATA_3 = "data_3";
    public static final String DB_CR_NM_DATA_4 = "data_4";
    public static final String DB_CR_NM_DATA_5 = "data_5";
    public static final String DB_CR_NM_DATA_6 = "data_6";
    public static final String DB_CR_NM_ID = "_id";
    public static final String DB_CR_NM_BATTERY_ALARM = "battery_alarm";
    public static final String DB_CR_NM_DEVICE_NAME = "device_name";
    public static final String DB_CR_NM_SENSING_GAPS = "sensing_gaps";
    public static final String DB_CR_NM_MAC = "mac";
    public static final String DB_CR_NM_IS_AUTO = "is_auto";


    /**
     * LocalAlarmItem reads and writes local_alarm_table through these names.
     */
    public static final String DB_NM_LOCAL_ALARM_TABLE = "local_alarm_table";
    public static final String DB_NM_BLE_DEVICE_TABLE = "ble_device_table";
    public static final String DB_NM_BLE_FEVER_TABLE = "ble_fever_table";
    public static final String DB_NM_BLE_ARRAY_FEVER_TABLE = "ble_array_fever_table";


    public static final String FUNC = "func";
    public static final String FUNC_INSERT_DATA_FOR_BLE = "insert_data_for_ble";
    public static final String FUNC_INSERT_BLE_LOG = "insert_ble_log";
    public static final String FUNC_LOGIN = "login";
    public static final String FUNC_SELECT_WIDGET_DATA = "select_widget_data";

    /**
     * PARAM_NM_USER_ID, PARAM_NM_PASS, PARAM_NM_EMAIL and PARAM_NM_USER_SN also serve as the
     * preference keys for the matching getters and setters below.
     */
    public static final String PARAM_NM_APP_CODE = "app_code";
    public static final String PARAM_NM_APP_VERSION = "app_version";
    public static final String PARAM_NM_OS = "os";
    public static final String PARAM_NM_USER = "user";
    public static final String PARAM_NM_USER_ID = "user_id";
    public static final String PARAM_NM_PASS = "pass";
    public static final String PARAM_NM_EMAIL = "email";
    public static final String PARAM_NM_BABY_CNT = "baby_cnt";
    public static final String PARAM_NM_BABY_LIST = "baby_list";
    public static final String PARAM_NM_CONNECT_DATE = "connect_date";
    public static final String PARAM_NM_DATA = "data";
    public static final String PARAM_NM_BABY_ID = "baby_id";
    public static final String PARAM_NM_NAME = "name";
    public static final String PARAM_NM_BIRTHDAY = "birthday";
    public static final String PARAM_NM_GENDER = "gender";
    public static final String PARAM_NM_WEIGHT = "weight";
    public static final String PARAM_NM_CONVULSION = "convulsion";
    public static final String PARAM_NM_URL_BABY_PHOTO = "url_baby_photo";
    public static final String PARAM_NM_USER_SN = "user_sn";

    public static final String PARAM_NM_DATA_LIST = "data_list";
    public static final String PARAM_NM_DATA_ITEM = "data_item";
    public static final int PARAM_DATA_APP_CODE = 100;
    public static final String PARAM_NM_RESULT_CODE = "result_code";
    public static final String PARAM_NM_BLE_ADDR = "ble_addr";
    public static final String PARAM_NM_ID = "_id";
    public static final String PARAM_NM_IS_TEST_DB = "is_test_db";
    public static final String PARAM_NM_IS_TEST = "is_test";
    public static final String PARAM_NM_SENSING_GAPS = "sensing_gaps";

    public static final String BLE_ITEMP = "iTemp";
    public static final String BLE_HS = "T.OnBAND";
    public static final String TXT_HS = "HS";

    public static final int BLE_DEVICE_TYPE_TONBAND = 0;
    public static final int BLE_DEVICE_TYPE_ITEMP = 1;


    //extra
    public static final String EXTRA_SELECT_BABY_WIDGET = "SelectBabyWidget";
    public static final String EXTRA_SELECT_BABY_WIDGET_TWO = "SelectBabyWidgetTwo";


    /**
     * A public list that lives as long as the singleton; nothing in this class fills it.
     */
    public ArrayList<BabyItem> BabyList = new ArrayList<>();

    /**
     * These string values are the stored preference keys, so changing any of them makes settings
     * saved earlier unreadable.
     */
    public static final String IS_ALRAM_ON = "is_alram_on";
    public static final String IS_VIBRATION_ON = "is_vibration_on";
    public static final String SETUP_VOLUME = "setup_volume";
    public static final String IS_BELL_ON = "is_bell_on";

    public static final String BLE_CHECK_USER_SN = "ble_check_user_sn";
    public static final String BLE_CHECK_BLE_ADDR = "ble_check_ble_addr";

    public static final String BLE_REG_DEVICES = "ble_reg_devices";

    public static final String EXTRA_BLE_FEVER_ALARM_MAC = "ble_fever_alarm_mac";
    public static final String EXTRA_BLE_FEVER_ALARM_MSG = "ble_fever_alarm_msg";
    public static final String EXTRA_BLE_FEVER_ALARM_MATCH_BABY_ID = "ble_fever_alarm_match_baby_id";

    public static final String EXTRA_CALL_ID = "call_id";
    public static final String EXTRA_CALL_WIDGET = "call_widget";

    public boolean isDeleteBLE = false;

    /**
     * Both formatters are shared through the singleton, and SimpleDateFormat is not thread-safe,
     * so threads that use them at the same time need outside synchronization; both use the default
     * locale.
     */
    public SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat format_day = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AppData shared()
    {
        if( m_instance == null )
        {
            m_instance = new AppData();
        }

        return m_instance;
    }

    /**
     * A null context returns at once and leaves both m_context and the DBManager unset, so later
     * preference and database calls would have neither.
     */
    public void Init(Context context)
    {
        if(context == null)
            return;

        m_context = context;

        // Set before any row is written, because LocalAlarmItem opens its database through this
        // field.
        SqlManager.shared().mDb = new DBManager(m_context);

        // The directory is created on a separate thread, so Init returns before the directory may
        // exist.
        Thread thread = new Thread(()->InitDB());
        thread.start();

        // Notification channels only exist on Android O (API 26) and later, so older versions skip
        // this.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            NotificationManager.createChannel(context);
        }
    }

    /**
     * Swaps only the context used for preferences; the DBManager made in Init keeps the context it
     * was built with.
     */
    public void SetContext(Context context)
    {
        m_context = context;
    }

    private void InitDB()
    {
        // The path is HUtil's storage directory with "/fever/" appended.
        String dirPath = HUtil.getMicroSDCardDirectory() + "/fever/";

        HUtil.CreateDirectory(dirPath);
    }

    public void setTestMode( boolean isTest )
    {
        // The literal "is_test" is the same string as PARAM_NM_IS_TEST.
        HUtil.SaveAppData(m_context, "is_test", isTest);
    }

    public boolean getTestMode()
    {
        return HUtil.LoadAppDataBoolean(m_context, "is_test", false);
    }

    public void setAlarmOn( boolean isOn )
    {
        HUtil.SaveAppData(m_context, IS_ALRAM_ON, isOn);
    }

    public boolean getAlarmOn()
    {
        return HUtil.LoadAppDataBoolean(m_context, IS_ALRAM_ON, true);
    }

    public void setVibrationOn( boolean isOn )
    {
        HUtil.SaveAppData(m_context, IS_VIBRATION_ON, isOn);
    }

    public boolean getVibrationOn()
    {
        return HUtil.LoadAppDataBoolean(m_context, IS_VIBRATION_ON, true);
    }

    /**
     * Saves a fraction of the maximum, not a volume level; getAlarmVolume converts it.
     */
    public void setAlarmVolume( float volumn )
    {
        HUtil.SaveAppData(m_context, SETUP_VOLUME, volumn);
    }

    /**
     * Scales the saved fraction by the music stream's maximum and truncates the result. For
     * example, a maximum of 15 and the default 0.75 give 11.25, which is cast to 11. The saved
     * value is not clamped, so a fraction above 1 returns more than the maximum.
     */
    public int getAlarmVolume()
    {
        AudioManager audio = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE );
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        float vol = HUtil.LoadAppDataFloat(m_context, SETUP_VOLUME, 0.75F);
        return (int)(max * vol);
    }

    public void setSoundUrl( String url )
    {
        HUtil.SaveAppData(m_context, SOUND_URL, url);
    }

    public String getSoundUrl()
    {
        return HUtil.LoadAppData(m_context, SOUND_URL, "");
    }

    public void setUserId( String value )
    {
        HUtil.SaveAppData(m_context, PARAM_NM_USER_ID, value);
    }

    public String getUserId()
    {
        return HUtil.LoadAppData(m_context, PARAM_NM_USER_ID, "");
    }

    public void setPass( String value )
    {
        HUtil.SaveAppData(m_context, PARAM_NM_PASS, value);
    }

    public String getPass()
    {
        return HUtil.LoadAppData(m_context, PARAM_NM_PASS, "");
    }

    public void setBleCheckUserSn( int value )
    {
        // Read back with a default of 0 when nothing has been saved.
        HUtil.SaveAppData(m_context, BLE_CHECK_USER_SN, value);
    }

    public int getBleCheckUserSn()
    {
        return HUtil.LoadAppDataInteger(m_context, BLE_CHECK_USER_SN, 0);
    }

    public void setBleCheckBleAddr( String value )
    {
        HUtil.SaveAppData(m_context, BLE_CHECK_BLE_ADDR, value);
    }

    public String getBleCheckBleAddr()
    {
        return HUtil.LoadAppData(m_context, BLE_CHECK_BLE_ADDR, "");
    }


    public void setUserSn( int value )
    {
        // Shares the "user_sn" key with the request parameter of the same name.
        HUtil.SaveAppData(m_context, PARAM_NM_USER_SN, value);
    }

    public int getUserSn()
    {
        return HUtil.LoadAppDataInteger(m_context, PARAM_NM_USER_SN, 0);
    }

    public void setEmail( String value )
    {
        HUtil.SaveAppData(m_context, PARAM_NM_EMAIL, value);
    }

    public String getEmail()
    {
        return HUtil.LoadAppData(m_context, PARAM_NM_EMAIL, "");
    }
}
