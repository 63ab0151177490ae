/*
 * Volley request that sends a JSON object through ByteUtils.encryptDouble and parses the response
 * into a model class with Moshi. The response body is passed through ByteUtils.decryptDefault, and
 * the plain text is kept when that yields nothing. A throwaway instance of the model supplies an
 * extra Moshi adapter. Parse failures become Volley ParseErrors, which reach the error listener.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;

import app.util.LogHelper;
import app.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONObject;

public class ModelRequest<T extends ApiModel> extends JsonRequest<T> {
    private final Class<T> modelClass;

    public ModelRequest(String url, JSONObject jsonObject, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> modelClass) {
        // Volley method 0 is GET and 1 is POST, so a null body selects GET and any object selects
        // POST.
        this(jsonObject == null ? 0 : 1, url, jsonObject, listener, errorListener, modelClass);

    }

    public ModelRequest(int method, String url, JSONObject jsonObject, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> modelClass) {
        super(method, url, jsonObject != null ? ByteUtils.encryptDouble(jsonObject.toString()) : null, listener, errorListener);
        this.modelClass = modelClass;
        LogHelper.verboseValue(this, jsonObject);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, falling back to UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            LogHelper.verboseFor(this, json);
            String decoded = ByteUtils.decryptDefault(json);
            LogHelper.verboseFor(this, decoded);
            // An empty decode result means the raw text is parsed as it is.
            if (StringUtils.isNotEmpty(decoded)) {
                json = decoded;
            }
            T object = null;
            ApiModel temp = null;
            try {
                // newInstance needs an accessible no-argument constructor; any failure leaves temp
                // null, and parsing goes on with only the Date adapter.
                temp = modelClass.newInstance();
            } catch (Exception ex) {
                // without an instance the model's own adapter is not registered
            }
            Object mapper = null;
            if (temp != null) {
                mapper = temp.getValue();
            }
            Moshi.Builder builder = new Moshi.Builder();
            // Dates are read as RFC 3339 strings, and a JSON null becomes a null Date instead of
            // an error.
            builder.add(Date.class, new Rfc3339DateJsonAdapter().nullSafe());
            if (mapper != null) {
                builder.add(mapper);
            }
            Moshi gson = builder.build();
            object = gson.adapter(modelClass).fromJson(json);

            // The response's cache headers let Volley's disk cache store the result.
            return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }


    }


}
