/*
 * Keeps app-wide shared state as statics: intent key strings, a date pattern, log-level flags, two
 * login flags and one shared Handler.
 */
package com.example.mpmagdet;

import android.os.Handler;

public class Global 
{
 public final static String WHAT_KEY = "NOSMANNAPP_WHAT";
 public final static String VALUE_KEY = "NOSMANNAPP_VALUE";
 public final static String NU_KEY = "NOSMANNAPP_NU";

 public static String myDateFormat = "yyyy-MM-dd HH:mm:ss";
 public static int currentapiVersion;

 public static int LOGLEVEL = 0;
 /**
  * These flags are computed once when the class loads, so later changes to LOGLEVEL do not update
  * them; with 0, every flag is false.
  */
 public static boolean ERROR   = (LOGLEVEL > 0); 
 public static boolean WARN    = (LOGLEVEL > 1); 
 public static boolean INFO    = (LOGLEVEL > 2); 
 public static boolean DEBUG   = (LOGLEVEL > 3); 
 public static boolean ASSERT  = (LOGLEVEL > 4); 
 public static boolean VERBOSE = (LOGLEVEL > 5); 
 
 public static boolean loginPwd = false;
 public static boolean loginPwd2 = false;

 public static class TestHandler extends Handler
 {
 }

 public final static TestHandler mHandler = new TestHandler();
}
