/*
 * Holds one key/value pair as public mutable fields that default to empty strings.
 */
package com.dalrolia.sdk.asyntasks;

public class AsyncParamObjects {
    public String paramKey = "";
    public String paramValue = "";

    public AsyncParamObjects(String paramKey, String paramValue) {
        this.paramKey = paramKey;
        this.paramValue = paramValue;
    }
}
