/*
 * Exposes one custom permission name as a public string constant.
 */
package com.syrevo.zzbx.xinyousdk;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.syrevo.zzbx.xinyousdk.permission.JPUSH_MESSAGE";
    }
}
