package tv.belsario.screen.api.adapter;

/**
 * Ad events that a player adapter reports.
 */
public interface IAdStatusListener {

    void onAdPodStart();

    void onAdStart(String adGuid);

    void onAdFirstQuartile();

    void onAdMidPoint();

    void onAdThirdQuartile();

    void onAdCompleted();

    void onAdPodEnd();
}
