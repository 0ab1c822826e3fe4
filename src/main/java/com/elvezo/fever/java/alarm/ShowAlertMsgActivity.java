/*
 * Full-screen alarm screen that wakes and unlocks the device, shows a confirm dialog with the
 * alarm message, plays the default alarm ringtone, and, if enabled, vibrates for up to one minute.
 * Only one instance runs at a time, tracked by the static current field; later launches finish at
 * once. ShowAlertService starts it, and this screen stops the service once it is up. Confirm opens
 * MainActivity; cancel, dismiss, Home, or the minute running out all finish the screen. onDestroy
 * stops the sound, vibration, timer and wake lock.
 */
package com.elvezo.fever.java.alarm;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.elvezo.fever.MainActivity;
import com.elvezo.fever.R;
import com.elvezo.fever.java.AppData;
import com.elvezo.fever.java.dialog.CustomAlertDialog;
import com.elvezo.fever.java.dialog.SimplePopupUtils;

public class ShowAlertMsgActivity extends Activity {
    private static final String TAG = "ShowAlertMsgActivity";
    /**
     * The instance on screen, or null; set in onCreate and cleared by closeDialog, the timer's
     * onFinish, or onDestroy.
     */
    public static ShowAlertMsgActivity current = null;
    Context m_context;//m_context = this;
    Vibrator m_vibe = null;
    CountDownTimer m_timer = null;
    CustomAlertDialog mDialog = null;
    int mVolume;
    Ringtone mRingtone;
    AudioManager mAudioManager;
    boolean isPlay;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second alarm arriving while one is shown is dropped, not queued.
        if (current != null) {
            this.finish();
            return;
        }
        m_context = this;
        current = this;
        try {
            startWakeScreen();

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            m_vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // Makes AppData usable when the alarm alone started the app process.
            AppData.SetContext(this);
            // Reads the flag saved by SetLocalAlarm and ShowAlertService, because the launching
            // intent carries only the message.
            final boolean is_vibrate_on = AppData.GetAppData("is_vibrate_on").equals("1");

            //ringtone sound
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            RingtoneManager manager = new RingtoneManager(this);
            manager.setType(RingtoneManager.TYPE_ALARM);

            showPopup(getIntent().getStringExtra("content_msg"));
            startSound();

            // 60 s in 1 s ticks: odd ticks (1, 3, 5, ...) start a 1 s vibration, so with vibration
            // on the phone buzzes for one second out of roughly every two.
            m_timer = new CountDownTimer(60000, 1000) {
                int nTickIndexCur = 0;
                @Override
                public void onTick(long millisUntilFinished) {
                    ++nTickIndexCur;
                    if (nTickIndexCur % 2 == 1 && is_vibrate_on) {
                        if (m_vibe != null) m_vibe.vibrate(1000);
                    }
                }
                @Override
                public void onFinish() {
                    // After the minute the screen closes itself even if nobody answered.
                    if (m_timer != null) {
                        m_timer.cancel();
                        m_timer = null;
                    }
                    if(current != null){
                        current.finish();
                        current = null;
                    }
                    if (m_vibe != null) {
                        m_vibe.cancel();
                        m_vibe = null;
                    }
                }
            }.start();
            // The service's work ends once this screen is up; stopping it removes its foreground
            // notification, and its onDestroy calls WakeLocker.release on the shared lock.
            Intent intent = new Intent(this, ShowAlertService.class);
            stopService(intent);

        }catch (Exception e){
            e.printStackTrace();
            current.finish();
        }
    }

    /**
     * Must run before the window gets content, because requestWindowFeature throws after that
     * point.
     */
    public void startWakeScreen(){
        //setting window properties
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        WakeLocker.acquire(this);
        // API 27+ uses the activity's own lock-screen methods; older releases set the equivalent
        // window flags and dim the background by 70%.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null );
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            params.dimAmount = 0.7f;
            getWindow().setAttributes(params);
        }
    }

    //Show Alert Message
    public void showPopup(String msg){
        mDialog = SimplePopupUtils.confirmCustomAlert(
                this,
                getString(R.string.fever_measurement),
                msg,
                true,
                (dialog, btn) -> {
                    dialog.dismiss();
                    WakeLocker.release();
                    // Confirm: if AppData.activity is set, the app's activity already exists and
                    // SINGLE_TOP brings it forward; otherwise MainActivity starts as the launcher
                    // would, in a new task with anything above it cleared.
                    if (AppData.activity != null) {
                        Intent intent = new Intent(m_context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(m_context, MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    current.finish();
                },
                (dialog, btn) -> closeDialog(),
                dialog -> closeDialog()//dismiss callback
        );
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        closeDialog();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Cleanup runs on every exit path: dialog buttons, timer end, Home, or the system
        // destroying the activity.
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        }

        if (m_timer != null) {
            m_timer.cancel();
        }
        if (m_vibe != null){
            m_vibe.cancel();
        }

        if(isPlay){
            stopSound();
        }
        // m_context is set only by the screen that took the wake lock in onCreate.
        if (m_context != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            WakeLocker.release();
        }

        // A duplicate instance that finished in onCreate must not clear the slot held by the
        // instance on screen.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Called from the cancel button, the dialog's dismiss callback and onUserLeaveHint; after the
     * first call both fields are null, so repeat calls do nothing.
     */
    public void closeDialog(){
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        }

        if(current != null){
            current.finish();
            current = null;
        }
    }

    // 알람 멜로디 실행
    public void startSound() {
        try {
            isPlay = true;
            //ringtone 실행
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // Plays the system default alarm sound; if no ringtone can be resolved, getRingtone
            // returns null and the screen stays silent.
            mRingtone = RingtoneManager.getRingtone(m_context, uri);
            if (mRingtone != null) mRingtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 알람 멜로디 종료
    public void stopSound() {
        try {
            //ringtone 중지
            isPlay = false;
            mRingtone.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
