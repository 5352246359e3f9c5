package com.zalrelia.pages;

import android.content.DialogInterface;

import com.zalrelia.core.FrameRecorder;

import java.io.File;

/**
 * Kinds 0 and 1 apply an edit step, kind 2 clears the recorded frames, and any other kind applies
 * the axis links (the map's values stay).
 */
public final class ResetClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final MapEditor owner;

   public ResetClickListener(MapEditor owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch (this.kind) {
         case 0: {
            MapEditor editor = this.owner;
            editor.applyEdit(new MapEditorAction(editor, 28));
            return;
         }
         case 1: {
            MapEditor editor = this.owner;
            editor.applyEdit(new MapEditorStep(editor, 1));
            return;
         }
         case 2: {
            MapEditor editor = this.owner;
            // Drops the recorded frames and the file behind them.
            synchronized (FrameRecorder.lock) {
               FrameRecorder.frames.clear();
               FrameRecorder.generation += 1L;
               FrameRecorder.revision++;
               File backing = FrameRecorder.backingFile;
               if (backing != null) {
                  backing.delete();
               }
            }
            // The editor's history is rebuilt (now empty) after the lock is released.
            editor.rebuildLive();
            return;
         }
         default:
            this.owner.restoreOriginal();
      }
   }
}
