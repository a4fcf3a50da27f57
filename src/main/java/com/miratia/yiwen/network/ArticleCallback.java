package com.miratia.yiwen.network;

import com.miratia.yiwen.data.Article;

/*
 * Implement this interface to receive the article data from the response
 */
public interface ArticleCallback {
    /**
     * Gets null when the request fails, else the parsed article.
     */
    void onArticleReady(Article article);
}
