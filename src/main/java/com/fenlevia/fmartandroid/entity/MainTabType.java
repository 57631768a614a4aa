package com.fenlevia.fmartandroid.entity;

/**
 * Three tab identifier strings, which an interface makes implicitly public, static and final.
 */
public interface MainTabType {
    String Device = "Device_Fragment";
    String Shop = "Shop_Fragment";
    String Mine = "Mine_Fragment";
}
