package com.zalrelia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrelia.core.Skin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Shows an HTML cluster skin from assets/ (Skin.page) and feeds it: VW.setConfig(layout JSON) and
 * VW.update(values JSON). The page talks back through WebBridge, exposed as "Android". Only one
 * VW.update runs at a time; values that arrive meanwhile replace each other, so a slow skin skips
 * values instead of queueing them (UpdateTimingCallback chains the next push and times each one).
 */
@SuppressLint({"JavascriptInterface", "ViewConstructor"})
public final class SkinWebView extends PerfWebView {
    /** State code of a skin view with no VW.update in flight (updating is false). */
    public static final int STATE_IDLE = 0;

    /** Name under which the page sees WebBridge. */
    public static final String BRIDGE_NAME = "Android";

    /** Main-thread handler; bridge calls arrive on a WebView thread and are posted here. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final String skinId;
    public final Function0<Unit> onTap;
    /** Receives messages for the app log (slow-skin warnings, script errors). */
    public final Function1<String, Unit> onLog;
    /** Called with the column id when the page's "+" is tapped in edit mode. */
    public final Function1<String, Unit> onAdd;
    /** Called with the gauge id when a gauge is tapped in edit mode. */
    public final Function1<String, Unit> onEdit;

    /** Layout JSON waiting for the page to become ready. */
    public String pendingConfig;
    private String lastValues;
    private String sentValues;
    public boolean updating;

    // Timing window of UpdateTimingCallback: updates counted, their summed ms, the worst ms in the
    // window (kept in startTime) and the time of the last slow-skin warning.
    public int tickCount;
    public long stamp;
    public long startTime;
    public long lastPushTime;

    public SkinWebView(Context context, Skin skin, Function0<Unit> onTap, Function1<String, Unit> onLog,
                       Function1<String, Unit> onAdd, Function1<String, Unit> onEdit) {
        super(context);
        this.skinId = skin.id;
        this.onTap = onTap;
        this.onLog = onLog;
        this.onAdd = onAdd;
        this.onEdit = onEdit;
        addJavascriptInterface(new WebBridge(this), BRIDGE_NAME);
        loadUrl("file:///android_asset/" + skin.page);
    }

    public Function0<Unit> getOnTap() {
        return onTap;
    }

    /** The newest values JSON, sent or not; null before the first update. */
    public String getLastValues() {
        return lastValues;
    }

    /** Sends the layout now, or keeps it until the page is ready. */
    public void setConfig(String json) {
        if (ready) {
            pendingConfig = null;
            evaluateJavascript("VW.setConfig(" + json + ")", null);
            // A new layout needs the values again even if they did not change.
            sentValues = null;
            pushValues();
        } else {
            pendingConfig = json;
        }
    }

    /** Stores the newest values JSON and pushes it from the main thread. May be called from any thread. */
    public void update(String json) {
        lastValues = json;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pushValues();
        } else {
            handler.post(new SkinUpdateTask(this, 0));
        }
    }

    /**
     * Starts VW.update with the newest values unless the page is not ready, an update is still
     * running, or those values were already sent.
     */
    public void pushValues() {
        String values = lastValues;
        if (!ready || updating || values == null || values.equals(sentValues)) {
            return;
        }
        sentValues = values;
        updating = true;
        evaluateJavascript("VW.update(" + values + ")", new UpdateTimingCallback(this, SystemClock.uptimeMillis()));
    }
}
