/*
 * Downloads one page through the shared request client, parses the body into an Article stamped
 * with the requested url, and hands it to an optional callback; a failed request delivers null
 * instead.
 */
package com.miratia.yiwen.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miratia.yiwen.data.Article;
import com.miratia.yiwen.data.ArticleParser;

import org.apache.http.Header;

public class ArticleFetcher {
    String url;

    public ArticleFetcher(String url) {
        this.url = url;
    }

    public void fetchData(final ArticleCallback callback) {
        RequestClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                ArticleParser parser = new ArticleParser();
                Article article = parser.parse(data);
                // The parser is given only the body, so the source url is set here from the
                // fetcher's own field.
                article.setUrl(ArticleFetcher.this.url);
                if (callback != null) callback.onArticleReady(article);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                if (callback != null) callback.onArticleReady(null);
            }
        });
    }
}
