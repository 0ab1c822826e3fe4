/*
 * Wraps a spinner ProgressDialog that starts non-cancelable and can become cancelable a set number
 * of milliseconds after each show. The public methods show, setMessage, hide and cancel hand their
 * dialog work to HProcManager.RunInMainThread. Text bound for that main-thread work travels
 * through the shared m_strMessage field. Once cancel has cleared m_dialogProgress, every public
 * method returns at once, so the instance cannot be shown again.
 */
package com.fenbedor.Dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;

import com.fenbedor.Manager.HProcManager;

/**
 * ProgressDialog is deprecated on the platform, so its deprecation warnings are suppressed for the
 * whole class.
 */
@SuppressWarnings("deprecation")
public class HLoadingDialog
{
	/********************************************************************************************/
	private ProgressDialog				m_dialogProgress = null;									// 进度对话框
	/**
	 * Delay in milliseconds, counted from each show; zero or less leaves the dialog
	 * non-cancelable.
	 */
	private int							m_nCancelableTimer = 0;										// 可取消延迟
	private CountDownTimer				m_timerDialogProgress = null;								// 可取消计时器
	/**
	 * Holds text waiting for the main-thread task; whichever value is written last before that
	 * task runs is the one applied.
	 */
	private String						m_strMessage = null;										// 显示文本
	/********************************************************************************************/
	
	public HLoadingDialog(Context context, String message, int delay)
	{
		m_dialogProgress = new ProgressDialog(context);
		m_dialogProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		// Back-press and outside-touch cancelling both start disabled; only the timer in onShow
		// later turns back-press cancelling on.
		m_dialogProgress.setCancelable(false);
		m_dialogProgress.setCanceledOnTouchOutside(false);
		m_dialogProgress.setMessage(message);
		m_nCancelableTimer = delay;
		m_strMessage = null;
	}

	/********************************************************************************************/
	//		功  能：获取Dialog实例
	//		用  法：无
	//		参  数：无
	/********************************************************************************************/
	public ProgressDialog getDialog()
	{
		return m_dialogProgress;
	}
	
	/********************************************************************************************/
	//		功  能：设置可取消延迟时间
	//		用  法：无
	//		参  数：
	//				delay			[IN]		延迟时间，单位是毫秒
	/********************************************************************************************/
	public void setCancelableTimer(int delay)
	{
		// Takes effect at the next show; a timer that is already running keeps its old length.
		m_nCancelableTimer = delay;
	}
	
	/********************************************************************************************/
	//		功  能：设置文本
	//		用  法：无
	//		参  数：
	//				message			[IN]		要显示的文本
	/********************************************************************************************/
	public void setMessage(String message)
	{
		if (m_dialogProgress == null) {
			return;
		}
		
		// While the dialog is visible, the new text is copied into m_strMessage and applied on the
		// main thread; a hidden dialog is updated directly.
		if (m_dialogProgress.isShowing()) {
			m_strMessage = new String(message);
			HProcManager.shared().RunInMainThread(new HProcManager.MainThreadProc()
			{
				@Override
				public void onMainThreadProc()
				{
					if (m_strMessage != null && m_dialogProgress != null) {
						m_dialogProgress.setMessage(m_strMessage);
					}
					
					// Cleared so that a later onShow does not apply this text a second time.
					m_strMessage = null;
				}
			});
		} else {
			m_dialogProgress.setMessage(message);
			m_strMessage = null;
		}
	}
	
	public void cancel()
	{
		if (m_dialogProgress == null) {
			return;
		}
		
		HProcManager.shared().RunInMainThread(new HProcManager.MainThreadProc()
		{
			@Override
			public void onMainThreadProc()
			{
				if (m_dialogProgress == null) {
					return;
				}
				// After the dialog is hidden and cancelled, the reference is dropped, which makes
				// every later public call return early.
				m_dialogProgress.hide();
				m_dialogProgress.cancel();
				m_dialogProgress = null;
			}
		});
	}
	
	/********************************************************************************************/
	//		功  能：显示对话框
	//		用  法：无
	//		参  数：无
	/********************************************************************************************/
	public void show()
	{
		if (m_dialogProgress == null) {
			return;
		}
		
		// Discards text still pending from setMessage, so show() keeps whatever message the dialog
		// already has.
		m_strMessage = null;
		HProcManager.shared().RunInMainThread(new HProcManager.MainThreadProc()
		{
			@Override
			public void onMainThreadProc()
			{
				onShow();
			}
		});
	}
	
	/********************************************************************************************/
	//		功  能：显示对话框
	//		用  法：无
	//		参  数：
	//				message			[IN]		要显示的文本
	/********************************************************************************************/
	public void show(String message)
	{
		if (m_dialogProgress == null) {
			return;
		}
		
		// Copied here and applied inside onShow just before the dialog appears.
		m_strMessage = new String(message);
		
		HProcManager.shared().RunInMainThread(new HProcManager.MainThreadProc()
		{
			@Override
			public void onMainThreadProc()
			{
				onShow();
			}
		});
	}
	
	private void onShow()
	{
		if (m_dialogProgress == null) {
			return;
		}
		
		// Any running timer is restarted, so the cancelable delay counts from the latest show.
		if (m_timerDialogProgress != null) {
			m_timerDialogProgress.cancel();
			m_timerDialogProgress = null;
		}
		
		if (m_strMessage != null) {
			m_dialogProgress.setMessage(m_strMessage);
			m_strMessage = null;
		}
		
		m_dialogProgress.show();
		
		if (m_nCancelableTimer > 0) {
			// The tick interval is the delay capped at 500 ms: a delay of 300 gives one 300 ms
			// interval, and a delay of 2000 gives 500 ms ticks. onTick does nothing, so only
			// onFinish matters.
			m_timerDialogProgress = new CountDownTimer(m_nCancelableTimer, (m_nCancelableTimer >= 500) ? 500 : m_nCancelableTimer)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
				}

				@Override
				public void onFinish()
				{
					// cancel() may have dropped the dialog before the delay ran out
					if (m_dialogProgress != null)
						m_dialogProgress.setCancelable(true);
				}
			};
			m_timerDialogProgress.start();
		} else {
			m_timerDialogProgress = null;
		}
	}
	
	/********************************************************************************************/
	//		功  能：隐藏对话框
	//		用  法：无
	//		参  数：无
	/********************************************************************************************/
	public void hide()
	{
		if (m_dialogProgress == null) {
			return;
		}
		
		HProcManager.shared().RunInMainThread(new HProcManager.MainThreadProc()
		{
			@Override
			public void onMainThreadProc()
			{
				// Stopping the timer keeps a hidden dialog from turning cancelable; the dialog
				// object is kept so that show can reuse it.
				if (m_timerDialogProgress != null) {
					m_timerDialogProgress.cancel();
					m_timerDialogProgress = null;
				}
				
				if (m_dialogProgress != null) {
					m_dialogProgress.hide();
				}
			}
		});
	}
	
	/********************************************************************************************/
}
