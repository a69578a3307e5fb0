/*
 * A Volley POST request whose response body is parsed as a JSON array and handed to the success
 * listener. Auth headers come from SessionHelper each time the request is sent.
 */
package app.chart;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import com.android.volley.toolbox.HttpHeaderParser;

public class JsonArrayRequest extends Request<JSONArray> {

    private Response.Listener<JSONArray> successListener;
    private Map<String, String> params;

    public JsonArrayRequest(String url, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.successListener = responseListener;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the response headers. A body that is
            // not a JSON array becomes a ParseError and goes to the error listener.
            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONArray(responseString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        successListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Built when Volley sends the request, so a token saved after the request was created is
        // still used.
        return SessionHelper.getAuthHeaders();
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley sends no form body when this map is null.
        return params;
    }
}
