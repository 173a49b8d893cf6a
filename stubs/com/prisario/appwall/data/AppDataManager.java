/* Stand-in for the app wall (cross-promotion, an outside service the app cannot use here): it lists no apps and shows nothing. */
package com.prisario.appwall.data;

public class AppDataManager {

    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
