/*
 * Stand-in for the outside OpenAccount SDK (com.alibaba.sdk.android.openaccount), written for this
 * project from its callers.
 */
package com.alibaba.sdk.android.openaccount;

public enum Environment {
    ONLINE
}
