package app.network;

import com.android.volley.ParseError;
import com.android.volley.Response;

import app.util.LogHelper;
import app.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONObject;

/**
 * The body is the encoded JSON text, and the response is decoded and then parsed into modelClass.
 */
public class ModelRequest<T extends ApiModel> extends d1.j_2<T> {
    private final Class<T> modelClass;

    public ModelRequest(String url, JSONObject jsonObject, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> modelClass) {
        // A null JSON object selects method 0 and any other selects method 1.
        this(jsonObject == null ? 0 : 1, url, jsonObject, listener, errorListener, modelClass);

    }

    public ModelRequest(int method, String url, JSONObject jsonObject, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> modelClass) {
        super(method, url, jsonObject != null ? PayloadCodec.encode(jsonObject.toString()) : null, listener, errorListener);
        this.modelClass = modelClass;
        LogHelper.verboseValue(this, jsonObject);
    }

    @Override
    protected Response<T> J(c1.d_2 response) {
        try {
            String json = new String(response.b, d1.e_2.d(response.c, "utf-8"));
            LogHelper.verboseFor(this, json);
            String decoded = PayloadCodec.decode(json);
            LogHelper.verboseFor(this, decoded);
            // If decoding gives an empty string, the raw text is parsed instead.
            if (StringUtils.isNotEmpty(decoded)) {
                json = decoded;
            }
            T object = null;
            ApiModel temp = null;
            try {
                temp = modelClass.newInstance();
            } catch (Exception ex) {
                // without an instance the model's own adapter is not registered
            }
            // The model's own adapter is used only when modelClass has an accessible no-argument
            // constructor. Otherwise parsing runs with just the Date adapter.
            Object mapper = null;
            if (temp != null) {
                mapper = temp.getJsonAdapter();
            }
            o6.r_2.a_2 builder = new o6.r_2.a_2();
            builder.b(Date.class, new p6.b_2().d());
            if (mapper != null) {
                builder.a(mapper);
            }
            o6.r_2 gson = builder.d();
            object = gson.c(modelClass).a(json);

            // Only encoding and IO failures become ParseError; other exceptions are not caught
            // here.
            return Response.success(object, d1.e_2.c(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }


    }


}
