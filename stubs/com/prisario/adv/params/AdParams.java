/* Stand-in for the ad SDK (an outside service the app cannot use here): it shows no ads and runs every callback it is handed. */
package com.prisario.adv.params;

/** What every ad request carries: the callback to run once the (absent) ad is done. */
public class AdParams {

    private Runnable endCallback;

    public Runnable getEndCallback() {
        return endCallback;
    }

    public AdParams setEndCallback(Runnable endCallback) {
        this.endCallback = endCallback;
        return this;
    }
}
