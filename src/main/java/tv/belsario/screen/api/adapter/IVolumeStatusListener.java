package tv.belsario.screen.api.adapter;

/**
 * Volume changes that a player adapter reports.
 */
public interface IVolumeStatusListener {

    void onVolumeChanged(float percentage);
}
