/*
 * Writes tagged lines to Android's log under the tag UnifiedSDK and, when a writer is set, also to
 * that writer with a timestamp and a level letter. Warnings and errors are always logged, and info
 * lines only while enabled is true. Every public method is synchronized, which also serializes use
 * of the shared SimpleDateFormat and writer.
 */
package com.lantafen.protocol;

import android.util.Log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Logger2 {
   private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
   /**
    * Indexed by Log priority; only the three priorities that log uses have entries.
    */
   private static final String[] levelTags = new String[10];
   private static boolean enabled = false;
   private static PrintWriter writer = null;

   static {
      levelTags[Log.INFO] = " I";
      levelTags[Log.WARN] = " W";
      levelTags[Log.ERROR] = " E";
   }

   public static synchronized void info(String from, String message) {
      if (enabled) {
         log(from, message, Log.INFO);
      }
   }

   public static synchronized void warn(String from, String message) {
      log(from, message, Log.WARN);
   }

   public static synchronized void error(String from, String message) {
      log(from, message, Log.ERROR);
   }

   private static void log(String from, String message, int priority) {
      Log.println(priority, "UnifiedSDK", from + ": " + message);
      if (writer != null) {
         writer.append(dateFormat.format(new Date())).append(levelTags[priority]).append(" |").append(from).append("| ").append(message).append("\n");
         writer.flush();
      }
   }
}
