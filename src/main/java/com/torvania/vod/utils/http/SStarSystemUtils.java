/*
 * Builds the signed HTTP requests, WebSocket addresses and QR-code links the TV client uses to
 * reach its song-selection and bullet-screen server. Each public http* method collects its
 * non-empty arguments through SStarParams, adds the shared default headers and hands off to
 * httpPostInner or httpGetInner. Those helpers stamp a fresh timestamp, sign the sorted parameters
 * with SHA-256 over a secret key, cancel any in-flight request to the same URL and send the call.
 * The retrying overloads wrap the caller's callback, repeat failed calls one second apart on
 * MyApplication.HANDLER, and pass every reply through checkResponse, which updates the static
 * interval when the server reports a timestamp error. QR links carry a "sea" value: JSON encrypted
 * with AES and encoded as unpadded URL-safe Base64.
 */
package com.torvania.vod.utils.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.torvania.vod.MyApplication;
import com.torvania.vod.dao.PlaySongInfo;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.db.SingerQuery;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.utils.DateUtil;
import com.torvania.vod.utils.MD5Util;
import com.torvania.vod.utils.StringUtil;
import com.torvania.vod.utils.log.KLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SStarSystemUtils {
    private static final String FORMAT = "AES";
    /**
     * PKCS7Padding is resolved through the BouncyCastle provider, which is registered before every
     * Cipher.getInstance call. ECB takes no IV, so the same plaintext and key always give the same
     * ciphertext.
     */
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";
    private static final String ENCODE = "UTF-8";
    /**
     * Must stay exactly 16 characters: AES_ECB_PKCS7_encode rejects any other length, and
     * encodeSeaValue then returns an empty string.
     */
    private static final String AES_ECB_SEA_KEY = "REPLACE_ME_16CHR";//AES加密用的验证key，跟http协议用的验证key不同

    /**
     * Parameter names that httpPostInner and httpGetInner remove and add back on every send,
     * including every retry.
     */
    private static final String SIGN = "sign";
    private static final String TIMESTAMP = "timestamp";

    /**
     * Signer for every REST request. The two WebSocket builders pass their own SStarSha256Encrypt
     * instead, which gives the same result.
     */
    private static ISStarEncrypt DefaultEncrupt = new SStarSha256Encrypt();

    //这个做全局变量用，用于记录服务器和本地时间的时间戳差值
    public static long interval = 0;

    /**
     * Keys into SstarSystemMap. getStarDefaultHeaders only ever sends Sstar_System_TV, which maps
     * to "tv".
     */
    public static final int Sstar_System_KTV = 0;
    public static final int Sstar_System_LIVEH = 1;
    public static final int Sstar_System_BAR = 2;
    public static final int Sstar_System_HOME = 3;
    public static final int Sstar_System_TV = 4;
    public static final int Sstar_System_APPBS = 5;

    /**
     * Returns a new map on each call, so a caller can change it without affecting other requests.
     * The body is form-encoded and the system header is fixed to the TV entry.
     */
    public static Map<String,String> getStarDefaultHeaders() {
        Map<String,String> header = new HashMap<>();
        header.put("Content-Type","application/x-www-form-urlencoded");
        header.put("Sstar-Platform", AppConstants.System.PLATFORM);
        header.put("Sstar-System",SstarSystemMap.INSTANCE.getValue(Sstar_System_TV));
        header.put("App-Version",getAppVersion());
        return header;
    }

    /**
     * Cache for getAppVersion; it stays empty until the first call fills it.
     */
    private static String app_version = "";

    /**
     * The host comes from the vod.api.host system property when that is set, otherwise from the
     * default. The URL_* strings below are built once at class load, so a later assignment to
     * URL_SSTAR_HOST reaches only getWechatWss and getBapingAndBarrageWss, which parse it on each
     * call.
     */
    public static String URL_SSTAR_HOST = System.getProperty("vod.api.host", "https://api.vod-service.example");
    public static String URL_GETCODE = URL_SSTAR_HOST+"/bulletscreen/vod/getcode";
    public static String URL_VODBOOTUP = URL_SSTAR_HOST+"/bulletscreen/vod/bootup";
    public static String URL_VODOPEN = URL_SSTAR_HOST+"/bulletscreen/vod/open";
    public static String URL_VODCLOSE = URL_SSTAR_HOST+"/bulletscreen/vod/close";
    public static String URL_GETQRCODE = URL_SSTAR_HOST+"/bulletscreen/vod/songparametricqrcode";
    public static String URL_GAMERESULT = URL_SSTAR_HOST+"/bulletscreen/game/result";
    public static String URL_GAMEQUIT = URL_SSTAR_HOST+"/bulletscreen/game/quit";
    public static String URL_GAMESOUND = URL_SSTAR_HOST+"/bulletscreen/game/sound";
    public static String URL_GETFAVORITELIST = URL_SSTAR_HOST+"/selectsong/favorite/vodlist";
    public static String URL_FAVORITE = URL_SSTAR_HOST+"/selectsong/favorite/vodoperation";
    public static String URL_GETOSSTOKEN = URL_SSTAR_HOST+"/bulletscreen/work/getossststoken";
    public static String URL_VIPLIST = URL_SSTAR_HOST+"/bulletscreen/vod/vip";
    public static String URL_VIPRESULT = URL_SSTAR_HOST+"/bulletscreen/vod/vip-result";
    public static String URL_TRENDLIST = URL_SSTAR_HOST+"/selectsong/vodsong/selectedplaylist";
    public static String URL_TRENDLIST_SONG = URL_SSTAR_HOST+"/selectsong/vodsong/selectedsong";
    public static String URL_THEMELIST = URL_SSTAR_HOST+"/selectsong/vodsong/themeplaylist";
    public static String URL_VARIETYLIST = URL_SSTAR_HOST+"/selectsong/vodsong/varietyplaylist";
    public static String URL_SONGLIST = URL_SSTAR_HOST+"/selectsong/vodsong/song";
    public static String URL_SINGERLIST = URL_SSTAR_HOST+"/selectsong/vodsong/singer";
    public static String URL_HOTSONGLIST = URL_SSTAR_HOST+"/selectsong/vodsong/monthhotsonglist";
    public static String URL_NEWSONGLIST = URL_SSTAR_HOST+"/selectsong/vodsong/newsonglist";
    public static String URL_FREESONGLIST = URL_SSTAR_HOST+"/selectsong/vodsong/freesong";
    public static String URL_SUBMIT_SELECTSONGINFO = URL_SSTAR_HOST + "/selectsong/select/vodselectsong";
    public static String URL_SUBMIT_PLAYSONGINFO = URL_SSTAR_HOST + "/selectsong/select/vodplayfinish";
    public static String URL_SONGWEBURL = URL_SSTAR_HOST + "/selectsong/vodsong/songweburl";
    public static String URL_RECOVERPARTY = URL_SSTAR_HOST + "/bulletscreen/vod/recover-party";
    public static String URL_OPINION = URL_SSTAR_HOST + "/bulletscreen/vod/opinion-url";
    public static String URL_SYN_TIME = URL_SSTAR_HOST + "/bulletscreen/vod/getnowtime";
    public static String URL_CHECK_VIP_CODE = URL_SSTAR_HOST + "/bulletscreen/vip/tv/verify-coupon";
    public static String URL_EXCHANGE_VIP_CODE = URL_SSTAR_HOST + "/bulletscreen/vip/tv/coupon";
    public static String URL_VIP_ACTIVITY = URL_SSTAR_HOST + "/bulletscreen/vod/vip-activity";

    /**
     * Fluent builder for request parameters. getValues hands back the live map, and the send
     * helpers then change that map by adding timestamp and sign.
     */
    public static class SStarParams {
        private Map<String,String> mParams = new HashMap<>();

        /**
         * Null and empty values are skipped, so optional arguments drop out of both the request
         * and the signature. A key put twice keeps its last non-empty value.
         */
        public SStarParams put(String key,String value) {
            if (!TextUtils.isEmpty(value)) {
                mParams.put(key,value);
            }
            return this;
        }

        /**
         * Copied entries overwrite keys that are already set, so a key in params replaces one from
         * an earlier put. A null or empty map leaves the builder unchanged.
         */
        public SStarParams putAll(Map<String,String> params) {
            if (params != null && params.size() > 0) {
                mParams.putAll(params);
            }
            return this;
        }

        public Map<String,String> getValues() {
            return mParams;
        }
    }

    /**
     * Builds the version string once and caches it in app_version. Every call yields the same
     * fixed value, vendor-tv-1.0.28.13.
     */
    private static String getAppVersion() {
        if (!TextUtils.isEmpty(app_version)) {
            return app_version;
        }

        String version = "vendor";
        app_version = version + "-tv" + "-" + "1.0.28.13";
        return app_version;
    }

    /**
     * 获取签名
     * @param map
     * @return
     */
    public static String getSign(Map<String,String> map) {
        // Shortcut that signs with a new SStarSha256Encrypt, the same algorithm that
        // DefaultEncrupt uses.
        return getSign(map,new SStarSha256Encrypt());
    }

    /**
     * Copies the entries into a TreeMap, so keys are joined in ascending string order whatever the
     * input map's order, and skips any entry whose key or value is null or empty. For example,
     * {timestamp=100, store_id=12, room_id=""} becomes store_id=12&timestamp=100 before hashing. A
     * null encrypt returns an empty string. An empty map gives an empty source, which process
     * still hashes.
     */
    public static String getSign(Map<String,String> map,ISStarEncrypt encrypt) {
        Map<String,String> treeMap = new TreeMap<>();
        for (Map.Entry<String,String> entry : map.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                treeMap.put(entry.getKey(), entry.getValue());
            }
        }

        // first suppresses the leading separator, so & appears only before the second and later
        // pairs.
        boolean first = true;
        String signValue = "";
        for (Map.Entry<String,String> entry : treeMap.entrySet()) {
            if (first) {
                first = false;
            } else {
                signValue = signValue + "&";
            }
            signValue = signValue + entry.getKey() + "=" + entry.getValue();
        }

        if (encrypt != null) {
            return encrypt.process(signValue);
        }

        return "";
    }

    /**
     * Appends AppConstants.System.SIGN_KEY to the joined pairs and hashes the result through
     * MD5Util.getSHA256. An empty source hashes the key alone.
     */
    public static class SStarSha256Encrypt implements ISStarEncrypt {
        @Override
        public String process(String source) {
            String sign_key = AppConstants.System.SIGN_KEY;
            source = !TextUtils.isEmpty(source) ? (source + sign_key) : sign_key;
            return MD5Util.getSHA256(source);
        }
    }

    /**
     * base64加密使用AES ECB PKCS7Padding算法
     * @param json 待加密字符串
     * @return 返回base64加密的字符串
     */
    public static String encodeSeaValue(String json) {
        // Returns an empty string when encryption fails, for instance on a key that is not 16
        // characters. Callers then put an empty sea into their URLs rather than failing.
        byte[] aesValue = AES_ECB_PKCS7_encode(json,AES_ECB_SEA_KEY);
        if (aesValue == null) {
            KLog.e("getSeaValue: aes calc error");
            return "";
        }

        // URL_SAFE swaps + and / for - and _, NO_WRAP keeps the output on one line, and the
        // trailing = padding is stripped so the value fits in a query parameter as is. Example: 20
        // bytes of JSON pad to 32 bytes of ciphertext, which encode to 44 characters ending in one
        // =, leaving 43.
        String base64 = Base64.encodeToString(aesValue, Base64.URL_SAFE | Base64.NO_WRAP);
        base64 = base64.replaceAll("=","");

        return base64;
    }

    /**
     * AES ECB PKCS7Pading加密算法
     *
     * @param str
     * @param secret
     * @return
     */
    private static byte[] AES_ECB_PKCS7_encode(String str, String secret) {
        // A null secret, or one that is not 16 characters, yields null, which encodeSeaValue turns
        // into an empty string. The check counts characters, while the key bytes come from
        // getBytes in the default charset, so the key is 128 bits when each character encodes to
        // one byte.
        if (secret == null) {
            KLog.e("AES_ECB_PKCS7_encode: secret null");
            return null;
        }

        if (secret.length() != 16) {//AES 密钥支持16、24、32字节,但是此处目前使用的是16字节
            KLog.e("AES_ECB_PKCS7_encode: not 128");
            return null;
        }

        try {
            // Registers BouncyCastle so the PKCS7Padding transformation can be found. addProvider
            // returns -1 and changes nothing when a provider of that name is already installed, so
            // repeating it on each call has no further effect.
            Security.addProvider(new BouncyCastleProvider());

            final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            final byte[] raw = secret.getBytes();

            SecretKeySpec key = new SecretKeySpec(raw, FORMAT);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] bs = str.getBytes("utf-8");
            // doFinal pads the plaintext to a multiple of 16 bytes and adds a full extra block
            // when the length already is one; for example, 16 bytes in gives 32 bytes out.
            return cipher.doFinal(bs);// padding 操作
        } catch (Exception e) {
            // Any provider, key or encoding failure is printed and falls through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * AES ECB PKCS7Pading解密算法
     * @param byteS
     * @param secret
     * @return
     */
    private static String AES_ECB_PKCS7_decode(byte[] byteS, String secret) {
        // Starts as an empty string, so null input, a wrong key or a padding failure all return ""
        // instead of throwing. No key length is checked here; a key of the wrong length makes init
        // throw, and that exception is caught the same way.
        String decrypt = "";
        try {
            if (byteS == null) {
                KLog.e("AES_ECB_PKCS7_decode: str null");
                return "";
            }

            Security.addProvider(new BouncyCastleProvider());

            final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // Key bytes are taken as UTF-8 here, so the decoder matches the encoder's key whenever
            // the secret is ASCII.
            SecretKeySpec key = new SecretKeySpec(secret.getBytes("UTF-8"), FORMAT);
            cipher.init(Cipher.DECRYPT_MODE, key);
            decrypt = new String(cipher.doFinal(byteS), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypt;
    }

    /**
     * The hardware argument is sent under the key light. The request goes once through the
     * non-retrying helper, so a failure reaches callback at once and the reply skips
     * checkResponse.
     */
    public static void httpVodOpen(String store_id,String room_id,String hardware,StringCallback callback) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("room_id",room_id)
                .put("light",hardware)
                .getValues();
        httpPostInner(URL_VODOPEN,params,getStarDefaultHeaders(),callback);
    }

    /**
     * Single attempt. party_id is left out of the request when it is empty.
     */
    public static void httpVodClose(String store_id,String room_id,String party_id,StringCallback callback) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("room_id",room_id)
                .put("party_id",party_id)
                .getValues();

        httpPostInner(URL_VODCLOSE,params,getStarDefaultHeaders(),callback);
    }

    /**
     * Returns "" for an empty sea. Otherwise it signs sea together with the current server
     * timestamp and puts that same timestamp string into the query, so the query carries exactly
     * the values that were hashed.
     */
    public static String getWechatWss(String sea) {
        if (TextUtils.isEmpty(sea)) {
            return "";
        }

        // Read once and used for both the sign and the query, so the two values cannot differ
        // across a second boundary.
        String serverTimeInSecond = DateUtil.getServerTimeInSecond();

        String sign = SStarSystemUtils.getSign(new SStarSystemUtils.SStarParams()
                .put("sea",sea)
                .put(TIMESTAMP,serverTimeInSecond)
                .getValues(),new SStarSystemUtils.SStarSha256Encrypt());

        Uri.Builder builder = new Uri.Builder();
        Uri host = Uri.parse(URL_SSTAR_HOST);
        // An http host gives ws, and any other scheme, including https, gives wss. The authority
        // (host and port) is reused unchanged, and the path becomes /wss/tv/selectsong.
        builder.scheme("http".equals(host.getScheme()) ? "ws" : "wss").encodedAuthority(host.getEncodedAuthority()).appendPath("wss").appendPath("tv").appendPath("selectsong")
                .appendQueryParameter("sea",sea)
                .appendQueryParameter(TIMESTAMP,serverTimeInSecond)
                .appendQueryParameter(SIGN,sign);
        Uri build = builder.build();
        String url = build.toString();
        KLog.i("微信点歌websocket地址："+url);
        return url;
    }

    /**
     * Built the same way as getWechatWss; only the last path segment, bulletscreen, differs.
     */
    public static String getBapingAndBarrageWss(String sea) {
        if (TextUtils.isEmpty(sea)) {
            return "";
        }

        String serverTimeInSecond = DateUtil.getServerTimeInSecond();

        String sign = SStarSystemUtils.getSign(new SStarSystemUtils.SStarParams()
                .put("sea",sea)
                .put(TIMESTAMP,serverTimeInSecond)
                .getValues(),new SStarSystemUtils.SStarSha256Encrypt());

        Uri.Builder builder = new Uri.Builder();
        Uri host = Uri.parse(URL_SSTAR_HOST);
        builder.scheme("http".equals(host.getScheme()) ? "ws" : "wss").encodedAuthority(host.getEncodedAuthority()).appendPath("wss").appendPath("tv").appendPath("bulletscreen")
                .appendQueryParameter("sea",sea)
                .appendQueryParameter(TIMESTAMP,serverTimeInSecond)
                .appendQueryParameter(SIGN,sign);
        Uri build = builder.build();
        String url = build.toString();
        KLog.i("爆屏、游戏websocket地址："+url);
        return url;
    }

    /**
     * Up to five attempts in total before callback.onError runs.
     */
    public static void httpGetQrcode(String store_id,String room_id,String party_id,StringCallback callback) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("room_id",room_id)
                .put("party_id",party_id)
                .getValues();
        httpPostInner(URL_GETQRCODE,params,getStarDefaultHeaders(),callback,5);
    }

    /**
     * Returns "" when store_id or room_id is empty. The JSON also carries a fixed store value of
     * sep and a timestamp, and then becomes the encrypted sea. company is appended as plain text.
     */
    public static String getBapingQrCode(String store_id,String room_id,String company) {
        if (TextUtils.isEmpty(store_id) || TextUtils.isEmpty(room_id)) {
            return "";
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("store_id",store_id);
        jsonObject.addProperty("room_id",room_id);
        jsonObject.addProperty("store","sep");
        // The timestamp comes from DateUtil.getServerTimeInSecond, the same source the signed
        // requests use.
        jsonObject.addProperty(TIMESTAMP,DateUtil.getServerTimeInSecond());

        String json = jsonObject.toString();
        // If encryption fails, sea is empty, but the URL is still built and ends in sea=.
        String sea = SStarSystemUtils.encodeSeaValue(json);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("api.vod-service.example").appendPath("wechat").appendPath("index.html")
                .appendQueryParameter("company",company)
                .appendQueryParameter("sea",sea);
        Uri build = builder.build();
        String url = build.toString();
        KLog.i("爆屏、弹幕二维码："+url);
        return url;
    }

    /**
     * 生成游戏二维码
     * @param store_id
     * @param room_id
     * @param company
     * @param type 游戏类型
     * @return
     */
    public static String getGameQrCode(String store_id,String room_id,String company,String type) {
        if (TextUtils.isEmpty(store_id) || TextUtils.isEmpty(room_id)) {
            return "";
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("store_id",store_id);
        jsonObject.addProperty("room_id",room_id);
        jsonObject.addProperty("store","sep");
        jsonObject.addProperty(TIMESTAMP,DateUtil.getServerTimeInSecond());

        String json = jsonObject.toString();
        String sea = SStarSystemUtils.encodeSeaValue(json);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("api.vod-service.example").appendPath("game").appendPath("startgame.html")
                .appendQueryParameter("company",company)
                .appendQueryParameter("type",type)
                .appendQueryParameter("sea",sea);
        Uri build = builder.build();
        String url = build.toString();
        KLog.i("游戏 (type="+type+") 二维码："+url);
        return url;
    }

    /**
     * Up to five attempts. Each reply goes through checkResponse before callback sees it.
     */
    public static void httpVodBootUp(String store_id,String room_id,String hardware,String request_type,String song_type,StringCallback callback) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("room_id",room_id)
                .put("hardware",hardware)
                .put("request_type",request_type)
                .put("song_type",song_type)
                .getValues();
        httpPostInner(URL_VODBOOTUP,params,getStarDefaultHeaders(),callback,5);
    }

    /**
     * maxTimes -1 never counts down to zero, so a failing request is retried every second until it
     * succeeds, and callback.onError is never called.
     */
    public static void httpVodGetCode(String store_id,String mac,String board,StringCallback callback) {
        Map<String,String> params = new SStarParams()
                .put("cpu",board)//cpu参数实际传递是board值
                .put("mac",mac)
                .put("store_id",store_id)
                .getValues();
        httpGetInner(URL_GETCODE,params,getStarDefaultHeaders(),callback,-1);
    }

    /**
     * offset and limit become the from and size strings, which put always keeps, since even 0
     * becomes "0". Entries from ServerManager.dbParamMap go in last and override any key of the
     * same name set above.
     */
    public static void httpCollectList(String aliasid,int offset,int limit,String store_id,StringCallback callback) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("unionid",aliasid)
                .put("from",""+offset)
                .put("size",""+limit)
                .putAll(ServerManager.dbParamMap)
                .getValues();
        httpGetInner(URL_GETFAVORITELIST,params,getStarDefaultHeaders(),callback,2);
    }

    /**
     * 对一首歌进行收藏操作
     * @param store_id
     * @param option 操作类型
     * @param song_id 歌曲序号
     */
    public static void httpCollectSong(String aliasids,String option,String song_id,String store_id,StringCallback callback) {
        // aliasids is sent under the key unionids. At most two attempts are made.
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("unionids",aliasids)
                .put("option",option)
                .put("song_id",song_id)
                .getValues();
        httpPostInner(URL_FAVORITE,params,getStarDefaultHeaders(),callback,2);
    }

    /**
     * Single attempt, with no retry and no checkResponse.
     */
    public static void httpRecordUploadToken(String store_id,String room_id,String work_type,StringCallback callback) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("room_id",room_id)
                .put("work_type",work_type)
                .getValues();
        httpPostInner(URL_GETOSSTOKEN,params,getStarDefaultHeaders(),callback);
    }

    /**
     * Parses every reply that passes through the retrying helpers. Code 111 marks a timestamp
     * error, and result then holds the server time in seconds. interval becomes server seconds
     * minus local seconds; for example, server 1000 and local 990 give 10. A zero or negative
     * result leaves interval untouched, and other codes are ignored.
     */
    private static void checkResponse(String response) {
        JsonData data = new JsonData(response);
        int code = data.getValueInt("code");
        if (code == 111) {//时间戳错误
            long timestamp = data.getValueLong("result");
            if (timestamp > 0) {
                interval = timestamp - System.currentTimeMillis()/1000;
                KLog.i("时间戳错误: 本地时间与服务器时间差值: "+interval);
            }
        }
    }

    /**
     * Removes any old sign and timestamp first, because a retry reuses the same map and a stale
     * sign left in it would be hashed into the new one.
     */
    private static void httpPostInner(String url, Map<String,String> params,Map<String,String> header,StringCallback callback) {
        if (params.containsKey(SIGN)) {
            params.remove(SIGN);
        }

        if (params.containsKey(TIMESTAMP)) {
            params.remove(TIMESTAMP);
        }

        // The timestamp goes in before the sign is computed, so the sign covers it; swapping these
        // two lines would send a sign that does not include the timestamp.
        params.put(TIMESTAMP, DateUtil.getServerTimeInSecond());
        params.put(SIGN,getSign(params,DefaultEncrupt));

        KLog.d("[get] url:"+url);
        KLog.d("[get] header = \n" + StringUtil.toString(header));
        KLog.d("[get] params = \n"+StringUtil.toString(params));

        // Cancels any request still tagged with this URL, so a new call to an endpoint supersedes
        // the one before it. Two overlapping calls to the same URL cannot both stay in flight.
        OkHttpUtils.getInstance().cancelTag(url);

        // Form POST with 5-second connect and read timeouts. callback receives the library's
        // result directly, without checkResponse.
        OkHttpUtils.post()
                .url(url)
                .tag(url)
                .params(params)
                .headers(header)
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .execute(callback);
    }

    /**
     * Wraps callback so that failures are retried. maxTimes counts total attempts: each error
     * lowers it by one, and the original callback sees onError when it reaches zero. Trace:
     * maxTimes 3 fails, retries with 2, fails, retries with 1, fails, reaches 0 and reports. A
     * negative value stays at -1 and retries forever; 0 reports the first error.
     */
    private static void httpPostInner(String url, Map<String,String> params,Map<String,String> header,StringCallback callback,int maxTimes) {
        httpPostInner(url, params, header, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                // Negative values are pinned to -1, so they never count down to zero.
                int nextTimes = maxTimes;
                if (nextTimes < 0) {
                    nextTimes = -1;
                } else if (nextTimes == 0) {
                    nextTimes = 0;
                } else {
                    nextTimes--;
                }
                if (nextTimes == 0) {
                    if (callback != null) {
                        callback.onError(call,e,id);
                    }
                    return;
                }
                final int nextTimesFinal = nextTimes;
                // Retries after one second with the same params map; the next httpPostInner call
                // swaps in a fresh timestamp and sign.
                MyApplication.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        httpPostInner(url,params,header,callback,nextTimesFinal);
                    }
                },1000);
            }

            @Override
            public void onResponse(String response, long id) {
                // checkResponse runs before the caller's callback, so interval is already updated
                // when the caller handles the reply. A null callback means the reply is only
                // checked.
                checkResponse(response);
                if (callback != null) {
                    callback.onResponse(response,id);
                }
            }
        });
    }

    /**
     * Same signing steps as httpPostInner, except that the parameters travel in the query string.
     */
    private static void httpGetInner(String url, Map<String,String> params,Map<String,String> header,StringCallback callback) {
        if (params.containsKey(SIGN)) {
            params.remove(SIGN);
        }

        if (params.containsKey(TIMESTAMP)) {
            params.remove(TIMESTAMP);
        }

        // As in the POST helper, the timestamp must be added before the sign is computed.
        params.put(TIMESTAMP, DateUtil.getServerTimeInSecond());
        params.put(SIGN,getSign(params,DefaultEncrupt));

        KLog.d("[get] url:"+url);
        KLog.d("[get] header = \n" + StringUtil.toString(header));
        KLog.d("[get] params = \n"+StringUtil.toString(params));

        OkHttpUtils.getInstance().cancelTag(url);

        OkHttpUtils.get()
                .url(url)
                .tag(url)
                .params(params)
                .headers(header)
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .execute(callback);
    }

    /**
     * GET retry wrapper with the same countdown as the POST overload: a positive maxTimes is the
     * total number of attempts, a negative one retries every second without end, and zero reports
     * the first error.
     */
    private static void httpGetInner(String url, Map<String,String> params,Map<String,String> header,StringCallback callback,int maxTimes) {
        httpGetInner(url, params, header, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                int nextTimes = maxTimes;
                if (nextTimes < 0) {
                    nextTimes = -1;
                } else if (nextTimes == 0) {
                    nextTimes = 0;
                } else {
                    nextTimes--;
                }
                if (nextTimes == 0) {
                    if (callback != null) {
                        callback.onError(call,e,id);
                    }
                    return;
                }
                final int nextTimesFinal = nextTimes;
                MyApplication.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reuses the same map; the GET helper replaces the timestamp and sign left
                        // by the failed attempt.
                        httpGetInner(url,params,header,callback,nextTimesFinal);
                    }
                },1000);
            }

            @Override
            public void onResponse(String response, long id) {
                checkResponse(response);
                if (callback != null) {
                    callback.onResponse(response,id);
                }
            }
        });
    }

    /**
     * maxTiems is passed straight through as the attempt count.
     */
    public static void httpGetPayList(String store_id,String room_id,StringCallback callback,int maxTiems) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("room_id",room_id)
                .getValues();
        httpGetInner(URL_VIPLIST,params,getStarDefaultHeaders(),callback,maxTiems);
    }

    public static void httpGetPayResult(String store_id,String room_id,StringCallback callback,int maxTimes) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("room_id",room_id)
                .getValues();
        httpGetInner(URL_VIPRESULT,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    public static void httpGetTrendList(String store_id,String from,String size,StringCallback callback,int maxTimes) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("from",from)
                .put("size",size)
                .getValues();
        httpGetInner(URL_TRENDLIST,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    /**
     * Unlike the other list calls, this one is a POST and adds no dbParamMap entries.
     */
    public static void httpPostTrendListSong(String store_id,String id,String from,String size,StringCallback callback,int maxTimes) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("id",id)
                .put("from",from)
                .put("size",size)
                .getValues();
        httpPostInner(URL_TRENDLIST_SONG,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    /**
     * dbParamMap goes in last and can override store_id, from or size.
     */
    public static void httpGetThemeList(String store_id,String from,String size,StringCallback callback,int maxTimes) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("from",from)
                .put("size",size)
                .putAll(ServerManager.dbParamMap)
                .getValues();
        httpGetInner(URL_THEMELIST,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    public static void httpGetVarietyList(String store_id,String from,String size,StringCallback callback,int maxTimes) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("from",from)
                .put("size",size)
                .putAll(ServerManager.dbParamMap)
                .getValues();
        httpGetInner(URL_VARIETYLIST,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    public static void httpGetFreeSongList(String store_id,StringCallback callback,int maxTimes) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .getValues();
        httpGetInner(URL_FREESONGLIST,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    /**
     * 歌曲查询cgi参数，此方法用于统一cgi参数的
     * @param query db查询所需要的参数
     * @param isCount isCount = true 用于获取全部数量
     * @return
     */
    public static Map<String,String> getSongParams(SongQuery query, boolean isCount) {
        SStarParams ret = new SStarParams();
        if (isCount) {
            ret.put("page","1");
            ret.put("size","1");
        } else {
            ret.put("from",""+query.offset);
            ret.put("size",""+query.limit);
        }
        ret.put("logogram",query.jianpin);
        ret.put("movie_logogram",query.movie_jianpin);
        ret.put("singer_id",query.singer_id1);
        ret.put("singer_name",query.singer_name);
        ret.put("song_name",query.song_name);
        ret.put("language",query.language);
        ret.put("songtype",query.classify);
        ret.put("theme",query.theme);
        ret.put("variety",query.variety);
        ret.put("type",query.type);
        ret.put("ballad",query.ballad);
        ret.put("ranktype",query.rank_type);
        ret.put("id",query.trend_id);

        return ret.getValues();
    }

    /**
     * The endpoint comes from query.url, not from a URL_* constant. Order matters: dbParamMap
     * overrides same-named keys from the query parameters, which in turn override store_id.
     */
    public static void httpPostQuerySong(String store_id, SongQuery query, boolean isCount, StringCallback callback, int maxTimes) {
        Map<String, String> params = new SStarParams()
                .put("store_id", store_id)
                .putAll(getSongParams(query, isCount))
                .putAll(ServerManager.dbParamMap)
                .getValues();
        httpPostInner(query.url, params, getStarDefaultHeaders(), callback, maxTimes);
    }

    /**
     * 歌星查询cgi参数，此方法用于统一cgi参数的
     * @param query db查询所需要的参数
     * @param isCount isCount = true 用于获取全部数量
     * @return
     */
    public static Map<String,String> getSingerParams(SingerQuery query, boolean isCount) {
        SStarParams ret = new SStarParams();
        if (isCount) {
            ret.put("page","1");
            ret.put("size","1");
        } else {
            ret.put("from",""+query.offset);
            ret.put("size",""+query.limit);
        }

        ret.put("logogram",query.jianpin);
        ret.put("search",query.singer_name);
        ret.put("region",query.region);
        ret.put("region_new",query.region_new);

        return ret.getValues();
    }

    /**
     * Posts to query.url with the same override order as httpPostQuerySong: store_id first, then
     * the singer parameters, then dbParamMap.
     */
    public static void httpPostQuerySinger(String store_id, SingerQuery query, boolean isCount, StringCallback callback, int maxTimes) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .putAll(getSingerParams(query,isCount))
                .putAll(ServerManager.dbParamMap)
                .getValues();
        httpPostInner(query.url,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    /**
     * The caller gets no result, because the callback only logs. client is an int turned into a
     * string, so it is always sent.
     */
    public static void httpPostSelectSongInfo(String store_id, String party_id, SongInfo info, int maxTimes) {
        Map<String, String> params = new SStarParams()
                .put("store_id", store_id)
                .put("party_id", party_id)
                .put("unionid", info.getUserid())
                .put("select_id", info.getSelectId())
                .put("song_id", info.getSongId())
                .put("singer_id1", info.getSingerId1())
                .put("singer_id2", info.getSingerId2())
                .put("language", info.getLanguage())
                .put("client", "" + info.getClient())
                .getValues();
        httpPostInner(URL_SUBMIT_SELECTSONGINFO, params, getStarDefaultHeaders(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("onError: 提交选择歌曲失败: " + e.getMessage());
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.d("onResponse: 提交选择歌曲: " + response);
            }
        }, maxTimes);
    }

    /**
     * Numeric fields are turned into strings with "" + value, so they are sent even when they are
     * zero. The outcome is only logged.
     */
    public static void httpPostPlaySongInfo(String store_id, String room_id, String party_id, PlaySongInfo info,int maxTimes) {
        Map<String, String> params = new SStarParams()
                .put("store_id", store_id)
                .put("room_id",room_id)
                .put("party_id",party_id)
                .put("select_id", info.getSelectId())
                .put("song_id", info.getSongId())
                .put("song_duration", "" + info.getSongDuration())
                .put("started_at", "" + info.getStartedAt())
                .put("play_duration", "" + info.getPlayDuration())
                .put("song_score", "" + info.getScore())
                .getValues();

        httpPostInner(URL_SUBMIT_PLAYSONGINFO, params, getStarDefaultHeaders(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("onError: 提交歌曲播放完成失败: " + e.getMessage());
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.d("onResponse: 提交歌曲播放完成: " + response);
            }
        }, maxTimes);
    }

    /**
     * major_type and song_type are ints and are always sent; bco drops out when it is empty.
     */
    public static void httpGetSongWebUrl(String store_id, String room_id,String song_id, int major_type,int song_type, String bco,StringCallback callback, int maxTimes) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("room_id",room_id)
                .put("song_id",song_id)
                .put("major_type",""+major_type)
                .put("song_type",""+song_type)
                .put("bco",bco)
                .getValues();
        httpGetInner(URL_SONGWEBURL,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    public static void httpGetOpinionUrl(String store_id,String room_id,StringCallback callback,int maxTimes) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("room_id",room_id)
                .getValues();
        httpGetInner(URL_OPINION,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    /**
     * Sends no parameters of its own, only the timestamp and sign that the GET helper adds.
     */
    public static void httpGetNowTime(StringCallback callback,int maxTimes) {
        Map<String,String> params = new SStarParams()
                .getValues();
        httpGetInner(URL_SYN_TIME,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    /**
     * 恢复派对
     */
    public static void httpRecoverParty(String store_id,String room_id,String party_id,String unionid,StringCallback callback,int maxTimes) {
        Map<String,String> params = new SStarParams()
                .put("store_id",store_id)
                .put("room_id",room_id)
                .put("party_id",party_id)
                .put("unionid",unionid)
                .getValues();
        httpPostInner(URL_RECOVERPARTY,params,getStarDefaultHeaders(),callback,maxTimes);
    }

    /**
     * 校验vip兑换码
     */
    public static void httpCheckVipCode(String store_id, String room_id, String coupon_code, StringCallback callback) {
        Map<String,String> params = new SStarParams()
                .put("store_id", store_id)
                .put("room_id", room_id)
                .put("coupon_code", coupon_code)
                .getValues();
        httpGetInner(URL_CHECK_VIP_CODE, params, getStarDefaultHeaders(), callback, 2);
    }

    public static void httpExchangeVipCode(String store_id, String room_id,String coupon_code, StringCallback callback) {
        Map<String, String> params = new SStarParams()
                .put("store_id", store_id)
                .put("room_id", room_id)
                .put("coupon_code", coupon_code)
                .getValues();
        httpPostInner(URL_EXCHANGE_VIP_CODE, params, getStarDefaultHeaders(), callback, 2);
    }

    /**
     * Up to three attempts via GET.
     */
    public static void getVipActivity(String store_id, String room_id, StringCallback callback) {
        Map<String, String> params = new SStarParams()
                .put("store_id", store_id)
                .put("room_id", room_id)
                .getValues();
        httpGetInner(URL_VIP_ACTIVITY, params, getStarDefaultHeaders(), callback, 3);
    }

    /**
     * Turns the joined parameter string into a sign. getSign returns "" when no implementation is
     * given.
     */
    interface ISStarEncrypt {
        String process(String data);
    }

    /**
     * Enum singleton holding the table from system code to header name, filled once in its
     * constructor. getValue returns "" for an unknown code instead of null.
     */
    private enum SstarSystemMap {
        INSTANCE;

        private Map<Integer,String> s_key = new HashMap<>();

        SstarSystemMap() {
            s_key.put(Sstar_System_KTV,"ktv");
            s_key.put(Sstar_System_LIVEH,"liveh");
            s_key.put(Sstar_System_BAR,"bar");
            s_key.put(Sstar_System_HOME,"home");
            s_key.put(Sstar_System_TV,"tv");
            s_key.put(Sstar_System_APPBS,"app-bs");
        }

        public String getValue(int key) {
            if (s_key.containsKey(key)) {
                return s_key.get(key);
            }
            return "";
        }
    }
}
