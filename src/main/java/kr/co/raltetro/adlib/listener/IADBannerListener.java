package kr.co.raltetro.adlib.listener;

import kr.co.raltetro.adlib.comm.IConstVariables;

/**
 * Banner callbacks pass a status plus a message string alongside it.
 */
public interface IADBannerListener {
    void onBannerEvent(IConstVariables.eADStatus adStstus, String msg); //adStstus 값에 따른 필요한 기능 동작
}
