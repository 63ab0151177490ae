/*
 * Supplies the activity that AccountClient sends its callbacks to, or null.
 */
package app.network;

import androidx.appcompat.app.AppCompatActivity;

public interface ActivityProvider {
    AppCompatActivity getHostActivity();
}
