/*
 * A RelativeLayout that requests a video ad over the network, turns the parsed VAST data into
 * tracking entries, and plays the ad's media file in a SurfaceView with a skip button, an ad
 * label, a progress bar and a touch overlay. setOnHandler must come first because it sets the
 * listener and creates the TInfo that the other setters write into. start then sends the request
 * through TVastApi, and the reply arrives in onResponseSuccessToXml, which fills fTrackEvents and
 * adds the child views. Adding the SurfaceView leads to surfaceCreated, which prepares a
 * MediaPlayer; onPrepared starts playback and a daemon tracking thread, and onTrackingEvent drives
 * the progress bar, the skip countdown and the timed tracking checks. free tears everything down
 * and reports a status to the listener.
 */
package kr.co.raltetro.adlib.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import kr.co.raltetro.adlib.comm.IConstVariables;
import kr.co.raltetro.adlib.comm.TTrakingRunable;
import kr.co.raltetro.adlib.data.TInfo;
import kr.co.raltetro.adlib.data.TReqBody;
import kr.co.raltetro.adlib.data.TTrackEvents;
import kr.co.raltetro.adlib.dto.TTrackingVO;
import kr.co.raltetro.adlib.listener.IAdVastListener;
import kr.co.raltetro.adlib.listener.IVideoTrackingListener;
import kr.co.raltetro.adlib.listener.IXMLApiEventListener;
import kr.co.raltetro.adlib.network.TVastApi;
import kr.co.raltetro.adlib.util.TFunc;
import kr.co.raltetro.adlib.util.THPTOPLog;
import kr.co.raltetro.adlib.util.httpConnectOtherUrl;
import kr.co.raltetro.adlib.view.shape.TDCAdRect;
import kr.co.raltetro.adlib.view.shape.TDCAdShape;
import kr.co.raltetro.adlib.view.shape.TDCAdTriangle;

/**
 * The class is its own callback for the network reply, tracking ticks, surface lifecycle and
 * MediaPlayer events, so the state shared by those callbacks lives in the fields below.
 */
