/*
 * Shows a banner ad as either an image view or a WebView that renders HTML fetched from an ad
 * server, with its children placed by RelativeLayout rules. start checks connectivity, builds the
 * view for the configured ad type, then asks the server for a banner. A successful response loads
 * the HTML into the WebView, marks the banner started and begins the base class's rotation through
 * requestADStart; failures hide the view and request again. Rotation events either fetch a new ad
 * or update a hidden countdown label. pause, resume, finish and the close button share the
 * fIsStart and fIsPause flags.
 */
package kr.co.raltetro.adlib.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import kr.co.raltetro.adlib.comm.IConstVariables.eADError;
import kr.co.raltetro.adlib.comm.IConstVariables.eADStatus;
import kr.co.raltetro.adlib.comm.IConstVariables.eADType;
import kr.co.raltetro.adlib.comm.IConstVariables.eDataType;
import kr.co.raltetro.adlib.data.TReqBody;
import kr.co.raltetro.adlib.listener.IADBannerListener;
import kr.co.raltetro.adlib.listener.IApiEventListener;
import kr.co.raltetro.adlib.network.TImageApi;
import kr.co.raltetro.adlib.util.TFunc;
import kr.co.raltetro.adlib.util.THPTOPLog;
import kr.co.raltetro.adlib.view.shape.TDCAdCircle;

/** * * TDCAdBelt * 광고 형태를 지정하여 설정할 수 있는 배너 뷰. * 노멀, HTML */
public class TDCAdBelt extends TDCAdBase implements IADBannerListener, IApiEventListener {

	/**
	 * Remaining-seconds label, created invisible by both view builders; only its text changes,
	 * through AD_REMAIN_COUNT events.
	 */
	private TextView fTmpCount;
	private WebView fADWeb;
	private WebSettings fADWebSettings;
	/**
	 * The full HTML document last loaded into the WebView, either the server body as received or
	 * that body wrapped in a page skeleton.
	 */
	private String fRespBody;

	/**
	 * Created only when the close button is enabled at build time; a touch-up on it ends the
	 * banner through innerFinish.
	 */
	private TDCAdCircle fClose;

	/** * 광고가 일시 정지된 상태인지 확인하기 위해 */
	private boolean fIsPause;

	/**
	 * Both are read by the view builders, so they must be set before start. A position below 1
	 * means the right edge; 1 or more means the left edge.
	 */
	private boolean fEnableCloseButton;
	private int fCloseButtonPosition;

	public TDCAdBelt(Context c) {
		super(c);

		// Both constructors leave the banner unstarted, unpaused and without a close button.
		// setTypeOption must then supply the type and size before start.
		fIsStart = false;
		fIsPause = false;

		fEnableCloseButton = false;
		fCloseButtonPosition = 0;

		fReqBody = new TReqBody(fCtx, 0);
	}

	public TDCAdBelt(Context c, AttributeSet attrs) {
		super(c, attrs);

		fIsStart = false;
		fIsPause = false;

		fEnableCloseButton = false;
		fCloseButtonPosition = 0;

		fReqBody = new TReqBody(fCtx, 0);
	}

	public void setTypeOption(eADType htmlType, eADType normalType, int width,
			int height) {

		// Only htmlType sets the ad type. Width and height go to fInfo, which setHtmlView converts
		// with fDev.dip, and to the request body sent to the server.
		fInfo.setfAdType(htmlType);
		fInfo.setWidHei(width, height);
		fReqBody.setSize(width, height);

	};

	private void makeAdTypeView() {

		// IMAGE builds the image view; any other type, HTML included, builds the WebView.
		if (fInfo.getfAdType() == eADType.IMAGE) {
			setNormalView();
		} else {
			setHtmlView();
		};

	};

	public boolean isfEnableCloseButton() {
		return fEnableCloseButton;
	};

	/**
	 * Takes effect only for views built afterwards, because the builders read both fields when
	 * start runs.
	 */
	public void setEnableCloseButton(boolean fEnableCloseButton,
			int fCloseButtonPosition) {
		this.fEnableCloseButton = fEnableCloseButton;
		this.fCloseButtonPosition = fCloseButtonPosition;
	};

