/*
 * Builds the app's HTTP requests to its server and turns each reply into a Result for a
 * NewHttpListener. Each public send method fills a parameter map, picks a path and a result class,
 * and calls sendRequest. sendRequest adds device, user and app fields, a token header and the
 * server base URL, then hands the request to a shared async or sync client. The response handlers
 * parse the reply and report through a MyNewHttpListener wrapper. The wrapper dismisses the
 * progress indicator, shows a toast for known result codes unless the request is silent, and
 * forwards the outcome to the caller's listener.
 */
package org.welsalor.base.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.b.a.a.aa;
import com.b.a.a.ad;
import com.b.a.a.j;
import com.b.a.a.k;
import com.b.a.a.z;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.k.b_2;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.welsalor.base.AppHelper;
import org.welsalor.base.AppManager;
import org.welsalor.base.R;
import org.welsalor.base.e.DismissProgressEvent;
import org.welsalor.base.e.ShowProgressEvent;
import org.welsalor.base.e.ToastEvent;
import org.welsalor.base.http.core.NewHttpListener;
import org.welsalor.base.http.core.Result;
import org.welsalor.base.http.result.Order;
import org.welsalor.base.http.result.ServerInfo;
import org.welsalor.base.http.result.SyncVersion;
import org.welsalor.base.http.result.TableData;
import org.welsalor.base.http.result.User;
import org.welsalor.base.util.DateUtil;
import org.welsalor.base.util.JsonUtil;
import org.welsalor.base.util.LogUtil;
import org.welsalor.base.util.TokenUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewHttpManager {
	private static NewHttpManager instance;
	/**
	 * Lazily creates the single shared manager on the first call and returns that same instance
	 * afterwards.
	 */
	public static NewHttpManager me() {
		if(instance == null) {
			instance = new NewHttpManager();
		}
		return instance;
	}

	/**
	 * Both clients are static and created on first use in sendRequest, so every request of a given
	 * kind shares one client.
	 */
	private static com.b.a.a.a_2 clientAsync;
	private static ad clientSync;
	private static Result makeFailedResult(String msg) {
		return Result.failure().message(msg);
	}

	private static Result makeResult(int resultCode, String msg) {
		return new Result(resultCode, msg);
	}

	/**
	 * Default overload: asynchronous and not silent, so a progress event is posted. The login,
	 * register, password, upgrade, info and logout calls use it.
	 */
	private void sendRequest(String uri, Map<String, String> params, aa responseHandler) {
		sendRequest(uri, params, responseHandler, true, false);
	}

	/**
	 * The silent flag travels in a RequestConfig stored as the handler's tag and in its listener
	 * wrapper. It suppresses both the progress event and the result-code toasts.
	 */
	private void sendRequest(String uri, Map<String, String> params, aa responseHandler, boolean async, boolean silent) {
		HttpManager.RequestConfig config = new HttpManager.RequestConfig();
		config.silent = silent;
		responseHandler.setTag(config);

		NewHttpListener listener = null;
		if (responseHandler instanceof MyNewJsonHttpResponseHandler) {
			listener = ((MyNewJsonHttpResponseHandler) responseHandler).getListener();
		}
		if (responseHandler instanceof MyNewFileHttpResponseHandler) {
			listener = ((MyNewFileHttpResponseHandler) responseHandler).getListener();
		}
		// The wrapper's config is replaced here, so the toast decision in handleResult sees this
		// request's silent flag.
		if (listener instanceof MyNewHttpListener) {
			((MyNewHttpListener) listener).setRequestConfig(config);
		}

		// With no network and a known listener, the request is never sent. Code 1000 maps to no
		// toast in handleResult, so the caller just gets onFailed after the progress dismiss.
		if (!AppManager.me().isNetworkAvailable()) {
			if (listener != null) {
				listener.onFailed(makeResult(1000, "No network"));
				return;
			}
		}
		try {
			z myParams = new z(params);
			Context context = AppManager.me().getContext();
			if (context != null) {
				myParams.a("pushToken", AppHelper.me().getPushToken(context));
				myParams.a("deviceId", AppManager.me().getDeviceId());
			}
			// A uid supplied by the caller wins; the logged-in user's id is only added when none
			// was given and a user exists.
			if (!myParams.a("uid")) {
				if (AppManager.me().getUser() != null) {
					myParams.a("uid", AppManager.me().getUser().getId());
				}
			}
			myParams.a("version", AppManager.me().getVersion());
			myParams.a("module", AppHelper.me().getModule());
			myParams.a("model", Build.MODEL);
			myParams.a("brand", Build.BRAND);
			myParams.a("platform", 0);

			Header[] headers =
				{ new b_2("ZYZX_HEADER_TOKEN", TokenUtil.createToken("zyzx", "app")) };

			// The stored app id defaults to -1, so it is only sent once a positive id has been
			// saved, and never overrides a caller-supplied appId.
			long id = AppManager.me().getLong("_app_id_", -1L);
			if (id > 0 && !myParams.a("appId")) {
				myParams.a("appId", id);
			}

			// a request may carry its own server url
			String _serverUrl = AppHelper.me().getServerUrl();
			// The override is read from the caller's original map, not the enriched parameters.
			if(myParams.a("_server_url_")) {
				_serverUrl = params.get("_server_url_");
			}
			// The path is appended to the base, so "/user/info" becomes base URL plus
			// "/user/info"; paths must start with a slash.
			uri = _serverUrl + uri;

			LogUtil.log(this, "Request " + uri);
			myParams.a(true);
			if (async) {
				if (clientAsync == null) {
					clientAsync = new com.b.a.a.a_2();
					clientAsync.a(60000);
				}
				// Only async, non-silent calls show a cancelable, auto-dismissing progress
				// indicator; the sync branch never posts one.
				if (!silent) {
					AppHelper.me().postEvent(new ShowProgressEvent().cancelable().autoDismiss());
				}
				clientAsync.a(null, uri, headers, myParams, "application/json", responseHandler);
			} else {
				if (clientSync == null) {
					clientSync = new ad();
					clientSync.a(60000);
				}
				clientSync.a(null, uri, headers, myParams, "application/json", responseHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailed(makeResult(1, "Server Error"));
			}
		}
	}

	/**
	 * Parses a JSON reply whose top-level "resultCode" decides success. On success, the "data"
	 * field is decoded into clz.
	 */
	static class MyNewJsonHttpResponseHandler<T> extends k {
		private Class<T> clz;
		private NewHttpListener listener;
		MyNewJsonHttpResponseHandler(NewHttpListener listener, Class<T> clz) {
			// The tag is normally still unset when this runs; the real config arrives later
			// through setRequestConfig in sendRequest.
			this.listener = new MyNewHttpListener(listener, (HttpManager.RequestConfig) getTag());
			this.clz = clz;
		}

		public NewHttpListener getListener() {
			return listener;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
			listener.onFailed(makeFailedResult("statusCode=" + statusCode + ",resp="
				+ responseString + ",err=" + throwable));
			if (throwable != null) {
				throwable.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			listener.onFailed(makeFailedResult("statusCode=" + statusCode + ",resp="
				+ errorResponse + ",err=" + throwable));
			if (throwable != null) {
				throwable.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			listener.onFailed(makeFailedResult("statusCode=" + statusCode + ",resp="
				+ errorResponse + ",err=" + throwable));
			if (throwable != null) {
				throwable.printStackTrace();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		}

		/**
		 * A missing "resultCode", "data" or "message" key throws, which lands in the catch below
		 * as a failure carrying the exception's message.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				LogUtil.log(this, "Response " + response.toString());
				int resultCode = response.getInt("resultCode");
				// Only code 1 counts as success. For example, {"resultCode":1,"data":"[{...}]"}
				// yields a list of clz, while an object string yields one clz.
				if (resultCode == 1) {
					Result result = Result.success();
					String jsonData = response.getString("data");
					// Empty data leaves the success Result without data instead of parsing.
					if(!TextUtils.isEmpty(jsonData)) {
						if(jsonData.startsWith("[") && jsonData.endsWith("]")) {
							result.data(JSON.parseArray(jsonData, clz));
						} else {
							result.data(JSON.parseObject(jsonData, clz));
						}
					}
					listener.onSuccess(result);
				} else {
					// A non-success reply keeps the server's code and message. For example, code 7
					// later triggers the login-failed toast.
					String message = response.getString("message");
					Result result = new Result(resultCode, message);
					listener.onFailed(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				listener.onFailed(makeFailedResult(e.getLocalizedMessage()));
			}
		}
	}

	/**
	 * Downloads a reply into the given file and reports the file, or the status and error, through
	 * the same wrapper.
	 */
	static class MyNewFileHttpResponseHandler extends j {
		private NewHttpListener listener;

		public MyNewFileHttpResponseHandler(File f, NewHttpListener listener) {
			super(f);
			this.listener = new MyNewHttpListener(listener, (HttpManager.RequestConfig) getTag());
		}

		public NewHttpListener getListener() {
			return listener;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
			listener.onFailed(makeFailedResult("statusCode=" + statusCode + ",err="
				+ throwable));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// The absolute form of the written file is passed as the Result's data.
			listener.onSuccess(Result.success().data(file.getAbsoluteFile()));
		}

	}

	/**
	 * Wraps the caller's listener so every outcome first dismisses the progress indicator and then
	 * goes through handleResult.
	 */
	static class MyNewHttpListener implements NewHttpListener {
		private NewHttpListener listener;
		private HttpManager.RequestConfig config;
		public MyNewHttpListener(NewHttpListener listener, HttpManager.RequestConfig config) {
			this.listener = listener;
			this.config = config;
		}

		/**
		 * Returns false only when the code has no message, the call came from onSuccess and the
		 * result is not a failure. In every other case it reports onFailed itself and returns
		 * true.
		 */
		private boolean handleResult(Result result, boolean failed) {
			int msgId = -1;
			String tip = null;
			// Maps known result codes to string resources; any other code, such as 1 or 1000,
			// leaves msgId at -1.
			switch (result.getResultCode()) {
			case 4:
				msgId = R.string.no_network;
				break;
			case 3:
				msgId = R.string.server_error;
				break;
			case 7:
				msgId = R.string.user_login_failed;
				break;
			case 6:
				msgId = R.string.account_exist;
				break;
			case 8:
				msgId = R.string.login_error_device;
				break;
			case 5:
				msgId = R.string.not_login;
				break;
			}

			if(msgId == -1) {
				if (TextUtils.isEmpty(tip) && !failed && !result.isFailure()) {
					return false;
				}
			}

			// tip is never assigned, so in practice the toast depends only on a mapped code and
			// the silent flag.
			if(msgId != -1 || !TextUtils.isEmpty(tip)) {
				if(config == null || !config.silent) {
					AppHelper.me().postEvent(new ToastEvent(msgId, tip).setLong(true).cancelable().center());
				}
			}

			// A success reply carrying a mapped code, such as 5, is also delivered to the caller
			// as onFailed.
			listener.onFailed(result);
			return true;
		}

		@Override
		public void onFailed(Result result) {
			AppHelper.me().postEvent(new DismissProgressEvent());
			handleResult(result, true);
		}

		@Override
		public void onSuccess(Result result) {
			AppHelper.me().postEvent(new DismissProgressEvent());
			// The cast always holds for a non-null Result, so every success passes through
			// handleResult before reaching the caller.
			if(result instanceof Result) {
				Result r = (Result) result;
				if (handleResult(r, false)) {
					return;
				}
			}
			listener.onSuccess(result);
		}

		public void setRequestConfig(HttpManager.RequestConfig config) {
			this.config = config;
		}
	}

	/**
	 * Silent requests like this one show neither progress nor result-code toasts.
	 */
	public void sendPingRequest(Map<String, String> params, NewHttpListener listener) {
		sendRequest("/system/ping", params, new MyNewJsonHttpResponseHandler(listener, Result.class), true, true);
	}

	/**
	 * The pull path uses the lowercased module name, so a module "Foo" requests "/foo/pull" with
	 * the formatted time.
	 */
	public void sendSyncDataGetRequest(long configTime, NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("time", DateUtil.format(configTime));
		sendRequest("/" + AppHelper.me().getModule().toLowerCase() + "/pull", params, new MyNewJsonHttpResponseHandler(listener, TableData.class), true, true);
	}

	/**
	 * The rows are sent as one JSON string under "data", and the reply is parsed as SyncVersion.
	 */
	public void sendSyncDataUpdateRequest(List<TableData> data, String deviceId, NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("data", JsonUtil.toJson(data));
		sendRequest("/" + AppHelper.me().getModule().toLowerCase() + "/push", params, new MyNewJsonHttpResponseHandler(listener, SyncVersion.class), true, true);
	}

	public void sendSyncVersionGetRequest(NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		sendRequest("/version/latest", params,
				new MyNewJsonHttpResponseHandler(listener, SyncVersion.class), true, true);
	}

	/**
	 * The credentials go as "text" and "password", and the reply is decoded into a User.
	 */
	public void sendUserLoginRequest(String name, String psw, NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("text", name);
		params.put("password", psw);
		sendRequest("/user/login", params, new MyNewJsonHttpResponseHandler(listener, User.class));
	}

	public void sendUserChangePasswordRequest(String oldPsw, String newPsw, NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("oldPassword", oldPsw);
		params.put("newPassword", newPsw);
		sendRequest("/user/changePassword", params, new MyNewJsonHttpResponseHandler(listener, Result.class));
	}

	/**
	 * The username is sent under the "phone" key.
	 */
	public void sendUserRegisterRequest(String username, String mail, String psw, NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("phone", username);
		params.put("email", mail);
		params.put("password", psw);
		sendRequest("/user/register", params, new MyNewJsonHttpResponseHandler(listener, User.class));
	}

	/**
	 * The month count is sent as its decimal string, and the reply is decoded into a User.
	 */
	public void sendUpgradeAccountRequest(int month, NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("month", String.valueOf(month));
		sendRequest("/user/upgradeVip", params, new MyNewJsonHttpResponseHandler(listener, User.class));
	}

	public void sendUserInfoRequest(NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		sendRequest("/user/info", params, new MyNewJsonHttpResponseHandler(listener, User.class));
	}

	public void sendUserLogoutRequest(NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		sendRequest("/user/logout", params, new MyNewJsonHttpResponseHandler(listener, Result.class));
	}

	public void sendGetSystemInfoRequest(NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		sendRequest("/system/info", params, new MyNewJsonHttpResponseHandler(listener, ServerInfo.class), true, true);
	}

	/**
	 * The begin and end strings are passed as given, and a JSON array reply becomes a list of
	 * Order.
	 */
	public void sendGetPeriodOrderRequest(String begin, String end, NewHttpListener listener) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("startDate", begin);
		params.put("endDate", end);
		sendRequest("/order/period", params, new MyNewJsonHttpResponseHandler(listener, Order.class), true, true);
	}
}
