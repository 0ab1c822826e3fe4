package kr.co.raltetro.adlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import kr.co.raltetro.adlib.comm.IConstVariables;
import kr.co.raltetro.adlib.comm.TCounterRunable;
import kr.co.raltetro.adlib.data.TReqBody;
import kr.co.raltetro.adlib.listener.IADCounterListener;
import kr.co.raltetro.adlib.listener.IApiEventListener;
import kr.co.raltetro.adlib.network.TImageApi;
import kr.co.raltetro.adlib.util.TFunc;
import kr.co.raltetro.adlib.util.THPTOPLog;
import kr.co.raltetro.adlib.view.shape.TDCAdCircle;

/**
 * It enable display that each kind of Ad like at starting and ending application.<br>
 * That function supply functions of starting, pause, resume and stop Ad at application.
 *
 * Ad를 실행하는 View 클래스입니다.
 * Ad의 시작, 일시정지, 다시 시작, 종료 함수를 가지고 있습니다.
 */
public class TDCAdFront extends TDCAdBase implements IApiEventListener, IADCounterListener
{
    /**
     * Created in setHtmlView and added to fBG, so it exists only after makeAdTypeView has run.
     */
    private WebView fADWeb;
    private WebSettings fADWebSettings;
    /**
     * Starts empty and is filled only by onResponseSuccess before makeAdTypeView, because
     * setHtmlView loads this string into the WebView.
     */
    private String fRespBody = "";
    private RelativeLayout fBG;
    private TDCAdCircle fClose;
    private TDCAdCircle fCircle;
    private TextView fCounter;
    private Thread fCountTD;
    private TCounterRunable fCountRunable;

