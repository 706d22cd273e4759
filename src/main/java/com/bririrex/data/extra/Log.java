/*
 * Debug logging entry point whose d method discards its tag and message.
 */
package com.bririrex.data.extra;

public class Log {
  public static void d(String tag, String msg) {
  }
}
