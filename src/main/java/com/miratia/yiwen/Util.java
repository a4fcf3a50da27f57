/*
 * Static helpers shared by screens and parsers. They build request URLs on the site host, test for
 * blank strings, percent-encode the last path segment of a URL, join strings, and format dates for
 * display.
 */
package com.miratia.yiwen;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

public class Util {
	public static final String YIWEN_HOST = "http://newsfeed.example/";
	
	public static String getRequestHost(String path){
		return YIWEN_HOST + path;
	}
	
	public static boolean emptyString(String str){
		// Null and whitespace-only strings both count as empty.
		return (str == null || str.trim().equals(""));
	}
	
	public static String encodeImageUrl(String url){
		Uri uri = Uri.parse(url);
		String lastSeg = uri.getLastPathSegment();
		// lastSeg is decoded, so it is looked up as the url writes it, and from the end.
		String[] rawSegs = uri.getEncodedPath().split("/");
		int index = url.lastIndexOf(rawSegs[rawSegs.length - 1]);
		String host = url.substring(0, index);
		try {
			return host + URLEncoder.encode(lastSeg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when UTF-8 encoding throws; the url is then returned unchanged.
		return url;
	}
	
	public static String joinCollection(Collection<String> items, String separator){
		StringBuilder builder = new StringBuilder();
        boolean first = true;
        // The separator goes only between items: [a,b,c] with "," gives "a,b,c", and an empty
        // collection gives "".
        for(String s: items)
        {
           if(first)
           {
              first = false;
              builder.append(s);
           }
           else
           {
              builder.append(separator);
              builder.append(s);
           }
        }
        return builder.toString();
	}
	
	public static String getArticleTimestamp(Date date){
		// A new formatter is built on each call, using the device's default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
		return formatter.format(date);
	}
	
	public static String getNavigationDateString(Date date){
		SimpleDateFormat formatter = new SimpleDateFormat("MM.dd");
		return formatter.format(date);
		
	}
	
}
