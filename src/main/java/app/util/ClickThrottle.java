package app.util;

public class ClickThrottle {

    /**
     * Static, so one throttle is shared by every caller in the process.
     */
    private static long lastClickTime = 0;

    // Returns true if click is allowed, false if too fast
    public static boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();

        // Zero marks "no click yet", so the first click always passes.
        if (lastClickTime == 0) {
            lastClickTime = currentTime;
            return true;
        }

        long timeSinceLastClick = currentTime - lastClickTime;

        if (timeSinceLastClick < 500) {
            return false;  // Click too fast, reject
        }

        // Only accepted clicks move the window, so rapid taps stay blocked until 500 ms after the
        // last accepted one.
        lastClickTime = currentTime;
        return true;
    }
}
