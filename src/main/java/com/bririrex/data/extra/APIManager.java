/*
 * Prefixes HOST to non-empty URLs not starting with "http"; others return unchanged.
 */
package com.bririrex.data.extra;

import android.text.TextUtils;

public class APIManager {
  public static final String HOST = "";
  
  public static String getWrappedUrl(String url) {
    if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
      url = HOST + url;
    }
    return url;
  }
}
