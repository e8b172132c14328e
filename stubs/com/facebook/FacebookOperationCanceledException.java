// Stand-in for the Facebook SDK's FacebookOperationCanceledException (not rebuilt here).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
