package com.zalrelia.ui;

/**
 * A WebBridge call moved to the main thread. code 0 is add(where), 1 is error(message) and 2 is
 * edit(id).
 */
public final class BridgeCallTask implements Runnable {
    public final SkinWebView host;
    public final String arg;
    public final int code;

    public BridgeCallTask(SkinWebView host, String arg, int code) {
        this.host = host;
        this.arg = arg;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
                host.onAdd.invoke(arg);
                return;
            case 1:
                host.onLog.invoke("Cluster skin '" + host.skinId + "' error: " + arg);
                return;
            default:
                host.onEdit.invoke(arg);
        }
    }
}
