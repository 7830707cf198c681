// Stand-in for afinal's FinalHttp (afinal is not served): hands the request on to xUtils' http
// (a form post, or multipart when AjaxParams hold files); the answer text reaches the
// AjaxCallBack on the main thread.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

public class FinalHttp {
    /**
     * The connect timeout is fixed at 30 seconds in this stub, while afinal's FinalHttp lets
     * callers change it through configTimeout.
     */
    private final int timeout = 30 * 1000;

    public void get(String url, AjaxCallBack<? extends Object> callBack) { get(url, null, callBack); }

    public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        send(HttpMethod.GET, url, params, callBack);
    }

    public void post(String url, AjaxCallBack<? extends Object> callBack) { post(url, null, callBack); }

    public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        send(HttpMethod.POST, url, params, callBack);
    }

    @SuppressWarnings("unchecked")
    private void send(HttpMethod method, String url, AjaxParams params, AjaxCallBack<? extends Object> cb) {
        final AjaxCallBack<Object> callBack = (AjaxCallBack<Object>) cb;
        RequestParams rp = new RequestParams(url);
        rp.setConnectTimeout(timeout);
        if (params != null) {
            for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
                if (method == HttpMethod.GET) rp.addQueryStringParameter(e.getKey(), e.getValue());
                else rp.addBodyParameter(e.getKey(), e.getValue());
            }
            if (!params.getFileParams().isEmpty()) {
                rp.setMultipart(true);
                for (Map.Entry<String, Object> e : params.getFileParams().entrySet()) rp.addBodyParameter(e.getKey(), e.getValue(), null);
            }
        }
        if (callBack != null) callBack.onStart();
        // Download progress is never reported here: onLoading is not called, unlike afinal, which
        // calls it when the callback turns progress on.
        x.http().request(method, rp, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) { if (callBack != null) callBack.onSuccess(result); }
            @Override public void onError(Throwable ex, boolean isOnCallback) {
                if (isOnCallback) ex.printStackTrace(); // thrown by the callback itself
                else if (callBack != null) callBack.onFailure(ex, ex.getMessage());
            }
            @Override public void onCancelled(CancelledException cex) { }
            @Override public void onFinished() { }
        });
    }
}
