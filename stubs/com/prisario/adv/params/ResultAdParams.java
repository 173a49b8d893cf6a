/* Stand-in for the ad SDK (an outside service the app cannot use here): it shows no ads and runs every callback it is handed. */
package com.prisario.adv.params;

public class ResultAdParams extends AdParams {

    public void setDarkTheme(boolean dark) {
    }
}
