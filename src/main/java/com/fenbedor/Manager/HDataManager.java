/*
 * Provides a singleton front for a key/value store kept in the "default_db.db" database through
 * HDBItem. Init must supply a Context first; without one, SetKeyObjectValue returns false and
 * GetKeyObjectValue returns null. The store is opened by the first Set or Get call and reused
 * after that.
 */
package com.fenbedor.Manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenbedor.Objects.HDBItem;

public class HDataManager
{
	static HDataManager m_sharedInstance;
	
	public static HDataManager shared()
	{
		synchronized (HDataManager.class) {
			if (m_sharedInstance == null) {
				m_sharedInstance = new HDataManager();
			}
		}
		
		return m_sharedInstance;
	}
	
	/********************************************************************************************/
	private Context						m_context				= null;
	private HDBItem						m_dbDefault				= null;
	/********************************************************************************************/
	
	public void Init(Context context)
	{
		m_context			= context;
	}
	
	public Context GetContext()
	{
		return m_context;
	}
	
	public boolean SetKeyObjectValue(String key, String value)
	{
		if (m_context == null) {
			return false;
		}
    	
		if (m_dbDefault == null) {
        	m_dbDefault = new HDBItem(m_context, "default_db.db");
		}

		m_dbDefault.SetKeyObjectValue(key, value);
		
		return true;
	}
	
	public String GetKeyObjectValue(String key)
	{
		if (m_context == null) {
			return null;
		}
    	
		if (m_dbDefault == null) {
        	m_dbDefault = new HDBItem(m_context, "default_db.db");
		}

		return m_dbDefault.GetKeyObjectValue(key);
	}
	
	public SQLiteDatabase GetDefaultDatabase()
	{
		// Returns the database behind the store opened by an earlier SetKeyObjectValue or
		// GetKeyObjectValue call.
		return m_dbDefault.GetSQLiteDatabase();
	}
}
