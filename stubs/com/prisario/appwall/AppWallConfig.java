/* Stand-in for the app wall (cross-promotion, an outside service the app cannot use here): it lists no apps and shows nothing. */
package com.prisario.appwall;

public class AppWallConfig {

    public void setDisplayStyle(int style) {
    }

    public void setAutoLoad(boolean autoLoad) {
    }
}
