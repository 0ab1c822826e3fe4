package kr.co.raltetro.adlib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

import kr.co.raltetro.adlib.comm.IConstVariables;
import kr.co.raltetro.adlib.data.TReqBody;
import kr.co.raltetro.adlib.listener.IADBannerListener;
import kr.co.raltetro.adlib.listener.IApiEventListener;
import kr.co.raltetro.adlib.network.TImageApi;
import kr.co.raltetro.adlib.util.TFunc;
import kr.co.raltetro.adlib.util.THPTOPLog;

/**
 * It enable display that each kind of Ad like that starting and ending application.<br>
 * That function supply services of starting, pause, resume and stop of Ad at application.
 *
 * Ad를 실행하는 View 클래스입니다.
 * Ad의 시작, 일시정지, 다시 시작, 종료를 제공하는 서비스 함수를 가지고 있습니다.
 */
public class TDcAdGeneral extends TDCAdBase implements IADBannerListener, IApiEventListener
{

    /**
     * Created in start() via makeAdTypeView; onResponseSuccess loads the response into it.
     */
    private WebView fADWeb;
    private WebSettings fADWebSettings;
    /**
     * Stays null until an HTML response arrives.
     */
    private String fRespBody;

    /**
     * Constructor of TDcAdGeneral class.
     *
     * TDcAdGeneral 클래스 생성자입니다.
     *
     * @param context The context of activity. 안드로이드 Activity의 context.
     */
    public TDcAdGeneral(Context context)
    {
        super(context);
        fReqBody = new TReqBody(fCtx, 0);
    }

    /**
     * Constructor of TDcAdGeneral class.
     *
     * TDcAdGeneral 클래스 생성자입니다.
     *
     * @param context The context of activity. 안드로이드 Activity의 context.
     * @param attrs AttributeSet which is supported Manifest.
     */
    public TDcAdGeneral(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        fReqBody = new TReqBody(fCtx, 0);
    }



    /**
     * It is to run Ad.
     *
     * 광고를 실행하는 함수입니다.
     */
    @Override
    public void start()
    {
        // The view is built before the request, so fADWeb already exists when onResponseSuccess
        // loads into it.
        makeAdTypeView();
        requestADServer();
    }

    /**
     * It is to stop Ad.
     *
     * 실행되고 있는 Ad를 종류하는 함수입니다.
     */
    @Override
    public void finish()
    {
        try
        {
            // If anything here throws, fIsStart is not reset and AD_FINISH is not sent; the
            // exception is only printed.
            requestADStop();
            this.removeAllViews();

            fIsStart = false;
            fListener.onADStatusEvent(IConstVariables.eADStatus.AD_FINISH);
        }
        catch(Exception e)
        {
            THPTOPLog.printStackTrace(e);
        }
    }

    /**
     * It is to pause or interrupt to show Ad.
     *
     * 실행되고 있는 Ad를 일시중지 하는 함수입니다.
     */
    @Override
    public void pause()
    {

    }

    /**
     * It is to resume or restart to show Ad.
     *
     * 일시 정지되어 있는 Ad를 다시 시작하는 함수입니다.
     */
    @Override
    public void resume()
    {

    }

