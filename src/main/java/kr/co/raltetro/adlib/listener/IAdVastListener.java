/*
 * Video ad listener that also receives the ad source as text.
 */
package kr.co.raltetro.adlib.listener;

public interface IAdVastListener extends IAdVideoListener {
    void onADVastEvent(String strVast); //광고소스 정보
}
