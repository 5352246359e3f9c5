/*
 * Runs one activity action chosen by the kind set at construction. The actions are releasing an
 * orientation lock, polling state, tearing down the connection or flash session and resetting the
 * tune page, or fitting the title text.
 */
package app.tasks;

import com.zalrelia.MainActivity;
import com.zalrelia.pages.MapEditor;

public final class ActivityTask implements Runnable {
   /**
    * Picks the branch in run: 0 unlocks orientation, 1, 2 and 5 poll state, 3 disconnects, 4 stops
    * the flash session, and any other value fits the title text.
    */
   public final int kind;
   public final MainActivity activity;

   public ActivityTask(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      switch (this.kind) {
         case 0:
            if (activity.orientationLocked) {
               activity.orientationLocked = false;
               if (activity.livePage == null || !activity.getLivePage().hasLayoutPanel()) {
                  if (MapEditor.orientationMode == 0) {
                     // -1 is Android's unspecified orientation, which hands the choice back to the
                     // system. This only happens when no layout-panel page is live and
                     // orientationMode is 0.
                     activity.setRequestedOrientation(-1);
                  }
               }
            }
            break;
         case 1:
         case 2:
         case 5:
            activity.pollState();
            break;
         case 3:
            // Both teardown branches do nothing once the activity is no longer alive.
            if (activity.isAlive()) {
               // If disconnect throws, the error is printed and the reset still runs.
               try {
                  activity.getConnection().disconnect();
               } catch (Exception e) {
                  e.printStackTrace();
               }

               try {
                  activity.getTunePage().reset();
               } catch (Exception ignored) {
               }
            }
            break;
         case 4:
            if (activity.isAlive()) {
               activity.updateRegBadge();
               PeriodicUpdater session = activity.flashSession;
               if (session != null) {
                  session.stop();
               }

               try {
                  // A failed reset is swallowed so it does not escape run; updateRegBadge and stop
                  // run unguarded before it.
                  activity.getTunePage().reset();
               } catch (Exception ignored) {
               }
            }
            break;
         default:
            activity.fitTitleText();
      }
   }
}
