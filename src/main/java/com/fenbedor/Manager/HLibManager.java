/*
 * Stores the application Context and initialises the library's other singletons with it, then
 * HToast. HLogManager is only created and receives no Context; the data, download, image-load and
 * process managers all get the same Context passed to Init.
 */
package com.fenbedor.Manager;

import android.content.Context;

import com.fenbedor.Objects.HToast;

public class HLibManager
{
	
	static HLibManager m_sharedInstance;
	
	public static HLibManager shared()
	{
		synchronized (HLibManager.class) {
			if (m_sharedInstance == null) {
				m_sharedInstance = new HLibManager();
			}
		}
		
		return m_sharedInstance;
	}
	
	/****************************************************************************************/
	private Context						m_context			= null;
	/****************************************************************************************/
	
	public void Init(Context context)
	{
		m_context = context;
		
		HLogManager.shared();
		HDataManager.shared().Init(m_context);
		HDownloadManager.shared().Init(m_context);
		HImageLoadManager.shared().Init(m_context);
		HProcManager.shared().Init(m_context);
		
		HToast.Init(m_context);
	}
	
}
