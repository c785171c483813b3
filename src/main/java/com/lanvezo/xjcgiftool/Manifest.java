/*
 * Declares one custom permission name as a compile-time string constant.
 */
package com.lanvezo.xjcgiftool;

public final class Manifest {
  public static final class permission {
    public static final String TT_PANGOLIN = "com.lanvezo.xjcgiftool.openadsdk.permission.TT_PANGOLIN";
  }
}
