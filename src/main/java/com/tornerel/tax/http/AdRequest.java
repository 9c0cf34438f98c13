package com.tornerel.tax.http;

import android.text.TextUtils;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.base.AppInfo;
import com.tornerel.tax.config.RemoteConfig;
import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.common.env.EnvInfo;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.model.request.RequestJsonBuilder;
import com.tornerel.tax.util.DeviceIdentifier;
import com.tornerel.tax.util.oaid.AdIdInfo;
import com.tornerel.tax.identity.IdentityCache;
import com.tornerel.tax.util.identifier.DeviceIdSource;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdRequest implements HttpTask.Request {

    public final RequestData request;
    public final RequestLauncher.Callback listener;

    public AdRequest(RequestData request, RequestLauncher.Callback listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public String getUrl() {
        String finalURL = request.url;
        LogUtil.iv(StringDecoder.decrypt(new byte[]{}, new byte[]{-5, 127}),
                StringDecoder.decrypt(new byte[]{}, new byte[]{}) + finalURL);
        return finalURL;
    }

    @Override
    public int getConnectTimeout() {
        return RemoteConfig.getRequestTimeout();
    }

    @Override
    public HttpMethod getMethod() {
        HttpMethod method = request.method;
        LogUtil.iv(StringDecoder.decrypt(new byte[]{}, new byte[]{2, 122}),
                StringDecoder.decrypt(new byte[]{}, new byte[]{}) + method);
        return method;
    }

    @Override
    public int getReadTimeout() {
        return RemoteConfig.getRequestTimeout();
    }

    @Override
    public String getBody() {
        String requestBody = null;
        RequestJsonBuilder.RequestParams p = request.params;
        try {
            p.sourceId = DeviceIdSource.getId(TorneRelAds.getContext());
            p.deviceId = DeviceIdentifier.getDeviceId(TorneRelAds.getContext());
            p.appData = AppInfo.getAppData(TorneRelAds.getContext());
            p.sourceFlag = DeviceIdSource.isAvailable(TorneRelAds.getContext())
                    ? StringDecoder.decrypt(new byte[]{40}, new byte[]{25, 118})
                    : StringDecoder.decrypt(new byte[]{-59}, new byte[]{-11, 105});
            AdIdInfo ad = IdentityCache.loadInfo(TorneRelAds.getContext());
            if (ad != null && !TextUtils.isEmpty(ad.id)) {
                p.adId = ad.id;
                p.adIdFlag = ad.limitAdTracking
                        ? StringDecoder.decrypt(new byte[]{-58}, new byte[]{-9, 44})
                        : StringDecoder.decrypt(new byte[]{65}, new byte[]{113, -10});
            }
            if (getUrl().equals(AppInfo.getReportUrl(TorneRelAds.getContext()))) {
                p.envData = EnvInfo.collect(TorneRelAds.getContext());
            }
        } catch (Exception e) {
        }

        try {
            requestBody = new RequestJsonBuilder(p).toJson().toString();
        } catch (Exception e) {
        }
        return requestBody;
    }

    @Override
    public Map<String, String> getHeaders() {
        return request.headers;
    }

    @Override
    public void onResponse(int code, byte[] data, Map<String, List<String>> headers, String errMsg) {
        if (listener instanceof RequestLauncher.ResultCallback) {
            String tag = request.tag;
            RequestLauncher.ResultCallback cb = (RequestLauncher.ResultCallback) listener;

            LogUtil.iv(StringDecoder.decrypt(new byte[]{}, new byte[]{}),
                    StringDecoder.decrypt(new byte[]{}, new byte[]{61, 88}) + code);

            int ret = code;
            String desc = errMsg;
            String object = null;

            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT) {
                String res = null;
                if (data != null && data.length > 0) {
                    try {
                        res = new String(data, StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        desc = e.getLocalizedMessage();
                    }
                }
                if (TextUtils.isEmpty(res)) {
                    ret = 7;
                } else {
                    // a failure while reading the code or the message leaves the later fields unset
                    ret = -1;
                    desc = null;
                    try {
                        JSONObject jObj = new JSONObject(res);
                        if (jObj.has(StringDecoder.decrypt(new byte[]{}, new byte[]{-1, -23}))) {
                            ret = jObj.getInt(StringDecoder.decrypt(new byte[]{}, new byte[]{7, -83}));
                        }
                        if (jObj.has(StringDecoder.decrypt(new byte[]{}, new byte[]{-18, -48}))) {
                            desc = jObj.getString(StringDecoder.decrypt(new byte[]{}, new byte[]{72, -110}));
                        }
                        try {
                            if (jObj.has(StringDecoder.decrypt(new byte[]{}, new byte[]{31, 126}))) {
                                object = jObj.getString(StringDecoder.decrypt(new byte[]{}, new byte[]{-64, 9}));
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                }
            }
            LogUtil.iv(StringDecoder.decrypt(new byte[]{}, new byte[]{105, 127}),
                    StringDecoder.decrypt(new byte[]{}, new byte[]{}) + ret
                            + StringDecoder.decrypt(new byte[]{}, new byte[]{-57, -22}) + tag
                            + StringDecoder.decrypt(new byte[]{}, new byte[]{}) + desc);
            if (cb != null) {
                cb.onResult(ret, desc, object);
            }
        } else if (listener instanceof RequestLauncher.ErrorCallback) {
            RequestLauncher.ErrorCallback cb = (RequestLauncher.ErrorCallback) listener;
            if (cb != null) {
                cb.onError(code, errMsg);
            }
        }
    }
}
