/*
 * Counts down by chaining one-shot java.util.Timer tasks, one per interval. Each task posts onTick
 * with a running count to the main thread and then schedules the next, until the summed intervals
 * reach the total or cancel clears the flag, when onFinish is posted instead. With 3000 and 1000,
 * ticks 1, 2 and 3 arrive a second apart, then onFinish.
 */
package com.fenbedor.Util;

import com.fenbedor.Manager.HProcManager;

import java.util.Timer;
import java.util.TimerTask;

public abstract class HCountDownTimer {
	private int totalTime = 0;
	private int intervalTime = 0;
	
	private int intervalElapsedTime = 0;
	
	private int count = 0;
	
	private volatile boolean started = false;
	
	private int initialTotalTime = 0;
	private int initialIntervalTime = 0;
	
	public HCountDownTimer() {
		this.intervalTime = 1000;
		this.totalTime = 1000;
	}
	
	public HCountDownTimer(int intervalTime) {
		this.intervalTime = intervalTime;
		this.totalTime = intervalTime;
	}
	
	public HCountDownTimer(int millis, int intervalTime) {
		this.intervalTime = intervalTime;
		this.totalTime = millis;
	}
	
	public abstract void onTick(int second);
	
	public abstract void onFinish();
	
	public final synchronized void start() {
		// The first start saves the times; later starts restore them, since finishing zeroes
		// totalTime and intervalTime.
		if (initialTotalTime == 0) {
			initialTotalTime = totalTime;
			initialIntervalTime = intervalTime;
		}
		totalTime = initialTotalTime;
		intervalTime = initialIntervalTime;
		started = true;
		setTimer();
	}
	
	public final void cancel() {
		// A pending task still fires after cancel, so one more onTick precedes onFinish.
		started = false;
	}
	
	private void setTimer() {
		if (totalTime != 0 && (intervalElapsedTime >= totalTime || !started)) {
			totalTime = 0;
			intervalTime = 0;
			intervalElapsedTime = 0;
			count = 0;
			HProcManager.shared().RunInMainThread(new HProcManager.MainThreadProc() {
				@Override
				public void onMainThreadProc() {
					onFinish();
				}
			});
			return;
		}
		
		count++;
		intervalElapsedTime += intervalTime;
		
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				// setTimer below moves count on before the main thread runs this tick
				final int tick = count;
				HProcManager.shared().RunInMainThread(new HProcManager.MainThreadProc() {
					@Override
					public void onMainThreadProc() {
						onTick(tick);
					}
				});
				setTimer();
			}
		}, intervalTime);
	}
}
