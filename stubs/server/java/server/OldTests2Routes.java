// Stand-in for the school's backend, which can't be had: answers for the older screens app.ui R to W
// found silent while testing them, from the store of BackendServer ("oldHotKeys").
package server;

import static server.BackendServer.list;
import static server.BackendServer.route;

final class OldTests2Routes {
    private OldTests2Routes() { }

    static void register() {
        route("/paint/getHotKey", p -> list("oldHotKeys")); // the search screens' hot words
    }
}
