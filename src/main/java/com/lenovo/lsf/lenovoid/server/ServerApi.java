/*
 * Calls remote account endpoints over HTTPS and turns their JSON replies into result objects.
 * getUkiUserInfo and getUserInfoByToken build flat name/value arrays and send them through
 * requestWithContext or request, which turn any doRequest failure into ServerException. They then
 * fill a UkiResult or UserInfo2. A 200 status is parsed as data, any other status goes through
 * parseError, and every failure is reported in the result's error field rather than thrown.
 * doRequest puts GET parameters in the query string via buildUrl and encodeParams, and POST
 * parameters in a form body via buildFormParams.
 */
package com.lenovo.lsf.lenovoid.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import com.lenovo.lsf.lenovoid.common.DeviceUtil;
import com.lenovo.lsf.lenovoid.common.LogUtil;
import com.lenovo.lsf.lenovoid.utils.LenovoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
    /**
     * Always returns a result. With no device id it sets an error without any network call.
     * Otherwise the error field is set for a transport failure, a non-200 status or a reply
     * missing required fields. A null token or realm simply drops that pair from the form body.
     */
    public static UkiResult getUkiUserInfo(Context mContext, String realm, String token) {
        UkiResult ukiResult = new UkiResult();
        String mDeviceId = DeviceUtil.getDeviceId(mContext);
        if (mDeviceId == null) {
            ukiResult.setError("USS-0x0201");
            return ukiResult;
        }
        String mDeviceIdType = DeviceUtil.getDeviceIdType(mContext);
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/x-www-form-urlencoded");
        // Even indexes are names and each odd index is the value of the name before it;
        // buildFormParams and encodeParams step through the array two at a time, so the pairing
        // must be kept.
        String[] params = new String[]{
                "deviceidtype", mDeviceIdType,
                "deviceid", mDeviceId,
                "lpsust", token,
                "realm", realm,
                "items", "username;sex;nickname"
        };

        try {
            HttpResponse httpResponse = requestWithContext(mContext, HttpMethod.POST, "https://id-server.example/", "uki/1.0/getukiuserinfohtml", params, hashMap);
            if (httpResponse.getStatusCode() == 200) {
                try {
                    // USERNAME and SEX are required, because getString throws JSONException when
                    // either is missing. Fields set before the throw stay in the result next to
                    // the error code. NICKNAME is read only when present.
                    JSONObject jSONObject = new JSONObject(httpResponse.getBody()).getJSONObject("INFO");
                    ukiResult.setUsername(jSONObject.getString("USERNAME"));
                    ukiResult.setGender(jSONObject.getString("SEX"));
                    if (jSONObject.has("NICKNAME")) {
                        ukiResult.setNickname(jSONObject.getString("NICKNAME"));
                    }
                } catch (JSONException e) {
                    ukiResult.setError("USS-0x0200");
                    LogUtil.debug("HttpJsonParser", "parseUKI JSONException");
                }
            } else {
                // parseError gives an empty string when the Error object has no Code, and null
                // when the body is not that JSON shape. Both cases fall back to the generic code.
                String errorCode = parseError(httpResponse);
                if (TextUtils.isEmpty(errorCode)) {
                    ukiResult.setError("USS-0x0200");
                } else {
                    ukiResult.setError(errorCode);
                }
            }
        } catch (ServerException e2) {
            // Reached only when no response object came back at all, as opposed to a non-200
            // status.
            ukiResult.setError("USS-0x0203");
        }
        return ukiResult;
    }

    /**
     * Same flow as getUkiUserInfo, but with no device id and no header map. lang is the locale
     * string with '_' turned into '-', so a locale of en_US is sent as en-US.
     */
    public static UserInfo2 getUserInfoByToken(Context mContext, String token, String realm) {
        String[] params = {"lang", mContext.getResources().getConfiguration().locale.toString().replace('_', '-'), "realm", realm, "lpsust", token};
        UserInfo2 userInfo2 = new UserInfo2();
        new HashMap().put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse httpResponse;
        try {
            // A ServerException returns at once with the transport error code, so the status
            // handling below runs only when a response exists.
            httpResponse = request(HttpMethod.POST, "https://id-server.example/", "verifyst/1.2/getuserinfo", params, null);
        } catch (ServerException e) {
            LogUtil.debug("LenovoIdServerApi", "getUserInfoByToken", e);
            userInfo2.setError("USS-0x0203");
            return userInfo2;
        }
        if (httpResponse.getStatusCode() == 200) {
            try {
                JSONObject jSONObject = new JSONObject(httpResponse.getBody()).getJSONObject("IdentityInfo");
                userInfo2.setUserId(jSONObject.getString("AccountID"));
                userInfo2.setUsername(jSONObject.getString("Username"));
                if (jSONObject.has("DeviceID")) {
                    userInfo2.setDeviceId(jSONObject.getString("DeviceID"));
                }
                // Only the exact string "1" counts as verified; values such as "0" or "true" leave
                // it false. A missing verified key throws and ends parsing with the parse error
                // code.
                String verified = jSONObject.getString("verified");
                if (verified == null || !verified.equals("1")) {
                    userInfo2.setVerified(false);
                } else {
                    userInfo2.setVerified(true);
                }
                if (jSONObject.has("location")) {
                    userInfo2.setLocation(jSONObject.getString("location"));
                }
                // modifiable is the inverse of toModify, which defaults to false, so a reply
                // without toModify yields modifiable true.
                userInfo2.setModifiable(!jSONObject.optBoolean("toModify", false));
                if (jSONObject.has("Alias")) {
                    // Only the first Alias element is kept. An empty array leaves bindAccountInfo
                    // null.
                    JSONArray jSONArray = jSONObject.getJSONArray("Alias");
                    if (jSONArray != null && jSONArray.length() > 0) {
                        Log.d("HttpJsonParser", "HHHHHHHH jsonArray.length = " + jSONArray.length());
                        JSONObject jSONObject2 = jSONArray.getJSONObject(0);
                        BindAccountInfo bindAccountInfo = new BindAccountInfo();
                        bindAccountInfo.setBindName(jSONObject2.getString("AliasName"));
                        bindAccountInfo.setBindStatus(jSONObject2.getString("AliasVerified"));
                        userInfo2.setBindAccountInfo(bindAccountInfo);
                    }
                }
            } catch (JSONException e2) {
                Log.d("HttpJsonParser", "parseUserInfo JSONException");
                // Fields assigned before the failing key remain set alongside this error.
                userInfo2.setError("USS-0x0200");
            }
        } else {
            String errorCode = parseError(httpResponse);
            if (TextUtils.isEmpty(errorCode)) {
                userInfo2.setError("USS-0x0200");
            } else {
                userInfo2.setError(errorCode);
            }
        }
        return userInfo2;
    }

    /**
     * Logs the full URL and delegates to doRequest. Any exception is logged and swallowed, and
     * that case and a null response both become ServerException("HTTP_EXCEPTION"), so callers
     * handle one failure type.
     */
    public static HttpResponse requestWithContext(Context mContext, HttpMethod method, String hostUrl, String requestParams, String[] formParams, Map map) throws ServerException {
        LogUtil.debug("HttpUtil", "accessing server url = " + hostUrl + requestParams);
        HttpResponse doRequest = null;
        try {
            doRequest = doRequest(method, hostUrl, requestParams, formParams, map);
        } catch (Exception e) {
            Log.d("HttpUtil", "streamRequest exception = " + e.toString());
        }
        if (doRequest == null) {
            throw new ServerException("HTTP_EXCEPTION");
        }
        return doRequest;
    }

    /**
     * Same contract as requestWithContext, without the context argument.
     */
    public static HttpResponse request(HttpMethod method, String hostUrl, String requestParams, String[] formParams, Map map) throws ServerException {
        LogUtil.debug("HttpUtil", "accessing server url = " + hostUrl + requestParams);
        HttpResponse doRequest = null;
        try {
            doRequest = doRequest(method, hostUrl, requestParams, formParams, map);
        } catch (Exception e) {
            Log.d("HttpUtil", "streamRequest exception = " + e.toString());
        }
        if (doRequest == null) {
            throw new ServerException("HTTP_EXCEPTION");
        }
        return doRequest;
    }

    /**
     * Never throws. It returns null when opening, writing or reading fails, when no body stream is
     * available, or, for POST, when buildFormParams rejects the parameters. httpResponse is never
     * assigned, so the final return always yields null on those paths.
     */
    private static HttpResponse doRequest(HttpMethod httpMethod, String hostUrl, String requestParams, String[] formParams, Map map) {
        HttpResponse httpResponse = null;
        // GET puts formParams into the query string. POST, the only other value, sends them as the
        // body and keeps the URL path-only.
        if (httpMethod == HttpMethod.GET) {
            HttpsURLConnection httpsURLConnection = null;
            try {
                // If buildUrl returns null, the URL constructor throws and the catch below leaves
                // the result null.
                httpsURLConnection = (HttpsURLConnection) new URL(buildUrl(hostUrl, requestParams, formParams)).openConnection();
                addHeaders(map, httpsURLConnection);
                httpsURLConnection.connect();
                HttpResponse response = new HttpResponse();
                response.statusCode = httpsURLConnection.getResponseCode();
                LogUtil.info("HttpUtil", "code = " + response.statusCode);
                // For statuses of 400 or more, HttpURLConnection.getInputStream throws, so the
                // error stream is read instead; this keeps the error body available to parseError.
                InputStream bodyStream = response.statusCode >= 400
                        ? httpsURLConnection.getErrorStream()
                        : httpsURLConnection.getInputStream();
                if (bodyStream != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Copies the stream in 1024-byte chunks until read returns -1. An empty body
                    // gives an empty array, not null, so getBody still works.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = bodyStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    bodyStream.close();
                    response.body = byteArrayOutputStream.toByteArray();
                    httpsURLConnection.disconnect();
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
        } else {
            HttpsURLConnection httpsURLConnection = null;
            InputStream bodyStream = null;
            try {
                // Passing null keeps the parameters out of the URL, which becomes host plus path
                // only.
                String url = buildUrl(hostUrl, requestParams, null);
                httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
                addHeaders(map, httpsURLConnection);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setConnectTimeout(20000);
                httpsURLConnection.setReadTimeout(20000);
                // Must be set before getOutputStream, which opens the body for writing.
                httpsURLConnection.setDoOutput(true);
                StringBuffer buildFormParams = buildFormParams(formParams);
                // buildFormParams returns null only for an odd-length array or an encoding
                // failure; then nothing is sent and the result is null. An empty buffer is still
                // written, giving an empty body.
                if (buildFormParams != null) {
                    LogUtil.info("HttpUtil", "str_params length = " + buildFormParams.length());
                    // The body is sent as UTF-8. Content-Type is present only if the caller's
                    // header map supplies it.
                    httpsURLConnection.getOutputStream().write(buildFormParams.toString().getBytes("UTF-8"));
                    httpsURLConnection.getOutputStream().flush();
                    HttpResponse response = new HttpResponse();
                    response.statusCode = httpsURLConnection.getResponseCode();
                    Log.i("HttpUtil", "code = " + response.statusCode);
                    bodyStream = response.statusCode >= 400
                            ? httpsURLConnection.getErrorStream()
                            : httpsURLConnection.getInputStream();
                    if (bodyStream != null) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = bodyStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                        bodyStream.close();
                        response.body = byteArrayOutputStream.toByteArray();
                        httpsURLConnection.disconnect();
                        return response;
                    }
                }
            } catch (Exception e2) {
                LogUtil.info("HttpUtil", e2.toString());
            } finally {
                // Covers an exception thrown after the stream was obtained; any error from this
                // close is logged, not rethrown.
                if (bodyStream != null) {
                    try {
                        bodyStream.close();
                    } catch (Exception e3) {
                        LogUtil.info("HttpUtil", e3.toString());
                    }
                }
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
        }
        return httpResponse;
    }

    /**
     * Expects a body shaped like {"Error":{"Code":...}}. Returns the Code string, or an empty
     * string when Error has no Code. It returns null when the body is not JSON, has no Error
     * object, or is null.
     */
    public static String parseError(HttpResponse httpResponse) {
        String code = null;
        try {
            String body = httpResponse.getBody();
            LogUtil.debug("HttpJsonParser", "parseError:" + body);
            try {
                code = new JSONObject(body).getJSONObject("Error").optString("Code");
            } catch (Exception e) {
                LogUtil.debug("HttpJsonParser", "parseError JSONException");
            }
            return code;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses an XML body with parseCodeFromXml and keeps the result only if it starts with USS,
     * ignoring case. Otherwise, including on parse failure, the code is built from the HTTP
     * status, so a 404 with no usable code gives USS-0xh404.
     */
    public static String extractErrorCode(HttpResponse httpResponse) {
        String code;
        int statusCode = httpResponse.getStatusCode();
        try {
            Reader stringReader = new StringReader(httpResponse.getBody());
            code = LenovoUtil.parseCodeFromXml(stringReader);
            stringReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            code = null;
        }
        LogUtil.debug("HttpUtil", "handleErrorRetStr code : " + code);
        if (code == null || !code.regionMatches(true, 0, "USS", 0, 3)) {
            code = "USS-0xh" + statusCode;
        }
        Log.d("HttpUtil", "handleErrorRetStr : " + code);
        return code;
    }

    /**
     * Builds a form body from name/value pairs. Values are URL-encoded, names are written as
     * given, pairs with a null name or value are skipped, and the trailing & is removed. {"a","x
     * y","b",null} gives a=x+y. A null array or one with fewer than two elements gives an empty
     * buffer, and an odd length gives null.
     */
    private static StringBuffer buildFormParams(String[] formParams) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            if (formParams != null && formParams.length >= 2) {
                if (formParams.length % 2 != 0) {
                    return null;
                }
                for (int i = 0; i < formParams.length; i += 2) {
                    if (!(formParams[i] == null || formParams[i + 1] == null)) {
                        stringBuffer.append(formParams[i]);
                        stringBuffer.append("=");
                        stringBuffer.append(URLEncoder.encode(formParams[i + 1], "UTF-8"));
                        stringBuffer.append("&");
                    }
                }
                if (stringBuffer.length() > 0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
            }
            return stringBuffer;
        } catch (Exception e) {
            LogUtil.info("HttpUtil", "make params error");
            return null;
        }
    }

    /**
     * addRequestProperty adds each value rather than replacing one already set. Keys and values
     * must be Strings; another type throws ClassCastException, which doRequest treats as a failed
     * request.
     */
    private static void addHeaders(Map map, HttpsURLConnection httpsURLConnection) {
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                httpsURLConnection.addRequestProperty(key, (String) map.get(key));
            }
        }
    }

    /**
     * Joins host, path and, when params has elements, a ? followed by encodeParams output. The +
     * and * replacements apply to the whole path. For params {"q","a b"}, encodeParams gives q=a+b
     * and the URL ends in ?q=a%20b. Any exception, including the odd-length
     * IllegalArgumentException from encodeParams, makes it return null.
     */
    private static String buildUrl(String hostUrl, String requestParams, String[] params) {
        String path;
        try {
            if (params == null || (params != null && params.length <= 0)) {
                path = requestParams;
            } else {
                path = requestParams + "?" + encodeParams(params);
            }
            return hostUrl + path.replace("+", "%20").replace("*", "%2A");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike buildFormParams, both names and values are encoded, and only a null value drops a
     * pair. A null name makes URLEncoder throw, which returns null. The odd-length check sits
     * outside the try, so that exception reaches the caller.
     */
    public static String encodeParams(String[] params) {
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Params must have an even number of elements.");
        }
        String encoded = "";
        boolean isFirst = true;
        try {
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] != null) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        encoded = encoded + "&";
                    }
                    encoded = encoded + URLEncoder.encode(params[i], "UTF-8") + "=" + URLEncoder.encode(params[i + 1], "UTF-8");
                }
            }
            // URLEncoder leaves * unchanged, so it is percent-encoded here. Spaces stay as +,
            // which buildUrl rewrites later.
            return encoded.replace("*", "%2A");
        } catch (Exception e) {
            return null;
        }
    }
}
