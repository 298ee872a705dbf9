package referrer;

/**
 * Told how the referrer service setup ended, and when the service goes away.
 */
public interface ReferrerStateListener {

    /**
     * ReferrerConnection passes 0 once the service is bound and usable.
     */
    void onSetupFinished(int responseCode);

    void onServiceDisconnected();
}
