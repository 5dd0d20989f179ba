/*
 * Uploads cached events: it reads every row through CacheDao, posts them as a signed form with
 * OkHttp, and deletes exactly the uploaded events when the server answers with result 0. Uploads
 * run on the caller's thread or on a dedicated HandlerThread, and reportEvents is synchronized so
 * one Reporter sends one request at a time. Each request also carries a carrier label and a device
 * id derived from telephony values and ANDROID_ID. A failed upload leaves its rows in place for a
 * later report call.
 */
package com.lorrelix.sdk.statistic;

import com.lorrelix.baselibrary.utils.ServerAddress;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class Reporter {


    private CacheDao mDatabase;
    private LantarexStatistics mStatistics;
    private static final String TAG = LantarexStatistics.class.getSimpleName();

    private OkHttpClient mClient;

    /**
     * Handler on the thread named reporter; asynchronous reports queue on it and run one after
     * another.
     */
    private Handler mHandler;

    Reporter(LantarexStatistics statistics) {
        mStatistics = statistics;
        mDatabase = mStatistics.database();
        mClient = getClientBuilder(mStatistics.context).build();
        HandlerThread thread = new HandlerThread("reporter");
        thread.start();
        mHandler = new Handler(thread.getLooper());

        // Timestamps come from TimeUtils, set up here; a value of 0 or less makes onEvent drop
        // events and reportEvents skip the upload.
        TimeUtils.initTimestamp();
    }

    /**
     * true runs the upload on the calling thread and blocks it for the whole network round trip;
     * false posts it to the handler thread.
     */
    public void report(boolean sync) {
        if (sync) {
            uploadCache();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    uploadCache();
                }
            });
        }
    }

    /**
     * The listener captures this list, so only these events are deleted afterwards; rows inserted
     * during the upload stay for the next round.
     */
    private void uploadCache() {
        final List<CacheEvent> events = mDatabase.queryAll();

        LogUtils.v(TAG, "Upload Events: " + events.size());
        reportEvents(events, new ReportListener() {
            @Override
            public void onSucceed() {
                int size = mDatabase.cleanAll(events);
                LogUtils.w(TAG, "Clean " + size + " Events after Upload");
            }
        });
    }

    public long currentTimestamp() {
        return TimeUtils.currentTimestamp();
    }

    /**
     * Returns early on an empty list, a missing timestamp or any failed response, so the listener
     * runs only when the server returns result 0.
     */
    private synchronized void reportEvents(List<CacheEvent> events, ReportListener listener) {

        if (events == null || events.size() <= 0) {
            return;
        }

        if (currentTimestamp() <= 0) {
            return;
        }

        String timestamp = currentTimestamp() + "";
        String appKey = mStatistics.appKey();
        String secret = mStatistics.secret();
        // Lowercase hex MD5 of "appkey=<key>&timestamp=<ts>&appsecret=<secret>". The secret itself
        // is not sent, and the timestamp in the form must be the same string.
        String sign = getSign(appKey, timestamp, secret);
        // The JSON keys come from CacheEvent's SerializedName annotations: event_map, event_id,
        // seq and timestamp.
        String eventsJson = mStatistics.gson().toJson(events, new TypeToken<List<CacheEvent>>() {
        }.getType());

        FormBody.Builder builder = new FormBody.Builder()
                .add("appkey", mStatistics.appKey())
                .add("timestamp", timestamp)
                .add("sign", sign)
                .add("events", eventsJson)
                .add("operator", getOperator(mStatistics.context))
                .add("uuid", getUUID(mStatistics.context))
                .add("version", Integer.toString(mStatistics.versionCode()))
                .add("channel", mStatistics.channel())
                .add("project", "sdk")
                ;

        String url = ServerAddress.of("https://analytics.example/api/event/junior_event_count/");
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        try {
            Response response = mClient.newCall(request).execute();
            // A non-2xx response ends the upload and keeps the rows.
            if (!(response.isSuccessful() || response.code() == 200)) {
                if (mStatistics.isDebug()) LogUtils.e(TAG, "Upload error: request failed!");
                response.close();
                return;
            }

            ResponseBody body = response.body();
            if (body == null) {
                if (mStatistics.isDebug()) LogUtils.e(TAG, "Upload error: response body is null!");
                return;
            }

            // string() reads the whole body and closes it.
            String json = body.string();
            if (TextUtils.isEmpty(json)) {
                if (mStatistics.isDebug())
                    LogUtils.e(TAG, "Upload error: response json is empty!");
                return;
            }

            // Malformed JSON throws here; the catch below logs it and the rows are kept.
            Result result = mStatistics.gson().fromJson(json, Result.class);
            // Any result other than 0 logs the server's message and keeps the rows.
            if (result.result == 0) {
                if (mStatistics.isDebug()) LogUtils.w(TAG, "Upload succeed: " + events.size());
                listener.onSucceed();
            } else {
                if (mStatistics.isDebug()) LogUtils.w(TAG, result.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Upload error: " + e.getMessage());
        }
    }

    private OkHttpClient.Builder getClientBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A synchronous report from onEvent can hold the pool thread for up to these timeouts.
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        return builder;
    }

    private interface ReportListener {
        void onSucceed();
    }

    private static String getSign(String appkey, String timestamp, String apiSecret) {
        return MD5(String.format("appkey=%s&timestamp=%s&appsecret=%s", appkey, timestamp, apiSecret));
    }

    /**
     * 字符串的MD5摘要
     */
    private static String MD5(String en) {
        String md5Str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(en.getBytes());
            byte[] byteArray = md.digest();
            md5Str = bytesToHexString(byteArray);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without MD5 the sign falls back to the decimal String.hashCode of the input text.
            md5Str = String.valueOf(en.hashCode());
        }
        return md5Str;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns the signed byte into 0 to 255, so -1 prints as ff; values below 16 get
            // a leading zero, so 10 prints as 0a and each byte takes exactly two characters.
            int x = b & 0xFF;
            String l = Integer.toHexString(x);
            if (l.length() == 1) {
                sb.append('0');
            }
            sb.append(l);
        }
        return sb.toString();
    }

    /**
     * 移动 46000、46002、46007
     * 联通 46001、46006
     * 电信 46003、46005
     *
     * @param context 上下文
     * @return 运营商，无法识别则为 UNKNOWN，无 SIM 信息或出错则为 NONE
     */
    private static String getOperator(Context context) {
        String operator;

        try {
            String providersName;
            // Lookup order: IMSI prefix, then the SIM operator code when the IMSI is null or
            // empty, then the SIM operator name.
            String IMSI = getIMSI(context);

            if (TextUtils.isEmpty(IMSI)) {
                // getSimOperator returns the MCC and MNC digits, which the same prefix tests below
                // match.
                IMSI = getTelephonyManager(context).getSimOperator();
            }

            operator = "UNKNOWN";

            if (IMSI != null) {
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                    operator = "MOBILE";
                } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                    operator = "UNICOM";
                } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
                    operator = "TELECOM";
                }
            }

            if ("UNKNOWN".equals(operator)) {
                providersName = getTelephonyManager(context).getSimOperatorName();
                if (providersName != null) {

                    providersName = providersName.toLowerCase();

                    if ("cmcc".equals(providersName) || "china mobile".equals(providersName)) {//中国移动、中国联通、中国电信
                        operator = "MOBILE";
                    } else if ("cucc".equals(providersName) || "china union".equals(providersName)) {
                        operator = "UNICOM";
                    } else if ("ctcc".equals(providersName) || "china telecom".equals(providersName) || "中国电信".equals(providersName)) {
                        operator = "TELECOM";
                    }
                }
            }

            // NONE replaces UNKNOWN when no match was found and there was no IMSI or SIM operator
            // code either.
            if ("UNKNOWN".equals(operator) && TextUtils.isEmpty(IMSI)) {
                operator = "NONE";
            }

        } catch (Exception e) {
            // Any exception from the telephony calls in this method also yields NONE.
            operator = "NONE";
        }
        return operator;
    }

    private static String getIMSI(Context context) {

        // Returned when getSubscriberId throws; because it is not empty, getOperator then skips
        // the SIM operator code fallback.
        String imsi = "NONE";

        try {
            imsi = getTelephonyManager(context).getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imsi;
    }

    private static String getIMEI(Context context) {

        // NONE when the lookup throws, UNKNOWN when it returns null or empty.
        String imei = "NONE";

        try {
            imei = getTelephonyManager(context).getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = "UNKNOWN";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * The high 64 bits are the ANDROID_ID hash; the low 64 bits OR the device id hash shifted left
     * 32 with the SIM serial hash, which is an int sign-extended to long. Prefixing with "" turns
     * a null into the text null, so hashCode cannot throw, and the same inputs give the same UUID
     * on each call.
     */
    private static String getUUID(Context context) {
        String uuid = "NONE";
        try {
            String tmDevice = "" + getIMEI(context);
            String tmSerial = "" + getTelephonyManager(context).getSimSerialNumber();
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
    }
}
