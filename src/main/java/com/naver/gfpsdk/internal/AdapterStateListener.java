package com.naver.gfpsdk.internal;

/**
 * The adapter calls this for every major, error and event state entry it records.
 */
public interface AdapterStateListener {
    /**
     * 어댑터의 상태가 변경될 때 호출된다.
     *
     * @param stateLog Adapter의 상태로그
     */
    void onChangedAdapterState(StateLog.StateLogEntry stateLog);
}