    private TImageApi fImgDWAPI;
    /**
     * Only TIME enables the countdown in countStart; any other value leaves the circle hidden and
     * no counter thread is started.
     */
    private IConstVariables.eADType fFinisType;
    /**
     * Seconds left when pause() stopped the counter; setCounter starts from this value instead of
     * fCountSec while fIsPause is still true.
     */
    private int fIsPauseRemainSec;
    /**
     * Shared by the dim layer, fBG, the close button, the count circle and the image. It returns
     * true for every event, so touches never reach views underneath the overlay. Only ACTION_UP on
     * the close button ends the ad.
     */
    View.OnTouchListener onLayoutTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent det)
        {
            if (det.getAction() == MotionEvent.ACTION_UP)
            {
                // The comparison works because makeAdTypeView gives each of these views its own
                // generated id.
                if(v.getId() == fClose.getId())
                    finish();

                THPTOPLog.logDebug(String.valueOf(v.getId()));
            }
            return true;
        }
    };
    private boolean fIsPause = false;
    private int fCountSec = 0; //카운트다운 시간(초). 0이면 무한정
    private boolean fAutoClose = false;

    /**
     * Constructor of TDCAdFront class.
     *
     * TDCAdFront 클래스 생성자입니다.
     *
     * @param context The context of activity. 안드로이드 Activity의 context.
     */
    public TDCAdFront(Context context)
    {
        super(context);
        fReqBody = new TReqBody(fCtx, 0);
    }

    /**
     * Set information of ADFront to run.
     *
     * ADFront의 설정 값을 입력합니다.
     *
     * @param type Define ad type(image or html). 광고의 유형을 정의합니다.(image 또는 html)
     * @param finishType Set time or click to define finishing Ad. 광고의 종료 유형을 정의합니다.(time or click)
     * @param width Width of by EA of Ad View.
     * @param height Height of by EA of Ad View.
     */
    public void setTypeOption(IConstVariables.eADType type, IConstVariables.eADType finishType, int width, int height)
    {
        // Clearing fIsPause makes the next counter start from fCountSec rather than from a
        // remainder left by an earlier pause.
        fFinisType = finishType;
        fIsPause = false;
        fInfo.setfAdType(type);
        fInfo.setWidHei(width, height);
        fReqBody.setSize(width, height);
    }

    /**
     * Get counting time to show about Ad.
     *
     * 광고를 보여주는데 있어 광고 정보에 정의한 카운트(초)를 구합니다.
     *
     * @return Count time(sec.). 카운트 시간(초).
     */
    public int getCountSec()
    {
        return fCountSec;
    }

    /**
     * Set counting time to show about Ad.<br>
     * But this option enable only timing option.<br>
     *
     * 광고를 보여주는데 있어 카운트 시간(초)를 적용합니다.<br>
     * 단, finishType이 <b>TIME</b>인 경우에만 해당되는 옵션입니다.
     *
     * @param sec Set timing(sec.). 카운트할 시간(초).
     */
    public void setCountSec(int sec)
    {
        // Negative input is stored as positive, e.g. -5 becomes 5. Math.abs(Integer.MIN_VALUE)
        // stays negative, and countStart then treats it like 0, so no countdown runs.
        fCountSec = Math.abs(sec);
    }

    /**
     * It automatically close always by counting Ad timing option.
     *
     * 광고 정보에 정의한 카운트에 의해 항상 자동 종료 여부를 확인합니다.
     *
     * @return When this value is true, always be auto-closed. 자동으로 종료. (true)
     */
    public boolean isAutoClose()
    {
        return fAutoClose;
    }

    /**
     * Set state of Auto-Closing.<br>
     *
     * 광고 자동 종료 여부를 설정합니다.<br>
     *
     * @param autoClose Set true, it auto-closed always. 자동으로 종료. (true)
     */
    public void setAutoClose(boolean autoClose)
    {
        fAutoClose = autoClose;
    }


    /**
     * A Thread cannot be started twice, so every counting run gets a new runnable and thread. It
     * is a daemon so it never keeps the process alive.
     */
    private void setCounter()
    {
        fCountRunable = new TCounterRunable(this);
        fCountTD = new Thread(fCountRunable);
        fCountTD.setDaemon(true);

        // On resume this continues from the saved remainder, e.g. a pause at 3 of 10 seconds
        // restarts at 3.
        if (!fIsPause)
            fCountRunable.setfCountSec(fCountSec);
        else
            fCountRunable.setfCountSec(fIsPauseRemainSec);
    }

    private void countStart()
    {
        // Counting needs both the TIME finish type and a positive count; otherwise the circle is
        // hidden and nothing is scheduled.
        if (fFinisType != IConstVariables.eADType.TIME || fCountSec <= 0)
        {
            fCircle.setVisibility(INVISIBLE);

            return;
        }

        // countStop nulls the runnable, so after a pause a fresh counter is built here.
        if (fCountRunable == null)
            setCounter();

        // Shows the starting value at once, before the first tick from the thread.
        fCounter.setText(String.valueOf(fCountRunable.getfCountSec()));
        fCountTD.start();
    }

    private void countStop()
    {
        // Interrupting and dropping both references lets the next countStart build a new thread.
        if (fCountTD != null)
        {
            fCountTD.interrupt();
            fCountTD = null;
            fCountRunable = null;
        }
    }

    /**
     * It is to run Ad.
     *
     * 광고를 실행하는 함수입니다.
     */
    @Override
    public void start()
    {
        // Without a network no request is sent and no overlay is built; the error goes to the
        // listener.
        if (!TFunc.isNetStatus(fCtx))
        {
            fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_NETWORK);
            return;
        }
        showDcampAD();
    }

    /**
     * Only the HTML type sends a request; other types do nothing here. The API object is created
     * once and reused, and its result arrives in the IApiEventListener callbacks below.
     */
    private void showDcampAD()
    {

        if (fInfo.getfAdType() == IConstVariables.eADType.HTML)
        {
            try
            {
                if (fImgDWAPI == null)
                    fImgDWAPI = new TImageApi(System.getProperty("adlib.server.url", " https://ssp.adserver.example "), this);

                fImgDWAPI.bannerInfo(fReqBody.getApiKey(), fReqBody.getData());
            }
            catch (Exception e)
            {
                fListener.onADErrorEvent(IConstVariables.eADError.AD_END_OF_EXCEPTION);
            }
        }
    }

    /**
     * It is to pause or interrupt to run Ad.
     *
     * 실행되고 있는 Ad를 일시중지 하는 함수입니다.
     */
    @Override
    public void pause()
    {
        // fIsStart becomes true only after a non-empty response, so pause and resume do nothing
        // before the ad is shown.
        if (!fIsStart)
            return;

        fIsPause = true;

        //카운팅 중지
        if (fFinisType == IConstVariables.eADType.TIME && fCountRunable != null)
        {
            // The remainder must be read before countStop, which drops the runnable.
            fIsPauseRemainSec = fCountRunable.getfCurrCountSec();
            countStop();
        }
    }


    /**
     * It is to resume or restart to run Ad.
     *
     * 일시 정지되어 있는 Ad를 다시 시작하는 함수입니다.
     */
    @Override
    public void resume()
    {
        if (!fIsStart)
            return;

        // Order matters: setCounter reads fIsPause while it is still true and so uses
        // fIsPauseRemainSec; the flag is cleared only afterwards.
        countStart();
        fIsPause = false;
    }

    /**
     * It is to finish to run Ad.
     *
     * 실행되고 있는 Ad 종료하는 함수입니다.
     */
    @Override
    public void finish()
    {
        // Removes both overlay layers from the activity. A failure is only logged, and the finally
        // block always resets the state and reports AD_FINISH.
        try
        {
            if (fBG != null)
            {
                fBG.removeAllViews();

                // The parent is null when the view is not attached, e.g. on a second finish().
                if ((ViewManager) fBG.getParent() != null)
                    ((ViewManager) fBG.getParent()).removeView(fBG);
            }

            if ((ViewManager) getParent() != null)
                ((ViewManager) getParent()).removeView(this);
        }
        catch (Exception e)
        {
            THPTOPLog.logDebug(e.getMessage());
        }
        finally
        {
            countStop();
            fIsStart = false;
            fIsPause = false;
            fListener.onADStatusEvent(IConstVariables.eADStatus.AD_FINISH);
        }
    }

    /**
     * make layout
     */
    private void makeAdTypeView()
    {
        // Builds two layers on the activity content: this view as a translucent full-screen dim
        // layer, and fBG as an inset card on top of it. fCtx must be an Activity, otherwise the
        // cast throws.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        setAlpha(0.6f);
        setBackgroundColor(Color.BLACK);
        // An id is needed so the shared touch listener can tell the views apart.
        setId(TFunc.generateViewId());

        ((Activity) fCtx).addContentView(this, params);
        setOnTouchListener(onLayoutTouchListener);

        //배경
        fBG = new RelativeLayout(fCtx);
        RelativeLayout.LayoutParams abgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Margins are raw pixels, not dip: 30 left and right, 120 top and bottom.
        abgParams.setMargins(30, 120, 30, 120);
        fBG.setBackgroundColor(fInfo.getfBacgroundColor());
        fBG.setId(TFunc.generateViewId());

        ((Activity) fCtx).addContentView(fBG, abgParams);
        fBG.setOnTouchListener(onLayoutTouchListener);

        // fBG must exist before this call, because setHtmlView adds the WebView to it. The close
        // button is added afterwards and so is drawn above the page.
        if (fInfo.getfAdType() == IConstVariables.eADType.HTML)
            setHtmlView();

        //닫기버튼
        fClose = new TDCAdCircle(fCtx, true, getCloseTextColor());
        // A 100x100 px box pinned to the right edge; drawCircle(50, 50) centres the circle in it.
        RelativeLayout.LayoutParams closParams = new RelativeLayout.LayoutParams(100,100);
        closParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        fClose.setLayoutParams(closParams);
        fBG.addView(fClose);
        fClose.setfStyle(Paint.Style.FILL);
        // A transparent view background means only the drawn circle is visible.
        fClose.setBackgroundColor(Color.parseColor("#00000000"));
        fClose.setfColor(Color.parseColor(getCloseBackgroundColor()));
        fClose.setfWidth(50);
        fClose.setStrokeWidth(6);
        fClose.drawCircle(50, 50);
        fClose.setId(TFunc.generateViewId());
        fClose.setOnTouchListener(onLayoutTouchListener);

        //카운트다운
        fCircle = new TDCAdCircle(fCtx, false);
        RelativeLayout.LayoutParams cirParams = new RelativeLayout.LayoutParams(100,100);
        cirParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cirParams.topMargin = 10;
        cirParams.rightMargin = 10;


        fCircle.setLayoutParams(cirParams);
        fBG.addView(fCircle);
        fCircle.setfStyle(Paint.Style.FILL);
        fCircle.setBackgroundColor(Color.parseColor("#00000000"));
        fCircle.setId(TFunc.generateViewId());
        fCircle.setfColor(Color.parseColor(getCloseBackgroundColor()));
        fCircle.setfWidth(50);
        fCircle.setStrokeWidth(6);
        fCircle.drawCircle(50, 50);
        fCircle.setId(TFunc.generateViewId());
        fCircle.setOnTouchListener(onLayoutTouchListener);


        fCounter = new TextView(fCtx);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        fCounter.setLayoutParams(textParams);
        fCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        fCounter.setId(TFunc.generateViewId());
        fCounter.setTextColor(Color.parseColor(getCloseTextColor()));
        fCounter.setText(String.valueOf(fCountSec));
        fCircle.addView(fCounter);

        // Stays hidden until onPageFinished, and even then only when fCountSec is positive.
        fCircle.setVisibility(INVISIBLE);
    }

    @Override
    protected void setHtmlView()
    {
        fADWeb = new WebView(fCtx);
        // The configured width and height are converted with fDev.dip before use.
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(fDev.dip(fInfo.getfWidth()),
                fDev.dip(fInfo.getfHeight()));
        webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fADWeb.setLayoutParams(webParams);
        fADWeb.setPadding(5, 5, 5, 5);

        //스크롤막기
        fADWeb.setHorizontalScrollBarEnabled(false);
        fADWeb.setVerticalScrollBarEnabled(false);

        //스크롤막기
        fADWeb.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consuming only ACTION_MOVE blocks scrolling, while taps still reach the page so
                // links keep working.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        fBG.addView(fADWeb);
        fADWebSettings = fADWeb.getSettings();
        //필수설정
        fADWebSettings.setJavaScriptEnabled(true);                                                          //자바스크립트 사용여부
        fADWebSettings.setSupportMultipleWindows(false);                                                    //멀티윈도우 사용여부
        fADWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);                                     //자바스크립트 Open WIndow허용여부
        fADWebSettings.setLoadWithOverviewMode(true);                                                       //컨텐츠 사이즈 맞추기
        fADWebSettings.setUseWideViewPort(true);                                                            //브라우저 폭 최대사용 여부
        fADWebSettings.setSupportZoom(false);
        fADWebSettings.setBuiltInZoomControls(false);                                                       //줌 버튼 사용여부

        //부가설정
        fADWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);                       //웹뷰 화면 출력방식
        fADWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);                                             //캐쉬처리
        fADWebSettings.setDomStorageEnabled(false);                                                          //로컬스토리지 저장 여부

        //HTML 데이터 넣기
        fADWeb.loadDataWithBaseURL(null, fRespBody, "text/html", "UTF-8", null);

        fADWeb.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Close and countdown appear only once the page has finished loading, so the timer
                // does not run over an empty card.
                fClose.setVisibility(VISIBLE);

                if(fCountSec > 0)
                    fCircle.setVisibility(VISIBLE);

                countStart();
            }
            // Both overloads are overridden because older and newer WebView versions call
            // different ones. Links open in an external app via ACTION_VIEW. pause() stops the
            // countdown while the user is away, and returning true keeps the WebView from
            // navigating.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                try
                {
                    fListener.onADStatusEvent(IConstVariables.eADStatus.AD_GO);
                    pause();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    fCtx.startActivity(intent);
                }
                catch (Exception e)
                {
                    // For example, when no installed app can handle the URL.
                    fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_WEB_URL_LOADING);
                }

                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                try
                {
                    fListener.onADStatusEvent(IConstVariables.eADStatus.AD_GO);
                    pause();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(request.getUrl());
                    fCtx.startActivity(intent);
                }
                catch (Exception e)
                {
                    fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_WEB_URL_LOADING);
                }

                return true;
            }
        });
    }

    @Override
    protected void setNormalView()
    {
        //이미지 입력 셋팅
        fADImage = new ImageView(fCtx);
        // The image fills fBG with 2 dip padding and uses the shared listener, so taps on it are
        // consumed.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        fADImage.setLayoutParams(imgParams);
        fADImage.setId(TFunc.generateViewId());

        fADImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fADImage.setPadding(fDev.dip(2),fDev.dip(2),fDev.dip(2),fDev.dip(2));

        fADImage.setOnTouchListener(onLayoutTouchListener);
        fBG.addView(fADImage);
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
            // NONE is reported as no data before the payload is touched.
            if(response == IConstVariables.eDataType.NONE)
            {
                fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_RESPONSE_NO_DATA);
                return;
            }

            // Only the HTML type is handled; any other type gets no callback at all.
            if (fInfo.getfAdType() == IConstVariables.eADType.HTML)
            {
                // Non-String or null data throws here or on equals; the catch below reports it as
                // AD_END_OF_EXCEPTION.
                String result = (String)data;

                if (!result.equals(""))
                {
                    // Set before the view is built, which enables pause and resume.
                    fIsStart = true;
                    // Lowercasing with Locale.US keeps the check independent of the device locale,
                    // so "<HTML" also matches. Anything else is treated as a fragment and wrapped
                    // in a minimal document with a non-scalable viewport.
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

                    // Must follow the assignment of fRespBody, because setHtmlView loads it.
                    makeAdTypeView();
                }
                else
                    fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_RESPONSE_NO_DATA);
            }
        }
        catch (Exception e)
        {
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
        switch (response)
        {
            // A JSON failure is reported as a parsing error; every other type is reported as a
            // server error.
            case JSON:
                fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_PARSING);
                break;
            default:
                fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_SERVER);
                break;
        }
    }

    @Override
    public void onFailure(IConstVariables.eDataType response, String message)
    {
        fListener.onADErrorEvent(IConstVariables.eADError.AD_ERR_UNKNOWN);
    }

    /**
     * Handle counting event of Ad fullscreen.
     *
     * Ad 카운팅 이벤트를 처리하는 함수입니다.
     *
     * @param adStatus Status information of AD. 광고의 상태 정보.
     * @param currCountSec Information for counting of Ad. 광고의 카운팅에 대한 정보.
     */
    @Override
    public void onCounterEvent(IConstVariables.eADStatus adStatus, int currCountSec)
    {
        // While paused, or for any status other than AD_FINISH, only the remaining seconds are
        // shown. A finish stops counting and hides the circle; the ad closes only with fAutoClose
        // while it is still shown, otherwise it waits for the close button.
        if (fIsPause || adStatus != IConstVariables.eADStatus.AD_FINISH)
        {
            fCounter.setText(String.valueOf(currCountSec));
            THPTOPLog.logDebug(String.valueOf(currCountSec));
        }
        else
        {
            countStop();
            fCircle.setVisibility(GONE);

            if(fAutoClose && fIsStart)
                finish();
        }
    }
}
