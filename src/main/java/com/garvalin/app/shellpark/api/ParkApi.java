/*
 * Builds signed JSON requests for each backend endpoint and posts them to a fixed gateway. Most
 * methods follow the same steps. They bump the shared static requestCounter and pass the request
 * object, endpoint path, token, appVersion and counter value to RequestSigner.buildParams. They
 * then serialise the result with fastjson and post it through the HttpClient singleton with the
 * caller's callback. The int they return is the counter value that was signed as the sequence
 * number, so callers can match it to a response. File uploads and enqueue go straight to
 * HttpClient or RequestQueue without signing or counting.
 */
package com.garvalin.app.shellpark.api;

import com.alibaba.fastjson.JSON;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.HttpClient;
import com.garvalin.app.libhttp.RequestQueue;
import com.garvalin.app.libhttp.ResponseListener;
import com.garvalin.app.libhttp.sign.RequestSigner;
import com.garvalin.app.shellpark.vo.AdvertCoverListRequest;
import com.garvalin.app.shellpark.vo.BindCarRequest;
import com.garvalin.app.shellpark.vo.DeleteAddressRequest;
import com.garvalin.app.shellpark.vo.DeleteCarRequest;
import com.garvalin.app.shellpark.vo.GetTemporaryPaymentRequest;
import com.garvalin.app.shellpark.vo.InsertAddressRequest;
import com.garvalin.app.shellpark.vo.LoginRequest;
import com.garvalin.app.shellpark.vo.ModifyPwdRequest;
import com.garvalin.app.shellpark.vo.ModifyUserInfoRequest;
import com.garvalin.app.shellpark.vo.MyParkRecordRequest;
import com.garvalin.app.shellpark.vo.MyTransactionRequest;
import com.garvalin.app.shellpark.vo.ParkingLotsDetailRequest;
import com.garvalin.app.shellpark.vo.ParkingLotsListRequest;
import com.garvalin.app.shellpark.vo.PlaceOrderRequest;
import com.garvalin.app.shellpark.vo.QueryTempFeeRequest;
import com.garvalin.app.shellpark.vo.RegisterRequest;
import com.garvalin.app.shellpark.vo.SelectMonthlyCardOrderRequest;
import com.garvalin.app.shellpark.vo.SwitchFreePwdPaymentRequest;
import com.garvalin.app.shellpark.vo.UpdateAddressRequest;
import com.garvalin.app.shellpark.vo.UserSwitchFreePasswordPaymentRequest;
import com.garvalin.app.shellpark.vo.VerificationCodeRequest;
import com.garvalin.app.shellpark.vo.WankeAuthRequest;
import com.garvalin.app.shellpark.vo.WankeBuildingRequest;
import com.garvalin.app.shellpark.vo.WankeHouseNumRequest;

import java.io.File;

/**
 * 车场主板所有接口的定义。
 * <p/>
 * 所有接口统一以post的方式请求。
 */
public class ParkApi {
    private static final String TAG = ParkApi.class.getSimpleName();

    private ParkApi() {
    }

    /**
     * Version string signed into every request; requests built before setAppVersion is called
     * carry this default.
     */
    private static String appVersion = "1.1.1";

    public static void setAppVersion(String appVersion) {
        ParkApi.appVersion = appVersion;
    }

    /**
     * 递增的序列号。
     */
    private static int requestCounter = 0;

    /**
     *
     * <b>功能描述：</b>验证码<br><br>
     */
    public static int sendSmsCode(VerificationCodeRequest params, HttpCallback callback) {
        // The counter advances once here, so the signed sequence number and the returned id are
        // equal: starting from 0, this call signs "1" and returns 1.
        requestCounter++;
        // Public endpoint, so an empty string is signed as the token.
        String json = JSON.toJSONString(RequestSigner.buildParams(params, "/core/app/public/sendSmsAuthcode.do", "", appVersion, String.valueOf(requestCounter)));
        HttpClient.getInstance().post("https://gateway.service.example/core/app/public/sendSmsAuthcode.do", json, callback);
        return requestCounter;
    }

    /**
     *
     * <b>功能描述：</b>登录<br><br>
     */
    public static int login(LoginRequest params, HttpCallback callback) {
        requestCounter++;
        // The counter advances twice: once by the statement above and once by the pre-increment
        // inside valueOf. The signed value still equals the returned one: starting from 0,
        // requestCounter++ gives 1 and ++requestCounter gives 2, so "2" is signed and 2 is
        // returned. Every later method built this way, postRequest included, follows the same
        // pattern.
        String json = JSON.toJSONString(RequestSigner.buildParams(params, "/core/app/public/userLogin.do", "", appVersion, String.valueOf(++requestCounter)));
        HttpClient.getInstance().post("https://gateway.service.example/core/app/public/userLogin.do", json, callback);
        return requestCounter;
    }

