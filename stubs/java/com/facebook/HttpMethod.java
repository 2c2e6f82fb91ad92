// Stand-in for the Facebook SDK (com.facebook.HttpMethod): the method of a Graph API request.
package com.facebook;

public enum HttpMethod {
    GET,
    DELETE
}
