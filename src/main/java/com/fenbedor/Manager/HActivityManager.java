/*
 * Keeps a process-wide registry of open activities, newest first, so they can be finished together
 * or the whole process ended. Init resets the list to the main activity, add pushes each later
 * activity to the front, and erase removes one by identity. m_bFinishingApp makes a second finish
 * call return at once while one is running.
 */
package com.fenbedor.Manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;

public class HActivityManager
{
	
	/**
	 * Created on the first shared() call; IsAppRunning reports only whether that call has
	 * happened.
	 */
	static HActivityManager m_sharedInstance;
	
	public static HActivityManager shared()
	{
		synchronized (HActivityManager.class) {
			if (m_sharedInstance == null) {
				m_sharedInstance = new HActivityManager();
			}
		}
		
		return m_sharedInstance;
	}
	
	/****************************************************************************************/
	Context						m_context = null;
	boolean						m_bKeepFlag = false;
	
	ProgressDialog 				m_progressDialog = null;
	
	private Activity			m_activityCur = null;
	/****************************************************************************************/
	private ArrayList<Activity>	m_ltActivitys	= new ArrayList<Activity>();
	/****************************************************************************************/
	boolean						m_bFinishingApp = false;
	/****************************************************************************************/
	
	public void setCurActivity(Activity curact)
	{
		m_activityCur = curact;
	}
	
	public Activity getCurActivity()
	{
		return m_activityCur;
	}
	
	public static boolean IsAppRunning() 
	{
		return (m_sharedInstance != null);
	}
	
	public void Init( Activity main )
	{
		if ( main == null )
			return;
		m_ltActivitys.clear();
		// Index 0 always holds the newest entry, so finishing walks from the newest activity to
		// the oldest.
		m_ltActivitys.add(0, main);
	}
	
	public void setKeepFlag(boolean flag)
	{
		m_bKeepFlag = flag;
	}
	
	public boolean getKeepFlag()
	{
		return m_bKeepFlag;
	}
	
	public void add( Activity activity )
	{
		if ( activity == null )
			return;
		m_ltActivitys.add(0, activity);
	}

	public void erase( Activity activity )
	{
		// Entries are compared by reference, and only the first match is removed.
		for ( int i=0; i<m_ltActivitys.size(); i++ )
		{
			if ( m_ltActivitys.get(i) == activity )
			{
				m_ltActivitys.remove(i);
				break;
			}
		}
	}

	public ArrayList<Activity> getList()
	{
		// Returns the live list itself, so changes a caller makes alter the registry.
		return m_ltActivitys;
	}

	public int getSize()
	{
		return m_ltActivitys.size();
	}

	public Activity get( int index )
	{
		return m_ltActivitys.get(index);
	}

    public void finishapp()
    {
		if ( m_bFinishingApp )
			return;
		m_bFinishingApp = true;

		try
		{
	    	// Each pass takes the front entry, finishes it and erases it, so the list shrinks by
	    	// one until it is empty.
	    	while ( m_ltActivitys.size() > 0 )
	    	{
	    		Activity activity = m_ltActivitys.get(0);
	    		activity.moveTaskToBack(true);
				activity.finish();
	    		erase(activity);
	    	}	    	
		}
		catch( Exception e ) {
			m_bFinishingApp = false;
		}
		// Once the loop ends, whether or not it threw, the process sends SIGKILL to itself.
		android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL); 
		System.exit(0);
		m_bFinishingApp = false;
    }
	
    public void finishAllActivities()
    {
		if ( m_bFinishingApp )
			return;
		m_bFinishingApp = true;

		try
		{
	    	while ( m_ltActivitys.size() > 0 )
	    	{
	    		Activity activity = m_ltActivitys.get(0);
	    		activity.moveTaskToBack(true);
				activity.finish();
	    		erase(activity);
	    	}	    	
		}
		catch( Exception e ) {
			m_bFinishingApp = false;
		}
		
		m_bFinishingApp = false;
    }
}
