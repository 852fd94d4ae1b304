package com.vallalia.yuepiao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    //是否debug版本
    public final static boolean DEBUG = true;
}
