/*
 * Full-screen alarm shown over the lock screen for a fever message passed in the "content_msg"
 * extra. onCreate wakes the screen and reads the alarm, vibration and volume settings from
 * AppData. It shows a confirm dialog, plays a ringtone if allowed, starts a one-minute vibration
 * timer and then stops ShowAlertService. The static current field keeps one alert on screen. The
 * dialog's buttons, its cancel and the timer's end all finish current, and onDestroy stops the
 * dialog, timer, vibration and sound and releases the WakeLocker lock.
 */
package com.elvezo.fever.push;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;

import com.elvezo.fever.R;
import com.elvezo.fever.UnityPlayerActivity;
import com.elvezo.fever.data.AppData;
import com.elvezo.fever.util.CustomAlertDialog;
import com.elvezo.fever.util.CustomAlertDialogInterface;
import com.elvezo.fever.util.SimplePopupUtils;

public class ShowAlertMsgActivity  extends  Activity {
    private static final String TAG = "ShowAlertMsgActivity";

    /**
     * The alert now showing. It is set in onCreate and cleared by onDestroy or the timer's end,
     * and the dialog callbacks finish through it.
     */
    public static ShowAlertMsgActivity current = null;

    CountDownTimer m_timer = null;
    /**
     * Alarm volume from AppData; it only decides whether startSound runs and is not applied to any
     * stream.
     */
    int setupVolume;
    int mVolume;
    AudioManager mAudioManager;
    CustomAlertDialog mDialog = null;
    Context m_context;
    boolean isPlay;
    Ringtone mRingtone;
    Vibrator m_vibe = null;

    @Override

    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // A second alert launched while one is showing finishes at once, leaving the shown alert,
        // its dialog and current untouched.
        if(current != null) {
            finish();
            return;
        }

        m_context = this;
        current = this;

        try {
            // Runs before the dialog and other setup because requestWindowFeature only works
            // before the window's content is set.
            startWakeScreen();
            mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE );
            m_vibe = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

            AppData.shared().SetContext(m_context);
            final boolean alarmOn = AppData.shared().getAlarmOn();
            final boolean is_vibrate_on = AppData.shared().getVibrationOn();

            setupVolume = AppData.shared().getAlarmVolume();
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            RingtoneManager rm = new RingtoneManager(this);
            rm.setType(RingtoneManager.TYPE_ALARM);

            Intent intent = getIntent();
            String msg = intent.getStringExtra("content_msg");
            showPopup(msg);

            // Sound needs both the alarm switch and a positive volume, so a volume of 0 stays
            // silent even with the alarm on.
            if(alarmOn && setupVolume > 0) {
                startSound();
            }

            // Vibrate on every other tick for up to one minute, then close the alert
            m_timer = new CountDownTimer(60000, 1000) {
                int nTickIndexCur = 0;
                @Override
                public void onTick(long millisUntilFinished) {
                    // CountDownTimer fires its first tick right at start, so ticks 1, 3, 5 and so
                    // on give roughly one second of vibration and one second of rest until the
                    // minute ends.
                    nTickIndexCur++;

                    if(nTickIndexCur % 2 == 1) {
                        if(is_vibrate_on == true && m_vibe != null) {
                            m_vibe.vibrate(1000);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    if(m_timer != null) {
                        m_timer.cancel();
                        m_timer = null;
                    }

                    if(current != null) {
                        current.finish();
                        current = null;
                    }

                    if(m_vibe != null) {
                        m_vibe.cancel();
                        m_vibe = null;
                    }
                }
            };
            m_timer.start();

            // Stops the service that raised this alert; its onDestroy releases the shared
            // WakeLocker lock, including one this activity's startWakeScreen found already held.
            Intent oIntent = new Intent(this, ShowAlertService.class);
            stopService(oIntent);

        } catch (Exception e) {
            e.printStackTrace();
            // current was set to this before the try, so this finishes this alert.
            current.finish();
        }
    }

    /**
     * On API 27 and later the activity's own methods show it over the lock screen and turn the
     * screen on, and the keyguard is asked to dismiss. Older versions use window flags instead and
     * dim what lies behind to 70%. Both paths keep the screen on while the window is visible and
     * call WakeLocker.acquire, which does nothing if a lock is already held.
     */
    public void startWakeScreen() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        WakeLocker.acquire(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
            km.requestDismissKeyguard(this, null);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.7f;
            getWindow().setAttributes(params);
        }
    }



    public void showPopup(String msg) {
        // The first listener opens the app, the second closes the alert without opening it, and
        // the third handles a dialog cancel in the same way as the second.
        mDialog = SimplePopupUtils.confirmCustomAlert(ShowAlertMsgActivity.this, getString(R.string.fever_measurement), msg, true, new CustomAlertDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog, Button btn) {
                dialog.dismiss();

                WakeLocker.release();
                // With no app activity alive, it starts one as a launcher entry in a new task,
                // clearing any activities above it. Otherwise an existing instance on top is
                // reused.
                if (UnityPlayerActivity.current == null) {
                    Intent launchIntent = new Intent(m_context,UnityPlayerActivity.class);
                    launchIntent.setAction(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(launchIntent);
                }
                else {
                    Intent activityIntent = new Intent(m_context, UnityPlayerActivity.class);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(activityIntent);
                }
                current.finish();
            }
        }, new CustomAlertDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog, Button btn) {
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                WakeLocker.release();             // 무조건적으로 실행합니다.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                current.finish();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                WakeLocker.release();             // 무조건적으로 실행합니다.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                current.finish();
            }
        });
    }

    @Override
    protected void onDestroy(){
        Log.d(TAG, "onDestroy");
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        if(m_timer != null) {
            m_timer.cancel();
        }

        if(m_vibe != null)
            m_vibe.cancel();

        if(isPlay == true)
            stopSound();

        // m_context is set only by the alert that took the wake lock in onCreate.
        if(m_context != null) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            WakeLocker.release();
        }

        // Only the alert that is current clears the field, so a duplicate finishing early does not
        // drop the reference to the one on screen.
        if(current == this) current = null;
        super.onDestroy();
    }

    /**
     * isPlay is set before the ringtone is looked up, so onDestroy calls stopSound even when no
     * ringtone was found. An empty sound URL falls back to the system default alarm tone.
     */
    public void startSound() {
        try{
            isPlay = true;
            String strUrl = AppData.shared().getSoundUrl();

            Uri noti = Uri.parse(strUrl);
            if(strUrl.length() > 0) {
                mRingtone = RingtoneManager.getRingtone(m_context, noti);
            }
            else {
                mRingtone = RingtoneManager.getRingtone(m_context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            }

            // getRingtone returns null when the URI cannot be resolved; then nothing plays.
            if (mRingtone != null)
                mRingtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null mRingtone throws inside the try and is absorbed by the catch.
     */
    public void stopSound() {
        try{
            isPlay = false;
            mRingtone.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
