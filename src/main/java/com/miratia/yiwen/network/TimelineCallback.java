package com.miratia.yiwen.network;

import com.miratia.yiwen.data.NewsTimelineItem;

import java.util.List;

/**
 * Callback to receive timeline data
 */
public interface TimelineCallback {

    /*
    * Timeline data is ready
    */
    void onTimelineReady(List<NewsTimelineItem> timeline);
}
