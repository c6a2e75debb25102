/*
 * Keeps the last weather reading in two places: the whole WeatherHomeMsgInfo message, JCE-encoded
 * in UTF-8, in a file in the nav directory, and four single values in a shared-preferences file.
 * requestWeather sends a WUP request with this object as its callback, and stores the send time so
 * that repeat calls within a minute are skipped. Both callbacks clear that time. A good reply is
 * repackaged, checked by hasWeatherData, written to the file and then to prefs, and announced with
 * a refresh broadcast; any failure sends the fail broadcast instead. Bytes decoded by PushJceCodec
 * take the same save path through handleRawResponse.
 */
package com.tencent.mtt.base.account.cache;

import MTT.CityWeather2;
import MTT.PM25Data;
import MTT.ReqWeatherInfoEx;
import MTT.RspWeatherInfoEx;
import MTT.WeatherHomeMsgInfo;
import MTT.WeatherInfo2;
import MTT.WeatherInfoRes2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.PushJceCodec;

import java.io.File;

public class WeatherCache implements IWUPRequestCallBack {
    private static final String KEY_SEND_WUP_REQUEST_TIME = "key_send_wup_request_time";
    private static final String KEY_WEATHER_CITY = "key_weather_city";
    private static final String KEY_WEATHER_ICON_IDX = "key_weather_icon_idx";
    private static final String KEY_WEATHER_QUALITY = "key_weather_quality";
    private static final String KEY_WEATHER_VALUE = "key_weather_value";
    private static final String S_WEATHER_FILE_NAME = "file_navigation_weather.dat";
    private static final String WEATHER_XML = "nav_weather.xml";
    /**
     * Guards only the creation of instance in getInstance; reads after creation take no lock.
     */
    private static Object lock = new Object();
    private static WeatherCache instance = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public class WeatherState {
        public String city;
        public int iconIdx;
        public String quality;
        public int value;
    }

