/*
 * Holds what a parsed HTTP request and response share: the protocol and version token and a header
 * map, which the parser clears and then fills with one item per header line.
 */
package com.garmerex.ipparser;

import java.util.HashMap;

public class HttpBase
{
    static final String TAG = "HttpBase";
    static final String HTTP_PROTOCOL = "HTTP";

    /**
     * Keys are stored as given, so lookups are case-sensitive, and a repeated header name replaces
     * the earlier value.
     */
    private HashMap<String, String> mHttpHeaders = new HashMap<String, String>();

    private String mProtocolInfo;//HTTP/1.1
    private String mProtocol;
    private String mVersion;

    /**
     * Splits at the first '/': "HTTP/1.1" gives protocol "HTTP" and version "1.1". The version is
     * set only when the protocol is HTTP in any letter case, and input that is empty or has no '/'
     * changes nothing.
     */
    public void setProtocolInfo(String protocolInfo)
    {
        if (Utils.isValidString(protocolInfo))
        {
            int i = protocolInfo.indexOf('/');
            if (i >= 0)
            {
                mProtocol = protocolInfo.substring(0, i);
                if (HTTP_PROTOCOL.equalsIgnoreCase(mProtocol))
                {
                    mVersion = protocolInfo.substring(i + 1);
                }
                mProtocolInfo = protocolInfo;
            }
        }
    }

    public String getProtocolInfo()
    {
        return mProtocolInfo;
    }

    public String getProtocol()
    {
        return mProtocol;
    }

    public HttpBase()
    {
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, String> getAllHeaders()
    {
        return mHttpHeaders;
    }

    public void clearHttpHeaders()
    {
        if (mHttpHeaders != null)
        {
            mHttpHeaders.clear();
        }
    }

    /**
     * Null or empty keys and values are dropped without notice.
     */
    public void putHeaderItem(String key, String value)
    {
        if (mHttpHeaders != null && Utils.isValidString(key) && Utils.isValidString(value))
        {
            mHttpHeaders.put(key, value);
        }
    }

    public String getHeaderValue(String key)
    {
        String value = null;
        if (mHttpHeaders != null && !Utils.isNullOrEmptyString(key))
        {
            if (mHttpHeaders.containsKey(key))
            {
                value = mHttpHeaders.get(key);
            }
        }
        return value;
    }

    public String getVersion()
    {
        return mVersion;
    }
}
