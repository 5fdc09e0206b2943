/*
 * An ordered key-value map that turns its entries into an encoded parameter string: generateParams
 * adds a leading "?" for a URL query and generatePostParams leaves it out for a form body.
 * Insertion order is kept because the class extends LinkedHashMap. Entries with null values are
 * skipped, and only values are URL-encoded as UTF-8; keys are appended as they are.
 */
package com.sysaren.linkme.lib.bisflow.net.http.util;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @description: 处理多get请求参数拼装
 */
public class UrlParams extends LinkedHashMap<String, String> {
    private static final String MARK = "?";
    private static final String EQUAL = "=";
    private static final String ADD = "&";

    public UrlParams() {
        super();
    }

    public UrlParams(Map<String, String> params) {
        super();
        putAll(params);
    }

    /**
     * put linked hash map
     */
    public UrlParams add(String key, String value) {
        this.put(key, value);
        return this;
    }

    /**
     * Overload of the no-argument clear: this one removes a single key and returns the map for
     * chaining.
     */
    public UrlParams clear(String key) {
        this.remove(key);
        return this;
    }

    public void clearAll() {
        this.clear();
    }

    /**
     * Example: add("a","1"), add("b",null), add("c","x y") gives "?a=1&c=x+y", and an empty map
     * gives an empty string. If encoding throws, the key and "=" are already appended, which
     * leaves an empty value.
     */
    public String generateParams() {
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                if (isFirst) {
                    sb.append(MARK);
                    isFirst = false;
                } else {
                    // url XXXXX?p1=1&p2=2&p3=3
                    sb.append(ADD);
                }
                String key = entry.getKey();
                try {
                    sb.append(key);
                    sb.append(EQUAL);
                    sb.append(URLEncoder.encode(value, "utf-8"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same walk without the leading "?", so the same entries give "a=1&c=x+y".
     */
    public String generatePostParams() {
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append(ADD);
                }

                String key = entry.getKey();
                try {
                    sb.append(key);
                    sb.append(EQUAL);
                    sb.append(URLEncoder.encode(value, "utf-8"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * String concatenation therefore yields the query form, so a URL plus this map gives a URL
     * with its parameters.
     */
    @Override
    public String toString() {
        return generateParams();
    }

}