	@Override
	protected void setNormalView() {

		/** * ImageView fADImage로 광고 이미지를 출력한다. */
		fADImage = new ImageView(fCtx);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fADImage.setLayoutParams(lp);
		fADImage.setId(TFunc.generateViewId());
		fADImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		fADImage.setOnTouchListener(onLayoutTouchListener);

		addView(fADImage);

		if (fEnableCloseButton) {
			/** * 광고 설정에 따라 TDCAdCircle fClose으로 광고 중지 버튼을 출력한다. */
			fClose = new TDCAdCircle(fCtx, true);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					40, 40);

			// Values below 1, including the default 0 and negatives, pin the button 20 px from the
			// right edge; 1 or more pin it to the left edge.
			if (fCloseButtonPosition < 1) {
				// R
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = 20;
			} else {
				// L
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.leftMargin = 20;
			}

			fClose.setLayoutParams(params);
			addView(fClose);
			fClose.setfStyle(Paint.Style.FILL);
			fClose.setBackgroundColor(Color.parseColor("#00000000"));
			fClose.setfColor(Color.GRAY);
			fClose.setfWidth(20);
			fClose.setStrokeWidth(5);
			fClose.drawCircle(20, 20);
			fClose.setId(TFunc.generateViewId());
			fClose.setOnTouchListener(onLayoutTouchListener);
		}

