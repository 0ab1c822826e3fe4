/*
 * Mirrors Android logcat output into an optional on-screen overlay inside an activity. Each Log*
 * method writes to logcat only when the global switch is on. It adds the default tag when one is
 * set, then queues a formatted LogItem in a shared pool. AttachActivityLog posts INIT_ACTIVITY_LOG
 * to the handler, which builds or re-adds the overlay and sets the init flag. After that, each
 * queued entry or button tap posts UPDATE_ACTIVITY_LOG, which drains the pool into colored
 * TextViews. The pool is guarded by its own lock, while all view work runs on the handler's
 * thread.
 */
package com.fenbedor.Manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenbedor.Util.HUtil;

import java.util.ArrayList;

public class HLogManager {
	
	// 로그 타입
	public static final int LOG_TYPE_INFO       = 0;
	/**
	 * Type values pick the text color of an overlay row in ActivityLog; any value outside these
	 * five is drawn black.
	 */
	public static final int LOG_TYPE_ERROR      = 1;
	public static final int LOG_TYPE_DEBUG      = 2;
	public static final int LOG_TYPE_VERBOSE    = 3;
	public static final int LOG_TYPE_WARNNING   = 4;
	
	// 액티비티 로그 초기화 완료 여부
	private boolean m_bInitActivityComplete = false;
	
	/**
	 * One pending overlay entry: the type selects the text color and the string is the fully
	 * formatted line built by a Log* method.
	 */
	public class LogItem
	{
		public int nLogType;
		public String strLog;
		
		public LogItem(int nLogType, String strLog)
		{
			this.nLogType = nLogType;
			this.strLog = strLog;
		}
	}
	
	// 싱글톤 공유 개체
	static HLogManager  m_sharedInstance = null;
	// 전역 로그 동작 여부(배포시에는 false로..)
	private boolean m_bShowLog = false;
	// 액티비티 로그용
	private Activity m_activityLog = null;
	/**
	 * Number of rows drawn so far; its parity alternates row backgrounds and it is shown on the
	 * button label.
	 */
	int     m_nLogCount     = 0;
	RelativeLayout m_layoutLog      = null;
	Button m_btnLog         = null;
	ScrollView m_sviewLog         = null;
	LinearLayout m_layoutLogInScrollView  = null;
	String  m_strTag        = null;     // 기본 TAG 설정(모든 로그의 TAG를)
	
	// 액티비티에 출력 대기중인 로그
	ArrayList<LogItem> m_ltLogPool = new ArrayList<LogItem>();
	
	// 싱글톤 객체 취득
	public static HLogManager shared()
	{
		// Lazy creation under the class lock, so concurrent first calls still get a single
		// instance.
		synchronized (HLogManager.class) 
		{
			if(m_sharedInstance == null)
				m_sharedInstance = new HLogManager();
		}
		return m_sharedInstance;
	}
	
	
	// 전역 로그 상태반환
	public boolean GetLogStatus()
	{
		return m_bShowLog;
	}
	
	// 전역 로그 상태설정
	public void SetLogStatus(boolean bShowLog)
	{
		m_bShowLog = bShowLog;
	}
	
	public void SetDefaultTag(String strTag)
	{
		// Once set, every log call writes under this tag and moves the caller's tag into angle
		// brackets in the message. A null argument throws NullPointerException in the String
		// constructor.
		m_strTag = new String(strTag);
	}
	
	// 액티비티로그 연결(기본 로그 기능에 추가로 액티비티에서도 확인할수 있도록(아주 유용함))
	public void AttachActivityLog(Activity activity)
	{
		// A null activity is ignored and the previous attachment stays in place.
		if(activity == null)
			return;
		
		// Detaches the overlay from the previous activity's content so the same view tree can be
		// added to the new one; Android refuses to add a view that still has a parent.
		if(m_activityLog != null && m_layoutLog != null)
			((ViewManager)m_layoutLog.getParent()).removeView(m_layoutLog);
		m_activityLog = activity;
		
        // Clearing the flag stops Log* calls and button taps from posting updates until the
        // rebuild finishes; entries keep accumulating in the pool meanwhile.
        m_bInitActivityComplete = false;
        // Posting instead of calling directly makes view creation run on the handler's thread.
        m_Handler.sendMessage(m_Handler.obtainMessage(INIT_ACTIVITY_LOG));
		
	}
	
