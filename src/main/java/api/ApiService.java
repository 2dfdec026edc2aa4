/*
 * Declares the server endpoints as a Retrofit interface. Each method's path is resolved against
 * the base URL given to createService, and every method returns an Observable of BaseObjectBean
 * that wraps its payload type. Calls made through ApiClient.getApiService run on the io scheduler,
 * are checked by BaseBeanTransformer and deliver their result on the main thread. Endpoints that
 * act on an account take access_token as a per-call header rather than from an interceptor, so
 * callers must pass the current token every time.
 */
package api;

import io.reactivex.Observable;

import com.zalredor.drivingrecorder.bean.AliOrderBean;
import com.zalredor.drivingrecorder.bean.BaseObjectBean;
import com.zalredor.drivingrecorder.bean.JourneyListBean;
import com.zalredor.drivingrecorder.bean.LocationListBean;
import com.zalredor.drivingrecorder.bean.LoginBean;
import com.zalredor.drivingrecorder.bean.PlayInfoBean;
import com.zalredor.drivingrecorder.bean.ProductBean;
import com.zalredor.drivingrecorder.bean.UpgradeConfig;
import com.zalredor.drivingrecorder.bean.UserInfoBean;
import com.zalredor.drivingrecorder.bean.WXOrderBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {


    @FormUrlEncoded
    @POST("checkRegister")
    Observable<BaseObjectBean<Boolean>> checkRegister(@Field("phone") String phone);


    /**
     * The field names sent to the server differ from the parameter names, for example telephone
     * and auth_code. Arguments bind by position, so swapping two String arguments still compiles
     * but sends each value under the wrong name.
     */
    @FormUrlEncoded
    @POST("signInsendSMS")
    Observable<BaseObjectBean<LoginBean>> signInWithSms(@Field("telephone") String telephone,
                                                               @Field("auth_code") String authCode,
                                                               @Field("serial_number") String serialNumber,
                                                               @Field("user_imei") String imei,
                                                               @Field("cid") String cid);

    /**
     * Takes only the phone number and the device identifier, with no access token, and returns a
     * String payload.
     */
    @FormUrlEncoded
    @POST("sendSMS")
    Observable<BaseObjectBean<String>> sendSms(@Field("telephone") String telephone,
                                                      @Field("user_imei") String imei);

    /**
     * wechatId is sent as openid and qqId as qqid. A null value is left out of the form rather
     * than sent.
     */
    @FormUrlEncoded
    @POST("youmengAuthLogin")
    Observable<BaseObjectBean<LoginBean>> loginWithYoumeng(@Field("openid") String wechatId,
                                                                  @Field("qqid") String qqId,
                                                                  @Field("nickname") String nickName,
                                                                  @Field("user_imei") String imei,
                                                                  @Field("cid") String cid);

    /**
     * Like the other sign-in calls, this returns a LoginBean. The password goes out as the
     * users_pass form field.
     */
    @FormUrlEncoded
    @POST("signInPhone")
    Observable<BaseObjectBean<LoginBean>> signInWithPhone(@Field("telephone") String telephone,
                                                                 @Field("users_pass") String password,
                                                                 @Field("user_imei") String imei,
                                                                 @Field("cid") String cid);


    /**
     * No access token is sent here; the request is identified only by telephone, serial_number and
     * auth_code in the form.
     */
    @FormUrlEncoded
    @POST("changePassword")
    Observable<BaseObjectBean<Boolean>> changePassword(@Field("telephone") String phone,
                                                              @Field("users_pass") String password,
                                                              @Field("serial_number") String serialNumber,
                                                              @Field("auth_code") String authCode);

    /**
     * The token goes in the access_token header, while the other arguments go into the form body.
     */
    @FormUrlEncoded
    @POST("userAPI/BindTelephone")
    Observable<BaseObjectBean<Boolean>> bindPhone(@Header("access_token") String accessToken,
                                                         @Field("telephone") String telephone,
                                                         @Field("serial_number") String serialNumber,
                                                         @Field("auth_code") String authCode);

    @FormUrlEncoded
    @POST("userAPI/setPassword")
    Observable<BaseObjectBean<Boolean>> setPassword(@Header("access_token") String accessToken,
                                                           @Field("users_pass") String password);

    /**
     * A GET with no body, so only the header identifies the user.
     */
    @GET("userAPI/getUserInfo")
    Observable<BaseObjectBean<UserInfoBean>> getUserInfo(@Header("access_token") String accessToken);


    /**
     * Uses the same openid, qqid and nickname fields as loginWithYoumeng, but under the user's
     * token, and returns a String payload.
     */
    @FormUrlEncoded
    @POST("userAPI/youmengAuthBinding")
    Observable<BaseObjectBean<String>> bindYoumeng(@Header("access_token") String accessToken,
                                                          @Field("openid") String wechatId,
                                                          @Field("qqid") String qqId,
                                                          @Field("nickname") String nickName);


    /**
     * A POST with no form fields, so Retrofit sends an empty request body. The Object payload is
     * parsed into Gson's generic maps, lists or primitives.
     */
    @POST("userAPI/wecahtAuthRemove")
    Observable<BaseObjectBean<Object>> removeWechatAuth(@Header("access_token") String accessToken);

    @POST("userAPI/qqAuthRemove")
    Observable<BaseObjectBean<Object>> removeQqAuth(@Header("access_token") String accessToken);

    @GET("userAPI/signoutPhone")
    Observable<BaseObjectBean<Object>> signOutPhone(@Header("access_token") String accessToken);

    @GET("userAPI/dellUser")
    Observable<BaseObjectBean<Object>> deleteUser(@Header("access_token") String accessToken);

    /**
     * The numbers are turned into form text by Retrofit's string conversion, not by the Gson
     * adapter, so DoubleTypeAdapter does not apply here. gpsTime is sent exactly as the caller
     * formats it.
     */
    @FormUrlEncoded
    @POST("userAPI/GPSRecord")
    Observable<BaseObjectBean<Object>> uploadGpsRecord(@Header("access_token") String accessToken,
                                                              @Field("direction") double direction,
                                                              @Field("gps_status") int gpsStatus,
                                                              @Field("gpstime") String gpsTime,
                                                              @Field("latitude") double latitude,
                                                              @Field("longitude") double longitude,
                                                              @Field("address") String address,
                                                              @Field("speed") double speed,
                                                              @Field("accuracy") double accuracy,
                                                              @Field("gps_type") int gpsType);

    /**
     * pageNo and pageSize are ints here, while getDrivingRecords takes a long pageNo. Both are
     * sent as plain decimal text.
     */
    @FormUrlEncoded
    @POST("userAPI/GetGPSRecordAppoint")
    Observable<BaseObjectBean<LocationListBean>> getGpsRecords(@Header("access_token") String accessToken,
                                                               @Field("start_time") String startTime,
                                                               @Field("end_time") String endTime,
                                                               @Field("pageNo") int pageNo,
                                                               @Field("pageSize") int pageSize);

    @FormUrlEncoded
    @POST("userAPI/GetDrivingRecord")
    Observable<BaseObjectBean<JourneyListBean>> getDrivingRecords(@Header("access_token") String accessToken,
                                                                  @Field("pageNo") long pageNo,
                                                                  @Field("pageSize") int pageSize);

    @FormUrlEncoded
    @POST("userAPI/DellDrivingRecord")
    Observable<BaseObjectBean<Object>> deleteDrivingRecord(@Header("access_token") String accessToken,
                                                                  @Field("drivingID") String drivingId);

    @GET("userAPI/giveVIP")
    Observable<BaseObjectBean<Object>> giveVip(@Header("access_token") String accessToken);



    @GET("getVersionControl")
    Observable<BaseObjectBean<UpgradeConfig>> getVersionControl(@Query("versionType")int versionType);


    @GET("userAPI/getBroadcastData")
    Observable<BaseObjectBean<PlayInfoBean>> getBroadcastData(@Header("access_token") String accessToken);

    /**
     * Each map entry becomes one form field. A null key or value in the map makes Retrofit fail
     * the call when the request is built, and an empty map sends an empty form.
     */
    @FormUrlEncoded
    @POST("userAPI/changuserParameter")
    Observable<BaseObjectBean<Object>> updateUserParameters(@Header("access_token") String accessToken,
                                                            @FieldMap Map<String, String> map);



    //订单及支付相关
    @POST("getProductInfo")
    Observable<BaseObjectBean<List<ProductBean>>> getProductInfo();

    /**
     * 微信app支付
     */
    @FormUrlEncoded
    @POST("userAPI/appPayWX")
    Observable<BaseObjectBean<WXOrderBean>> appPayWx(@Header("access_token") String accessToken,
                                                            @Field("product_id") String productId,
                                                            @Field("inviteCode") String inviteCode,
                                                            @Field("telephone") String phone);
    /**
     * 支付宝pay
     */
    @FormUrlEncoded
    @POST("userAPI/appPay")
    Observable<BaseObjectBean<AliOrderBean>> createPayOrder(@Header("access_token") String accessToken,
                                                            @Field("product_id") String productId,
                                                            @Field("inviteCode") String inviteCode,
                                                            @Field("telephone") String phone);

    /**
     * 支付宝二维码
     */
    @FormUrlEncoded
    @POST("userAPI/creatQRCode")
    Observable<BaseObjectBean<AliOrderBean>> createQrCode(@Header("access_token") String accessToken,
                                                                 @Field("product_id") String productId);

    /**
     * Unlike createQrCode, this takes outTradeNo instead of product_id and returns an Integer
     * payload.
     */
    @FormUrlEncoded
    @POST("userAPI/creatQRCodeBack")
    Observable<BaseObjectBean<Integer>> queryQrCodeStatus(@Header("access_token") String accessToken,
                                                                 @Field("outTradeNo") String outTradeNo);
}
