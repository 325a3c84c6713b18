/*
 * Reports facts about the running device: whether the build type is "user", and whether the device
 * has the watch, "cn.google" or IoT system feature. Each feature check is computed on first call
 * from the given context's PackageManager and cached in a static Boolean. Later calls return the
 * cached answer whatever context they pass.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class f {
   private static Boolean a;
   private static Boolean b;
   private static Boolean c;

   /**
    * Returns true only when Build.TYPE equals exactly "user".
    */
   public static boolean a() {
      boolean flag = com.google.android.gms.common.l.c_3;
      return "user".equals(Build.TYPE);
   }

   @TargetApi(20)
   public static boolean a(Context context) {
      // The first call stores the answer, so later calls never query the PackageManager again. The
      // watch feature is checked only when m.h() holds; otherwise the cached answer is false.
      if(a == null) {
         Boolean watch;
         if(m.h() && context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            watch = Boolean.valueOf(true);
         } else {
            watch = Boolean.valueOf(false);
         }

         a = watch;
      }

      return a.booleanValue();
   }

   @TargetApi(24)
   public static boolean b(Context context) {
      boolean result;
      // When m.l() holds this is false without touching the cache; otherwise it is the cached
      // watch answer from a(context).
      if(m.l()) {
         result = false;
      } else {
         result = a(context);
      }

      return result;
   }

   @TargetApi(21)
   public static boolean c(Context context) {
      // The labelled block sets hasFeature to true only when m.j() holds and the feature is
      // present; every other path falls through to false.
      if(b == null) {
         boolean hasFeature;
         label17:
         {
            if(m.j()) {
               PackageManager packageManager = context.getPackageManager();
               if(packageManager.hasSystemFeature("cn.google")) {
                  hasFeature = true;
                  break label17;
               }
            }

            hasFeature = false;
         }

         b = Boolean.valueOf(hasFeature);
      }

      return b.booleanValue();
   }

   public static boolean d(Context context) {
      // Unlike the two checks above, this one has no extra guard before querying the feature.
      if(c == null) {
         c = Boolean.valueOf(context.getPackageManager().hasSystemFeature("android.hardware.type.iot"));
      }

      return c.booleanValue();
   }
}
