/*
 * Hosts the Unity player inside an Android activity and forwards lifecycle, memory, focus,
 * configuration and input events to the UnityPlayer. It also offers three ad formats: a banner
 * belt, a full-screen front ad and an ending ad. Each ad method posts its work to the UI thread.
 * Every ad callback reports back through UnitySendMessage to the NativeManager object as a small
 * JSON string. onCreate sets the static current reference, lays out the player and wires the
 * banner, while a background thread fetches the advertising ID into a static field that later ads
 * read.
 */
package com.elvezo.fever;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalralia.unity.HActivityBase;
import com.elvezo.fever.data.AppData;
import com.elvezo.fever.push.ShowAlertMsgActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import kr.co.raltetro.adlib.comm.IConstVariables;
import kr.co.raltetro.adlib.listener.IAdStListener;
import kr.co.raltetro.adlib.view.TDCAdBelt;
import kr.co.raltetro.adlib.view.TDCAdEnding;
import kr.co.raltetro.adlib.view.TDCAdFront;

import org.json.JSONObject;

public class UnityPlayerActivity extends HActivityBase implements IUnityPlayerLifecycleEvents {
    /**
     * Created in onCreate; the lifecycle, memory and input overrides below call it without a null
     * check, so they assume onCreate has run.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Static handle to the running activity, set in onCreate and cleared in onDestroy; the front
     * and ending ads use it as their Context, so they need a live activity.
     */
    public static UnityPlayerActivity current;


    /**
     * Set by onInitExtAd from the layout's dcad_belt view; the ad methods use it without a null
     * check.
     */
    private TDCAdBelt fADBelt = null;

    // ext Ad
    private static String mIfaKey = "";
    /**
     * Set by the first showExtBanner call, so the key, codes and interval passed in later calls
     * are ignored and those calls only start the banner again.
     */
    private boolean mAdInit = false;
    private TDCAdEnding adEnding = null;
    // ~ext Ad

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Title removal has to be requested before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The unity extra passes through updateUnityCommandLineArguments and is written back
        // before the player is built, so a subclass can rewrite the arguments.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(R.layout.activity_unity_player);

        FrameLayout layout = (FrameLayout) findViewById(R.id.unity_player_layout);
        layout.addView(mUnityPlayer.getView());

        mUnityPlayer.requestFocus();

        current = this;

        // close the alert screen if it is already showing
        if (ShowAlertMsgActivity.current != null)
        {
            ShowAlertMsgActivity.current.finish();
        }

        AppData.shared().Init(current);

        // Clearing FLAG_FULLSCREEN and the immersive flags keeps the status and navigation bars
        // showing; the listener added next applies this again after each visibility change.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        showSystemUi();
        addUiVisibilityChangeListener();

