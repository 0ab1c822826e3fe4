/*
 * Counts down on a worker thread in 100 ms steps, reporting each step to the listener as
 * AD_NO_FINISH with the whole seconds left, then reports AD_FINISH when the count runs out or the
 * loop ends for any other reason. Callers set the length with setfCountSec before running;
 * otherwise it counts down from 6000 ms.
 */
package kr.co.raltetro.adlib.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import kr.co.raltetro.adlib.listener.IADCounterListener;

/**
 * 광고 트랙킹 사용시 or 전면배너 사용시
 *
 */
public class TCounterRunable implements Runnable{
	private IADCounterListener fListener;
	private int fCountSec;
	private int fCountMilleSec;
	
	/**
	 * Set only by run itself on exit, so a second run on the same instance skips the loop and
	 * posts AD_FINISH right away.
	 */
	private boolean fIsPause;

	private static final int COUNTER_PROCEEDING = 0;
	private static final int COUNTER_STOP = 1;

	//시간을 카운팅하여 반환함
	final Handler fHandler = new Handler(Looper.getMainLooper()) {
		
		public void handleMessage(Message aMsg) {	
			
			switch (aMsg.what) {
				case COUNTER_PROCEEDING:
					fListener.onCounterEvent(IConstVariables.eADStatus.AD_NO_FINISH, getfCurrCountSec());
					break;
				case COUNTER_STOP:
				default:
					fListener.onCounterEvent(IConstVariables.eADStatus.AD_FINISH, 0);
					break;
			}
		}
	};
	
	public TCounterRunable(IADCounterListener aListener) {
		this.fListener = aListener;
		this.fIsPause = false;
		fCountMilleSec = 6000;
		
	}
	
	public int getfCountSec() {
		return fCountSec;
	}
	
	public int getfCurrCountSec() {
		return fCountMilleSec / 1000;
	}

	public void setfCountSec(int aCountSec) {
		this.fCountSec = aCountSec;
		
		//0.9초 더해줌
		fCountMilleSec = fCountSec * 1000 + 900;
	}

	public int getfCountMileSec() {
		return fCountMilleSec;
	}
	
	public void run() {
		
		try {
			// Each step takes 100 ms, so 5900 ms ends after 59 steps at 0, the last ten of which
			// report 0 seconds.
			while (!fIsPause && !Thread.currentThread().isInterrupted() && fCountMilleSec >= 1) {
				Thread.sleep(100);
				
				fCountMilleSec -= 100;
				fHandler.sendEmptyMessage(COUNTER_PROCEEDING);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		finally {
			fIsPause = true;
			// finally sends the finish event even when an interrupt ends the sleep early.
			fHandler.sendEmptyMessage(COUNTER_STOP);
		}

	}
	
	
}
