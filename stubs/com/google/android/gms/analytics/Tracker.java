/*
 * Stand-in for Google Analytics' Tracker (Google Play services, not served here): an analytics
 * service that is not rebuilt. It keeps the screen name it is given and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // nothing is sent: there is no analytics service here
    }
}
