// Stand-in for afinal's request callback (afinal is not served): FinalHttp calls onStart before
// the request and onSuccess or onFailure with the answer, all on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onStart() { }

    public void onLoading(long count, long current) { }

    public void onSuccess(T t) { }

    public void onFailure(Throwable t, String strMsg) { }
}
