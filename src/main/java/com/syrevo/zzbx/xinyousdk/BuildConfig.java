package com.syrevo.zzbx.xinyousdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
