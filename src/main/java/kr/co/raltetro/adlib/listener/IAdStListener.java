package kr.co.raltetro.adlib.listener;

import kr.co.raltetro.adlib.comm.IConstVariables;

/**
 * Mirrors the IAdVideoListener callbacks but is a separate, non-interchangeable type.
 */
public interface IAdStListener {
    void onADErrorEvent(IConstVariables.eADError adError); //eADError 값에 따른 필요한 기능 동작

    void onADStatusEvent(IConstVariables.eADStatus adStstus); //eADStatus 값에 따른 필요한 기능 동작
}
