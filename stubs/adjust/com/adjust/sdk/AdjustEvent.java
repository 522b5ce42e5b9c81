// Stand-in for the Adjust SDK's AdjustEvent (see Adjust.java).
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String token;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String token) {
        this.token = token;
    }

    /**
     * Null or empty pairs kept, unlike Adjust's.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}
