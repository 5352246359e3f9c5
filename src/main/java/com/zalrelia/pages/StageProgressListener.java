/*
 * Serves as two kinds of callback. a() turns read progress into a fraction and posts it to the UI
 * thread, while c() reacts to channels being removed. kind matters only in c(): kind 0 wraps
 * another listener and renders again after it runs, and other kinds rebuild a GraphPage's derived
 * channels, selection and traces.
 */
package com.zalrelia.pages;

import com.zalrelia.core.Channel;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.Ms45Reader$Stage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * What owner and extra must hold depends on the method and on kind. For a, owner is a ConnectTunePage
 * and extra a scope string. For c with kind 0, they are another StageProgressListener and a
 * holder. For other kinds, they are a DataRecorder and a LogDefinition. Any other pairing fails on
 * the casts.
 */
public final class StageProgressListener implements p.p_2, p.q_2 {
   public final int kind;
   public final Object owner;
   public final Object extra;

   public StageProgressListener(Object owner, Object extra, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.extra = extra;
   }

   @Override
   public Object a(Object stageArg, Object doneArg, Object totalArg) {
      ConnectTunePage screen = (ConnectTunePage) this.owner;
      String scope = (String)this.extra;
      Ms45Reader$Stage st = (Ms45Reader$Stage) stageArg;
      int done = (Integer)doneArg;
      int total = (Integer)totalArg;
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(st, "st");
      final double frac;
      // A total of zero or less reports 0 instead of dividing by it. Otherwise, for example, done
      // 3 of total 12 gives 0.25.
      if (total <= 0) {
         frac = 0.0;
      } else {
         frac = (double)done / (double)total;
      }

      // Progress is handed to ReadProgressTask through runOnUiThread rather than applied here, so
      // the page is updated on the UI thread.
      screen.activity.runOnUiThread(new ReadProgressTask(screen, frac, st, scope));
      return kotlin.Unit.INSTANCE;
   }

   @Override
   public Object c(Object first, Object second) {
      switch (this.kind) {
         case 0: {
            // Forwards to the wrapped listener, then renders again.
            StageProgressListener inner = (StageProgressListener) this.owner;
            q.n_2 renderHolder = (q.n_2) this.extra;
            String id = (String) first;
            Set gone = (Set) second;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(gone, "gone");
            inner.c(id, gone);
            // render is read only after the inner listener returns. If it was never set, an
            // UninitializedPropertyAccessException is thrown instead of a null call.
            Object render = renderHolder.b;
            if (render == null) {
               kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("render");
               throw null;
            }
            ((kotlin.jvm.functions.Function0) render).invoke();
            break;
         }
         default: {
            GraphPage recorder = (GraphPage) this.owner;
            LogDefinition definition = (LogDefinition) this.extra;
            String id = (String) first;
            Set gone = (Set) second;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(gone, "gone");
            Object channels = recorder.channelSource;
            ArrayList selected = recorder.shownChannels;
            // MATH_ channels are dropped and derived again from the kept ones.
            ArrayList kept = new ArrayList<>();
            Iterator iterator = ((Iterable) channels).iterator();
            while (iterator.hasNext()) {
               Object item = iterator.next();
               String channelId = ((Channel) item).id;
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(channelId, "id");
               if (!w.o.A(channelId, "MATH_", false)) {
                  kept.add(item);
               }
            }
            // The derived channels are computed from the kept list only, so earlier MATH_ results
            // are not among their inputs.
            recorder.channelSource = e.q_2.S0(kept, recorder.logCache.computeMathChannels(definition, kept, new ModelCallback(recorder, 0)));
            Iterable keys = recorder.traceCache.keySet();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
            Iterator keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
               String key = (String) keyIterator.next();
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "it");
               // Cached traces for MATH_ ids are removed through the iterator while it walks the
               // key set, so no trace for an old derived channel stays in the cache.
               if (w.o.A(key, "MATH_", false)) {
                  keyIterator.remove();
               }
            }
            e.w_2.y0(selected, new LambdaAction(gone, recorder, 15));
            recorder.pinnedChannels.removeAll(gone);
            // The given id is added to the selection only if it is non-null, exists after the
            // rebuild and is not already selected, so it is never listed twice.
            if (id != null && recorder.findChannel(id) != null && !selected.contains(id)) {
               selected.add(id);
            }
            // Rows are refreshed and prefs saved before the pinned and trace views are refreshed,
            // all against the rebuilt channel list.
            recorder.refreshChannelRows();
            recorder.saveChannelPrefs();
            recorder.refreshPinned();
            recorder.refreshTraces();
            break;
         }
      }

        return kotlin.Unit.INSTANCE;
   }
}