    /**
     *
     * <b>功能描述：</b>注册<br><br>
     */
    public static int register(RegisterRequest params, HttpCallback callback) {
        requestCounter++;
        String json = JSON.toJSONString(RequestSigner.buildParams(params, "/core/app/public/userRegister.do", "", appVersion, String.valueOf(++requestCounter)));
        HttpClient.getInstance().post("https://gateway.service.example/core/app/public/userRegister.do", json, callback);
        return requestCounter;
    }

    /**
     *
     * <b>功能描述：</b>修改密码<br><br>
     */
    public static int modifyPassword(ModifyPwdRequest params, HttpCallback callback) {
        requestCounter++;
        String json = JSON.toJSONString(RequestSigner.buildParams(params, "/core/app/public/modifyPwd.do", "", appVersion, String.valueOf(++requestCounter)));
        HttpClient.getInstance().post("https://gateway.service.example/core/app/public/modifyPwd.do", json, callback);
        return requestCounter;
    }

    public static int getHomePage(ParkingLotsListRequest params, String token, HttpCallback callback) {
        requestCounter++;
        // Although the path is public, the caller's token is signed into this request.
        String json = JSON.toJSONString(RequestSigner.buildParams(params, "/core/app/public/homePage.do", token, appVersion, String.valueOf(++requestCounter)));
        HttpClient.getInstance().post("https://gateway.service.example/core/app/public/homePage.do", json, callback);
        return requestCounter;
    }


    public static int getHomeAdverts(AdvertCoverListRequest params, HttpCallback callback) {
        requestCounter++;
        // Signs null as the token rather than the empty string used by sendSmsCode and the other
        // public calls; how the two differ is decided inside RequestSigner.
        String json = JSON.toJSONString(RequestSigner.buildParams(params, "/core/app/public/homeAdvert.do", null, appVersion, String.valueOf(++requestCounter)));
        HttpClient.getInstance().post("https://gateway.service.example/core/app/public/homeAdvert.do", json, callback);
        return requestCounter;
    }

    public static int getMonthCard(String token, HttpCallback callback) {
        requestCounter++;
        // No request object exists for this endpoint, so buildParams receives null in its place.
        String json = JSON.toJSONString(RequestSigner.buildParams(null, "/core/app/private/monthCard.do", token, appVersion, String.valueOf(++requestCounter)));
        HttpClient.getInstance().post("https://gateway.service.example/core/app/private/monthCard.do", json, callback);
        return requestCounter;
    }

    public static int refreshUserInfo(String token, HttpCallback callback) {
        requestCounter++;
        String json = JSON.toJSONString(RequestSigner.buildParams(null, "/core/app/private/refreshUserInfo.do", token, appVersion, String.valueOf(++requestCounter)));
        HttpClient.getInstance().post("https://gateway.service.example/core/app/private/refreshUserInfo.do", json, callback);
        return requestCounter;
    }


    /**
     * Shared path for the remaining endpoint methods. suffix is both the path given to the signer
     * and the text appended to the gateway base, so it must start with a slash, e.g.
     * "/core/app/private/userCar.do". Returns the same sequence number that was signed into the
     * body.
     */
    public static int postRequest(String suffix, String token, Object params, HttpCallback callback) {
        requestCounter++;
        String json = JSON.toJSONString(RequestSigner.buildParams(params, suffix, token, appVersion, String.valueOf(++requestCounter)));
        HttpClient.getInstance().post("https://gateway.service.example" + suffix, json, callback);
        return requestCounter;
    }


    public static int getWankeBuilding(WankeBuildingRequest params, String token, HttpCallback callback) {
        return postRequest("/core/app/private/wankeBuilding.do", token, params, callback);
    }

    public static int getUserParkRecord(MyParkRecordRequest params, String token, HttpCallback callback) {
        return postRequest("/core/app/private/userParkRecord.do", token, params, callback);
    }


    /**
     * The sequence number from postRequest is dropped, so callers of this method get no id to
     * correlate; modifyUserInfo and getParkingLotDetail behave the same way.
     */
    public static void getUserTransaction(MyTransactionRequest params, String token, HttpCallback callback) {
        postRequest("/core/app/private/userTransaction.do", token, params, callback);
    }

