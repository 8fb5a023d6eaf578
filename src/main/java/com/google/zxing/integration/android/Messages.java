/*
 * Looks up strings in the messages resource bundle, which is loaded once when the class
 * initializes. A missing key comes back wrapped in exclamation marks.
 */
package com.google.zxing.integration.android;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.google.zxing.integration.android.messages";  
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {}

    public static String getString(final String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, a missing key "scan" returns "!scan!" instead of throwing.
            return '!' + key + '!';
        }
    }
}
