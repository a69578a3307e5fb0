package app.chart;

import d1.k_2;
import d1.m_2;
import d1.n_2;
import d1.p_2;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import e1.g_2;

public class JsonArrayRequest extends n_2<JSONArray> {

    private p_2.b_2<JSONArray> successListener;
    private Map<String, String> headers;

    public JsonArrayRequest(String url, p_2.b_2<JSONArray> responseListener, p_2.a_2 errorListener) {
        super(1, url, errorListener);
        this.successListener = responseListener;
    }

    @Override
    protected p_2<JSONArray> G(k_2 response) {
        try {
            // Both a bad charset and malformed JSON come back as an error result instead of being
            // thrown, so the error listener gets them.
            String responseString = new String(response.a, g_2.f(response.b));
            return p_2.c(new JSONArray(responseString),
                    g_2.e(response));
        } catch (UnsupportedEncodingException e) {
            return p_2.a(new m_2(e));
        } catch (JSONException je) {
            return p_2.a(new m_2(je));
        }
    }

    @Override
    protected void f(JSONArray response) {
        // Hands the parsed array to the listener given in the constructor; that listener must not
        // be null.
        successListener.a(response);
    }

    @Override
    public Map<String, String> n() {
        return SessionHelper.getAuthHeaders();
    }

    @Override
    protected Map<String, String> p() {
        return headers;
    }
}
