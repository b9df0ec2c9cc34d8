/*
 * Declares the server's POST endpoints as a Retrofit interface and builds their implementation.
 * GsonConverterFactory turns map bodies into JSON. AuthInterceptor then wraps each request body in
 * a signed, encrypted envelope, adds headers, and decrypts the data field of successful responses.
 * GsonConverterFactory finally parses the result into BaseResponse. The factory fixes the
 * interceptor's key and the timeouts once for each service it creates.
 */
package app.network;

import android.content.Context;

import com.ralvemex.shortplayu.mvp.model.BannerList;
import com.ralvemex.shortplayu.mvp.model.BaseResponse;
import com.ralvemex.shortplayu.mvp.model.HotStyleTypesList;
import com.ralvemex.shortplayu.mvp.model.IndexList;
import com.ralvemex.shortplayu.mvp.model.NineListBean;
import com.ralvemex.shortplayu.mvp.model.OrderRecordBean;
import com.ralvemex.shortplayu.mvp.model.RecommendBannerList;
import com.ralvemex.shortplayu.mvp.model.UserBean;
import com.ralvemex.shortplayu.mvp.model.Version;
import com.ralvemex.shortplayu.mvp.model.VipBean;
import com.ralvemex.shortplayu.mvp.model.WxPayParamBean;
import com.ralvemex.shortplayu.utils.AesUtil;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Endpoints whose responses are wrapped in BaseResponse and returned as an Observable. Paths have
 * no leading slash, so Retrofit resolves them under the base URL's path. They are sent exactly as
 * spelled, so the spelling must match the server.
 */
public interface ApiService {

    /**
     * A BaseResponse<Object> leaves data as whatever Gson builds for untyped JSON, such as maps
     * and lists, so no model type is checked.
     */
    @POST("api/vedioV1/reportIndex")
    Observable<BaseResponse<Object>> reportIndex(@Body Map<String, Object> map);


    @POST("api/vedioV1/autoList")
    Observable<BaseResponse<BannerList>> getAutoList();


    //获取信息流
    @POST("api/vedioV1/getIndexList")
    Observable<BaseResponse<IndexList>> getIndexList(@Body Map<String, Object> map);

    @POST("api/vedioV1/vedio4List")
    Observable<BaseResponse<BannerList>> getVideo4List(@Body Map<String, Object> map);

    //显示转盘
    @POST("api/vedioV1/getTurnConfig")
    Observable<BaseResponse<NineListBean>> getTurnConfig();

    /**
     * JsonObject keeps data as a raw Gson tree, so callers read fields by name and a renamed
     * server field isn't caught at parse time.
     */
    @POST("api/vedioV1/showVedio4")
    Observable<BaseResponse<JsonObject>> getShowVedio();

    @POST("api/vedioV1/vedio4Msg")
    Observable<BaseResponse<RecommendBannerList>> getVideo4Msg(@Body Map<String, Object> map);

    @POST("api/vedioV1/listByType")
    Observable<BaseResponse<BannerList>> getBannerList(@Body Map<String, Object> map);

    @POST("api/vedioV1/collect")
    Observable<BaseResponse<JsonObject>> collectVideo(@Body Map<String, Object> map);

    @POST("api/vedioV1/unlockByAd")
    Observable<BaseResponse<IndexList>> unlockByAd(@Body Map<String, Object> map);

    @POST("api/vedioV1/collectList")
    Observable<BaseResponse<BannerList>> getCollectList();

    @POST("api/vedioV1/cancelCollect")
    Observable<BaseResponse<JsonObject>> cancelCollect(@Body Map<String, Object> map);

    @POST("api/vedioV1/types")
    Observable<BaseResponse<HotStyleTypesList>> getTypes();

    @POST("api/vip/getVipProducts/appv2")
    Observable<BaseResponse<VipBean>> getVipProducts(@Body Map<String, Object> map);

    //获取支付参数
    @POST("api/vip/getVipPayParams")
    Observable<BaseResponse<WxPayParamBean>> getVipPayParams(@Body Map<String, Object> map);

