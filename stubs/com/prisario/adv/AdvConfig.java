/* Stand-in for the ad SDK (an outside service the app cannot use here): it shows no ads and runs every callback it is handed. */
package com.prisario.adv;

import com.prisario.adv.filter.ActivityFilter;

public class AdvConfig {

    public void setEnabled(int adType, boolean enabled) {
    }

    public void setActivityFilter(ActivityFilter filter) {
    }
}
