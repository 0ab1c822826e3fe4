/*
 * Shows a message as an Android toast from any thread, once Init has supplied a Context; the show
 * itself is posted to the main thread through HProcManager.
 */
package com.fenbedor.Objects;

import android.content.Context;
import android.widget.Toast;

import com.fenbedor.Manager.HProcManager;

public class HToast {
	
	private static Context m_context = null;
	public static void Init(Context context) {
		m_context = context;
	}
	
	public static boolean ShowToastLong(String message) {
		return ShowToast(message, Toast.LENGTH_LONG);
	}
	
	public static boolean ShowToastShort(String message) {
		return ShowToast(message, Toast.LENGTH_SHORT);
	}
	
	private static Toast m_toast = null;
	/**
	 * Returns false only when Init has not run; true means the toast was queued, not that it has
	 * appeared yet.
	 */
	public static boolean ShowToast(final String a_strMessage, final int a_nLength) {
		if (m_context == null)
			return false;
		HProcManager.shared().RunInMainThread(new HProcManager.MainThreadProc() {
			@Override
			public void onMainThreadProc() {
				// One Toast is kept and reused, so a new message replaces the visible one.
				if (m_toast == null)
					m_toast = Toast.makeText(m_context, a_strMessage, a_nLength);
				else
					m_toast.setText(a_strMessage);
				m_toast.setDuration(a_nLength);
				m_toast.show();
			}
		});
		return true;
	}
}
