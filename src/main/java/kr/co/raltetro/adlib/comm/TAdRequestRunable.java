/*
 * Waits out a refresh interval on a worker thread in 100 ms steps, then asks the listener to
 * request a new ad. Each step posts an AD_REMAIN_COUNT event carrying the elapsed milliseconds;
 * when the interval has passed, or at once when it is zero or negative, it posts AD_REQUEST and
 * ends. All listener calls run on the main thread through fHandler.
 */
package kr.co.raltetro.adlib.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import kr.co.raltetro.adlib.listener.IADBannerListener;
import kr.co.raltetro.adlib.util.THPTOPLog;

/**
 * 서버 광고 요청 Runable 
 *
 */
public class TAdRequestRunable implements Runnable{
	private IADBannerListener fBannerListener;
	
	/**
	 * fInterval is in seconds; fMilieSec counts elapsed milliseconds and is shared between the
	 * worker thread and the handler.
	 */
	private int fInterval;
	private int fMilieSec;
	
	private static final int AD_REQUEST_SERVER = 0;
	private static final int AD_RUN_ERROR = 1;
	private static final int AD_REMAIN_COUNT = 2;
	
	final Handler fHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message aMsg) {
			switch (aMsg.what) {
			case AD_REQUEST_SERVER:
				fBannerListener.onBannerEvent(IConstVariables.eADStatus.AD_REQUEST,"");
				break;
			case AD_REMAIN_COUNT:
				int min = fMilieSec/1000;
				
				// Sends fMilieSec as read when the message is handled, so it may already be higher
				// than when the message was posted, and it is elapsed time, not time left.
				fBannerListener.onBannerEvent(IConstVariables.eADStatus.AD_REMAIN_COUNT, String.valueOf(fMilieSec));
				break;
				
			case AD_RUN_ERROR:
			default:
				fBannerListener.onBannerEvent(IConstVariables.eADStatus.AD_RUN_FAIL,"");
				break;
			}
		}
	};
	
	public TAdRequestRunable(IADBannerListener aListener, int aInterval) {
		this.fBannerListener= aListener;
		fInterval = aInterval;
		fMilieSec = 0;
	}

	public void run() {
		try {
			if(fInterval > 0){
				while (!Thread.currentThread().isInterrupted()) {
	
					Thread.sleep(100);
					
					// The check comes before the add, so the request fires once fMilieSec reaches
					// (fInterval+1)*1000; for fInterval 3 that is 4000 ms, on the 41st 100 ms
					// step.
					if((fMilieSec/1000) > fInterval){
						fHandler.sendEmptyMessage(AD_REQUEST_SERVER);
						fMilieSec = 0;
						break;
					}
					else{
						fMilieSec += 100;
						fHandler.sendEmptyMessage(AD_REMAIN_COUNT);
					}
				}
			}
			else{
				fHandler.sendEmptyMessage(AD_REQUEST_SERVER);
			}
			
		} catch (InterruptedException e) {
			// An interrupt stops the wait quietly, restoring the interrupt flag and posting no
			// event.
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			fHandler.sendEmptyMessage(AD_RUN_ERROR);
			THPTOPLog.printStackTrace(e);
		}

	}
	
	
}
