/*
 * Process-wide holder for the Seeder whose application id AccountClient sends; it is null until
 * setClient is called.
 */
package app.network;

public class AppRegistry {

    private static AppRegistry instance = new AppRegistry();

    private AppRegistry() {
    }

    public static AppRegistry getInstance() {
        return instance;
    }

    private Seeder client;

    public Seeder getClient() {
        return client;
    }

    public void setClient(Seeder client) {
        this.client = client;
    }
}
