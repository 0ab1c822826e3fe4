package kr.co.raltetro.adlib.listener;

import kr.co.raltetro.adlib.comm.IConstVariables;

/**
 * Status and error arrive through separate callbacks, each typed by an IConstVariables enum.
 */
public interface IAdVideoListener {
    void onADStatusEvent(IConstVariables.eADStatus adStstus); //eADStatus 값에 따른 필요한 기능 동작

    void onADErrorEvent(IConstVariables.eADError adError); //eADError 값에 따른 필요한 기능 동작
}
