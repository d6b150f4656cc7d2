/*
 * Request line fields of an HTTP request, with the URL split into path and query.
 */
package com.garmerex.ipparser;

public final class HttpRequest extends HttpBase
{
    private String mMethod;
    private String mUrl;
    private String mQuery;
    static final String TAG = "HttpRequest";


    public void setMethod(String method)
    {
        mMethod = method;
    }

    public String getMethod()
    {
        return mMethod;
    }

    /**
     * Splits at the first '?': "/a?x=1" gives url "/a" and query "x=1", while "/a?" gives an empty
     * query; a null or empty url leaves both fields unchanged.
     */
    public void setUrl(String url)
    {
        if (Utils.isValidString(url))
        {
            int i = url.indexOf('?');
            if (i >= 0)
            {
                mQuery = url.substring(i + 1);
                mUrl = url.substring(0, i);
            }
            else
            {
                mUrl = url;
                mQuery = null;
            }
        }
    }

    public String getUrl()
    {
        return mUrl;
    }

    public String getQuery()
    {
        return mQuery;
    }
}
