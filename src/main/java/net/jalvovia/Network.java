/*
 * Contract for running a request and returning its raw response, or failing with VolleyError.
 */
package net.jalvovia;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface Network {
    NetworkResponse perform(Request<?> request) throws VolleyError;
}
