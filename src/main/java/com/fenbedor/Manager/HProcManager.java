/*
 * Provides shared task execution: a fixed pool of worker threads polling a FIFO of Runnables, a
 * repeating tick driving software timers, and a handler for posting work to the thread that built
 * the instance. Init must run first. It initializes the log, data and download singletons, starts
 * the workers and starts the tick. Timer entries sit in a list scanned on every tick; an expired
 * entry's runnable is queued to the worker pool rather than run on the tick thread. The task list
 * and the timer list are each guarded by their own monitor.
 */
package com.fenbedor.Manager;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 
 * 작업 및 동기화 관리자
 * 요약 : 주요 시스템 작업 동기화 클래스 
 */
public class HProcManager
{
    private static final String TAG = "HProcManager";
    
    // 프로세스 스레드 풀 개수(기본값)
    public static final int DEFAULT_PROCESS_THREAD_COUNT = 2;
    // 타이머 기본 시간
    public static final int TIMER_DEFAULT_INTERVAL       = 100;
    // 스레드 휴식 딜레이시간
    private static final int THREAD_SLEEP_DELAY          = 50;
    
    /**
     * Message codes that tell the handler whether msg.obj is a MainThreadProc or a Runnable.
     */
    private static final int MSG_RUN_IN_MAIN_THREAD_OLD    = 10000;
    private static final int MSG_RUN_IN_MAIN_THREAD_RUNNABLE    = 10001;
    
    // 타이머 관련 구조체
    public class TimerProc
    {
        public Runnable runnable;           // 동작시킬 작업
        public long lRemainMillis;          // 남은 시간
        public long lInterval;              // 반복 주기
        public long lRepeatCount;           // 추가 반복횟수(0이면 1회 실행, 음수면 무한반복)
        public boolean bPause;              // 일시정지 여부
        
        /**
         * bPause is not set here and keeps the Java default false, so new timers start running.
         */
        public TimerProc()
        {
            runnable = null;
            lRemainMillis = 0;
            lInterval = 0;
            lRepeatCount = 0;
        }
    }
    
    /**
     * Callback form accepted by the older RunInMainThread overload, run on the handler's thread.
     */
    public interface MainThreadProc
    {
        void onMainThreadProc();
    }
    
    //////////////////////// 싱글톤 관련  ////////////////////////
    static HProcManager  m_sharedInstance = null;
    
    
    //////////////////////// 일반 변수 선언  ////////////////////////
    // 공유할 Context
    private Context m_context = null;
    
    //////////////////////// 스레드 관련 선언  ////////////////////////
    // 타이머
    private CountDownTimer  m_timer = null;
    // 스레드풀
    private Thread[]         m_thread = null;
    // 스레드풀에서 돌릴 프로세스 목록
    private ArrayList<Runnable> m_ltProcessItems = new ArrayList<Runnable>();
    // 타이머 동작 프로세스
    private ArrayList<TimerProc> m_ltProcessTimerItems = new ArrayList<TimerProc>();
    
    // 쓰레드풀 개수
    private int                 m_nThreadCount = DEFAULT_PROCESS_THREAD_COUNT;
    
    // 싱글톤 객체 취득
    public static HProcManager shared()
    {
        // Lazy creation under the class lock, so concurrent first calls share one instance.
        synchronized (HProcManager.class) 
        {
            if(m_sharedInstance == null)
                m_sharedInstance = new HProcManager();
        }
        return m_sharedInstance;
    }
    
    
    // 초기화
    public void Init(Context context)
    {
        m_context = context;
        
        // 필요모듈 초기화
        HLogManager.shared();
        // Dependent managers are initialized before any worker or timer starts.
        HDataManager.shared().Init(m_context);      // 데이터 매니저
        HDownloadManager.shared().Init(m_context);  // 동기화 다운로드 매니저
        
        m_nThreadCount = DEFAULT_PROCESS_THREAD_COUNT;
        // Each Init call allocates a fresh array and starts new workers and a new tick without
        // stopping those from an earlier call, so repeated calls add threads.
        m_thread = new Thread[m_nThreadCount];
        // Tasks queued before Init are discarded here.
        m_ltProcessItems.clear();
        
        // 프로세스 스레드 풀 초기화
        this.InitThreads();
        
        // 타이머 초기화
        this.InitTimer();
    }

