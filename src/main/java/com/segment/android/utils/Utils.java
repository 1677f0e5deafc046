package com.segment.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class Utils {

  private Utils() {
    // Throwing here stops reflection from creating an instance of this static-only class.
    throw new AssertionError("No instances");
  }

  /**
   * Check whether or not the app has the specified permission.
   *
   * @param context        the activity / application context
   * @param permissionName the requested permission name
   * @return true if the permission has been granted, false if it's been denied
   */
  public static boolean hasPermission(Context context, String permissionName) {
    // Checks both the calling process and this app, so a grant held by either counts as granted.
    return (context.checkCallingOrSelfPermission(permissionName)
        == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Check whether or not the app has the specified feature.
   *
   * @param context     the activity / application context
   * @param featureName the requested feature name
   * @return true if the feature is available, false if it's disabled
   */
  public static boolean hasFeature(Context context, String featureName) {
    return context.getPackageManager().hasSystemFeature(featureName);
  }

  @SuppressWarnings("unchecked")
  public static <T> T getSystemService(Context context, String serviceConstant) {
    // The cast is unchecked; a wrong type argument fails with ClassCastException at the caller's
    // assignment, not here.
    return (T) context.getSystemService(serviceConstant);
  }

  /**
   * Return whether or not the input {@code String} is {@code null}, empty or only whitespace.
   *
   * @return true if the input {@code String} is {@code null}, empty or only whitespace,
   * false otherwise.
   */
  public static boolean isNullOrEmpty(String string) {
    // The trim check makes strings of only whitespace, such as "  ", count as empty as well.
    return TextUtils.isEmpty(string) || TextUtils.getTrimmedLength(string) == 0;
  }
}
