/* Stand-in for the ad SDK (an outside service the app cannot use here): it shows no ads and runs every callback it is handed. */
package com.prisario.adv.filter;

import android.app.Activity;

public interface ActivityFilter {

    boolean accept(Activity activity);
}
