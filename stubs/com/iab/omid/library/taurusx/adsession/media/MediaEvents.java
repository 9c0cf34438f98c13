/*
 * Stand-in for the ad-measurement SDK's media events, which no registry serves: the video screen
 * calls these two members when a measurement session exists; this stand-in measures nothing.
 */
package com.iab.omid.library.taurusx.adsession.media;

public final class MediaEvents {

    /**
     * Any values are accepted here, unlike the measurement SDK, which rejects a duration that is
     * not positive.
     */
    public void start(float duration, float mediaPlayerVolume) {
    }

    public void complete() {
    }
}
