/*
 * Volley JSON request whose body and reply travel as encrypted hex text through ByteUtils. A
 * non-null body makes it a POST carrying the double-encrypted JSON string, while a null body makes
 * it a GET with no body. The reply is read in the charset from its headers, decrypted and parsed;
 * a failed decryption or invalid JSON becomes a ParseError, which Volley hands to the error
 * listener.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedJsonRequest extends JsonRequest<JSONObject> {

    public EncryptedJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                listener, errorListener);
    }

    public EncryptedJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : ByteUtils.encryptDouble(jsonRequest.toString()),
                listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            String plain = ByteUtils.decryptDefault(jsonString);
            // decryptDefault returns null on any decryption failure instead of throwing.
            if (plain == null)
                return Response.error(new ParseError());

            return Response.success(new JSONObject(plain), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
