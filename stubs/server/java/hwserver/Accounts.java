/*
 * Part of the stand-in for the app's own server: the calls of accounts and settings: registering, the password, the profile, unregistering, feedback and notices that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import static hwserver.Tables.where;

class Accounts {
    private final StubServer server;
    private final Tables t;

    Accounts(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
    }
}
