// Stand-in for the Facebook SDK's HttpMethod (not rebuilt here).
package com.facebook;

public enum HttpMethod {
    GET, POST
}
