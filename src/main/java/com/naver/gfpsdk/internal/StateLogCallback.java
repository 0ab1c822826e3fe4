package com.naver.gfpsdk.internal;

/**
 * Receives each state log entry at the moment it is recorded.
 */
public interface StateLogCallback {
    /**
     * 이벤트 발생시 호출되는 콜백
     * @param stateLogEntry 상태로그
     */
    void onStateLogged(StateLog.StateLogEntry stateLogEntry);
}
