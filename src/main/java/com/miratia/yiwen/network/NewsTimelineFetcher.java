/*
 * Downloads a timeline from the given path through the shared request client, parses the response
 * body into a list of items and passes that list to an optional callback.
 */
package com.miratia.yiwen.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miratia.yiwen.data.NewsTimelineItem;
import com.miratia.yiwen.data.NewsTimelineParser;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class NewsTimelineFetcher {
    String path;

    /*
    * Fetch data from this path
    */
    public NewsTimelineFetcher(String path) {
        this.path = path;
    }

    /*
    * Fetch the timeline and deliver it to the callback; an empty list on failure
    */
    public void fetchData(final TimelineCallback callback) {
        RequestClient.get(path, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                NewsTimelineParser parser = new NewsTimelineParser();
                List<NewsTimelineItem> timeline = parser.parse(data);
                if (callback != null) callback.onTimelineReady(timeline);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                // The status code, error and content are dropped here, so the callback learns of a
                // failure only through the empty list.
                if (callback != null) callback.onTimelineReady(new LinkedList<NewsTimelineItem>());
            }
        });
    }
}
