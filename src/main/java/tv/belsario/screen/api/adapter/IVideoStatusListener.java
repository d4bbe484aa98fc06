package tv.belsario.screen.api.adapter;

/**
 * Video events that a player adapter reports.
 */
public interface IVideoStatusListener {

    void onLoadEvent();

    void onBufferingEvent();

    void onPausedEvent();

    void onFinishedEvent();

    void onFailedEvent();
}