    @POST("api/vedioV1/history")
    Observable<BaseResponse<BannerList>> getVedioHistory();

    @POST("api/vip/getOrderList")
    Observable<BaseResponse<OrderRecordBean>> getOrderList();

    @POST("api/vedioV1/feedback")
    Observable<BaseResponse<Object>> sendFeedback(@Body Map<String, Object> map);

    @POST("api/vedioV1/reportOpenAdEcpm")
    Observable<BaseResponse<Object>> reportOpenAdEcpm(@Body Map<String, Object> map);


    @POST("api/vip/queryVipOrder")
    Observable<BaseResponse<Object>> queryVipOrder(@Body Map<String, Object> map);

    @POST("api/vip/payError")
    Observable<BaseResponse<Object>> payError(@Body Map<String, Object> map);




    /**
     * AuthInterceptor reads the token from UserManager on every call, so a token returned by a
     * login only affects later requests once it is stored there.
     */
    @POST("api/user/visitorlogin")
    Observable<BaseResponse<UserBean>> visitorlogin(@Body Map<String, Object> map);

    @POST("api/user/sendMobileCode")
    Observable<BaseResponse<Object>> sendMobileCode(@Body Map<String, Object> map);

    @POST("api/user/mobilelogin")
    Observable<BaseResponse<UserBean>> mobilelogin(@Body Map<String, Object> map);


    @POST("api/user/baseMsg")
    Observable<BaseResponse<UserBean>> userInfo(@Body Map<String, Object> map);


    @POST("api/vedioV1/topTabs/v0821")
    Observable<BaseResponse<BannerList>> getTopTabs();



    @POST("api/vedioV1/confs")
    Observable<BaseResponse<JsonObject>> getConfs();


    @POST("api/vedioV1/firstVedio")
    Observable<BaseResponse<IndexList>> getFirstVedio();

    @POST("api/vedioV1/orders")
    Observable<BaseResponse<BannerList>> getOrders();


    /**
     * The only path outside api/; it still resolves under the base URL and goes through the same
     * interceptor.
     */
    @POST("appNa/checkUpgrade")
    Observable<BaseResponse<Version>> checkUpgrade(@Body Map<String, Object> map);

    @POST("api/vip/unSign")
    Observable<BaseResponse<JsonObject>> unSign();

    @POST("api/user/saveTerminalInfo")
    Observable<BaseResponse<Object>> saveTerminalInfo(@Body Map<String, Object> map);


    @POST("api/vip/reqfundV1")
    Observable<BaseResponse<JsonObject>> requestRefund(@Body Map<String, Object> map);





    /**
     * Builds a new OkHttp client, interceptor and Retrofit instance on every create call; nothing
     * is cached between calls.
     */
    class ApiServiceFactory {

        public static final String BASE_URL_PROPERTY = "shortplayu.baseUrl";

        public static ApiService create(Context context) {

            // Retry on connection failure lets OkHttp repeat a request over another route after a
            // connect error; connect, read and write each give up after 20 seconds.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);

            AuthInterceptor interceptor = new AuthInterceptor(AesUtil.getKey());

            // As an application interceptor it sees each call once, before OkHttp's own retries
            // and redirects, and those retries resend the request it already rebuilt.
            builder.interceptors().add(interceptor);

            OkHttpClient client = builder.build();

            // The trailing slash is needed for the relative endpoint paths to append under this
            // path instead of replacing its last segment. Runs and tests set BASE_URL_PROPERTY.
            String baseUrl = System.getProperty(BASE_URL_PROPERTY, "https://api.shortvideo.example/camera-api/");

            // Retrofit.Builder.baseUrl throws IllegalArgumentException when the URL path doesn't
            // end in a slash, so a property value without one fails here. The converter is this
            // package's GsonConverterFactory, and the RxJava adapter returns Observables that run
            // the call on the subscribing thread.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            // Retrofit checks each method's annotations when that method is first called, so a
            // malformed endpoint fails then rather than here.
            return retrofit.create(ApiService.class);
        }
    }

}