public class TDCAdPlayer  extends RelativeLayout implements IXMLApiEventListener, IVideoTrackingListener, SurfaceHolder.Callback,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	private TReqBody 				fReqBody;
	/**
	 * Besides recording the state, this decides which overlay button the touch listener builds: in
	 * PAUSE it builds the play triangle, otherwise the stop square.
	 */
	private IConstVariables.eADPlayerStatus 		fADPlayerStatus = IConstVariables.eADPlayerStatus.AD_STATUS_NONE;
	private TVastApi				fVastAPI;
	private TInfo 					fInfo;
	/**
	 * Not a true rectangle: right holds the view's width and bottom its height, as baseLayout
	 * stores them. setPreparePlayer treats left == 0 as "not yet recorded".
	 */
	private Rect                    fLayoutRect = new Rect();
	private RelativeLayout.LayoutParams		fLayoutParams;
	private Context 				fContext;
	private IAdVastListener 		fListener;
	private TTrackEvents			fTrackEvents = new TTrackEvents();
	private MediaPlayer				fMediaPlayer;
	private SurfaceView 			fSurfaceView;
	private SurfaceHolder 			fSurfaceHolder;
	private TextView 				fSkip;
	private boolean					enableSkip = true;
	private TextView 				fADLogo;
	/**
	 * Playback position in milliseconds, saved by pause and inner_pause and used by innerStart and
	 * resume to seek back.
	 */
	private int						fPlayerCurrPos;
	private Thread					fTrakingTD;
	private TTrakingRunable 		fTraking;

	/**
	 * Scale of the progress bar, set to a pixel width (device width, or the scaled video width in
	 * landscape), so the progress value is in the same units.
	 */
	private int						fProgressMax;
	private int						fProgressCurr;
	private ProgressBar 			fPBar;
	
	/**
	 * True only between onPrepared and onCompletion; innerStart refuses to play without it.
	 */
	private boolean 				fPrepareOK;
	private RelativeLayout			fRLayout;
	private Button					fPause;
	private TDCAdRect				fMidStop;
	private TDCAdTriangle			fMidPlay;
	
	private httpConnectOtherUrl connectUrl;

	private boolean                 fOnlyVastXml = false;
	/**
	 * Caller-forced skip offset; it is used only if it matches the HH:MM:SS pattern in
	 * onResponseSuccessToXml.
	 */
	private String                  forceSkipSeconds = "";
	
	
	/**
	 * TReqBody is built here, so the request setters work before setOnHandler; the TInfo setters
	 * do not.
	 */
	public TDCAdPlayer(Context aContext) {
		super(aContext);
		
		fContext = aContext;
		fReqBody = new TReqBody(aContext, 1);
		
	}

	public TDCAdPlayer(Context aContext, AttributeSet attrs) {
		super(aContext, attrs);
		
		fContext = aContext;
		fReqBody = new TReqBody(aContext, 1);
	}
	
	private Point getDevice() {
		return TFunc.getDevice(fContext);
	}
	
	/**
	 * Records the view's current position and size, so backBaseLayout can restore them after
	 * landscape resizing.
	 */
	private void baseLayout() {
		fLayoutRect.left = this.getLeft();
		fLayoutRect.top = this.getTop();
		fLayoutRect.right = this.getWidth();
		fLayoutRect.bottom = this.getHeight();
		// The progress bar scale is the device width in pixels.
		fProgressMax = getDevice().x;
	}
	
	private void backBaseLayout() {
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llp.width = fLayoutRect.right;
		// bottom holds the stored height.
		llp.height = fLayoutRect.bottom;
		llp.topMargin = fLayoutRect.top;
		// Centres the stored width on the device: a 1080 px device and a 720 px view give 540 -
		// 360 = 180.
		llp.leftMargin = getDevice().x / 2 - llp.width / 2;
		llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.setLayoutParams(llp);
	}
	
	
	/**
	 * @param status
	 * 0 - IConstVariables.eADStatus.AD_COMPLETE
	 * 1 - IConstVariables.eADStatus.AD_SKIP
	 * 2 - IConstVariables.eADStatus.AD_STOP
	 * 3 - IConstVariables.eADStatus.AD_DATA_COMPLETE
	 * 4 - IConstVariables.eADStatus.AD_QUIT
	 */
	public void free(int status) {
		try {
			
			// Layout is restored and the tracking thread stopped before the player is released,
			// since tracking ticks call methods on fMediaPlayer.
			backBaseLayout();
			
			trackingStop();
			
			
			if (fMediaPlayer != null) {
				fMediaPlayer.release();
				fMediaPlayer = null;
			}
			
			fSurfaceHolder = null;
			fSurfaceView = null;
			fPlayerCurrPos = 0;
			overlayFree();
			fADPlayerStatus = IConstVariables.eADPlayerStatus.AD_STATUS_NONE;
			removeAllViews();
		} catch (Exception e) {
			THPTOPLog.printStackTrace(e);
		} finally {
			// Runs even when teardown threw, so the listener always hears the outcome; a status
			// outside 0 to 4 sends no event.
			switch (status) {
			case 0: fListener.onADStatusEvent(IConstVariables.eADStatus.AD_COMPLETE); break;
			case 1: fListener.onADStatusEvent(IConstVariables.eADStatus.AD_SKIP); break;
			case 2: fListener.onADStatusEvent(IConstVariables.eADStatus.AD_STOP); break;
			case 3: fListener.onADStatusEvent(IConstVariables.eADStatus.AD_DATA_COMPLETE); break;
			case 4: fListener.onADStatusEvent(IConstVariables.eADStatus.AD_QUIT); break;
			}
		}
	}
	// public function
	public boolean isPlaying() {
		// False while no player exists. It is null before preparation and after pause or free.
		return fMediaPlayer != null && fMediaPlayer.isPlaying();
	}

	/**
	 * setMC, setUC, setGender, setIfaID, setKWD and setChannel write into fInfo, which exists only
	 * after setOnHandler.
	 */
	public void setMC(String mc) {
		fInfo.setfMc(mc);
	}

	public void setUC(String uc) {
		fInfo.setfUc(uc);
	}

	public void setGender(String gender) {
		fInfo.setfUgd(gender);
	}
	
	public boolean isEnableSkip() {
		return enableSkip;
	}

	public void setEnableSkip(boolean aEnableSkip) {
		this.enableSkip = aEnableSkip;
	}

	/**
	 * Expected as HH:MM:SS or HH:MM:SS.mmm, for example "00:00:05"; a value like "5" is ignored in
	 * favour of the VAST offset.
	 */
	public void setSkipOffset(String skipOffset) {    	    
	    forceSkipSeconds = skipOffset;
	}

	public void setIfaID(String ifa) {
		fInfo.setfIfa(ifa);
		fReqBody.setIfa(ifa);
	}

	/**
	 * The size comes from getWidth and getHeight at call time, so both are 0 if this runs before
	 * the view is laid out.
	 */
	public void setApikey(String apiKey) {
		fReqBody.setApiKey(apiKey);
		fReqBody.setSize(this.getWidth(), this.getHeight());
	}
	
	public void setAppPackage(String id, String name, String domain, String store) {
		fReqBody.setAppPackage(id, name, domain, store);
		
	}
	
	/**
	 * Uses the current view size as well, with the same rule as setApikey.
	 */
	public void setImpOption(String position, double min_duration, String mime_type) {
		fReqBody.addImp(position, min_duration, mime_type, this.getWidth(), this.getHeight());
	}
	
	public void setDeviceOption(String ifa, String user_agent, String aeid, String add_tracking) {
		fReqBody.updateDeviceInfo(ifa, user_agent, aeid, add_tracking);
	}
	
	public void setKWD(String kwd) {
		fInfo.setfKwd(kwd);
	}

	public void setChannel(String chl) {
		fInfo.setfChl(chl);
	}

	/**
	 * Replaces fInfo with a new, empty TInfo, so values set earlier through the TInfo setters are
	 * lost if this is called again.
	 */
	public void setOnHandler(IAdVastListener listener) {
		fListener = listener;
		fInfo = new TInfo();
	}

	// ONLY VAST XML call setOnlyVastXml func.
	public boolean isOnlyVastXml() {
	    return fOnlyVastXml;
	}

	public void setOnlyVastXml(boolean onlyVastXml) {
	    this.fOnlyVastXml = onlyVastXml;
	}
    
	public void start() 
	{
		// With no network the request is never sent; any exception while sending becomes
		// AD_ERR_UNKNOWN.
		if (!TFunc.isNetStatus(fContext)) {
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_NETWORK);
		} else {
			try {
				init();
				setApi();
			} catch (Exception e) {
				fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_UNKNOWN);
			}
		}
	}
	
	/**
	 * Resets per-ad state; setting playDelay re-arms the AD_DELAY check for this ad.
	 */
	private void init() {
		fPlayerCurrPos = 0;
		fPrepareOK = false;
		playDelay = true;
		
		setDeviceInfo();

	}
	
	private void setDeviceInfo() {
		fInfo.setfUip(TFunc.getLocalIpAddress());
		fInfo.setfCarr(TFunc.getTelecomName(fContext));
		fInfo.setfMake(TFunc.getDeviceManufacturer());

	}
	
	private void setApi() {
		// The server URL comes from the adlib.server.url system property, with a built-in default;
		// the reply returns through the IXMLApiEventListener methods.
		fVastAPI = new TVastApi(System.getProperty("adlib.server.url", " https://ssp.example "), this);
		fVastAPI.vastInfo(fReqBody.getApiKey(), fReqBody.getData(), fOnlyVastXml);
	}
	
	
	/**
	 * The skip view exists only if enableSkip was true at this moment. The bar's max is set again
	 * in setPreparePlayer once the geometry is known.
	 */
	private void setSurfaceView() {
		addSurfaceView();
		
		if (enableSkip) {
			addSKipView();
		}
		
		addADLogoView();
		
		fPBar = new ProgressBar(fContext, null, android.R.attr.progressBarStyleHorizontal);
		// A 10 px high bar along the bottom edge.
		RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
		pLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fPBar.setLayoutParams(pLayoutParams);
		addView(fPBar);
		fPBar.setMax(fProgressMax);
		fPBar.setScaleX(1f);
		fPBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
		fPBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
	}

	private void addSurfaceView() {
		fSurfaceView = new SurfaceView(fContext);
		RelativeLayout.LayoutParams sLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		fSurfaceView.setLayoutParams(sLayoutParams);
		fSurfaceView.setOnTouchListener(onSVTouchListener);
		fSurfaceHolder = fSurfaceView.getHolder();
		// Registering this callback means surfaceCreated, and with it player preparation, runs
		// once the surface exists.
		fSurfaceHolder.addCallback(this);
		addView(fSurfaceView);
	}
	
	private void addSKipView() {
		fSkip = new TextView(fContext);
		RelativeLayout.LayoutParams sLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sLayoutParams.bottomMargin = 30;
		fSkip.setLayoutParams(sLayoutParams);
		addView(fSkip);
		
		fSkip.setBackgroundColor(Color.parseColor("#80000000"));
		fSkip.setText("SKIP");
		fSkip.setTextColor(Color.WHITE);
		fSkip.setTypeface(fSkip.getTypeface(), Typeface.BOLD);
		fSkip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		fSkip.setPadding(15, 15, 20, 15);
		
		fSkip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hits the skip tracking URI when one is known, then frees the player with status
				// 1, which reports AD_SKIP.
				String url = fTrackEvents.getUri("skip", 0);
				if (!url.equals("")) {
					connectUrl = new httpConnectOtherUrl(url);         
					connectUrl.start();
				}
				
				free(1);
			}
		});

		// Hidden until playback passes 100 ms; onTrackingEvent shows it, and enables it at the skip offset.
		fSkip.setVisibility(View.INVISIBLE);
		fSkip.setEnabled(false);
	}
	
	private void addADLogoView() {
		fADLogo = new TextView(fContext);
		RelativeLayout.LayoutParams aLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		aLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		aLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		aLayoutParams.bottomMargin = 30;
		addView(fADLogo);
		fADLogo.setLayoutParams(aLayoutParams);
		fADLogo.setBackgroundColor(Color.parseColor("#80000000"));
		fADLogo.setText("광고 ⓘ");
		fADLogo.setTextColor(Color.YELLOW);
		fADLogo.setTypeface(fADLogo.getTypeface(), Typeface.BOLD);
		fADLogo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		fADLogo.setPadding(20, 15, 15, 15);
		
		fADLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// The click is reported and playback paused before any URI is opened; pause
				// releases the player.
				fListener.onADStatusEvent(IConstVariables.eADStatus.AD_GO);
				
				pause();
				
				// The click-tracking URI is read straight from the VAST data, not from
				// fTrackEvents.
				String vastLink = fVastAPI.getHandler().getfVastVo().getfClickTrackingUri();

				if (!vastLink.equals("")) {
					connectUrl = new httpConnectOtherUrl(vastLink);         
					connectUrl.start();
				}
				// Opens the ClickThrough URI, when one is given, with ACTION_VIEW after the
				// click-tracking request starts.
				String clickUri = fTrackEvents.getUri("ClickThrough", 0);
				if (!clickUri.equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(clickUri));
					fContext.startActivity(intent);
				}
			}
		});
		// Hidden until onTrackingEvent sees playback pass 100 ms.
		fADLogo.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each call makes a new daemon thread, so a leftover tracking thread does not keep the process
	 * alive.
	 */
	private void trackingStart() {
		fTraking = new TTrakingRunable(this);
		this.fTrakingTD = new Thread(fTraking);
		this.fTrakingTD.setDaemon(true);
		this.fTrakingTD.start();
	}
	
	/**
	 * Interrupts the thread and clears both references; resume relies on fTraking being null to
	 * know it must start a new one.
	 */
	private void trackingStop() {
		if (this.fTrakingTD != null) {
			this.fTrakingTD.interrupt();
			this.fTrakingTD = null;
			this.fTraking = null;
		}
	}

	/**
	 * Orientation is inferred from the device size: wider than tall is landscape, and a square or
	 * taller screen is portrait.
	 */
	private void lcdCurrStatus() {
		Point point = TFunc.getDevice(fContext);
		
		if (point.x > point.y) {
			onConfigurationChanged(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			onConfigurationChanged(Configuration.ORIENTATION_PORTRAIT);
		}
	}

	private void innerStart() {
		try {
			if (fPrepareOK) {
				fADPlayerStatus = IConstVariables.eADPlayerStatus.AD_STATUS_START;
				// Seeks only past 90 ms, so a fresh start at 0 plays from the beginning, while a
				// saved 4200 seeks to 4200.
				if (fPlayerCurrPos > 90) {
					fMediaPlayer.seekTo(fPlayerCurrPos);
				}
				// Resizes the view for the current orientation before playback, using the prepared
				// video's size in landscape.
				lcdCurrStatus();
				fMediaPlayer.start();
				trackingStart();
				fListener.onADStatusEvent(IConstVariables.eADStatus.AD_START);
			} else {
				fListener.onADStatusEvent(IConstVariables.eADStatus.AD_NOT_PREPARE);
			}
		} catch (Exception e) {
			THPTOPLog.logDebug("ERROR start - " + e.getMessage());
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_START);
		}
	}
	
	private void setPreparePlayer() {
		try {
			if (!TFunc.isNetStatus(fContext)) {
				fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_NETWORK);
			} else {
				getLayoutParams();
				// A view whose left edge is at 0 is re-recorded on every call, since 0 also means
				// "unset".
				if (fLayoutRect.left == 0) {
					baseLayout();
				} else {
					fLayoutRect.left = fLayoutRect.left;
					fLayoutRect.top = fLayoutRect.top;
					fLayoutRect.right = fLayoutRect.right;
					fLayoutRect.bottom = fLayoutRect.bottom;
					fProgressMax = fProgressMax;
				}
				
				// Maps the saved position onto the bar scale: 1080 * 5000 / 15000 gives 360 for a
				// 15 s ad at 5 s.
				fProgressCurr = fProgressMax * fPlayerCurrPos / TFunc.TimeToMilisec(fVastAPI.getHandler().getfVastVo().getfDuration());
				
				fPBar.setMax(fProgressMax);
				
				// A new player is made only when none exists; its source is the MediaFile entry
				// stored from the VAST reply.
				if (fMediaPlayer == null) {
					String uri = fTrackEvents.getUri("MediaFile", 0);
					fMediaPlayer = new MediaPlayer();
					fMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					fMediaPlayer.setDataSource(uri);
					fMediaPlayer.setDisplay(fSurfaceHolder);
					fMediaPlayer.setOnCompletionListener(this);
					fMediaPlayer.setOnPreparedListener(this);
					fMediaPlayer.setOnErrorListener(this);

					// Returns at once; playback begins later in onPrepared, and errors arrive
					// through onError.
					fMediaPlayer.prepareAsync();

					// If delayTime is set, checkPlayDelay runs that many milliseconds later and
					// reports AD_DELAY if playback has not been seen yet.
					if (delayTime > 0) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								checkPlayDelay();
							}
						}, delayTime);    
					}

				} else {
					fMediaPlayer.reset();
				}
			}
		} catch (Exception e) {
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_PREPARE_MEDIA);
		}
	}
	
	/**
	 * Unlike inner_pause, this releases the player. resume needs a live player, so in this class
	 * playback can restart only when surfaceCreated runs setPreparePlayer again.
	 */
	public void pause() {
		try {
			trackingStop();
			if (fMediaPlayer != null) {
				if (fMediaPlayer.isPlaying()) {
					fADPlayerStatus = IConstVariables.eADPlayerStatus.AD_STATUS_PAUSE;
					fPlayerCurrPos = fMediaPlayer.getCurrentPosition();
					fMediaPlayer.stop();
				}
				fMediaPlayer.release();
				fMediaPlayer = null;
				// Returns the view to its stored portrait size and position after the player is
				// gone.
				onConfigurationChanged(Configuration.ORIENTATION_PORTRAIT);
			}
		} 
		catch (Exception e) {
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_PAUSE);
		}
	}
	
	/**
	 * Keeps the player alive, so resume can seek to the saved position and continue.
	 */
	public void inner_pause() {
		trackingStop();
		if (fMediaPlayer != null) {
			if (fMediaPlayer.isPlaying()) {
				fADPlayerStatus = IConstVariables.eADPlayerStatus.AD_STATUS_PAUSE;
				fMediaPlayer.pause();
				fPlayerCurrPos = fMediaPlayer.getCurrentPosition();

				fListener.onADStatusEvent(IConstVariables.eADStatus.AD_PAUSE);
			}
		}
	}
	
	/**
	 * Acts only on a paused, live player with a saved position above 0; otherwise it does nothing
	 * and sends no event.
	 */
	private void resume() {
		try {
			if (fMediaPlayer != null) {
				if ((!fMediaPlayer.isPlaying()) && (fPlayerCurrPos > 0)) {
					fADPlayerStatus = IConstVariables.eADPlayerStatus.AD_STATUS_RESUME;
					fMediaPlayer.seekTo(fPlayerCurrPos);
					fMediaPlayer.start();
					
					// Starts tracking only if no thread is recorded, so one tracking thread runs
					// at a time.
					if (fTraking == null) {
						trackingStart();
					}
					fListener.onADStatusEvent(IConstVariables.eADStatus.AD_RESUME);
				}
			}
		} catch (Exception e) {
			THPTOPLog.logDebug(e.getMessage());
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_RESUME);
		}
	}
	
	/**
	 * An overload taking an orientation constant, not the framework callback; any touch overlay is
	 * removed first.
	 */
	public void onConfigurationChanged(int mode) {
		overlayFree();
		switch (mode) {
		case Configuration.ORIENTATION_PORTRAIT:
			// Portrait restore runs only once a surface exists, because the layout and progress
			// bar are built with it.
			if (fSurfaceHolder != null) {
				backBaseLayout();
				
				fProgressMax = getDevice().x;
				fProgressCurr = fProgressMax * fPlayerCurrPos / TFunc.TimeToMilisec(fVastAPI.getHandler().getfVastVo().getfDuration());
				fPBar.setMax(fProgressMax);
			}
			break;
			
		case Configuration.ORIENTATION_LANDSCAPE:
			ratioLcd();
			if (fPBar != null) {
				fPBar.setMax(fProgressMax);
			}
			break;
		}
	}
	
	/**
	 * Sizes the surface and this layout from the video's dimensions in landscape; it does nothing
	 * without a player, and exceptions are swallowed.
	 */
	private void ratioLcd() {
		if (fMediaPlayer != null) {
			try {
				Point point = TFunc.getDevice(fContext);
				
				int videoWidth = fMediaPlayer.getVideoWidth();
				int videoHeight = fMediaPlayer.getVideoHeight();
				
				int dev_w = point.x;
				int dev_h = point.y;
				
				// Shown branches: 0 and 1 fit the device width at 4:3 or 16:9 (1920 px gives 1440
				// or 1080 high), and 2 fills the whole device.
				switch (TFunc.getRatio(videoWidth, videoHeight)) {
				case 0:
					videoWidth = dev_w;
					videoHeight = dev_w * 3 / 4;
					break;
				case 1:
					videoWidth = dev_w;
					videoHeight = dev_w * 9 / 16;
					break;
				case 2:
					videoWidth = dev_w;
					videoHeight = dev_h;
					break;
				// Keeps the video's own size unless it is larger than the device in both
				// directions, then falls back to 4:3 at device width.
				case 3:
					if ((videoWidth > dev_w) && (videoHeight > dev_h)) {
						videoWidth = dev_w;
						videoHeight = dev_w * 3 / 4;
					}
					break;
				// Any other code collapses the surface to 0 by 0.
				default:
					videoWidth = 0;
					videoHeight = 0;
					break;
				}
				
				if (fSurfaceHolder != null) {
					ViewGroup.LayoutParams sLayoutParams = fSurfaceView.getLayoutParams();
					sLayoutParams.width = videoWidth;
					sLayoutParams.height = videoHeight;
					fSurfaceHolder.setFixedSize(videoWidth, videoHeight);
					// This layout gets the surface's own LayoutParams object, so both share one
					// width and height.
					this.setLayoutParams(sLayoutParams);
					
					fProgressMax = videoWidth;
					fProgressCurr = fProgressMax * fPlayerCurrPos / TFunc.TimeToMilisec(fVastAPI.getHandler().getfVastVo().getfDuration());
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Every new surface prepares a player, including one recreated after surfaceDestroyed.
		setPreparePlayer();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The position is not saved here; a recreated surface resumes from whatever pause or
		// inner_pause last stored.
		if (this.fMediaPlayer != null) {
			trackingStop();
			this.fMediaPlayer.release();
			this.fMediaPlayer = null;
		}
	}

	
	@Override
	public void onResponseSuccessToXml(IConstVariables.eDataType type, String dataString) {
		// The literal "ERROR" reply is treated as bad request arguments.
		if (dataString.equals("ERROR")) {
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_ARGUMENTS);
		}
		else {
			// A VAST-typed reply is passed to the listener as raw data, and nothing is set up for
			// playback.
			if (type == IConstVariables.eDataType.VAST) {
				fListener.onADVastEvent(dataString);
				return;
			}
			
			// Each impression URI is stored under the same "Impression" key with no time.
			for (int i = 0; i < this.fVastAPI.getHandler().getfVastVo().getfImpressionSize(); i++) {
				fTrackEvents.put("Impression", "", this.fVastAPI.getHandler().getfVastVo().getfImpressionUri(i));
			}

			// Skip offset: the forced value when it is a valid time, otherwise the one from the VAST data
			String pattern = "^[0-9]{2}:[0-5]{1}[0-9]{1}:[0-5]{1}[0-9]{1}(\\.[0-9]{3})?$";
			// Matches values like "00:00:05" or "00:00:05.500"; minutes and seconds must be 00 to
			// 59.
			if (!forceSkipSeconds.equals("") && Pattern.matches(pattern, forceSkipSeconds)) {
				fTrackEvents.put("SkipOffset", forceSkipSeconds, "");
			}   
			else { 
				fTrackEvents.put("SkipOffset", this.fVastAPI.getHandler().getfVastVo().getfLinearSkipOffset(), "");   
			}   

			fTrackEvents.put("Duration", this.fVastAPI.getHandler().getfVastVo().getfDuration(), "");

			for (int i = 0; i < this.fVastAPI.getHandler().getfVastVo().getfTrackingEvents().size(); i++) {
				TTrackingVO trkEvent = (TTrackingVO) this.fVastAPI.getHandler().getfVastVo().getfTrackingEvents().get(i);
				// Progress offsets are grouped by size: up to 1000 ms, up to 5000 ms and up to
				// 15000 ms; larger offsets are dropped.
				if (trkEvent.getfEvent().equals("progress") && trkEvent.getfOffset().length() > 0) {
					int mSSec = TFunc.TimeToMilisec(trkEvent.getfOffset());
					if (mSSec < 1001) {
						fTrackEvents.put("offsetOneSec", TFunc.MilisecToTime(mSSec), trkEvent.getfUri());
					} else if (mSSec < 5001) {
						fTrackEvents.put("offsetFiveSec", TFunc.MilisecToTime(mSSec), trkEvent.getfUri());
					} else if (mSSec < 15001) {
						// Entries in the last group are stored 250 ms early, so an offset of 15000
						// becomes 14750.
						fTrackEvents.put("offsetFifteenSec", TFunc.MilisecToTime(mSSec - 250), trkEvent.getfUri());
					}
				} else {
					if (trkEvent.getfEvent().equals("start")) {
						fTrackEvents.put("start", "", trkEvent.getfUri());
					} else if (trkEvent.getfEvent().equals("firstQuartile")) {
						// Quartile entries get the ad duration and a fraction (0.25, 0.50, 0.75)
						// rather than a fixed time.
						fTrackEvents.put("firstQuartile", this.fVastAPI.getHandler().getfVastVo().getfDuration(), 0.25, trkEvent.getfUri());
					} else if (trkEvent.getfEvent().equals("midpoint")) {
						fTrackEvents.put("midpoint", this.fVastAPI.getHandler().getfVastVo().getfDuration(), 0.50, trkEvent.getfUri());
					} else if (trkEvent.getfEvent().equals("thirdQuartile")) {
						fTrackEvents.put("thirdQuartile", this.fVastAPI.getHandler().getfVastVo().getfDuration(), 0.75, trkEvent.getfUri());
					} else if (trkEvent.getfEvent().equals("complete")) {
						fTrackEvents.put("complete", "", trkEvent.getfUri());
					} else if (trkEvent.getfEvent().equals("skip")) {
						fTrackEvents.put("skip", "", trkEvent.getfUri());
					}
				}
			}
			fTrackEvents.put("ClickThrough", "", this.fVastAPI.getHandler().getfVastVo().getfClickThroughUri());
			fTrackEvents.put("MediaFile", "", this.fVastAPI.getHandler().getfVastVo().getfMediaFileUri());
			
			// The views are added only after every entry is stored, since surface creation leads
			// to setPreparePlayer reading MediaFile.
			setSurfaceView();

			// Runs the same check onTrackingEvent uses, here for Impression at position 0.
			fTrackEvents.isIncludeTime("Impression", 0);

		}
	}
	
	
	@Override
	public void onResponseSuccess(IConstVariables.eDataType type, Object obj) {
		// Only the NONE type is handled; other successful replies are expected through
		// onResponseSuccessToXml.
		if (type == IConstVariables.eDataType.NONE) {
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_RESPONSE_NO_DATA);
		}
	}

	@Override
	public void onResponseSuccessToExcept(IConstVariables.eDataType type, String objExcept) {
		fListener.onADErrorEvent(IConstVariables.eADError.AD_END_OF_EXCEPTION);
	}

	@Override
	public void onResponseFail(IConstVariables.eDataType type) {
		// JSON failures are reported as parsing errors; every other type as a server error.
		switch (type) {
		case JSON:
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_PARSING);
			break;
		default:
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_SERVER);
			break;
		}
	}
	@Override
	public void onFailure(IConstVariables.eDataType type, final String sErrorMessage) {
		fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_UNKNOWN);
	}
	
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clearing fPrepareOK stops innerStart from replaying a finished ad; free(0) then reports
		// AD_COMPLETE.
		fPrepareOK = false;
		overlayFree();
		fTrackEvents.isIncludeTime("complete", 0);
		free(0);
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Preparation is done, so playback starts at once.
		fPrepareOK = true;
		innerStart();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp.release();
				if (mp == fMediaPlayer) {
					trackingStop();
					fMediaPlayer = null;
				}
			}
			THPTOPLog.logDebug("onError MediaPlayer Listener what - %d, extra - %d", what, extra);
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_MEDIA_LISTENER);
			return true;
		} catch (Exception e) {
			THPTOPLog.logDebug("onError MediaPlayer Listener what - %d, extra - %d", what, extra);
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_MEDIA_LISTENER);
			return true;
		}
	}
	
	/**
	 * True from init until the first tracking tick that sees playback.
	 */
	private boolean 		playDelay = true;
	private int 			delayTime = 0;
	/**
	 * Counts consecutive ticks without network; one tick with network resets it.
	 */
	int 					netErrCnt = 0;

	@Override
	public void onTrackingEvent(IConstVariables.eTrackingStatus status) {
		try {
			if ((fMediaPlayer != null) && (fMediaPlayer.isPlaying())) {
				// The first tick that sees playback clears the delay flag, so checkPlayDelay stays
				// silent until init sets it back for the next ad.
				if (playDelay) playDelay = false;

				if ( !TFunc.isNetStatus(fContext) ) {
					netErrCnt++;
				} else {
					netErrCnt = 0;
				}
				// After five offline ticks in a row, each further offline tick reports
				// AD_ERR_NETWORK and skips the rest of the update.
				if (netErrCnt >= 5) {
					fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_NETWORK);
					return;
				}
				int currPos = fMediaPlayer.getCurrentPosition();
				int durPos = fMediaPlayer.getDuration();

				if (fPBar != null) {
					// A 1080 px scale at 5000 of 15000 ms gives 360; a duration of 0 throws and is
					// reported as AD_ERR_MEDIA_LISTENER.
					fPBar.setProgress((fProgressMax * currPos) / durPos);
				}

				if (enableSkip) {
					// The countdown shows after 100 ms and until the offset: with a 5000 ms offset
					// at 3200 ms, (1800 / 1000) + 1 = 2, so "2초 후 SKIP".
					if (fTrackEvents.getMileSec("SkipOffset", 0) >= currPos) {
						if ((currPos > 100)) {
							if (!isSkipIcon) fSkip.setVisibility(View.VISIBLE);
							int tCnt = (fTrackEvents.getMileSec("SkipOffset", 0) - currPos) / 1000 + 1;
							fSkip.setText(String.valueOf(tCnt) + "초 후 SKIP");
						}
					}

					// Once the offset is reached, the button becomes clickable and the countdown
					// text is replaced.
					if (fTrackEvents.isIncludeTime("SkipOffset", currPos)) {
						fSkip.setEnabled(true);
						fSkip.setText("SKIP");
					}
				}

				// The ad label appears at the same 100 ms point as the skip countdown.
				if ((fADLogo.getVisibility() == View.INVISIBLE) && (currPos > 100)) {
					fADLogo.setVisibility(View.VISIBLE);
				}

				// Each timed entry is checked against the current position on every tick.
				fTrackEvents.isIncludeTime("start", currPos);
				fTrackEvents.isIncludeTime("firstQuartile", currPos);
				fTrackEvents.isIncludeTime("midpoint", currPos);
				fTrackEvents.isIncludeTime("thirdQuartile", currPos);
				fTrackEvents.isIncludeTime("offsetOneSec", currPos);
				fTrackEvents.isIncludeTime("offsetFiveSec", currPos);
				fTrackEvents.isIncludeTime("offsetFifteenSec", currPos);
			}
		} catch (Exception e) {
			fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_MEDIA_LISTENER);
		}
	}


	/**
	 * A touch on the video toggles an overlay: the first ACTION_DOWN builds it, and the next one
	 * on the video removes it.
	 */
	public OnTouchListener onSVTouchListener  = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (fRLayout == null) {
						fRLayout = new RelativeLayout(fContext);
						RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						fRLayout.setLayoutParams(llp);
						fRLayout.setBackgroundColor(Color.BLACK);
						fRLayout.setAlpha((float)0.6);
						addView(fRLayout);

						// When paused, the overlay offers a play triangle that calls resume;
						// otherwise a stop square that calls inner_pause.
						if (fADPlayerStatus == IConstVariables.eADPlayerStatus.AD_STATUS_PAUSE) {
							fMidPlay = new TDCAdTriangle(fContext);
							
					        LayoutParams lp = new RelativeLayout.LayoutParams(130,120);
					        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					        fMidPlay.setLayoutParams(lp);
					        fRLayout.addView(fMidPlay);
					        
					        fMidPlay.setId(TFunc.generateViewId());
					        fMidPlay.setfStyle(Paint.Style.FILL);
			                fMidPlay.setBackgroundColor(Color.parseColor("#80ccd1d3"));
			                fMidPlay.setDir(TDCAdShape.direction.EAST);
			                fMidPlay.setfColor(Color.WHITE);
			                fMidPlay.setfWidth(80);
			                fMidPlay.drawTraiAngle(30, 20);
			                fMidPlay.setOnTouchListener(new OnTouchListener() {
		    					
		    					@Override
		    					public boolean onTouch(View v, MotionEvent event) {
		    						switch (event.getAction()) {
		    						case MotionEvent.ACTION_UP:
		    							// On release the button acts, and the overlay is removed
		    							// either way.
		    							if (v.getId() == fMidPlay.getId()) {
		    								resume();
		    							}
		    							
		    							overlayFree();
		    							break;
		    						}
		    						return true;
		    					}
		    				});
						} else {
							fMidStop = new TDCAdRect(fContext);
							
					        LayoutParams lp = new RelativeLayout.LayoutParams(130,130);
					        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					        fMidStop.setLayoutParams(lp);
					        fRLayout.addView(fMidStop);
					        
					        fMidStop.setfStyle(Paint.Style.FILL);
					        fMidStop.setBackgroundColor(Color.parseColor("#80ccd1d3"));
					        fMidStop.setfColor(Color.WHITE);
					        fMidStop.setfWidth(10);
					        fMidStop.drawRectStop(50, 30);
							fMidStop.setOnTouchListener(new OnTouchListener() {
		    					
		    					@Override
		    					public boolean onTouch(View v, MotionEvent event) {
		    						switch (event.getAction()) {
		    						case MotionEvent.ACTION_UP:
		    							if (v.getId() == fMidStop.getId()) {
		    								inner_pause();
		    							}
		    							
		    							overlayFree();
		    							break;
		    						}
		    						return true;
		    					}
		    				});
						}
						fRLayout.bringToFront();
						fRLayout.invalidate();
					} else {
						overlayFree();
					}
					// Consuming ACTION_DOWN keeps this view as the touch target; other actions
					// return false.
					return true;
			}
			return false;
		}
	};
	
	/**
	 * Does nothing to the view tree when no overlay exists, so callers run it without checking.
	 */
	private void overlayFree(){
		if (fRLayout != null) {
			fRLayout.removeAllViews();
			removeView(fRLayout);
		}
		fPause	= null;
		fRLayout = null;
	}
	
	/**
	 * Takes effect only if set before setPreparePlayer builds the player, because the delayed
	 * check is scheduled there.
	 */
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	private Boolean isSkipIcon = false;
	private ImageView[] iconImage = null;

	/**
	 * Reports AD_DELAY only if no tracking tick has seen playback since init.
	 */
	private void checkPlayDelay() {
		if (playDelay) { //Delay Status

			fListener.onADStatusEvent(IConstVariables.eADStatus.AD_DELAY);

		} 
	}
}
