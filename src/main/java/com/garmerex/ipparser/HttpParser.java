package com.garmerex.ipparser;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class HttpParser extends IpParser
{
    static final String TAG = "HttpParser";
    static final int HTTP_PORT = 80;
    private HttpRequest mHttpReq;
    private HttpResponse mHttpResp;
    static final String HTTP_GET = "GET";
    static final String HTTP_POST = "POST";
    static final String HTTP_PUT = "PUT";

    public HttpRequest getHttpRequest()
    {
        return mHttpReq;
    }

    public HttpResponse getHttpResponse()
    {
        return mHttpResp;
    }

    public HttpParser()
    {
        mHttpReq = new HttpRequest();
        mHttpResp = new HttpResponse();
    }

    /**
     * Call the function to decide whether the http request message server address was equals to the searched address
     * with port 80
     * @param serverUrl http request message url
     * @param searchHostAddr searched server address
     * @return true if the http last request message matches.
     */
    public boolean isMmsRequest(String serverUrl, String searchHostAddr)
    {
        return isMmsRequest(serverUrl, searchHostAddr, HTTP_PORT);
    }

    /**
     * Call the function to decide whether the http request message server address and port number equals to the searched one
     * @param serverUrl http request message url
     * @param searchHostAddr searched server address
     * @param searchPort searched port
     * @return true if the http last request message matches.
     */
    public boolean isMmsRequest(String serverUrl, String searchHostAddr, int searchPort)
    {

        if (searchPort >= 0 && mHttpReq != null && !Utils.isNullOrEmptyString(serverUrl) && !Utils.isNullOrEmptyString(searchHostAddr) && !Utils.isNullOrEmptyString(mHttpReq.getMethod()) && !Utils.isNullOrEmptyString(mHttpReq.getUrl()))
        {
            InetAddress searchIp = null;
            try
            {
                searchIp = InetAddress.getByName(searchHostAddr);
                if ((getRemotePort() == HTTP_PORT || searchPort == getRemotePort()) && mHttpReq.getMethod().equals(HTTP_POST) && mHttpReq.getUrl().contains(serverUrl) && getRemoteIpAddress().equals(searchIp))
                {
                    return true;
                }
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void parseHttpResponseFromAppData(byte[] packetData) throws Exception
    {
        parseHttpFromAppData(false, packetData, 0, packetData.length);
    }

    public void parseHttpResponse(byte[] ipData, int offset) throws Exception
    {
        super.parseNonApplicationData(ipData, offset);
        int appDataOffset = getAppDataOffset();
        if (ipData.length > appDataOffset)
        {
            parseHttpFromAppData(false, ipData, appDataOffset, getAppDataLen());
        }
        else
        {
            throw new Exception("invalid packet data");
        }
    }

    /**
     * Parse the input Http packet data and fill in the fields to HttpRequest or HttpResponse
     * @param isRequest State if it is http reuqest
     * @param packetData packet data array to be parsed
     * @param offset offset of the packet data array
     * @param packetDatalen max packet data length. Packet data length may not be larger than this
     */
    public void parseHttpFromAppData(boolean isRequest, byte[] packetData, int offset, int packetDatalen) throws Exception
    {
        if (isRequest && mHttpReq != null)
        {
            mHttpReq.clearHttpHeaders();
            mHttpReq.setMethod(null);
        }
        else if (mHttpResp != null)
        {
            mHttpResp.clearHttpHeaders();
        }
        else
        {
            Log.d(TAG, "parseHttpFromAppData mHttpResp or mHttpReq null object");
            return;
        }

        if (packetData != null)
        {

            int readLen = packetDatalen > packetData.length ? packetData.length : packetDatalen;
            ByteArrayReader byteArrayReader = new ByteArrayReader(packetData, offset, readLen);

            String line = null;

            while ((line = byteArrayReader.readln(0)) != null && line.length() >= 1)
            {
                try
                {
                    if (line.contains(": "))
                    {
                        String[] tempStr = line.split(":", 2);

                        String value = tempStr[1].replaceFirst(" ", "");
                        if (isRequest)
                        {
                            mHttpReq.putHeaderItem(tempStr[0].toString(), value);
                        }
                        else
                        {
                            mHttpResp.putHeaderItem(tempStr[0].toString(), value);
                        }
                    }
                    else
                    {
                        StringTokenizer token = new StringTokenizer(line);
                        if (isRequest)
                        {
                            mHttpReq.setMethod(token.nextToken());
                            mHttpReq.setUrl(token.nextToken());
                            mHttpReq.setProtocolInfo(token.nextToken());
                        }
                        else
                        {
                            mHttpResp.setProtocolInfo(token.nextToken());
                            mHttpResp.setResposeCode(token.nextToken());
                            mHttpResp.setRespDescrition(token.nextToken("").trim());
                        }
                    }
                }
                catch (NoSuchElementException e)
                {
                    Log.d(TAG, "exception: " + e);
                }
            }

            byteArrayReader.close();
        }
    }


    public void parseHttpRequestFromAppData(byte[] packetData) throws Exception
    {
        parseHttpFromAppData(true, packetData, 0, packetData.length);
    }

    public void parseHttpRequest(byte[] ipData, int offset) throws Exception
    {
        super.parseNonApplicationData(ipData, offset);
        int appDataOffset = getAppDataOffset();
        if (ipData.length > appDataOffset)
        {
            parseHttpFromAppData(true, ipData, appDataOffset, getAppDataLen());
        }
        else
        {
            throw new Exception("invalid packet data");
        }
    }


}
