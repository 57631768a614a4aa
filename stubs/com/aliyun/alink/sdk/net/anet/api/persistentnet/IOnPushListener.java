/*
 * Stand-in for the outside device-cloud SDK (com.aliyun.alink), written for this project from its
 * callers; the stand-in talks to the stubs/ cloud server.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

/**
 * Receives pushes ({"method": ..., "params": {...}} as JSON text) that pass its filter.
 */
public interface IOnPushListener {

    void onCommand(String s);

    boolean filter(String s);
}
