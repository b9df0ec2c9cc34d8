/*
 * Wraps every HTTP call. The request body is encrypted and packed into an AppRequest envelope with
 * a channel, a sign and a check hash, and identity and timestamp headers are added. On the way
 * back, the data field of a successful JSON response is decrypted in place. One token and one
 * timestamp are read per call and shared by the envelope and the headers, so both describe the
 * same moment. The key is fixed when the interceptor is built.
 */
package app.network;

import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.ralvemex.shortplayu.MintsApplication;
import com.ralvemex.shortplayu.mvp.model.AppRequest;
import com.ralvemex.shortplayu.utils.AesUtil;
import com.ralvemex.shortplayu.utils.Base64Util;
import com.ralvemex.shortplayu.utils.HashUtil;
import com.ralvemex.shortplayu.utils.LogUtils;
import com.ralvemex.shortplayu.utils.MetaDataReader;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import app.bootstrap.UserManager;
import app.config.AppVersion;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public class AuthInterceptor implements Interceptor {

    private String key = "";

    public AuthInterceptor(String key) {
        this.key = key;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read on each call, so a login or logout takes effect on the next request.
        String token = UserManager.getInstance().getToken();

        long timestamp = System.currentTimeMillis();
        String channel = getChannelName();

        // 加密请求
        request = encryptRequest(request, token, timestamp, channel);
        // 添加请求头
        request = addHeaders(request, token, timestamp, channel);

        Response response = chain.proceed(request);
        // 解密响应
        response = decryptResponse(response);
        return response;
    }

    private boolean shouldProcess(Request request) {
        return true;
    }

    /**
     * Joins the CHANNEL_NAME meta-data value and the HumeSDK channel with an underscore, so store
     * and x give store_x; an empty SDK channel leaves store alone.
     */
    private String getChannelName() {
        String channelName = MetaDataReader.INSTANCE.readMetaData(MintsApplication.getContext(),"CHANNEL_NAME");
        try {
            String autoChannel = HumeSDK.getChannel(MintsApplication.getContext());
            if (!TextUtils.isEmpty(autoChannel)) {
                channelName = channelName + "_" + autoChannel;
            }
        } catch (Exception e) {
            // A failing SDK lookup is only printed, and the meta-data value is used alone.
            e.printStackTrace();
        }
        return channelName ;
    }

    private Response decryptResponse(Response response) throws IOException {
        // Error statuses pass through untouched, so their bodies are never decrypted.
        if (!response.isSuccessful()) return response;
        Request request = response.request();
        if (!shouldProcess(request)) return response;
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Buffering the whole body lets it be read as a string; reading from a clone keeps the
        // buffer intact, so the catch block can log the raw text again.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();
        // The platform default charset applies only when the response declares none.
        Charset charset = Charset.defaultCharset();
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }
        String content = buffer.clone().readString(charset);
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing or null data field leaves the body as received. Otherwise data must
            // decrypt to a JSON object; an array or a plain value fails parsing, and the body
            // stays as received.
            if (!jsonObject.isNull("data")) {
                JSONObject dataObject = new JSONObject(AesUtil.decrypt(jsonObject.get("data").toString(), key));
                jsonObject.put("data", dataObject);
                content = jsonObject.toString();
            }
        } catch (Exception e) {
            LogUtils.logPair("OkHttpInterceptor", "json解密失败。url：" + request.url().toString() + "\n\n  响应报文：" + buffer.clone().readString(charset));
            e.printStackTrace();
        }
        // Rebuilt from content, which holds either the decrypted JSON or the text as received,
        // under the original content type.
        ResponseBody body = ResponseBody.create(contentType, content);
        return response.newBuilder().body(body).build();
    }

    private Request encryptRequest(Request request, String token, long timestamp, String channel) throws IOException {
        RequestBody requestBody = request.body();
        // Requests without a body skip the envelope but still get the headers.
        if (requestBody == null) {
            return request;
        }
        // 要加密的请求内容
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);

        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = requestBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }
        String plainContent = buffer.readString(charset);

        String data = plainContent;
        // An empty body stays empty instead of being encrypted, but it is still wrapped and
        // signed.
        if (shouldProcess(request) && !TextUtils.isEmpty(plainContent)) {
            data = AesUtil.encrypt(plainContent, key);
        }

        // The prefix stays inside this method: the envelope and sign use android_store_x, while
        // the channel header added later carries store_x.
        channel = "android_" + channel;
        //签名
        String signString = token + ":" + channel + ":" + timestamp;
        // Sign covers token, channel and timestamp, for example abc:android_store_x:1000; a null
        // token becomes the text null.
        String sign = HashUtil.hash(signString);
        // the check hash is taken over the unencrypted body
        String check = HashUtil.hash(signString + ":" + plainContent);

        AppRequest appRequest = new AppRequest();
        appRequest.setChannel(channel);
        appRequest.setSign(sign);
        appRequest.setCheck(check);
        appRequest.setData(data);

        RequestBody encryptedRequestBody = RequestBody.create(contentType, new Gson().toJson(appRequest));
        // The envelope always replaces the body and the method becomes POST, with the original
        // content type kept.
        return request.newBuilder().post(encryptedRequestBody).build();
    }

    /**
     * new-session carries a hash of the timestamp and last-session its Base64 text, both from the
     * same timestamp as the sign.
     */
    private Request addHeaders(Request request, String token, long timestamp, String channel) throws UnsupportedEncodingException {
        return request.newBuilder()
                .addHeader("version", AppVersion.instance.get().getVersion())
                .addHeader("token", token)
                .addHeader("pkgName", "com.ralvemex.shortplayu")
                .addHeader("channel", channel)
                .addHeader("new-session", HashUtil.hash(String.valueOf(timestamp)))
                .addHeader("last-session", Base64Util.encode(String.valueOf(timestamp).getBytes("UTF-8")))
                .build();
    }

}
