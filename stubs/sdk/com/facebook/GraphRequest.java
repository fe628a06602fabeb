// Stand-in for the Facebook SDK's GraphRequest: there is no network here. executeAsync answers on the
// main thread with what a test's Responder returns, or else with a "No network connection" error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** Test hook: answers requests in place of the network. */
    public interface Responder {
        GraphResponse respond(GraphRequest request);
    }

    private static volatile Responder responder;

    /** Test hook: null (the default) answers every request with a network error. */
    public static void setResponder(Responder value) {
        responder = value;
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, HttpMethod.GET, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, id, HttpMethod.DELETE, callback);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * executeAsync returns nothing here, while the SDK's returns the GraphRequestAsyncTask that
     * runs the request.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                Responder r = responder;
                GraphResponse response = (r != null)
                    ? r.respond(GraphRequest.this)
                    : new GraphResponse(null, new FacebookRequestError("TRANSIENT", -1, -1, "network", "No network connection"));
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
