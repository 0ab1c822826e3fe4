/*
 * Shows a full-screen exit-confirmation popup with an HTML ad and reports the user's choice to
 * fListener. start() checks the network and, for the HTML ad type, asks TImageApi for ad content,
 * with this object as the callback. onResponseSuccess stores the markup in fRespBody and then
 * builds the overlay and the WebView that loads it. The confirm and cancel buttons call
 * finish(boolean), which removes both added views and reports AD_FINISH or AD_NO_FINISH. Call
 * setTypeOption before start(): both start() and onResponseSuccess do nothing for non-HTML types,
 * and the size goes into the request body.
 */
package kr.co.raltetro.adlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import kr.co.raltetro.adlib.comm.IConstVariables;
import kr.co.raltetro.adlib.data.TReqBody;
import kr.co.raltetro.adlib.listener.IApiEventListener;
import kr.co.raltetro.adlib.network.TImageApi;
import kr.co.raltetro.adlib.util.TFunc;
import kr.co.raltetro.adlib.util.THPTOPLog;

public class TDCAdEnding extends TDCAdBase implements IApiEventListener {
    private LinearLayout fActBG, fImgBG, fBG, fTxtBG, fBtnBG;
    private Button fYes, fNo;
    private WebView fADWeb;
    private TImageApi fImgDWAPI;
    private WebSettings fADWebSettings;
    /**
     * Markup that setHtmlView loads into the WebView. It stays empty until onResponseSuccess fills
     * it, which happens before the layout is built.
     */
    private String fRespBody = "";

