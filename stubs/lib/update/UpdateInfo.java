/* Stand-in for the update check (its server is an outside service the app cannot reach): it makes no network call and always answers that the app is the latest version. */
package lib.update;

public class UpdateInfo {

    public boolean isLatest() {
        return true;
    }
}