    @Override
    protected void setHtmlView()
    {
        // Unlike the full-screen ad, the WebView is added directly to this view.
        fADWeb = new WebView(fCtx);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(fDev.dip(fInfo.getfWidth()),
                fDev.dip(fInfo.getfHeight()));
        webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fADWeb.setLayoutParams(webParams);
        fADWeb.setBackgroundColor(fInfo.getfBacgroundColor());
        fADWeb.setPadding(1, 1, 1, 1);

        //스크롤막기
        fADWeb.setHorizontalScrollBarEnabled(false);
        fADWeb.setVerticalScrollBarEnabled(false);

        //스크롤막기
        fADWeb.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consuming only ACTION_MOVE blocks scrolling but lets taps through to links.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        addView(fADWeb);
        fADWebSettings = fADWeb.getSettings();
        //필수설정
        fADWebSettings.setJavaScriptEnabled(true);
        fADWebSettings.setSupportMultipleWindows(false);
        fADWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        fADWebSettings.setLoadWithOverviewMode(true);
        fADWebSettings.setUseWideViewPort(true);
        fADWebSettings.setSupportZoom(false);
        fADWebSettings.setBuiltInZoomControls(false);

        //부가설정
        fADWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        fADWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        fADWebSettings.setDomStorageEnabled(false);

        // Links open in an external app, and returning true keeps the banner page in place.
        // Failures are only printed, and no error event is sent.
        fADWeb.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                try
                {
                    fListener.onADStatusEvent(IConstVariables.eADStatus.AD_GO);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    fCtx.startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                try
                {
                    fListener.onADStatusEvent(IConstVariables.eADStatus.AD_GO);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(request.getUrl());
                    fCtx.startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return true;
            }

            // Nothing happens here; visibility is set when the response arrives.
            @Override
            public void onPageFinished(WebView view, String url)
            {

            }
        });
    }

    @Override
    protected void setNormalView()
    {
        //이미지 입력 셋팅
        fADImage = new ImageView(fCtx);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        fADImage.setLayoutParams(imgParams);

        fADImage.setBackgroundColor(Color.RED);
        fADImage.setId(TFunc.generateViewId());

        fADImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        addView(fADImage);

    }


    /**
     * Set information of ADBanner to run.
     *
     * ADBanner의 설정 값을 입력합니다.
     *
     * @param type Define ad type(image or html). 광고의 유형을 정의합니다.(image 또는 html)
     * @param width Width of by EA of Ad View.
     * @param height Height of by EA of Ad View.
     */
    public void setTypeOption(IConstVariables.eADType type, int width, int height)
    {
        // Call before start(), because start() picks the view type and request size from these
        // values.
        fInfo.setfAdType(type);
        fInfo.setWidHei(width, height);
        fReqBody.setSize(width, height);
    }


    private void makeAdTypeView()
    {
        // Every type other than IMAGE gets a WebView.
        if (fInfo.getfAdType() == IConstVariables.eADType.IMAGE)
            setNormalView();
        else
            setHtmlView();
    }


    private void requestADServer()
    {
        if (!TFunc.isNetStatus(fCtx))
        {
            fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_NETWORK);
            return;
        }

        // An app id of -1 sends no request and is reported as an unsupported banner size.
        if (fInfo.getAppId() != -1)
        {
            try
            {
                // Created once and reused for every later refresh request.
                if(fImgDWAPI == null)
                    fImgDWAPI = new TImageApi(System.getProperty("adlib.server.url", " https://ssp.adserver.example "), this);

                THPTOPLog.logDebug(fReqBody.getData().toString());
                fImgDWAPI.bannerInfo(fReqBody.getApiKey(), fReqBody.getData());

            }
            catch (Exception e)
            {
                fListener.onADErrorEvent(IConstVariables.eADError.AD_END_OF_EXCEPTION);
            }
        }
        else
            fListener.onADErrorEvent(IConstVariables.eADError.AD_NO_SUPPORT_BANNER_SIZE);
    }


    /**
     * Set Event for Ad Banner.
     *
     * @param adStatus Set Ad Status for enum IConstVariables.eADStatus type. Enum IConstVariables.eADStatus 값을 설정합니다.
     * @param status Receive event status from eDataStatus. eDataStatus 에서 받은 이벤트 상태.
     */
    @Override
    public void onBannerEvent(IConstVariables.eADStatus adStatus, String status)
    {
        switch (adStatus)
        {
            // AD_REQUEST stops the current cycle first, then requests a new ad.
            case AD_REQUEST:                                                                        //리퀘스트 대기중 상태
                requestADStop();
                requestADServer();
                break;
            case AD_RUN_FAIL:
                fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_RUN_FAIL);
                break;
            default:
                break;
        }
    }

    /**
     * It is response value of Ad data(error or success) when you receive from server.
     *
     * 서버에서 데이터를 가져왔을 때 해당데이터에 대한 정상 처리 응답(서버에서 데이터를 정상으로 가져온 경우)입니다.
     *
     * @param response Response type(refer to eDataType). 응답 타입(eDataType 참조).
     * @param data Response data. 응답 데이터.
     */
    @Override
    public void onResponseSuccess(IConstVariables.eDataType response, Object data)
    {
        try
        {
            if(response == IConstVariables.eDataType.NONE)
            {
                fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_RESPONSE_NO_DATA);
                return;
            }

            if (fInfo.getfAdType() == IConstVariables.eADType.HTML)
            {
                String result = (String)data;

                // An empty body is reported as AD_ERR_NONE here, not AD_ERR_RESPONSE_NO_DATA.
                if (!result.equals(""))
                {
                    if(result.toLowerCase(Locale.US).contains("<html") )
                        fRespBody = result;
                    else
                    {
                        //HTML 문서가 아니면 html/head 태그로 감싸기
                        fRespBody =
                                "<!DOCTYPE html>" +
                                        "<html lang=\"en\">" +
                                        "        <head>" +
                                        "                <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=0;\" />" +
                                        "                <meta content=\"text/html;charset=utf-8\" http-equiv=\"Content-Type\">" +
                                        "        </head>" +result +
                                        "</html>";

                    }

                    // If fADWeb is null, e.g. the type was switched to HTML after start(), this
                    // throws and the catch hides the banner.
                    fADWeb.loadDataWithBaseURL(null, fRespBody, "text/html", "UTF-8", null);

                    // The view itself is handed over as the IADBannerListener, so onBannerEvent
                    // receives its events.
                    requestADStart(this);
                    setVisibility(VISIBLE);
                }
                else
                    fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_NONE);
            }
        }
        catch (Exception e)
        {
            // Every failure path hides the banner before reporting, as the error callbacks below
            // also do.
            setVisibility(GONE);
            fListener.onADErrorEvent(IConstVariables.eADError.AD_END_OF_EXCEPTION);
        }
    }

    /**
     * It is not response value of Ad data(error or success) when you receive from server.
     *
     * 서버에서 데이터를 가져왔으나 오류가 발생하여, 이에 대한 응답 처리 입니다.
     * @param errNum Declare error number(refer to eDataType). 오류 번호를 나타냅니다.
     * @param errMsg Declare error text. 오류 메세지를 나타냅니다.
     */
    @Override
    public void onResponseSuccessToExcept(IConstVariables.eDataType errNum, String errMsg)
    {
        setVisibility(GONE);
        fListener.onADErrorEvent(IConstVariables.eADError.AD_END_OF_EXCEPTION);
    }

    /**
     * Connect to server fail or not connect.
     *
     * 서버와 연결 실패 또는 연결이 이루어지지 않았을 때 처리 응답입니다.
     *
     * @param response Response type(refer to eDataType). 응답 타입(eDataType 참조).
     */
    @Override
    public void onResponseFail(IConstVariables.eDataType response)
    {
        // Hidden before the error is reported, as in the other failure callbacks.
        setVisibility(GONE);

        switch (response)
        {
            case JSON:
                fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_PARSING);
                break;
            default:
                fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_SERVER);
                break;
        }
    }

    @Override
    public void onFailure(IConstVariables.eDataType errNum, String errMsg)
    {
        setVisibility(GONE);
        fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_UNKNOWN);
    }
}