    public static final int INIT_ACTIVITY_LOG		= 10;
    public static final int UPDATE_ACTIVITY_LOG	= 11;
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this instance, which is the first caller of shared(). Both cases touch views, so
	 * that thread must have a Looper and be the UI thread.
	 */
	Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
        	
            switch (msg.what) 
            {
                case INIT_ACTIVITY_LOG:
                	onInitActivityLog();
                	break;
                	
                case UPDATE_ACTIVITY_LOG:
                	ActivityLog();
                	break;
            }
        }
    };
	
	/**
	 * The first call builds the overlay views. Later calls reuse the same
	 * view tree and only add it to the new activity.
	 */
	public void onInitActivityLog()
	{
		// 액티비티 로그
		if(m_layoutLog == null)
		{
			
			// Reads the default display size; only the width is used below.
			Display display = ((WindowManager)m_activityLog.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		    int nDisplayWidth = display.getWidth();
		    int nDisplayHeight = display.getHeight();
			// The panel spans the full display width and the button one sixth of it, e.g. 1080 px
			// gives a 1080 px panel and a 180 px button.
			int nLogWidth = (int)((double)nDisplayWidth*1.0);
			int nLogBtnWidth = nLogWidth/6;
			
			// The count is reset only when the views are first built; re-attaching keeps the count
			// and the rows already shown.
			m_nLogCount = 0; 
			
			ViewGroup.LayoutParams params = null;
			
			// 전체 속성
			m_layoutLog = new RelativeLayout(m_activityLog);
			// These params are replaced by the ones passed to addContentView below.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			m_layoutLog.setLayoutParams(params);
			m_layoutLog.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			
			
			// 버튼 영역 속성
			RelativeLayout layout = new RelativeLayout(m_activityLog);
			RelativeLayout.LayoutParams paramsRel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(paramsRel);
			// Right gravity places the button at the right edge of the top row.
			layout.setGravity(Gravity.RIGHT);
			
			// 로그 버튼
			m_btnLog = new Button(m_activityLog);
			params = new ViewGroup.LayoutParams(nLogBtnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			m_btnLog.setLayoutParams(params);
	        // Label format is the word plus the row count in parentheses, starting at 0.
	        m_btnLog.setText("로그\n(0)");
	        m_btnLog.setTextSize(9);
	        
	        // 로그 뷰 속성
	        m_sviewLog = new ScrollView(m_activityLog);
	        params = new ViewGroup.LayoutParams(nLogWidth, ViewGroup.LayoutParams.MATCH_PARENT);
	        m_sviewLog.setLayoutParams(params);
	        m_sviewLog.setBackgroundColor(Color.WHITE);
	        // Filling the viewport lets the white background cover the full height even with few
	        // rows.
	        m_sviewLog.setFillViewport(true);
	        
	        m_layoutLogInScrollView = new LinearLayout(m_activityLog);
	        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        m_layoutLogInScrollView.setLayoutParams(params);
	        m_layoutLogInScrollView.setOrientation(LinearLayout.VERTICAL);
	        
	        layout.addView(m_btnLog);
	        
	        // The scroll view is added before the button row, so RelativeLayout draws the button
	        // on top of the log panel.
	        m_layoutLog.addView(m_sviewLog);
	        m_layoutLog.addView(layout);
	        m_sviewLog.addView(m_layoutLogInScrollView);
	        
	        // 컨텐츠로 넣음
	        m_activityLog.addContentView(m_layoutLog, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        
	        // Starts hidden; only the button is visible until it is tapped.
	        m_sviewLog.setVisibility(View.GONE);
	        
	        // 버튼에 기능 부여
	        m_btnLog.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	// A tap drains pending entries before toggling, so opening the panel shows
	            	// everything queued so far.
	            	if(m_bInitActivityComplete)
	            		m_Handler.sendMessage(m_Handler.obtainMessage(UPDATE_ACTIVITY_LOG));
					if(m_sviewLog.getVisibility() == View.VISIBLE)
						m_sviewLog.setVisibility(View.GONE);
					else
						m_sviewLog.setVisibility(View.VISIBLE);
	            }
	        });
	        
	        
		}
		else
		{
			// 컨텐츠로 넣음
        	m_activityLog.addContentView(m_layoutLog, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
        // Set only after the overlay is in the activity; from here on Log* calls post updates.
        // Entries queued earlier wait in the pool until the next post.
        m_bInitActivityComplete = true;
	}
	
	
	private void ActivityLog()
	{
		// Nothing is drawn before an activity is attached and its overlay built.
		if(m_activityLog == null || m_bInitActivityComplete == false)
			return;
		
		// Drains the whole pool. The lock is held only while taking one entry, so loggers on other
		// threads are not blocked while views are created.
		while(true)
		{
			LogItem logItem;
			synchronized(m_ltLogPool)
			{
				if(m_ltLogPool.size() < 1)
					break;
				
				// Takes the oldest entry first, so rows appear in logging order.
				logItem = m_ltLogPool.get(0);
				m_ltLogPool.remove(0);
			}
			
			TextView textView = new TextView(m_activityLog);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setPadding(30, 10, 30, 10);
			textView.setText(logItem.strLog);
			textView.setTextSize(10);
			
			switch(logItem.nLogType)
			{
				case LOG_TYPE_INFO:
					textView.setTextColor(Color.BLACK);
					break;
					
				case LOG_TYPE_ERROR:
					textView.setTextColor(Color.RED);
					break;
					
				case LOG_TYPE_DEBUG:
					textView.setTextColor(Color.CYAN);
					break;
					
				case LOG_TYPE_VERBOSE:
					textView.setTextColor(Color.BLUE);
					break;
					
				case LOG_TYPE_WARNNING:
					textView.setTextColor(Color.MAGENTA);
					break;
					
				default:
					textView.setTextColor(Color.BLACK);
					break;
			}
			
			
			// 배경색 변경
			if(m_nLogCount%2 == 0)
				textView.setBackgroundColor(Color.rgb(255, 255, 255));
			else
				textView.setBackgroundColor(Color.rgb(230, 230, 230));
			m_layoutLogInScrollView.addView(textView);
			
			// The count rises after the row is added, so the parity test above sees 0 for the
			// first row (white) and 1 for the second (gray).
			m_nLogCount++;
			m_btnLog.setText("로그\n("+m_nLogCount+")");
		}
	}
	
	// 로그 동작(간략모드)
	public void LogI(String strTag, String strFormat)
	{
		// The short form always mirrors the entry to the overlay.
		LogI(strTag, strFormat, true);
	}
	// 로그 출력(I)
	public void LogI(String strTag, String strFormat, boolean bActivityLog)
	{
		// With the switch off nothing reaches logcat or the pool.
		if(m_bShowLog == false)
			return;
		
		// With default tag APP, a call with tag Net and message ok logs under APP as <Net>ok.
		if (m_strTag == null)
			Log.i(strTag, strFormat);
		else
			Log.i(m_strTag, "<"+strTag+">"+strFormat);
		
		// Any exception while queuing is swallowed, so logging never throws into the caller.
		try
		{
			// Entries are not mirrored when the caller opts out or no activity has been attached;
			// such entries are not kept for later.
			if(!bActivityLog || m_activityLog == null)
				return;
				
			// 출력
			String strLogTmp = "["+HUtil.GetCurTimeOnlyIncludeMillis()+"] <I> " + strTag + " => " + strFormat;
			// The pool exists from construction, so an entry logged before init is kept.
			synchronized(m_ltLogPool)
			{
				m_ltLogPool.add(new LogItem(LOG_TYPE_INFO, strLogTmp));
			}
			// Before init completes the entry only waits in the pool; the next post after init
			// will draw it.
			if(m_bInitActivityComplete)
            	m_Handler.sendMessage(m_Handler.obtainMessage(UPDATE_ACTIVITY_LOG));
		}
		catch(Exception e)
		{
			
		}
	}

	// 로그 출력(E)
	public void LogE(String strTag, String strFormat)
	{
		// Same flow as LogI, using Log.e, the <E> marker and red text in the overlay.
		LogE(strTag, strFormat, true);
	}
	// 로그 출력(E)
	public void LogE(String strTag, String strFormat, boolean bActivityLog)
	{
		if(m_bShowLog == false)
			return;
		
		if (m_strTag == null)
			Log.e(strTag, strFormat);
		else
			Log.e(m_strTag, "<"+strTag+">"+strFormat);
		
		try
		{
			if(!bActivityLog || m_activityLog == null)
				return;
			
			// 출력
			String strLogTmp = "["+HUtil.GetCurTimeOnlyIncludeMillis()+"] <E> " + strTag + " => " + strFormat;
			synchronized(m_ltLogPool)
			{
				m_ltLogPool.add(new LogItem(LOG_TYPE_ERROR, strLogTmp));
			}
			if(m_bInitActivityComplete)
            	m_Handler.sendMessage(m_Handler.obtainMessage(UPDATE_ACTIVITY_LOG));
		}
		catch(Exception e)
		{
			
		}
	}
	
	// 로그 출력(D)
	public void LogD(String strTag, String strFormat)
	{
		// Same flow as LogI, using Log.d, the <D> marker and cyan text in the overlay.
		LogD(strTag, strFormat, true);
	}
	// 로그 출력(D)
	public void LogD(String strTag, String strFormat, boolean bActivityLog)
	{
		if(m_bShowLog == false)
			return;
		
		if (m_strTag == null)
			Log.d(strTag, strFormat);
		else
			Log.d(m_strTag, "<"+strTag+">"+strFormat);
		
		try
		{
			if(!bActivityLog || m_activityLog == null)
				return;
				
			// 출력
			String strLogTmp = "["+HUtil.GetCurTimeOnlyIncludeMillis()+"] <D> " + strTag + " => " + strFormat;
			synchronized(m_ltLogPool)
			{
				m_ltLogPool.add(new LogItem(LOG_TYPE_DEBUG, strLogTmp));
			}
			if(m_bInitActivityComplete)
            	m_Handler.sendMessage(m_Handler.obtainMessage(UPDATE_ACTIVITY_LOG));
		}
		catch(Exception e)
		{
			
		}

	}
	
	// 로그 출력(V)
	public void LogV(String strTag, String strFormat)
	{
		// Same flow as LogI, using Log.v, the <V> marker and blue text in the overlay.
		LogV(strTag, strFormat, true);
	}
	// 로그 출력(V)
	public void LogV(String strTag, String strFormat, boolean bActivityLog)
	{
		if(m_bShowLog == false)
			return;
		
		if (m_strTag == null)
			Log.v(strTag, strFormat);
		else
			Log.v(m_strTag, "<"+strTag+">"+strFormat);
		
		try
		{
			if(!bActivityLog || m_activityLog == null)
				return;
				
			// 출력
			String strLogTmp = "["+HUtil.GetCurTimeOnlyIncludeMillis()+"] <V> " + strTag + " => " + strFormat;
			synchronized(m_ltLogPool)
			{
				m_ltLogPool.add(new LogItem(LOG_TYPE_VERBOSE, strLogTmp));
			}
			if(m_bInitActivityComplete)
            	m_Handler.sendMessage(m_Handler.obtainMessage(UPDATE_ACTIVITY_LOG));
		}
		catch(Exception e)
		{
			
		}

	}
	
	// 로그 출력(W)
	public void LogW(String strTag, String strFormat)
	{
		// Same flow as LogI, using Log.w, the <W> marker and magenta text in the overlay.
		LogW(strTag, strFormat, true);
	}
	// 로그 출력(W)
	public void LogW(String strTag, String strFormat, boolean bActivityLog)
	{
		if(m_bShowLog == false)
			return;
		
		if (m_strTag == null)
			Log.w(strTag, strFormat);
		else
			Log.w(m_strTag, "<"+strTag+">"+strFormat);
		
		try
		{
			if(!bActivityLog || m_activityLog == null)
				return;
				
			// 출력
			String strLogTmp = "["+HUtil.GetCurTimeOnlyIncludeMillis()+"] <W> " + strTag + " => " + strFormat;
			synchronized(m_ltLogPool)
			{
				m_ltLogPool.add(new LogItem(LOG_TYPE_WARNNING, strLogTmp));
			}
			if(m_bInitActivityComplete)
            	m_Handler.sendMessage(m_Handler.obtainMessage(UPDATE_ACTIVITY_LOG));
		}
		catch(Exception e)
		{
			
		}

	}

}
