/*
 * Creates a view through a creator object that the superclass builds from a named implementation
 * class. The single static instance is used by the static factory method. Any exception on that
 * path yields a locally constructed fallback view instead.
 */
package com.google.android.gms.plus.a;

import android.content.Context;
import android.os.IBinder;
import android.view.View;

import com.google.android.gms.a.c;

public final class b extends c {
   private static final b a = new b();

   private b() {
      super("com.google.android.gms.plus.plusone.PlusOneButtonCreatorImpl");
   }

   /**
    * A null value throws NullPointerException inside the try, so it is caught like any other
    * failure and yields the fallback view rather than propagating. The three int options and the
    * value pass unchanged to the creator, and the context is wrapped through
    * com.google.android.gms.a.b before the call.
    */
   public static View a(Context context, int firstOption, int secondOption, String value, int thirdOption) {
      try {
         if(value == null) {
            throw new NullPointerException();
         }

         Object creator = a.a(context);
         View view = (View)com.google.android.gms.a.b.a(((com.google.android.gms.plus.a.a_2)creator).a(com.google.android.gms.a.b.a(context), firstOption, secondOption, value, thirdOption));
         return view;
      } catch (Exception e) {
         // Fall back to a locally built view when the remote creator is unavailable
         return new com.google.android.gms.plus.a_2(context, firstOption);
      }
   }

   /**
    * Turns the binder into the typed creator through a_2.a_3.a.
    */
   protected com.google.android.gms.plus.a.a_2 a(IBinder binder) {
      return com.google.android.gms.plus.a.a_2.a_3.a(binder);
   }

   /**
    * The untyped override forwards to the typed a(IBinder), so both entry points give the same
    * object.
    */
   @Override
   protected Object b(IBinder binder) {
      return this.a(binder);
   }
}
