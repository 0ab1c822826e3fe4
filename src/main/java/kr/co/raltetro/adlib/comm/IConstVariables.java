package kr.co.raltetro.adlib.comm;

public interface IConstVariables {

	String G_SDK_VERSION="DCSDKVer=1.0.0";

	/* ----------  Google AdMob ---------- */
	String GOOGLE_ADMOB_BANNER_KEY = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	String GOOGLE_ADMOB_INTERSTITIAL_KEY = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	
	String G_API_URL = " https://ssp.adserver.example ";

	String G_API_VAST_URL = " https://ssp.adserver.example ";
	
	/**
	 * 베너 위치 ID
	 */
	String G_AD_150_150_GENERAL_ID = "8";
	String G_AD_200_200_GENERAL_ID = "7";
	String G_AD_300_250_GENERAL_ID = "5";
	String G_AD_320_480_FRONT_ID = "2";
	String G_AD_320_480_END_ID = "2";
	String G_AD_320_50_BELT_ID = "3";
	String G_AD_320_100_BELT_ID = "4";
	String G_AD_336_280_GENERAL_ID = "6";

	enum eADType{
		HTML,			//html 타입
		IMAGE,			//이미지 타입
		TIME,			//시간만 가능
		NOTIME			//시간 제한 없슴
	};

	enum eADPlayerStatus{
		AD_STATUS_NONE,		//none
		AD_STATUS_START,	//시작
		AD_STATUS_PAUSE,	//멈춤
		AD_STATUS_RESUME	//재시작
	}

	/**
	 * 에러체그
	 *
	 */
	enum eADError {

		AD_ERR_INITNET,		//네트워크 초기화 오류
		AD_ERR_NETWORK,		//네트워크 응답 오류
		AD_ERR_SERVER,		//서버 응답 오류
		AD_END_OF_EXCEPTION,//예외 끝
		AD_ERR_RESPONSE_NO_DATA,	//응답 데이터 없음
		AD_ERR_WEB_URL_LOADING,		//웹 패턴 오류
		AD_ERR_RUN_FAIL,		//런 로직 오류
		AD_ERR_RESUME,			//리썸
		AD_ERR_PAUSE,			//멈춤
		AD_ERR_NO_CID,			//CID 없음

		AD_ERR_NO_IFA,			//IFA 없음
		AD_ERR_ARGUMENTS,		//파라미터 오류
		AD_ERR_PREPARE_MEDIA,	//미디어 프리페어 오류
		AD_ERR_START,			//시작 오류
		AD_ERR_MEDIA_LISTENER,	//미디어 리스너 오류
		AD_ERR_NONE,		//에러 없슴
		AD_ERR_PARSING,		//파싱 오류
		AD_NO_SUPPORT_BANNER_SIZE,
		AD_ERR_UNKNOWN,		//알 수 없는 에러
	};

	/**
	 * Html Setting Value
	 */
	String G_HTML_START = "<!DOCTYPE html><html lang=\"en\"> " +
			"       <head> " +
			"               <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=0;\" /> " +
			"               <meta content=\"text/html;charset=utf-8\" http-equiv=\"Content-Type\"> " +
			"       </head>";
	
	/**
	 * Html End 
	 */
	String G_HTML_END = "</html>";

	/**
	 * 전면 광고 출력 횟수 counting Interval
	 */
	int G_FRONT_INTERVAL = 5;

	/**
	 * 광고 상태
	 *
	 */
	enum eADStatus{
		AD_START,			//ad start
		AD_STOP,			//ad stop
		AD_NOT_PREPARE,		//ad 준비 안됨
		AD_COMPLETE,		//ad 완료
		AD_SKIP,			//ad 다음 이동
		AD_GO,				//광고 이동
		AD_FINISH,			//광고 종료
		AD_NO_FINISH,		//광고 미종료
		AD_REQUEST,			//광고 요청
		AD_REMAIN_COUNT,	//광고 남은 시간 보이기
		AD_RUN_FAIL,		//광고 런 실패
		AD_RESUME,			//광고 다시 시작
		AD_PAUSE,			//광고 멈춤
		AD_DATA_COMPLETE,	//광고 데이터 모두 플레이 완료
		AD_DELAY,
		AD_QUIT
	    
	}

	/**
	 * Tracking Status
	 *
	 */
	enum eTrackingStatus{
		TS_PROGRESS,
	}

	/**
	 * Data Type Check
	 *
	 */
	enum eDataType{
		NONE,
		JSON,
		XML,
		VAST,
		HTML,
		IMAGE,
	}

	/**
	 * Admob view status 
	 *
	 */
	enum eADMobSetting{
		NONE
		,PRE
		,NEXT
	}
	
}
