/*
 * Wraps two Volley requests, a form POST that returns text and a GET that returns a JSON object.
 * Both are added to the shared App queue, and each successful reply goes to the caller's callback.
 * Network and HTTP errors go to one shared listener that only logs them, so a callback never hears
 * of a failed request.
 */
package panorama.alqassim.intshardeliveryagent.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import panorama.alqassim.intshardeliveryagent.App;

/**
 * Volley requests whose replies go to a callback; a reply the callback cannot parse is only logged.
 */
public class MakeRequst {

    public interface VolleyCallback {
        void onSuccess(String result) throws JSONException;
    }

    public interface JsonVolleyCallback {
        void onSuccess(JSONObject result) throws JSONException;
    }

    /**
     * Used only to reach the application's queue through App.queue, which resolves it to the
     * application context.
     */
    private Context context;

    public MakeRequst(Context context) {
        this.context = context;
    }

    /**
     * Shared by both request kinds; it logs under the tag "Request Error" and calls no callback.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("Request Error", error.toString());
        }
    };

    /**
     * POSTs params as a form and hands the body on.
     */
    public void makeStringResponse(String url, final Map<String, String> params, final VolleyCallback callback) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley delivers responses on the main thread, so callbacks may update views
                    // directly.
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the body of the POST.
                return params;
            }
        };
        App.queue(context).add(request);
    }

    /**
     * GETs a JSON object.
     */
    public void makeJsonObjResponse(String url, final JsonVolleyCallback callback) {
        // The null body means this GET sends no payload, so any parameters must travel in the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener);
        App.queue(context).add(request);
    }
}
