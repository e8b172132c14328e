// Stand-in for the Facebook SDK's DefaultAudience (a sign-in service, not rebuilt here).
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
