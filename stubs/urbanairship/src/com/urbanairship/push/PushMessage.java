// Stand-in for the Urban Airship push SDK: one push as it reaches the device.
package com.urbanairship.push;

/**
 * Only the alert; Urban Airship's keeps the whole push bundle.
 */
public class PushMessage {
    private final String alert;

    public PushMessage(String alert) {
        this.alert = alert;
    }

    public String getAlert() {
        return alert;
    }
}
