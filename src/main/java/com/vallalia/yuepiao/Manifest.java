package com.vallalia.yuepiao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * This string must match the permission declared in the manifest, or push messages are not
     * delivered.
     */
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.vallalia.yuepiao.permission.MIPUSH_RECEIVE";
    }
}
