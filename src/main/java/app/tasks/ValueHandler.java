/*
 * Callback that handles a value for its MainActivity, with the action picked by kind. Kind 0 opens
 * a File in the live page, and kinds 1 and 2 both log a String. Any other kind posts a
 * HistoryRestoreTask for an Integer index to the UI thread. b always returns kotlin.Unit.INSTANCE.
 */
package app.tasks;

import com.zalrelia.MainActivity;

import java.io.File;

public final class ValueHandler implements p.l_2 {
   public final int kind;
   public final MainActivity activity;

   public ValueHandler(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final Object b(Object input) {
      switch(this.kind) {
      case 0: {
         File file = (File)input;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "f");
         this.activity.getLivePage().openLog(file);
         break;
      }
      case 1: {
         String message = (String)input;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "it");
         this.activity.logMessage(message);
         break;
      }
      case 2: {
         String message = (String)input;
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "it");
         this.activity.logMessage(message);
         break;
      }
      default: {
         Integer boxed = (Integer)input;
         MainActivity owner = this.activity;
         int index = boxed.intValue();
         HistoryRestoreTask task = new HistoryRestoreTask(owner, index, 1);
         // runOnUiThread runs the task immediately when already on the UI thread and otherwise
         // queues it, so b can be called from any thread.
         owner.runOnUiThread(task);
      }
      }

      return kotlin.Unit.INSTANCE;
   }
}