        // Must come after setContentView, because it looks up the banner view in that layout.
        onInitExtAd();
    }




    // if not showExtAd should be have this state.
    private void onInitExtAd()
    {
        // Only wires the banner's listener and the ID lookup; the banner first loads when
        // showExtBanner calls start.
        fADBelt = (TDCAdBelt) findViewById(R.id.dcad_belt);
        // 에드벨트 핸들러
        fADBelt.setOnHandler(new IAdStListener() {
            @Override
            public void onADStatusEvent(IConstVariables.eADStatus status) {

                // Callbacks change views only through runOnUiThread, while the message to Unity is
                // sent straight from the callback's own thread.
                runOnUiThread(() -> {
                    fADBelt.setVisibility(View.VISIBLE);
                });

                // For a status event the message holds just the status name, e.g.
                // {"status":"AD_FINISH"}; a failed put leaves the object empty, and {} is sent.
                JSONObject jsonObj = new JSONObject();
                try{
                    jsonObj.put("status", status.toString());

                }catch(Exception e){}

                UnityPlayer.UnitySendMessage("NativeManager", "OnExtBannerHandler", jsonObj.toString());


            }

            @Override
            public void onADErrorEvent(IConstVariables.eADError code) {
                runOnUiThread(() -> {
                    // An error stops the banner and sets the soft input mode to adjust-pan, the
                    // same steps hideExtBanner takes.
                    fADBelt.finish();
                    UnityPlayer.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                });

                JSONObject jsonObj = new JSONObject();
                try{
                    jsonObj.put("status", code.toString());
                    // Error messages carry an extra isError field set to Y next to the error name
                    // under status.
                    jsonObj.put("isError", "Y");
                }catch(Exception e){}

                UnityPlayer.UnitySendMessage("NativeManager", "OnExtBannerHandler", jsonObj.toString());
            }
        });
        // aifa key setting
        new Thread() {
            @Override
            public void run() {
                try {

                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    final String currentID = (adInfo!=null) ? adInfo.getId() : null;

                    if (currentID != null) {
                        mIfaKey = currentID;

                        runOnUiThread(() -> {
                            try {
                                fADBelt.setIfaID(mIfaKey);
                            } catch (Exception mge) {
                                mge.printStackTrace();
                            }
                        });
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                } catch (GooglePlayServicesRepairableException exception) {
                    exception.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException exception) {
                    exception.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Can be called from any thread, since the work is posted to the UI thread. The first call
     * sets the banner to HTML at 320 by 100, passes refCode as both middle package arguments and
     * hands timeSet to setInterval. Every call then starts the banner.
     */
    public void showExtBanner(String adKey, String posCode, String refCode, int timeSet){

        runOnUiThread(() -> {

            try{
                if (!mAdInit)
                {
                    fADBelt.setTypeOption(IConstVariables.eADType.HTML, null, 320, 100);
                    fADBelt.setApikey(adKey);
                    fADBelt.setAppPackage(posCode, refCode, refCode, "");
                    fADBelt.setInterval(timeSet);
                    fADBelt.finish();
                    mAdInit = true;
                }

                fADBelt.start();
            }catch (Exception mge){
                mge.printStackTrace();
            }
        });

    }

    /**
     * mAdInit stays true, so a later showExtBanner starts the banner again with the first call's
     * settings.
     */
    public void hideExtBanner(){
        runOnUiThread(() -> {

            try
            {
                fADBelt.finish();
                UnityPlayer.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            catch (Exception mge)
            {
                mge.printStackTrace();
            }
        });
    }

    /**
     * Unlike the ending ad, each call builds a new TDCAdFront at 320 by 480 with no check for one
     * already showing, and its events go to OnExtFadHandler.
     */
    public void showExtFad(String adKey, String posCode, String refCode, String impID, double impPrice) {

        runOnUiThread(() -> {
            try {

                TDCAdFront fFront = new TDCAdFront(current);
                // eventHandler
                fFront.setOnHandler(new IAdStListener() {
                    @Override
                    public void onADStatusEvent(IConstVariables.eADStatus status) {

                        JSONObject jsonObj = new JSONObject();

                        try{
                            jsonObj.put("status", status.toString());

                        }catch(Exception e){}

                        UnityPlayer.UnitySendMessage("NativeManager", "OnExtFadHandler", jsonObj.toString());

                    }

                    @Override
                    public void onADErrorEvent(IConstVariables.eADError code) {
                        JSONObject jsonObj = new JSONObject();
                        try
                        {
                            jsonObj.put("status", code.toString());
                            jsonObj.put("isError", "Y");
                        }
                        catch(Exception e){}

                        UnityPlayer.UnitySendMessage("NativeManager", "OnExtFadHandler", jsonObj.toString());
                    }
                });


                fFront.setIfaID(mIfaKey);
                fFront.setApikey(adKey);
                fFront.setAppPackage(posCode, refCode, refCode, "");
                fFront.setTypeOption(IConstVariables.eADType.HTML, null, 320, 480);

                // An empty impID skips the impression option, which is priced in KRW; a null impID
                // throws here and is caught, so no ad starts.
                if (impID.length() > 0) {
                    fFront.setImpOption(impID, impPrice, "KRW");
                }

                fFront.start();
            } catch (Exception mge) {
                mge.printStackTrace();
            }
        });
    }

    public void showExtEndAd(String adKey, String posCode, String refCode, String impID, double impPrice){

        // Allows one ending ad at a time. AD_FINISH, AD_NO_FINISH, an error callback that ends the
        // ad or a failed setup clears adEnding. A link error leaves the popup up, so it keeps it.
        runOnUiThread(() -> {

            // A call made while an ending ad is still set returns without reporting anything to
            // Unity.
            if (adEnding != null){
                return;
            }

            try{

                adEnding = new TDCAdEnding(current);

                adEnding.setOnHandler(new IAdStListener() {
                    @Override
                    public void onADStatusEvent(IConstVariables.eADStatus status) {

                        JSONObject jsonObj = new JSONObject();
                        try{
                            jsonObj.put("status", status.toString());
                        }catch(Exception e){}

                        UnityPlayer.UnitySendMessage("NativeManager", "OnExtEndAdHandler", jsonObj.toString());

                        if (status == IConstVariables.eADStatus.AD_FINISH || status == IConstVariables.eADStatus.AD_NO_FINISH) {
                            adEnding = null;
                        }
                    }

                    @Override
                    public void onADErrorEvent(IConstVariables.eADError code) {
                        JSONObject jsonObj = new JSONObject();
                        try
                        {
                            jsonObj.put("status", code.toString());
                            jsonObj.put("isError", "Y");
                        }catch(Exception e){}

                        UnityPlayer.UnitySendMessage("NativeManager", "OnExtEndAdHandler", jsonObj.toString());

                        if (code != IConstVariables.eADError.AD_ERR_WEB_URL_LOADING) {
                            adEnding = null;
                        }
                    }
                });


                adEnding.setIfaID(mIfaKey);
                adEnding.setApikey(adKey);
                adEnding.setAppPackage(posCode, refCode, refCode, "");
                adEnding.setTypeOption(IConstVariables.eADType.HTML, 320, 480);

                if (impID.length() > 0){
                    adEnding.setImpOption(impID, impPrice, "KRW");
                }

                adEnding.start();

            }catch (Exception exception){
                exception.printStackTrace();
                adEnding = null;
            }


        });


    }

    /**
     * On KitKat and later the mask combines the layout, hide-navigation, fullscreen and sticky
     * immersive flags; earlier versions use only LOW_PROFILE.
     */
    private static int getLowProfileFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            return View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
    }

    private void showSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        // Clears only those bits and keeps the rest: a visibility holding FULLSCREEN and
        // HIDE_NAVIGATION loses both, which brings the bars back.
        mUnityPlayer.setSystemUiVisibility(mUnityPlayer.getSystemUiVisibility() & ~ getLowProfileFlag());
    }

    private void addUiVisibilityChangeListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        mUnityPlayer.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                showSystemUi();
            }
        });
    }

    /**
     * Hook for subclasses; this class returns the arguments unchanged, which is null when the
     * intent has no unity extra.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // When Unity unloads, the task moves to the background instead of the activity finishing.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    	
    	 // Ends the whole process once Unity has quit.
    	 android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override protected void onNewIntent(Intent intent)
    {
        // Storing the new intent first lets later getIntent calls see it.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        mUnityPlayer.destroy();
        super.onDestroy();

        // Cleared so the static field stops pointing at a destroyed activity.
        current = null;
    }

    // Pause Unity
    @Override protected void onPause()
    {
        // The banner pauses before the activity and Unity do, and in onResume it resumes after
        // them.
        if (fADBelt != null)
            fADBelt.pause();
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();

        if (fADBelt != null)
            fADBelt.resume();
    }

    @Override protected void onStart()
    {
        super.onStart();
    }

    @Override protected void onStop()
    {
        super.onStop();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is passed on as low memory; other trim levels reach only
        // the base class.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to Unity; others take the normal dispatch path, which
        // reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Every key release, back included, goes to Unity, and its return value decides whether
        // the activity treats the event as handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/ @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
}
