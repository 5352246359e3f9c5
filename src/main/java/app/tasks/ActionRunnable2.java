/*
 * Runs one of seven actions when a() is called, picked by kind, after casting context and payload
 * to the types that kind expects. Kinds 0 to 4 work on a MainActivity and kind 5 on a FileChooser.
 * Each of these returns kotlin.Unit.INSTANCE. Any other kind passes payload as a String to the
 * context's b method and returns its result. The casts are unchecked, so each kind must be paired
 * with matching objects or a ClassCastException follows when a() runs.
 */
package app.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AppConfig;
import com.zalrelia.pages.DmeConnectCallback;
import com.zalrelia.ui.FileChooser;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionRunnable2 implements p.a_2 {
   /**
    * Selects the branch taken in a(). The second constructor always sets it to 2.
    */
   public final int kind;
   public final Object context;
   public final Object payload;


   public ActionRunnable2(Object context, Object payload, int kind) {
      this.kind = kind;
      this.context = context;
      this.payload = payload;
   }
    public ActionRunnable2(p.a_2 flashOptions, MainActivity activity) {
        super();
        this.kind = 2;
        this.payload = flashOptions;
        this.context = activity;
    }

   @Override
   public final Object a() {
      switch(this.kind) {
      case 0: {
         MainActivity activity = (MainActivity)this.context;
         AppConfig config = (AppConfig)this.payload;
         try {
            // If starting the view intent throws, for example when no app handles the link, the
            // catch shows an error with the URL instead of crashing.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(config.buyUrl)));
         } catch (Exception e) {
            activity.showError("Couldn't open the link", config.buyUrl);
         }
         return kotlin.Unit.INSTANCE;
      }
      case 1: {
         MainActivity activity = (MainActivity)this.context;
         DmeConnectCallback callback = (DmeConnectCallback)this.payload;
         StorageManager storage = StorageManager.INSTANCE;
         activity.runWithFile(StorageManager.getBinsDir(), callback);
         return kotlin.Unit.INSTANCE;
      }
      case 2: {
         p.a_2 flashOptions = (p.a_2)this.payload;
         MainActivity activity = (MainActivity)this.context;
         // The payload action runs first, and only then is the pro dialog shown, with a null
         // message.
         flashOptions.a();
         activity.showProDialog((String)null);
         return kotlin.Unit.INSTANCE;
      }
      case 3: {
         MainActivity activity = (MainActivity)this.context;
         p.a_2 scaling = (p.a_2)this.payload;
         // The flag is set before either branch below, so the continuation already sees it as
         // true.
         activity.licensed = true;
         // ask for file access once, unless external storage is already usable
         if(!StorageManager.externalReady && !activity.getPrefs().getBoolean("askedFiles", false)) {
            // The continuation is handed over rather than run here, which leaves askFilesAccess to
            // decide when it runs.
            activity.askFilesAccess(scaling);
         } else {
            scaling.a();
         }

         return kotlin.Unit.INSTANCE;
      }
      case 4: {
         Activity activity = (MainActivity)this.context;
         AtomicBoolean done = (AtomicBoolean)this.payload;
         activity.runOnUiThread(new UiAction(activity, done, 4));
         return kotlin.Unit.INSTANCE;
      }
      case 5: {
         FileChooser chooser = (FileChooser)this.context;
         p.a_2 action = (p.a_2)this.payload;
         Dialog dialog = chooser.dialog;
         // An unset dialog raises Kotlin's uninitialized-property error named dlg, so the dismiss
         // and the action only run once the chooser holds a dialog.
         if(dialog == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
            throw null;
         }

         dialog.dismiss();
         action.a();
         return kotlin.Unit.INSTANCE;
      }
      }

      // Fallback for every kind above 5: context must be a q.n_2 and payload a String.
      return ((q.n_2)this.context).b((String)this.payload);
   }
}
