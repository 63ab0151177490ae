/*
 * Supplies the application id that AccountClient sends with each request.
 */
package app.network;

import android.content.Context;

public interface Seeder {
    int getApplicationId();

    void initialize(Context context);
}
