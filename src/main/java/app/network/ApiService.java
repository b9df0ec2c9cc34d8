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

import q6.a_2;
import q6.o_2;

import r6.b_2;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Endpoints whose responses are wrapped in BaseResponse and returned as b_2. Paths have no leading
 * slash, so Retrofit resolves them under the base URL's path. They are sent exactly as spelled, so
 * the spelling must match the server.
 */
public interface ApiService {

    @o_2("api/vedioV1/reportIndex")
    b_2<BaseResponse<Object>> reportIndex(@a_2 Map<String, Object> map);


    @o_2("api/vedioV1/autoList")
    b_2<BaseResponse<BannerList>> getAutoList();


    //获取信息流
    @o_2("api/vedioV1/getIndexList")
    b_2<BaseResponse<IndexList>> getIndexList(@a_2 Map<String, Object> map);

    @o_2("api/vedioV1/vedio4List")
    b_2<BaseResponse<BannerList>> getVideo4List(@a_2 Map<String, Object> map);

    //显示转盘
    @o_2("api/vedioV1/getTurnConfig")
    b_2<BaseResponse<NineListBean>> getTurnConfig();

    /**
     * The data arrives as a raw JsonObject, so callers read its fields by name.
     */
    @o_2("api/vedioV1/showVedio4")
    b_2<BaseResponse<JsonObject>> getShowVedio();

    @o_2("api/vedioV1/vedio4Msg")
    b_2<BaseResponse<RecommendBannerList>> getVideo4Msg(@a_2 Map<String, Object> map);

    @o_2("api/vedioV1/listByType")
    b_2<BaseResponse<BannerList>> getBannerList(@a_2 Map<String, Object> map);

    @o_2("api/vedioV1/collect")
    b_2<BaseResponse<Object>> collectVideo(@a_2 Map<String, Object> map);

    @o_2("api/vedioV1/unlockByAd")
    b_2<BaseResponse<IndexList>> unlockByAd(@a_2 Map<String, Object> map);

    @o_2("api/vedioV1/collectList")
    b_2<BaseResponse<BannerList>> getCollectList();

    @o_2("api/vedioV1/cancelCollect")
    b_2<BaseResponse<Object>> cancelCollect(@a_2 Map<String, Object> map);

    @o_2("api/vedioV1/types")
    b_2<BaseResponse<HotStyleTypesList>> getTypes();

    @o_2("api/vip/getVipProducts/appv2")
    b_2<BaseResponse<VipBean>> getVipProducts(@a_2 Map<String, Object> map);

    //获取支付参数
    @o_2("api/vip/getVipPayParams")
    b_2<BaseResponse<WxPayParamBean>> getVipPayParams(@a_2 Map<String, Object> map);

    @o_2("api/vedioV1/history")
    b_2<BaseResponse<BannerList>> getVedioHistory();

    @o_2("api/vip/getOrderList")
    b_2<BaseResponse<OrderRecordBean>> getOrderList();

    @o_2("api/vedioV1/feedback")
    b_2<BaseResponse<Object>> sendFeedback(@a_2 Map<String, Object> map);

    @o_2("api/vedioV1/reportOpenAdEcpm")
    b_2<BaseResponse<Object>> reportOpenAdEcpm(@a_2 Map<String, Object> map);


    @o_2("api/vip/queryVipOrder")
    b_2<BaseResponse<Object>> queryVipOrder(@a_2 Map<String, Object> map);

    @o_2("api/vip/payError")
    b_2<BaseResponse<Object>> payError(@a_2 Map<String, Object> map);




    @o_2("api/user/visitorlogin")
    b_2<BaseResponse<UserBean>> visitorlogin(@a_2 Map<String, Object> map);

    @o_2("api/user/sendMobileCode")
    b_2<BaseResponse<Object>> sendMobileCode(@a_2 Map<String, Object> map);

    @o_2("api/user/mobilelogin")
    b_2<BaseResponse<UserBean>> mobilelogin(@a_2 Map<String, Object> map);


    @o_2("api/user/baseMsg")
    b_2<BaseResponse<UserBean>> userInfo(@a_2 Map<String, Object> map);


    @o_2("api/vedioV1/topTabs/v0821")
    b_2<BaseResponse<BannerList>> getTopTabs();



    /**
     * The configuration is also returned as a raw JsonObject, not a typed model.
     */
    @o_2("api/vedioV1/confs")
    b_2<BaseResponse<JsonObject>> getConfs();


    @o_2("api/vedioV1/firstVedio")
    b_2<BaseResponse<IndexList>> getFirstVedio();

    @o_2("api/vedioV1/orders")
    b_2<BaseResponse<BannerList>> getOrders();


    @o_2("appNa/checkUpgrade")
    b_2<BaseResponse<Version>> checkUpgrade(@a_2 Map<String, Object> map);

    @o_2("api/vip/unSign")
    b_2<BaseResponse<JsonObject>> unSign();

    @o_2("api/user/saveTerminalInfo")
    b_2<BaseResponse<Object>> saveTerminalInfo(@a_2 Map<String, Object> map);


    @o_2("api/vip/reqfundV1")
    b_2<BaseResponse<JsonObject>> requestRefund(@a_2 Map<String, Object> map);





    /**
     * Builds the service: client timeouts and retry first, then the auth interceptor, then Gson
     * conversion and the Rx call adapter.
     */
    class ApiServiceFactory {

        public static ApiService create(Context context) {

            // Connect, read and write each time out after 20 seconds; failed connections are
            // retried.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);

            // One key serves both directions: it encrypts request data and decrypts response data.
            AuthInterceptor interceptor = new AuthInterceptor(AesUtil.getKey());

            // Registered as an application interceptor, so it runs once per call. The converter
            // therefore parses the response after its data field has been decrypted.
            builder.interceptors().add(interceptor);

            OkHttpClient client = builder.build();

            // The trailing slash is needed for the relative endpoint paths to append under this
            // path instead of replacing its last segment.
            String baseUrl = "https://api.shortvideo.example/camera-api/" ;

            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.d())
                    .build();

            return retrofit.create(ApiService.class);
        }
    }

}
