/*
 * Builds OkHttp Request objects for GET and POST without executing them. The parameterised GET
 * overload and both POST overloads add client_type=1, an Accept: application/json header and, when
 * DataCenter.user holds a non-empty token, a Bearer Authorization header. GET parameters are
 * appended to the URL as a query string. POST parameters go into a form-encoded body, and the
 * two-argument POST overload delegates to the three-argument one with no list fields.
 */
package com.base.utils;

import android.text.TextUtils;

import com.base.DataCenter;
import com.raldero.app.bean.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestUtils {
    /**
     * 创建Get请求
     *
     * @param url
     * @return
     */
    public static Request createGetRequest(String url) {
        // The URL-only overload builds a bare GET with no client_type, Accept or Authorization
        // header.
        final Request.Builder builder = new Request.Builder();//构建Request.Builder
        builder.url(url);
        Request request = builder.build();
        return request;
    }

    /**
     * 创建Get请求
     *
     * @param url
     * @param urlParams
     * @return
     */
    public static Request createGetRequest(String url, HashMap<String, String> urlParams) {
        if (urlParams != null) {
            // client_type is written into the caller's map, so that map is changed and any
            // client_type already in it is replaced. Values are appended as given, with no
            // encoding, in HashMap iteration order, which is unspecified: {a=1} may give
            // url?a=1&client_type=1 or url?client_type=1&a=1.
            urlParams.put("client_type", "1");
            Set<String> keys = urlParams.keySet();
            int i = 0;
            for (String key : keys) {
                // The first key gets '?' and the rest '&', so url must not already carry a query
                // string.
                if (i == 0) {
                    url += "?" + key + "=" + urlParams.get(key);
                } else {
                    url += "&" + key + "=" + urlParams.get(key);
                }
                i++;
            }
        } else {
            // With a null map the query holds only client_type.
            url += "?client_type=1";
        }
        final Request.Builder builder = new Request.Builder();//构建Request.Builder
        builder.url(url);
        LogUtils.e("print", "get url" + url);

        // The token is read from DataCenter.user when the request is built, so a request built
        // before login carries no Authorization header even if it is sent later.
        UserBean user = DataCenter.user;
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            builder.addHeader("Authorization", "Bearer " + user.getToken());
            // Only a masked marker is logged, not the token itself.
            LogUtils.e("print", "get headers Authorization Bearer ***");
        }
        builder.addHeader("Accept", "application/json");
        LogUtils.e("print", "get headers Accept application/json");

        Request request = builder.build();
        return request;
    }


    /**
     * 创建post请求
     *
     * @param url
     * @param formParams
     * @return
     */
    public static Request createPostRequest(String url, HashMap<String, String> formParams) {
        return createPostRequest(url, formParams, null);

    }

    /**
     * 创建post请求
     *
     * @param url
     * @param formParams
     * @param formMParams
     * @return
     */
    public static Request createPostRequest(String url, HashMap<String, String> formParams, HashMap<String, ArrayList<String>> formMParams) {

        LogUtils.e("print", "post url" + url);

        RequestBody body;

        FormBody.Builder bodyBuilder = new FormBody.Builder();

        if (formParams != null) {
            Set<String> keys = formParams.keySet();
            for (String key : keys) {
                bodyBuilder.add(key, formParams.get(key));
                LogUtils.e("print", "post params " + key + " " + formParams.get(key));
            }
        }
        // Each list value is added under the same key, giving repeated fields such as ids=1&ids=2.
        // Null lists are skipped.
        if (formMParams != null) {
            Set<String> keys = formMParams.keySet();
            for (String key : keys) {
                ArrayList<String> values = formMParams.get(key);
                if (values != null) {
                    for (String v : values) {
                        bodyBuilder.add(key, v);
                        LogUtils.e("print", "post arrays " + key + " " + v);
                    }
                }
            }
        }
        // client_type is added after all caller fields, so a caller-supplied client_type is sent
        // twice rather than replaced.
        bodyBuilder.add("client_type", "1");
        LogUtils.e("print", "post params client_type 1");

        body = bodyBuilder.build();

        final Request.Builder builder = new Request.Builder();//构建Request.Builder
        builder.url(url);
        builder.post(body);

        UserBean user = DataCenter.user;
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            builder.addHeader("Authorization", "Bearer " + user.getToken());
            LogUtils.e("print", "post headers Authorization Bearer ***");
        }
        builder.addHeader("Accept", "application/json");
        LogUtils.e("print", "post headers Accept application/json");

        Request request = builder.build();
        return request;
    }

}
