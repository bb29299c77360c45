package com.evlatro.livewallpaper.halloween;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