    /**
     * A count of zero or less falls back to the default, e.g. 0 or -3 gives 2 workers and 4 gives
     * 4.
     */
    public void Init(Context context, int nCount)
    {
        m_context = context;
        
        // 필요모듈 초기화
        HLogManager.shared();
        HDataManager.shared().Init(m_context);
        HDownloadManager.shared().Init(m_context);
        // 값검증
        if(nCount <= 0)
            nCount = DEFAULT_PROCESS_THREAD_COUNT;
        m_nThreadCount = nCount;
        // 값검증2
        if(m_nThreadCount < 1)
            m_nThreadCount = 1;
        m_nThreadCount = nCount;
        m_thread = new Thread[m_nThreadCount];
        m_ltProcessItems.clear();
        
        // 프로세스 스레드 풀 초기화
        this.InitThreads();
        
        // 타이머 초기화
        this.InitTimer();

    }

    // 스레드 초기화
    private void InitThreads()
    {
        // Each worker loops forever, polling the shared FIFO. Exceptions from a task are
        // caught and logged, so one failing task does not end its worker.
        for(int nIndex = 0; nIndex < m_thread.length; nIndex++)
        {
            try
            {
                // Copied into a final local so the anonymous worker can print its own index.
                final int nThreadIndex = nIndex;
                m_thread[nIndex] = new Thread(new Runnable() 
                {
                    public void run() 
                    {
                        HLogManager.shared().LogI(TAG, String.format("Thread [%d] started", nThreadIndex));
                        
                        // Workers have no exit condition and run for the life of the process.
                        while(true)
                        {
                            Runnable proc = null;
                            // 프로세스풀에서 획득
                            synchronized (m_ltProcessItems)  
                            {
                                // The head task is removed under the lock but run after releasing
                                // it, so other workers can take tasks concurrently.
                                if(m_ltProcessItems.size() > 0)
                                {
                                    proc = m_ltProcessItems.get(0);
                                    m_ltProcessItems.remove(0);
                                }
                            }
                            
                            try 
                            {
                                // An idle worker sleeps 50 ms per poll, so a newly queued task can
                                // wait up to about that long.
                                if(proc == null)
                                {
                                    Thread.sleep(THREAD_SLEEP_DELAY);
                                }
                                else
                                {
                                    proc.run();
                                }
                            } 
                            catch (Exception e) 
                            {
                                HLogManager.shared().LogE(TAG, String.format("Thread [%d] task failed: %s", nThreadIndex, e.toString()));
                            }
                        }
                                                
                    }
                });

                m_thread[nIndex].start();
                // Staggers worker starts, e.g. 50/2 = 25 ms between starts with the default count;
                // integer division gives 0 once the count exceeds 50.
                Thread.sleep(THREAD_SLEEP_DELAY/m_nThreadCount);
            } 
            catch (Exception e) 
            {
                
            }
        }
        
    }

    // 타이머 초기화
    private void InitTimer()
    {
        // 무한 타이머
        m_timer = new CountDownTimer(Long.MAX_VALUE, TIMER_DEFAULT_INTERVAL) 
        {
            // Wall-clock time of the previous tick; 0 means no tick has happened yet.
            private long lLastTime = 0;

            @Override
            public void onTick(long millisUntilFinished) 
            {
                // Elapsed time is measured with the wall clock rather than assumed from the tick
                // period, e.g. ticks at 1000 and 1130 subtract 130 ms from every running timer.
                long lCurTime = System.currentTimeMillis();
                long lInterval = TIMER_DEFAULT_INTERVAL;
                
                // 분할 시간 계산, 처음은 기본값을 사용한다.
                if(lLastTime != 0)
                    lInterval = lCurTime - lLastTime;
                lLastTime = lCurTime;

                // 타이머 목록 처리
                synchronized (m_ltProcessTimerItems)  
                {
                    // Iterates backwards so removing the current entry does not shift entries
                    // still to be visited.
                    for(int nIndex = m_ltProcessTimerItems.size()-1; nIndex >= 0;  nIndex--)
                    {
                        TimerProc item = m_ltProcessTimerItems.get(nIndex);
                        // 값검증
                        if(item == null)
                        {
                            m_ltProcessItems.remove(nIndex);
                            continue;
                        }
                        
                        // 해당 타이머가 중지된 상태라면 시간까지 멈춤
                        if(item.bPause)
                            continue;
                        
                        // 시간 계산
                        item.lRemainMillis -= lInterval;

                        // 0이되면 타이머 동작시킨다.
                        if(item.lRemainMillis <= 0)
                        {
                            // 실행
                            if(item.runnable != null)
                                RunInThreadPool(item.runnable);
                            // 종료
                            if(item.lRepeatCount == 0)
                                m_ltProcessTimerItems.remove(item);
                            // 다시재시작
                            else 
                            {
                                // With lRepeatCount 2 the runnable fires three times: the count
                                // goes 2 to 1, 1 to 0, and on the third expiry the entry is
                                // removed. The remaining time restarts at the full interval,
                                // dropping any overshoot.
                                if(item.lRepeatCount > 0) // 반복횟수 감소
                                    item.lRepeatCount--;
                                item.lRemainMillis = item.lInterval;
                            }
                        }
                    }
                }
                                    
            }

            @Override
            public void onFinish() 
            {
                
            }
        };

        // 타이머 시작
        m_timer.start();

    }

