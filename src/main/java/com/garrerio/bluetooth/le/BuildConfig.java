package com.garrerio.bluetooth.le;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