    /**
     * Double-checked: the unlocked test skips the lock once the instance exists, and the second
     * test inside the lock stops two racing first callers from each building one.
     */
    public static WeatherCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WeatherCache();
                }
            }
        }
        return instance;
    }

    private WeatherCache() {
        // editor is created only when prefs is non-null, which is why markRequestTime and
        // clearRequestTime test editor before use.
        this.prefs = BrowserEngine.getInstance().getContext().getSharedPreferences(WEATHER_XML, 4);
        if (this.prefs != null) {
            this.editor = this.prefs.edit();
        }
    }

    /**
     * commit writes all four keys together and returns after the write to disk.
     */
    private void saveWeather(int value, String city, String qa, int iconIdx) {
        this.editor.putInt(KEY_WEATHER_ICON_IDX, iconIdx);
        this.editor.putInt(KEY_WEATHER_VALUE, value);
        this.editor.putString(KEY_WEATHER_CITY, city);
        this.editor.putString(KEY_WEATHER_QUALITY, qa);
        this.editor.commit();
    }

    /**
     * Returns true only for the eight codes 201 through 208 inclusive; 200 and 209 both give
     * false.
     */
    public static boolean isValidWeatherCode(int code) {
        switch (code) {
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
                return true;
            default:
                return false;
        }
    }

    /**
     * Walks rsp.b, then its first city entry, then that entry's first WeatherInfo2, and returns
     * null as soon as any level is null or empty.
     */
    public static WeatherInfo2 extractWeatherInfo(WeatherHomeMsgInfo rsp) {
        if (rsp != null && rsp.b != null) {
            WeatherInfoRes2 res = rsp.b;
            if (res.a != null && res.a.size() > 0) {
                CityWeather2 cWeather = res.a.get(0);
                if (cWeather != null && cWeather.c != null && cWeather.c.size() > 0) {
                    return cWeather.c.get(0);
                }
            }
        }
        return null;
    }

    public static boolean hasWeatherData(WeatherHomeMsgInfo rsp) {
        if (rsp == null) {
            return false;
        }
        // A nonzero rsp.a counts as data on its own, without checking the weather entry or
        // pm25Data.
        if (rsp.a != 0) {
            return true;
        }
        if (extractWeatherInfo(rsp) == null || rsp.pm25Data == null) {
            return false;
        }
        return true;
    }

    private void saveWeatherPrefs(WeatherHomeMsgInfo rsp) {
        WeatherInfo2 wInfo = extractWeatherInfo(rsp);
        PM25Data pmData = rsp.pm25Data;
        // Writes nothing when either piece is missing, which can happen when hasWeatherData passed
        // only on rsp.a; the file is still saved in that case. The city key receives
        // wInfo.weatherDesc and the quality key receives pmData.airQuality.
        if (wInfo != null && pmData != null) {
            saveWeather(wInfo.temperature, wInfo.weatherDesc, pmData.airQuality, wInfo.iconId);
        }
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.android.browserirob.action.weather.REFRESH");
        BrowserEngine.getInstance().getContext().sendBroadcast(intent);
    }

    private void sendRefreshFailBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.android.browserirob.action.weather.REFRESH.FAIL");
        BrowserEngine.getInstance().getContext().sendBroadcast(intent);
    }

    // 5: no cache file, 2: cache older than one day, 0: cache is fresh
    public int getCacheStatus(File file) {
        if (file == null || !file.exists()) {
            return 5;
        }
        // For example, a file last modified 25 hours ago gives 90,000,000 ms, which is above
        // 86,400,000, so the result is 2; at 23 hours it is 82,800,000 and the result is 0.
        return System.currentTimeMillis() - file.lastModified() > 86400000 ? 2 : 0;
    }

    public void handleRawResponse(byte[] data) {
        // A null decode or a failed save sends no broadcast at all, neither refresh nor fail.
        WeatherHomeMsgInfo rsp = PushJceCodec.decodeStruct(WeatherHomeMsgInfo.class, data);
        if (rsp != null && saveWeatherInfo(rsp)) {
            sendRefreshBroadcast();
        }
    }

    public boolean saveResponse(RspWeatherInfoEx rsp) {
        boolean succ = false;
        try {
            // Copies the reply into a WeatherHomeMsgInfo: rsp.b goes to pm25Data, rsp.a to b, and
            // rsp.c to url. A null rsp throws here and is caught, giving false.
            WeatherHomeMsgInfo rspHome = new WeatherHomeMsgInfo();
            rspHome.pm25Data = rsp.b;
            rspHome.b = rsp.a;
            rspHome.url = rsp.c;
            succ = saveWeatherInfo(rspHome);
        } catch (Exception e) {
        }
        return succ;
    }

    public boolean saveWeatherInfo(WeatherHomeMsgInfo rsp) {
        boolean succ = true;
        // Checked before any write, so an empty message leaves both the file and the prefs as they
        // were.
        if (!hasWeatherData(rsp)) {
            return false;
        }
        try {
            JceOutputStream oStream = new JceOutputStream();
            oStream.setServerEncoding("UTF-8");
            rsp.writeTo(oStream);
            // The file is written before the prefs. If the write throws, saveWeatherPrefs never
            // runs and the method returns false.
            FileUtils.save(BrowserFileHelper.getNavDirFile(S_WEATHER_FILE_NAME), oStream.toByteArray());
            saveWeatherPrefs(rsp);
        } catch (Exception e) {
            succ = false;
        }
        return succ;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    public void markRequestTime() {
        if (this.editor != null) {
            // The stored time is what isRequestRecent compares against, so it must be written
            // before the request is sent.
            this.editor.putLong(KEY_SEND_WUP_REQUEST_TIME, System.currentTimeMillis());
            this.editor.commit();
        }
    }

    public void clearRequestTime() {
        if (this.editor != null) {
            // Zero makes isRequestRecent false at once, so the next requestWeather call goes out
            // without waiting a minute.
            this.editor.putLong(KEY_SEND_WUP_REQUEST_TIME, 0);
            this.editor.commit();
        }
    }

    // true if a request was sent within the last minute
    public boolean isRequestRecent() {
        long time = 0;
        if (this.prefs != null) {
            time = this.prefs.getLong(KEY_SEND_WUP_REQUEST_TIME, 0);
        }
        // After clearRequestTime, time is 0 and the difference is the whole epoch time, so the
        // result is false. A mark made 30,000 ms ago gives true.
        return System.currentTimeMillis() - time < 60000;
    }

    public WeatherHomeMsgInfo loadWeatherInfo() {
        File weatherFile = BrowserFileHelper.getNavDirFile(S_WEATHER_FILE_NAME);
        WeatherHomeMsgInfo ret = null;
        // Returns null when the file is missing, or when reading it or building the stream fails.
        // If readFrom itself throws, the partly filled object is returned.
        if (weatherFile.exists()) {
            try {
                byte[] data = FileUtils.read(weatherFile);
                JceInputStream iStream = new JceInputStream(data);
                iStream.setServerEncoding("UTF-8");
                ret = new WeatherHomeMsgInfo();
                ret.readFrom(iStream);
            } catch (Exception e) {
            } catch (OutOfMemoryError e2) {
            }
        }
        return ret;
    }

    public int getCacheFileStatus() {
        return getCacheStatus(BrowserFileHelper.getNavDirFile(S_WEATHER_FILE_NAME));
    }

    public void requestWeather() {
        if (!isRequestRecent()) {
            // Marked before sending, so a second call made before any callback arrives is skipped
            // for up to 60,000 ms.
            markRequestTime();
            ReqWeatherInfoEx req = new ReqWeatherInfoEx();
            req.a = BrowserEngine.getInstance().getWupFactory().getUserInfo();
            req.b = UserAgentUtils.getDefaultUserAgent();
            req.c = 0;
            req.d = 1;
            WUPRequest rq = new WUPRequest();
            rq.setServerName("w");
            rq.setFuncName("getWeatherEx");
            rq.put("req", req);
            // onWUPTaskSuccess or onWUPTaskFail on this object finishes the request and clears the
            // mark.
            rq.setRequestCallBack(this);
            WupSender.send(rq);
        }
    }

    /** Whether a weather reading was saved (a city is known). */
    public boolean hasData() {
        return getSavedWeather() != null;
    }

    /** Asks the server for the weather now, unless a request went out in the last minute. */
    public void refresh() {
        requestWeather();
    }

    public WeatherState getSavedWeather() {
        WeatherState ws = new WeatherState();
        ws.value = this.prefs.getInt(KEY_WEATHER_VALUE, 0);
        ws.city = this.prefs.getString(KEY_WEATHER_CITY, "");
        ws.quality = this.prefs.getString(KEY_WEATHER_QUALITY, "");
        ws.iconIdx = this.prefs.getInt(KEY_WEATHER_ICON_IDX, -1);
        // An empty or missing city key yields null even when the other keys hold values; hasData
        // relies on this.
        if (TextUtils.isEmpty(ws.city)) {
            return null;
        }
        return ws;
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase req) {
        // Clearing first lets a retry go out right away instead of waiting out the one-minute
        // window.
        clearRequestTime();
        sendRefreshFailBroadcast();
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) {
        clearRequestTime();
        Integer iRet = rsp.getReturnCode();
        // Success needs a non-null return code of 0 and an RspWeatherInfoEx stored under "res";
        // any other shape falls through to the fail broadcast.
        if (iRet != null && iRet.intValue() == 0) {
            Object data = rsp.getResponseData("res");
            if (data != null && (data instanceof RspWeatherInfoEx)) {
                handleWeatherResponse((RspWeatherInfoEx) data);
                return;
            }
        }
        sendRefreshFailBroadcast();
    }

    private void handleWeatherResponse(RspWeatherInfoEx rsp) {
        // A failed save broadcasts failure.
        if (rsp != null && saveResponse(rsp)) {
            sendRefreshBroadcast();
        } else {
            sendRefreshFailBroadcast();
        }
    }
}