    /**
     * Returns true for every event whatever its action, so touches on the dimmed overlay are
     * consumed and never reach the activity views underneath.
     */
    View.OnTouchListener onLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }

            return true;
        }
    };

    /**
     * Matches the clicked view by id. The ids come from TFunc.generateViewId in
     * makeEndingAdLayout, so confirm closes with true and cancel with false.
     */
    View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == fYes.getId()) {
                finish(true);
            } else if (v.getId() == fNo.getId()) {
                finish(false);
            }
        }
    };

    public TDCAdEnding(Context ctx) {
        super(ctx);
        // Only the size of this request body is changed later, by the three-argument
        // setTypeOption.
        fReqBody = new TReqBody(fCtx, 0);
    }

    @Override
    public void setTypeOption(IConstVariables.eADType ad_type) {
        fInfo.setfAdType(ad_type);
    }

    /**
     * Besides the ad type, stores the size in fInfo, where setHtmlView reads it for the WebView
     * dimensions through fDev.dip, and in the request body sent to the server.
     */
    public void setTypeOption(IConstVariables.eADType ad_type, int width, int height) {
        fInfo.setfAdType(ad_type);
        fInfo.setWidHei(width, height);
        fReqBody.setSize(width, height);
    }

    @Override
    public void start() {
        // Without connectivity no request is made, and the caller only receives AD_ERR_NETWORK.
        if (!TFunc.isNetStatus(fCtx)) {
            fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_NETWORK);
            return;
        }

        if (fInfo.getfAdType() == IConstVariables.eADType.HTML) {
            try {
                // The API client is created once and reused on later start() calls. The server URL
                // comes from the system property adlib.server.url, with a built-in default.
                if (fImgDWAPI == null) {
                    fImgDWAPI = new TImageApi(System.getProperty("adlib.server.url", " https://ads.example "), this);
                }

                // The result comes back asynchronously through this object's IApiEventListener
                // methods, not as a return value.
                fImgDWAPI.bannerInfo(fReqBody.getApiKey(), fReqBody.getData());
            } catch (Exception e) {
                // Any exception while creating the client or sending the request is reported as
                // AD_END_OF_EXCEPTION instead of propagating.
                fListener.onADErrorEvent(IConstVariables.eADError.AD_END_OF_EXCEPTION);
            }
        }
    }

    /**
     * Intentionally empty here: the popup is closed only through finish(boolean), which the
     * buttons call.
     */
    @Override
    public void finish() {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Both fBG and this overlay were added to the activity content separately, so each is detached
     * from its own parent. The null parent checks make a second call harmless. The finally block
     * makes sure the listener hears the outcome even if view removal throws.
     */
    public void finish(boolean isOK) {
        try {
            if (fBG != null) {
                fBG.removeAllViews();
                if ((ViewManager) fBG.getParent() != null) {
                    ((ViewManager) fBG.getParent()).removeView(fBG);
                }
            }

            if ((ViewManager) this.getParent() != null) {
                ((ViewManager) this.getParent()).removeView(this);
            }
        } catch (Exception e) {
            THPTOPLog.logDebug(e.getMessage());
        } finally {
            if (isOK) {
                fListener.onADStatusEvent(IConstVariables.eADStatus.AD_FINISH);
            } else {
                fListener.onADStatusEvent(IConstVariables.eADStatus.AD_NO_FINISH);
            }
        }
    }

    /**
     * 엔딩팝업을 만들어서 붙인다.
     */
    private void makeEndingAdLayout() {
        // Starts as MATCH_PARENT, then the width and height are replaced by the fLayoutRect
        // dimensions.
        RelativeLayout.LayoutParams actParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        actParam.width = fLayoutRect.width();
        actParam.height = fLayoutRect.height();
        // Makes the overlay a 60 percent opaque black layer that dims the activity behind the
        // popup.
        this.setAlpha(0.6f);
        this.setBackgroundColor(Color.BLACK);
        this.setId(TFunc.generateViewId());
        ((Activity) fCtx).addContentView(this, actParam);
        this.setOnTouchListener(onLayoutTouchListener);
        // fBG is added to the activity directly rather than as a child of this overlay, so the 0.6
        // alpha does not fade the popup. This is also why finish removes it separately.
        fBG = new LinearLayout(fCtx);
        LinearLayout.LayoutParams actParam2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // These margins are raw pixels, not values converted through fDev.dip.
        actParam2.setMargins(30, 40, 30, 40);
        fBG.setLayoutParams(actParam2);
        fBG.setOrientation(LinearLayout.VERTICAL);
        fBG.setGravity(Gravity.CENTER);
        fBG.setBackgroundColor(fInfo.getfBacgroundColor());
        fBG.setId(TFunc.generateViewId());
        ((Activity) fCtx).addContentView(fBG, actParam2);
        this.setOnTouchListener(onLayoutTouchListener);

        fImgBG = new LinearLayout(fCtx);
        // The heights are 0 and split by weight: the image area takes 8.5 of 10 parts of fBG and
        // the action area takes 1.5, i.e. 85 and 15 percent.
        LinearLayout.LayoutParams actParam3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 8.5f);
        fImgBG.setLayoutParams(actParam3);
        fImgBG.setGravity(Gravity.CENTER);
        fImgBG.setId(TFunc.generateViewId());
        fBG.addView(fImgBG);

        fActBG = new LinearLayout(fCtx);
        LinearLayout.LayoutParams actParam4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.5f);
        fActBG.setLayoutParams(actParam4);
        fActBG.setOrientation(LinearLayout.VERTICAL);
        fActBG.setId(TFunc.generateViewId());
        fActBG.setBackgroundColor(Color.parseColor("#FF232323"));
        fBG.addView(fActBG);

        fTxtBG = new LinearLayout(fCtx);
        // Inside the action area, the text gets 4 of 10 parts and the buttons 6, which is 6 and 9
        // percent of the whole popup.
        LinearLayout.LayoutParams actParam5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 4.0f);
        fTxtBG.setLayoutParams(actParam5);
        fTxtBG.setGravity(Gravity.CENTER);
        fActBG.addView(fTxtBG);

        fBtnBG = new LinearLayout(fCtx);
        LinearLayout.LayoutParams actParam6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 6.0f);
        fBtnBG.setLayoutParams(actParam6);
        fBtnBG.setOrientation(LinearLayout.HORIZONTAL);
        fActBG.addView(fBtnBG);

        TextView foo = new TextView(fCtx);
        foo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        foo.setText("종료 하시겠습니까?");
        foo.setTextColor(Color.WHITE);
        foo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        fTxtBG.addView(foo);

        fYes = new Button(fCtx);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        LinearLayout.LayoutParams yesparam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        fYes.setLayoutParams(yesparam);
        fYes.setPadding(fDev.dip(2), fDev.dip(2), fDev.dip(2), fDev.dip(2));
        fYes.setText("확인");
        fYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        fYes.setId(TFunc.generateViewId());
        fYes.setOnClickListener(onButtonClickListener);
        fBtnBG.addView(fYes);

        fNo = new Button(fCtx);
        LinearLayout.LayoutParams noparam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        fNo.setLayoutParams(noparam);
        fNo.setPadding(fDev.dip(2), fDev.dip(2), fDev.dip(2), fDev.dip(2));
        fNo.setText("취소");
        fNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        fNo.setId(TFunc.generateViewId());
        fNo.setOnClickListener(onButtonClickListener);
        fBtnBG.addView(fNo);
    }

    /**
     * The layout must be built first, because setHtmlView adds the WebView into fImgBG, which is
     * created there. Only the HTML type gets content.
     */
    private void makeAdTypeView() {
        makeEndingAdLayout();
        if (fInfo.getfAdType() == IConstVariables.eADType.HTML) {
            setHtmlView();
        }
    }

    /**
     * Adds an image view filling fImgBG, so fImgBG must already exist. No image is loaded here.
     */
    @Override
    protected void setNormalView() {
        fADImage = new ImageView(fCtx);
        LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fADImage.setLayoutParams(ivParam);
        fADImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fADImage.setPadding(fDev.dip(2), fDev.dip(2), fDev.dip(2), fDev.dip(2));
        fImgBG.addView(fADImage);
    }

    @Override
    protected void setHtmlView() {
        fADWeb = new WebView(fCtx);
        LinearLayout.LayoutParams wvParam = new LinearLayout.LayoutParams(fDev.dip(fInfo.getfWidth()), fDev.dip(fInfo.getfHeight()));
        fADWeb.setLayoutParams(wvParam);
        fADWeb.setBackgroundColor(fInfo.getfBacgroundColor());
        fADWeb.setPadding(10, 10, 10, 10);
        fADWeb.setHorizontalScrollBarEnabled(false);
        fADWeb.setVerticalScrollBarEnabled(false);
        // Only ACTION_MOVE is consumed. Returning false for down and up events lets taps still
        // reach the page, so links can trigger shouldOverrideUrlLoading.
        fADWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //Consume drag gestures so the view does not scroll
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        fImgBG.addView(fADWeb);
        fImgBG.setGravity(Gravity.CENTER);

        fADWebSettings = fADWeb.getSettings();
        // Scripts run, but pop-up windows, zoom, caching and DOM storage are off, and wide
        // viewport with overview mode fits the page to the view width.
        fADWebSettings.setJavaScriptEnabled(true);
        fADWebSettings.setSupportMultipleWindows(false);
        fADWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        fADWebSettings.setLoadWithOverviewMode(true);
        fADWebSettings.setUseWideViewPort(true);
        fADWebSettings.setSupportZoom(false);
        fADWebSettings.setBuiltInZoomControls(false);
        fADWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        fADWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        fADWebSettings.setDomStorageEnabled(false);
        // Loads fRespBody with no base URL, so it must already hold the final markup.
        fADWeb.loadDataWithBaseURL(null, fRespBody, "text/html", "UTF-8", null);
        fADWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    fListener.onADStatusEvent(IConstVariables.eADStatus.AD_GO);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    fCtx.startActivity(intent);
                } catch (Exception e) {
                    fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_WEB_URL_LOADING);
                    return true;
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest requset) {
                try {
                    fListener.onADStatusEvent(IConstVariables.eADStatus.AD_GO);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(requset.getUrl());
                    fCtx.startActivity(intent);
                } catch (Exception e) {
                    fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_WEB_URL_LOADING);
                    return true;
                }
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /**
     * NONE means no payload and is reported as AD_ERR_RESPONSE_NO_DATA. For the HTML type the
     * result is cast to String. Empty text gives AD_ERR_NONE. Text containing "<html" after
     * Locale.US lowercasing, such as "<HTML><body>..", is used as is. A fragment such as
     * "<div>ad</div>" is wrapped in a doctype, head and viewport skeleton. A null or non-String
     * result throws and ends in AD_END_OF_EXCEPTION.
     */
    @Override
    public void onResponseSuccess(IConstVariables.eDataType type, Object result) {
        try {
            if (type == IConstVariables.eDataType.NONE) {
                fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_RESPONSE_NO_DATA);
                return;
            }

            // HTML 타입만 받는다.
            if (fInfo.getfAdType() == IConstVariables.eADType.HTML) {
                String temp = (String) result;
                if (!temp.equals("")) {
                    if (temp.toLowerCase(Locale.US).contains("<html")) {
                        fRespBody = temp;
                    } else {
                        fRespBody = "<!DOCTYPE html><html lang=\"en\">        <head>                <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=0;\" />                <meta content=\"text/html;charset=utf-8\" http-equiv=\"Content-Type\">        </head>"
                                + temp + "</html>";
                    }
                    makeAdTypeView();
                } else {
                    fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_NONE);
                }
            }

        } catch (Exception e) {
            fListener.onADErrorEvent(IConstVariables.eADError.AD_END_OF_EXCEPTION);
        }

    }

    @Override
    public void onResponseSuccessToExcept(IConstVariables.eDataType type, String result) {
        // The result text is ignored; any such response is treated as an exception outcome.
        fListener.onADErrorEvent(IConstVariables.eADError.AD_END_OF_EXCEPTION);
    }

    @Override
    public void onResponseFail(IConstVariables.eDataType type) {

        // JSON failures are reported as parsing errors, and every other data type as a server
        // error.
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
    public void onFailure(IConstVariables.eDataType type, String msg) {
        // The failure message is discarded; the listener only receives AD_ERR_UNKNOWN.
        fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_UNKNOWN);
    }

}
