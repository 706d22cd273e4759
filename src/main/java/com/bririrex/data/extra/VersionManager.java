/*
 * Reports whether curVS is below minVS by comparing their dot-separated numeric parts left to
 * right. An empty curVS always needs an update. A non-numeric part is caught and treated as no
 * update.
 */
package com.bririrex.data.extra;

import android.text.TextUtils;

public class VersionManager {
  public static boolean isNeedUpdate(String minVS, String curVS) {
    try {
      if (TextUtils.isEmpty(curVS)) {
        return true;
      }
      String[] minVSArray = minVS.split("\\.");
      String[] currentVSArray = curVS.split("\\.");
      // Only the shared prefix is compared, so "1.2" against "1.2.5" is equal and returns false;
      // "1.2" against "1.10" returns false because 2 is less than 10.
      int validLen = Math.min(minVSArray.length, currentVSArray.length);
      for (int i = 0; i < validLen; i++) {
        if (Integer.parseInt(minVSArray[i]) > Integer
            .parseInt(currentVSArray[i])) {
          return true;
        }
        else if (Integer.parseInt(minVSArray[i]) < Integer
            .parseInt(currentVSArray[i])) {
          return false;
        }
      }
      return false;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
