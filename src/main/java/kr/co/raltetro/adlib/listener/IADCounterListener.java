package kr.co.raltetro.adlib.listener;

import kr.co.raltetro.adlib.comm.IConstVariables;

/**
 * Counter callbacks pass a status together with an integer count value.
 */
public interface IADCounterListener {
    void onCounterEvent(IConstVariables.eADStatus adStstus, int cnt); //eADStatus 값에 따른 필요한 기능 동작
}