		fTmpCount = new TextView(fCtx);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.topMargin = 10;
		params1.leftMargin = 10;
		fTmpCount.setLayoutParams(params1);
		addView(fTmpCount);
		fTmpCount.setBackgroundColor(Color.parseColor("#80000000"));
		fTmpCount.setText("0");
		fTmpCount.setTextColor(Color.WHITE);
		fTmpCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Stays hidden here; later only its text is changed by onBannerEvent.
		fTmpCount.setVisibility(View.INVISIBLE);

	};
	
	/** * WebView를 이용한 광고뷰를 출력한다. */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setHtmlView() {

		fADWeb = new WebView(fCtx);
		// The WebView takes the configured ad size, converted by fDev.dip, and is centred in the
		// banner.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fDev.dip(fInfo.getfWidth()), fDev.dip(fInfo.getfHeight()));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		fADWeb.setLayoutParams(lp);
		fADWeb.setBackgroundColor(fInfo.getfBacgroundColor());
		fADWeb.setHorizontalScrollBarEnabled(false);
		fADWeb.setVerticalScrollBarEnabled(false);
		fADWeb.setPadding(1, 1, 1, 1);
		fADWeb.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE is consumed, which stops the page from scrolling or dragging.
				// Taps still reach the WebView, so link clicks arrive at shouldOverrideUrlLoading.
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					return false;
				} else {
					return true;
				}
			};
		});
		addView(fADWeb);

		fADWebSettings = fADWeb.getSettings();

		/** * JavaScript 사용허가. */
		fADWebSettings.setJavaScriptEnabled(true);

		/** * 다중 윈도우 허용 */
		fADWebSettings.setSupportMultipleWindows(false);

		/** * JavaScript로 새창을 띄우기 * 광고 클릭시 새창을 열필요는 없다. 필요한 경우 true로 설정한다. */
		fADWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);

		/** * 페이지 전체 로딩 */
		fADWebSettings.setLoadWithOverviewMode(true);

		/** * wide viewport 활용 */
		fADWebSettings.setUseWideViewPort(true);

		/** * 확대 및 축소 지원 */
		fADWebSettings.setSupportZoom(false);

		/** * 화면 확대 및 축소 UI 사용 - 확대 축소가 붙는다. 필요한 경우 true로 설정한다 */
		fADWebSettings.setBuiltInZoomControls(false);

		/** * 레이아웃 알고리즘 */
		fADWebSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		/** * 네트워크 LOAD_NO_CACHE – 캐시를 사용하지 않음 LOAD_NORMAL- 캐시 유효성 검사를 함 */
		fADWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		/** * DOM 스토리지를 사용하지 않는다. */
		fADWebSettings.setDomStorageEnabled(false);

		/** * WebViewClient을 통하여, 웹 페이지가 로드될 떄 몇 가지 이벤트를 컨트롤한다. */
		fADWeb.setWebViewClient(new WebViewClient() {

			// 로딩이 끝났을 때
			@Override
			public void onPageFinished(WebView view, String url) {

				// In HTML mode the close button is created invisible and appears only once the
				// page has finished loading.
				if (fEnableCloseButton) {
					fClose.setVisibility(View.VISIBLE);
				};
			};

			// url Loading
			@Override
			@SuppressLint("NewApi")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 광고를 클릭한 경우 홈페이지로 이동을 한다.
				// 에러가 난다면 그 이유를 onADErrorEvent로 알린다.
				try {
					// A click reports AD_GO, then pauses. Pausing stops rotation and sets
					// fIsPause, so requestADServer skips until resume. The URL then opens in an
					// external ACTION_VIEW activity. Any exception, such as no activity to handle
					// the URL, is reported as AD_ERR_WEB_URL_LOADING. Returning true keeps the
					// WebView from navigating itself.
					fListener.onADStatusEvent(eADStatus.AD_GO);
					pause();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					fCtx.startActivity(intent);
				} catch (Exception e) {
					fListener
							.onADErrorEvent(eADError.AD_ERR_WEB_URL_LOADING);
				};

				return true;
			};

			@Override
			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

				try {
					fListener.onADStatusEvent(eADStatus.AD_GO);
					pause();
					Intent intent = new Intent(Intent.ACTION_VIEW);

					intent.setData(request.getUrl());

					fCtx.startActivity(intent);
				} catch (Exception e) {
					fListener.onADErrorEvent(eADError.AD_ERR_WEB_URL_LOADING);
				}
				return true;
			}

		});

		if (fEnableCloseButton) {
			// Unlike image mode, the button's colours come from getCloseTextColor and
			// getCloseBackgroundColor, and it starts invisible.
			fClose = new TDCAdCircle(fCtx, true, getCloseTextColor());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(40, 40);

			if (fCloseButtonPosition < 1) {
				// R
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = 20;
			} else {
				// L
				params.leftMargin = 20;
			};

			fClose.setLayoutParams(params);
			addView(fClose);
			fClose.setfStyle(Paint.Style.FILL);
			fClose.setBackgroundColor(Color.parseColor("#00000000"));
			fClose.setfColor(Color.parseColor(getCloseBackgroundColor()));
			fClose.setfWidth(20);
			fClose.setStrokeWidth(5);
			fClose.drawCircle(20, 20);
			fClose.setId(TFunc.generateViewId());
			fClose.setOnTouchListener(onLayoutTouchListener);
			fClose.setVisibility(View.INVISIBLE);
		};

		fTmpCount = new TextView(fCtx);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.topMargin = 10;
		params1.leftMargin = 10;
		fTmpCount.setLayoutParams(params1);
		addView(fTmpCount);
		fTmpCount.setBackgroundColor(Color.parseColor(getCloseBackgroundColor()));
		fTmpCount.setText("0");
		fTmpCount.setTextColor(Color.parseColor(getCloseTextColor()));
		fTmpCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		fTmpCount.setVisibility(View.INVISIBLE);

	};

	/** * 광고 서버와 통신하여 광고를 받아오는 부분 */
	@Override
	public void start() {
		// 인터넷 통신이 가능하지 않을 경우 루틴을 패스한다.
		if (!TFunc.isNetStatus(fCtx)) {
			// Without a network connection the error is reported, and neither views nor a request
			// are made.
			fListener.onADErrorEvent(eADError.AD_ERR_NETWORK);
			return;
		};
		makeAdTypeView();
		requestADServer();
	}

	/** * 광고 서버에 광고 요청하는 부분 */
	private void requestADServer() {
		// Checked again because this method is also reached from server callbacks and rotation
		// events, not only from start.
		if (!TFunc.isNetStatus(fCtx)) {
			fListener.onADErrorEvent(eADError.AD_ERR_NETWORK);
			return;
		};
		// While paused nothing is requested; resume restarts rotation through requestADStart
		// instead.
		if (fIsPause)
			return;

		// Only the HTML type sends a request; other types fetch nothing here.
		if (fInfo.getfAdType() == eADType.HTML) {
			try {
				// The API client is created once and reused. Its server URL can be overridden with
				// the system property adlib.server.url.
				if (fImgDWAPI == null) {
					fImgDWAPI = new TImageApi(System.getProperty("adlib.server.url", " https://ssp.adserver.example "), this);
				};
				fImgDWAPI.bannerInfo(fReqBody.getApiKey(), fReqBody.getData());
				
			} catch (Exception e) {
				// Exceptions while sending are reported as AD_END_OF_EXCEPTION and are not
				// retried.
				fListener.onADErrorEvent(eADError.AD_END_OF_EXCEPTION);
			}
		};

	};

	@Override
	public void finish() {
		// Reports AD_FINISH even when teardown throws. innerFinish, by contrast, reports AD_SKIP
		// only on success and always hides the view.
		try {
			requestADStop();
			removeAllViews();

			fIsStart = false;
			fIsPause = false;

			fListener.onADStatusEvent(eADStatus.AD_FINISH);

		} catch (Exception e) {
			e.printStackTrace();
			fListener.onADStatusEvent(eADStatus.AD_FINISH);
		};
	};

	private void innerFinish() {
		try {
			requestADStop();
			removeAllViews();

			fIsStart = false;
			fIsPause = false;

			fListener.onADStatusEvent(eADStatus.AD_SKIP);

		} catch (Exception e) {
			THPTOPLog.printStackTrace(e);
		} finally {
			setVisibility(View.GONE);
		}
	};

	/**
	 * pause 된 후 다시 실행 시 사용. start와 달리 화면을 다시 만들지 않고 광고 진행만 다시 시작한다.
	 * Activity에서 onResume 할때 resume을 호출해서 사용
	 **/
	@Override
	public void resume() {

		// Has no effect until a non-empty response has set fIsStart. Rotation restarts first, and
		// only then is fIsPause cleared.
		if (!fIsStart)
			return;

		requestADStart(this);
		fIsPause = false;

	};

	/** 광고가 실행중일 경우 광고 진행을 일시 정지한다. */
	@Override
	public void pause() {

		// Ignored before the first successful response; otherwise it marks the banner paused and
		// stops rotation.
		if (!fIsStart)
			return;
		fIsPause = true;
		requestADStop();
	};

	/** * onBannerEvent 배너 진행 이벤트(광고 재요청, 남은 시간)를 처리한다. */
	@Override
	public void onBannerEvent(eADStatus status, String msg) {

		switch (status) {

		case AD_REQUEST:

			// 현재 광고를 멈추고 새 광고를 요청한다.
			requestADStop();
			requestADServer();
			break;

		case AD_REMAIN_COUNT:

			// msg holds milliseconds as a decimal string, and integer division truncates: "4500"
			// shows 4. A non-numeric msg throws NumberFormatException out of this method.
			int interval = Integer.valueOf(msg);
			interval = interval / (int) (1000);

			fTmpCount.setText(String.valueOf(interval));

			break;

		default:
			break;
		};
	};

	/**
	 * onResponseSuccess 광고 서버로부터 광고 요청이 성공적으로 수행된 경우 HTML 응답을 WebView에
	 * 출력한다.
	 */
	@Override
	public void onResponseSuccess(eDataType type, Object data) {
		try {
			// A NONE response is reported as AD_ERR_RESPONSE_NO_DATA and is not retried.
			if (type == eDataType.NONE) {
				fListener
						.onADErrorEvent(eADError.AD_ERR_RESPONSE_NO_DATA);
				return;
			};
			if (fInfo.getfAdType() == eADType.HTML) {
				// If data is not a String, or is null, the cast or equals throws. The catch below
				// then hides the banner and requests again.
				String temp = (String) data;

				// An empty body reports AD_ERR_NONE and leaves fIsStart unchanged.
				if (!temp.equals("")) {
					fIsStart = true;

					// The check ignores case. A fragment such as "<div>ad</div>" is wrapped as
					// doctype, html, a head with a fixed 1.0-scale viewport, then the fragment,
					// then the closing html tag.
					if (temp.toLowerCase(Locale.US).contains("<html")) {
						fRespBody = temp;
					} else {
						fRespBody = "<!DOCTYPE html>"
								+ "<html lang=\"en\">"
								+ "        <head>"
								+ "                <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=0;\" />"
								+ "                <meta content=\"text/html;charset=utf-8\" http-equiv=\"Content-Type\">"
								+ "        </head>" + temp + "</html>";
					};

					fADWeb.loadDataWithBaseURL(null, fRespBody, "text/html",
							"UTF-8", null);

					// Rotation starts only after the content is loaded. Making the view visible
					// undoes any earlier GONE set by a failure.
					requestADStart(this);

					setVisibility(View.VISIBLE);
				} else {
					fListener.onADErrorEvent(eADError.AD_ERR_NONE);
				};
			};
		} catch (Exception e) {
			setVisibility(View.GONE);
			requestADServer();
		};
	};

	/**
	 * onResponseSuccessToExcept 응답 데이터가 예외인 경우 배너를 숨기고 광고를 다시 요청한다.
	 */
	@Override
	public void onResponseSuccessToExcept(eDataType type, String msg) {
		// This and the two failure callbacks below all hide the banner and request again
		// immediately, each time subject to the network and pause checks.
		setVisibility(View.GONE);
		requestADServer();
	};

	/** onResponseFail 광고 서버로부터 광고 요청이 실패로 끝났을 경우 */
	@Override
	public void onResponseFail(eDataType type) {
		setVisibility(View.GONE);
		requestADServer();
	};

	/** onFailure 광고 서버로부터 응답은 없고, 다른 네트워크 등의 문제가 있을 경우 */
	@Override
	public void onFailure(eDataType type, String msg) {
		setVisibility(View.GONE);
		requestADServer();
	};

	View.OnTouchListener onLayoutTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only ACTION_UP on the close button acts. True is returned for every event, so the
			// DOWN is consumed and the matching UP is delivered; touches on the image are consumed
			// with no action.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (fClose != null && v.getId() == fClose.getId()) {
					innerFinish();
				};
			} else {

			};

			return true;
		};

	};

}
