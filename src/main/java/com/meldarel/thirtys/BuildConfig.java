package com.meldarel.thirtys;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