    //////////////////////////////////////////////////////////////////////////
    ////  타이머 관련
    //////////////////////////////////////////////////////////////////////////
    public TimerProc RunTimer(Runnable runnable, long lInterval)
    {
        // Single-shot form: repeat count 0 fires once, then the entry is removed.
        return RunTimer(runnable, lInterval, 0);
    }
    
    // 타이머 등록
    public TimerProc RunTimer(Runnable runnable, long lInterval, long lRepeatCount)
    {
        // A null runnable or an interval under 1 ms returns null and registers nothing.
        if(runnable == null)
            return null;
        
        // 값검증
        if(lInterval < 1)
            return null;

        TimerProc timer = new TimerProc();
        timer.runnable = runnable;
        timer.lInterval = lInterval;
        timer.lRemainMillis = lInterval;
        timer.lRepeatCount = lRepeatCount;

        synchronized (m_ltProcessTimerItems) 
        {
            // Added under the same lock the tick holds while scanning, so registration never
            // interleaves with a scan.
            m_ltProcessTimerItems.add(0, timer);
        }
        
        return timer;
    }
    
    // 타이머 일시중지
    public void PauseTimer(TimerProc proc)
    {
        if(proc == null)
            return;

        // Only sets the flag; the next tick skips the entry and its remaining time stays frozen
        // until ResumeTimer.
        proc.bPause = true;
    }
    
    // 일시중지 해제
    public void ResumeTimer(TimerProc proc)
    {
        if(proc == null)
            return;
        
        proc.bPause = false;
    }
    
    // 타이머 중지
    public void StopTimer(TimerProc proc)
    {
        if(proc == null)
            return;

        synchronized (m_ltProcessTimerItems) 
        {
            // Removal takes the tick's lock, so it cannot happen mid-scan; a runnable already
            // queued to the pool still runs.
            m_ltProcessTimerItems.remove(proc);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    ////  스레드 관련
    //////////////////////////////////////////////////////////////////////////
    // 메인 스레드용
    Handler m_Handler = new Handler() {
        // Runs on the Looper of the thread that first called shared(), since the Handler is built
        // without an explicit Looper; the callback travels in msg.obj.
        public void handleMessage(Message msg) {
            
            switch (msg.what) 
            {
                case MSG_RUN_IN_MAIN_THREAD_OLD:
                {
                    MainThreadProc proc = (MainThreadProc)msg.obj;
                    if(proc != null)
                        proc.onMainThreadProc();
                }    
                break;
                
                case MSG_RUN_IN_MAIN_THREAD_RUNNABLE:
                {
                    Runnable runnable = (Runnable)msg.obj;
                    if(runnable != null)
                        runnable.run();
                }
                break;
            }
        }
    };

    // 메인 스레드에서 실행(구형 인터페이스)
    public void RunInMainThread(MainThreadProc proc)
    {
        if(proc == null)
            return;
        // Queued behind messages already pending on the handler, so it runs later even when called
        // from the handler's own thread.
        m_Handler.sendMessage(m_Handler.obtainMessage(MSG_RUN_IN_MAIN_THREAD_OLD, proc));
    }
    
    public void RunInMainThread(Runnable runnable)
    {
        if(runnable == null)
            return;
        m_Handler.sendMessage(m_Handler.obtainMessage(MSG_RUN_IN_MAIN_THREAD_RUNNABLE, runnable));
    }
    
    // 스레드풀에서 동작
    public void RunInThreadPool(Runnable runnable)
    {
        if(runnable == null)
            return;

        synchronized (m_ltProcessItems) 
        {
            // Appended to the tail while workers take from the head, giving FIFO order with no
            // size limit.
            m_ltProcessItems.add(runnable);
        }

    }
    
    // 신규 스레드에서 구동(스레드풀을 거치지 않는다)
    public void RunInNewThread(Runnable runnable)
    {
        if(runnable == null)
            return;
        // Starts an unpooled thread per call, so the work runs even when every worker is busy.
        new Thread(runnable).start();
    }
}
