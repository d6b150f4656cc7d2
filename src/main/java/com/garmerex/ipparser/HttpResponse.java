/*
 * Status line fields of an HTTP response; the status code and reason text stay as unchecked
 * strings and are null until set.
 */
package com.garmerex.ipparser;

public final class HttpResponse extends HttpBase
{
    private String mRespCode = null;
    private String mRespDescription = null;
    static final String TAG = "HttpResponse";

    public HttpResponse()
    {
    }

    public void setRespDescrition(String methodResString)
    {
        this.mRespDescription = methodResString;
    }

    public String getRespDescription()
    {
        return mRespDescription;
    }

    public String getResposeCode()
    {
        return mRespCode;
    }

    public void setResposeCode(String respCode)
    {
        this.mRespCode = respCode;
    }
}
