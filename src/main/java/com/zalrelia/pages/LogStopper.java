/*
 * A Runnable run after logging stops, branching on kind. Kind 0 clears the screen's busy flag and
 * reopens the session, and refreshes the layout only if data arrived. Any other kind always
 * refreshes, then tells the user when nothing was recorded.
 */
package com.zalrelia.pages;

public final class LogStopper implements Runnable {
	public final MainScreen recorder;
	public final boolean hasData;
	public final int kind;
@Override public final void run() {
        MainScreen screen;
        boolean hasData;
        switch (kind) {
            default:
                        screen = recorder;
                        hasData = this.hasData;
                        screen.refreshLayout();
                        // Without data, the user is told there is no log to save and to check the
                        // cable and ignition.
                        if (!hasData) {
                            screen.activity.showMessage("Nothing recorded", "No data came in from the DME, so there's no log to save. Check the cable / ignition and try again.");
                        }
                        return;
            case 0:
                        screen = recorder;
                        hasData = this.hasData;
						// busy is released before openSession runs.
						screen.busy.set(false);
						screen.openSession();
						if (hasData) {
							screen.refreshLayout();
						}
			}
		}
	public LogStopper(final MainScreen recorder, final boolean hasData, final int kind) {
		this.kind = kind;
		this.recorder = recorder;
		this.hasData = hasData;
	}
}
