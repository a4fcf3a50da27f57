package com.miratia.yiwen.network;

import com.avos.avoscloud.AVOSCloud;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestClient {
    static final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * AVOSCloud.applicationContext must be set before this class loads.
     */
    private static PersistentCookieStore myCookieStore = new PersistentCookieStore(AVOSCloud.applicationContext);

    static {
        // One shared client and cookie store serve every request.
        client.setCookieStore(myCookieStore);
        client.setThreadPool(new AnsweringPool());
    }

    /**
     * The library's handler holds its callback only weakly once the request has run, so a garbage
     * collection before the main thread takes the answer would drop it. Each request is kept until
     * then. The library runs every request of the one client with one HttpContext, so two at once
     * can break each other: the pool runs one request at a time and queues the rest.
     */
    static class AnsweringPool extends ThreadPoolExecutor {
        AnsweringPool() {
            super(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            allowCoreThreadTimeOut(true);
        }

        @Override
        public Future<?> submit(final Runnable request) {
            return super.submit(new Runnable() {
                public void run() {
                    request.run();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            request.hashCode();
                        }
                    });
                }
            });
        }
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
