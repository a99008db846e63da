package net.tsz.afinal.http;

/**
 * Stand-in for the afinal library's request callback (no registry serves afinal).
 * FinalHttp calls it on the main thread: onSuccess with the answer body as a String,
 * onFailure with the error, the HTTP code (0 when none) and a message.
 * Both do nothing here; the app's callbacks override them and call super.
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

}
