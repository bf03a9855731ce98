package com.elleno.asotracking;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Query parameters in the order added, keys and values URL-encoded as UTF-8.
 */
class URLParameters {

    private final StringBuilder mQuery = new StringBuilder();

    void add(String key, String value) throws UnsupportedEncodingException {

        // Example: key "a" and value "x&y" give a=x%26y; a space becomes +.
        String pair = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");

        // The separator goes only between pairs, so an empty query stays empty.
        if (mQuery.length() > 0) { mQuery.append('&'); }

        mQuery.append(pair);

    }

    String queryString() { return mQuery.toString(); }

}
