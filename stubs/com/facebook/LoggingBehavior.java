// Stand-in for the Facebook SDK's LoggingBehavior (a sign-in service, not rebuilt here).
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
