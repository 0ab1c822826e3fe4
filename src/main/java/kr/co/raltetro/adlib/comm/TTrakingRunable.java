/*
 * Drives video-ad progress tracking: run posts a message to the main thread every 100 ms until its
 * thread is interrupted, and each message calls the listener with TS_PROGRESS unless tracking is
 * paused. Pausing through setfIsPause mutes the events without stopping the loop, and once run
 * ends the pause flag stays set, so messages still queued are dropped.
 */
package kr.co.raltetro.adlib.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.VideoView;

import kr.co.raltetro.adlib.listener.IVideoTrackingListener;

/**
 * 비디오 광고 트랙킷 입니다.
 *
 */
public class TTrakingRunable implements Runnable {
	private IVideoTrackingListener fListener;
	private VideoView fVV;
	private boolean fIsPause = false;

	public static final int SEND_EVENTS = 0;

	final Handler fHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message aMsg) {

			switch (aMsg.what) {

			case SEND_EVENTS:
				sendEvent();
				break;
			}
		}
	};

	public TTrakingRunable(IVideoTrackingListener aListener) {
		this.fListener = aListener;
	}

	public TTrakingRunable(IVideoTrackingListener aListener, VideoView aVV) {
		this.fListener = aListener;
		this.fVV = aVV;
	}

	public boolean isfIsPause() {
		return fIsPause;
	}

	public void setfIsPause(boolean aIsPause) {
		fIsPause = aIsPause;
	}

	private void sendEvent() {
		// Checked on the main thread when each message is handled, not when it is posted, so a
		// pause also silences messages already queued.
		if (!fIsPause) {
			fListener.onTrackingEvent(IConstVariables.eTrackingStatus.TS_PROGRESS);
		}
	}

	public void run() {

		try {
			while (!Thread.currentThread().isInterrupted()) {
				// The first event goes out before the first sleep, so tracking starts without a
				// 100 ms delay.
				fHandler.sendEmptyMessage(SEND_EVENTS);

				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			fIsPause = true;
		}

	}
}
