package com.miratia.yiwen.network;

import com.avos.avoscloud.AVOSCloud;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

public class RequestClient {
    static final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * AVOSCloud.applicationContext must be set before this class loads.
     */
    private static PersistentCookieStore myCookieStore = new PersistentCookieStore(AVOSCloud.applicationContext);

    static {
        // One shared client and cookie store serve every request.
        client.setCookieStore(myCookieStore);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    public static void cleanCookie() {
        // Drops stored cookies and basic auth for all later requests.
        myCookieStore.clear();
        client.clearBasicAuth();
    }
}
