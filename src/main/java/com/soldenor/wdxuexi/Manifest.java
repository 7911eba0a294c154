package com.soldenor.wdxuexi;

/** Permission information for the application. */
public final class Manifest {
  public static final class permission {
    /**
     * Matched by exact string; its prefix differs from this class's package.
     */
    public static final java.lang.String JPUSH_MESSAGE =
        "com.soldenor.blxt.permission.JPUSH_MESSAGE";
  }
}
