package kr.co.raltetro.adlib.listener;

import kr.co.raltetro.adlib.comm.IConstVariables;

/**
 * Receives each tracking status change as a single eTrackingStatus value.
 */
public interface IVideoTrackingListener {
    void onTrackingEvent(IConstVariables.eTrackingStatus trackingStstus); //eTrackingStatus 값에 따른 필요한 기능 동작
}