    public static int getWankeHouse(WankeHouseNumRequest params, String token, HttpCallback callback) {
        return postRequest("/core/app/private/wankeHouse.do", token, params, callback);
    }

    public static int authWanke(WankeAuthRequest params, String token, HttpCallback callback) {
        return postRequest("/core/app/private/wankeAuth.do", token, params, callback);
    }

    public static int getUserCar(String token, HttpCallback callback) {
        return postRequest("/core/app/private/userCar.do", token, null, callback);
    }

    public static int checkUpdate(HttpCallback callback) {
        // Public endpoint with no body object, signed with an empty token.
        return postRequest("/core/app/public/checkUpdate.do", "", null, callback);
    }

    /**
     * From here on most methods take the token before params, the reverse of the earlier
     * getWankeBuilding-style signatures; check argument order when adding calls.
     */
    public static int bindCar(String token, BindCarRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/bindCarNo.do", token, params, callback);
    }


    public static int deleteCar(String token, DeleteCarRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/delCar.do", token, params, callback);
    }

    public static void uploadUserImg(String token, File file, HttpCallback callback) {
        // Multipart upload that skips RequestSigner and the counter; the token is handed to
        // uploadFile directly.
        HttpClient.getInstance().uploadFile("https://gateway.service.example/core/file/uploadUserImg.do", token, file, callback);
    }

    public static void uploadLicense(File frontImgFile, File backImgFile, HttpCallback callback) {
        // Both images go in one call, front then back, with no token and no sequence number.
        File[] files = {frontImgFile, backImgFile};
        HttpClient.getInstance().uploadFiles("https://gateway.service.example/core/file/uploadLicense.do", files, callback);
    }

    public static void modifyUserInfo(String token, ModifyUserInfoRequest params, HttpCallback callback) {
        postRequest("/core/app/private/modifyUserInfo.do", token, params, callback);
    }


    public static int deleteUserAddress(String token, DeleteAddressRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/deleteUserAddress.do", token, params, callback);
    }


    public static int selectUserAddress(String token, HttpCallback callback) {
        return postRequest("/core/app/private/selectUserAddress.do", token, null, callback);
    }

    public static int insertUserAddress(String token, InsertAddressRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/insertUserAddress.do", token, params, callback);
    }

    public static int updateUserAddress(String token, UpdateAddressRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/updateUserAddress.do", token, params, callback);
    }

    public static int getTemporaryPayment(String token, GetTemporaryPaymentRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/tempFee.do", token, params, callback);
    }


    public static int selectMonthlyCardOrder(String token, SelectMonthlyCardOrderRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/queryRechargeFeeRule.do", token, params, callback);
    }

    public static void enqueue(String url, ResponseListener listener) {
        // Only hands the url and listener to the RequestQueue singleton; nothing is signed,
        // counted or serialised here.
        RequestQueue.getInstance().enqueue(url, listener);
    }


    public static int placeOrder(String token, PlaceOrderRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/tempAndChargePay.do", token, params, callback);
    }


    public static void getParkingLotDetail(ParkingLotsDetailRequest params, HttpCallback callback) {
        // Public endpoint signed with a null token.
        postRequest("/core/app/public/carParkInfo.do", null, params, callback);
    }

    public static int switchFreePwdPayment(String token, SwitchFreePwdPaymentRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/carSecretPayment.do", token, params, callback);
    }


    public static int switchAliFreePwdPayment(String token, UserSwitchFreePasswordPaymentRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/aliSecretPayment.do", token, params, callback);
    }


    public static int querySecretPayment(String token, HttpCallback callback) {
        return postRequest("/core/app/private/querySecretPayment.do", token, null, callback);
    }


    public static int logOut(String token, HttpCallback callback) {
        return postRequest("/core/app/private/logOut.do", token, null, callback);
    }

    /**
     * @Description 首页数据
     */
    public static int getHome(String token, HttpCallback callback) {
        // Same path as getHomePage, but sends null instead of a ParkingLotsListRequest.
        return postRequest("/core/app/public/homePage.do", token, null, callback);
    }


    /**
     * @Description 查询临时缴费金额
     */
    public static int queryTempFee(String token, QueryTempFeeRequest params, HttpCallback callback) {
        return postRequest("/core/app/private/selectCarTempFee.do", token, params, callback);
    }


    /**
     * /core/app/private/yitianHome.do
     */
    public static int getYitianHome(String token, HttpCallback callback) {
        return postRequest("/core/app/private/yitianHome.do", token, null, callback);
    }
}
