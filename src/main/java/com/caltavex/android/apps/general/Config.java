/*
 * Supplies the support email address the app offers to users.
 */
package com.caltavex.android.apps.general;

public class Config {

    public static String getSupportEmail() {
        return "support@example.com";
    }
}
