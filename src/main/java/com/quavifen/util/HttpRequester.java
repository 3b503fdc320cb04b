/*
 * Sends blocking HTTP requests to ApiConfig.BASE_URL plus a caller's path and returns the reply as
 * one String. Every method follows the same steps. It builds a fresh DefaultHttpClient with
 * 20-second connect and read timeouts, adds form fields, query pairs or headers, executes the
 * request, then shuts the client's connection manager down, so no connection outlives a call. A
 * 200 reply returns the UTF-8 body. Any other status, or any exception caught inside the try,
 * returns a fixed Chinese message, so callers receive body text and error text through the same
 * String.
 */
package com.quavifen.util;

import android.content.Context;
import android.net.Uri;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequester {
    /**
     * Posts paramsMap as a UTF-8 application/x-www-form-urlencoded body with no auth headers. Each
     * value becomes text through toString(), so {page: 2} sends page=2. A null value throws
     * NullPointerException while the pair list is built, before the try, so it reaches the caller
     * instead of becoming one of the error messages.
     */
    public String postForm(Map<String, Object> paramsMap, String path) {
        String result = "";
        String url = ApiConfig.BASE_URL + path;
        Logger.logVerbose("http", url);
        HttpClient client = new DefaultHttpClient();

        // 20 * 1000 ms means 20 seconds to open the connection, then at most 20 seconds of silence
        // while reading. The two expiries map to different messages in the catches below.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        List params = new ArrayList();
        Iterator it = paramsMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            params.add(new BasicNameValuePair(key, paramsMap.get(key).toString()));
        }
        HttpPost post = new HttpPost(url);
        try {
            // UrlEncodedFormEntity percent-encodes names and values as UTF-8, so Chinese text in a
            // value survives. It sits inside the try because this constructor declares
            // UnsupportedEncodingException.
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = client.execute(post);
            HttpEntity entityResponse = response.getEntity();
            // Only status 200 counts as success. A 201, 204, 302 or 404 all return the "failed to
            // connect to server" text, and whatever body came with them is not read.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                // EntityUtils uses the charset named in the response's Content-Type and falls back
                // to UTF-8 only when none is given.
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);
                Logger.logInfo("result", "uril is :" + url);
            } else {
                Logger.logInfo("result", response.getStatusLine().getStatusCode() + "=====");
                // This means "failed to connect to server". Callers that compare against these
                // literals must match them character for character.
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {

            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        // Every exception thrown inside the try is caught, so this line runs on success, on a bad
        // status and on each caught failure. It closes the connections this one-off client opened.
        client.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Sends a POST with an empty body. The access-token header carries the token, and the deviceid
     * header carries DeviceInfo.getDeviceId(context). Status and exception handling match
     * postForm.
     */
    public String postWithToken(Context context, String token, String path) {
        String result = "";

        String url = ApiConfig.BASE_URL + path;
        Logger.logVerbose("http", url);
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        HttpPost post = new HttpPost(url);
        post.addHeader("access-token", token);
        post.addHeader("deviceid", DeviceInfo.getDeviceId(context));
        try {
            HttpResponse response = client.execute(post);
            HttpEntity entityResponse = response.getEntity();
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);
                Logger.logInfo("result", "uril is :" + url);
            } else {
                Logger.logInfo("result", response.getStatusLine().getStatusCode() + "=====");
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {

            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        client.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Works like postForm, but adds both headers and expands List values. For example, {ids: [3,
     * 7], name: "a"} becomes ids[]=3, ids[]=7 and name=a before encoding. An empty list
     * contributes no pair, so its key disappears from the body.
     */
    public String postFormWithToken(Context context, String token, Map<String, Object> paramsMap,
                                    String path) {
        String result = "";
        String url = ApiConfig.BASE_URL + path;
        Logger.logVerbose("http", url);
        HttpClient client = new DefaultHttpClient();

        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        List params = new ArrayList();
        Iterator it = paramsMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (paramsMap.get(key) instanceof List) {
                List list = (List) paramsMap.get(key);
                for (Object obj : list) {
                    // Each element is sent through its own toString(), and a null element throws
                    // NullPointerException before the try.
                    params.add(new BasicNameValuePair(key + "[]", obj.toString()));
                }
            } else {
                params.add(new BasicNameValuePair(key, paramsMap.get(key).toString()));
            }
        }
        HttpPost post = new HttpPost(url);
        post.addHeader("access-token", token);
        post.addHeader("deviceid", DeviceInfo.getDeviceId(context));
        try {
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = client.execute(post);
            HttpEntity entityResponse = response.getEntity();
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);
                Logger.logInfo("result", "uril is :" + url);
            } else {
                Logger.logInfo("result", response.getStatusLine().getStatusCode() + "=====");
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {

            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        client.getConnectionManager().shutdown();

        return result;
    }

    /**
     * POSTs to BASE_URL + path with no body and no headers, using the same status and exception
     * mapping as the other methods.
     */
    public String post(String path) {
        String result = "";
        String url = ApiConfig.BASE_URL + path;
        Logger.logVerbose("http", url);
        HttpClient client = new DefaultHttpClient();

        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        HttpPost post = new HttpPost(url);
        try {
            HttpResponse response = client.execute(post);

            HttpEntity entityResponse = response.getEntity();
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);
                Logger.logInfo("result", "uril is :" + url);
            } else {
                Logger.logInfo("result", response.getStatusLine().getStatusCode() + "=====");
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {

            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        client.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Sends a GET with map as the query string. Pairs follow the map's iteration order, so a
     * HashMap gives no fixed order. The "?" is appended before the loop, so an empty map still
     * yields BASE_URL + path + "?".
     */
    public String getWithParams(Map<String, Object> map, String path) {
        String result = "";
        String url = ApiConfig.BASE_URL + path;
        Logger.logVerbose("http", url);
        Logger.logInfo("result", url);
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        List params = new ArrayList();
        Iterator it = map.keySet().iterator();
        url += "?";
        while (it.hasNext()) {
            String key = (String) it.next();
            Logger.logInfo("result", key + "-----" + map.get(key).toString());
            // Each pair ends with "&", so {a: 1, b: 2} gives "?a=1&b=2&". Names and values are
            // percent-encoded as UTF-8, so a space, "&", "=" or Chinese text stays in its value.
            url += (Uri.encode(key) + "=" + Uri.encode(map.get(key).toString()) + "&");
            params.add(new BasicNameValuePair(key, map.get(key).toString()));
        }
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entityResponse = response.getEntity();
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);
                Logger.logInfo("result", "uril is :" + url);
            } else {
                Logger.logInfo("result", response.getStatusLine().getStatusCode() + "=====");
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {

            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        client.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Builds the query string exactly as getWithParams does, then adds the access-token and
     * deviceid headers. The different log tags make no difference, because the Logger methods have
     * empty bodies.
     */
    public String getWithTokenAndParams(Context context, String token, Map<String, Object> map, String path) {
        String result = "";
        String url = ApiConfig.BASE_URL + path;
        Logger.logVerbose("http", url);
        Logger.logInfo("result", url);
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        List params = new ArrayList();
        Iterator it = map.keySet().iterator();
        url += "?";
        while (it.hasNext()) {
            String key = (String) it.next();
            Logger.logInfo("result", key + "-----" + map.get(key).toString());
            url += (Uri.encode(key) + "=" + Uri.encode(map.get(key).toString()) + "&");
            params.add(new BasicNameValuePair(key, map.get(key).toString()));
        }
        HttpGet get = new HttpGet(url);
        get.addHeader("access-token", token);
        get.addHeader("deviceid", DeviceInfo.getDeviceId(context));
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entityResponse = response.getEntity();
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);
                Logger.logInfo("subjectBannerResult", "uril is :" + url);
            } else {
                Logger.logInfo("subjectBannerResult", response.getStatusLine().getStatusCode() + "=====");
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {

            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        client.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Plain GET of BASE_URL + path. Any query must already be inside path.
     */
    public String get(String path) {
        String result = "";
        String url = ApiConfig.BASE_URL + path;
        Logger.logVerbose("http", url);
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        // HttpGet parses url with URI.create before the try, so a raw space or another illegal URI
        // character in path throws IllegalArgumentException to the caller instead of returning a
        // message.
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entityResponse = response.getEntity();
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);

            } else {
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {

            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        client.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Sends a GET carrying only the deviceid header and no token.
     */
    public String getWithDeviceId(Context context, String path) {
        String result = "";
        String url = ApiConfig.BASE_URL + path;
        Logger.logVerbose("http", url);
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        HttpGet get = new HttpGet(url);
        get.addHeader("deviceid", DeviceInfo.getDeviceId(context));
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entityResponse = response.getEntity();
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);
            } else {
                Logger.logVerbose("getRequest", "code:" + response.getStatusLine().getStatusCode());
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        client.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Sends a GET with both the access-token and deviceid headers, the authenticated form of
     * get().
     */
    public String getWithToken(Context context, String token, String path) {
        String result = "";
        String url = ApiConfig.BASE_URL + path;
        Logger.logVerbose("http", url);
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        HttpGet get = new HttpGet(url);
        get.addHeader("access-token", token);
        get.addHeader("deviceid", DeviceInfo.getDeviceId(context));
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entityResponse = response.getEntity();
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);
            } else {
                Logger.logVerbose("getRequest", "code:" + response.getStatusLine().getStatusCode());
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        client.getConnectionManager().shutdown();
        return result;

    }

    /**
     * Sends an HTTP POST. The intended verb travels as the _method=put query pair, and the body
     * fields are form-encoded as in postForm. token and _method are appended straight after path
     * with no separator, so path must end where a query pair may follow. For example, path
     * "user/5?" and token "abc" give BASE_URL + "user/5?token=abc&_method=put".
     */
    public String put(String path, String token, Map<String, Object> map) {
        String result = "";
        String url = ApiConfig.BASE_URL + path + "token=" + token + "&_method=put";
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        List params = new ArrayList();
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            params.add(new BasicNameValuePair(key, map.get(key).toString()));
        }
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = client.execute(post);
            HttpEntity entityResponse = response.getEntity();
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);
                Logger.logInfo("result", "uril is :" + url);
            } else {
                Logger.logInfo("result", response.getStatusLine().getStatusCode() + "=====");
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {

            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        client.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Uses the same override scheme as put, with _method=delete and no body. For example, path
     * "user/5?" and token "abc" give BASE_URL + "user/5?token=abc&_method=delete".
     */
    public String delete(String path, String token) {
        String result = "";
        String url = ApiConfig.BASE_URL + path + "token=" + token + "&_method=delete";
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
        HttpPost post = new HttpPost(url);
        try {
            HttpResponse response = client.execute(post);
            HttpEntity entityResponse = response.getEntity();
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(entityResponse, HTTP.UTF_8);
                Logger.logInfo("result", "uril is :" + url);
            } else {
                Logger.logInfo("result", response.getStatusLine().getStatusCode() + "=====");
                result = "连接服务器失败";
            }
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            result = "连接超时";
        } catch (SocketTimeoutException ex) {

            ex.printStackTrace();
            result = "请求超时";
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "网络异常";
        }
        client.getConnectionManager().shutdown();
        return result;
    }

}
