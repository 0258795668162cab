package org.welsalor.base.http;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.welsalor.base.R;
import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.event.DismissProgressEvent;
import org.welsalor.base.event.ShowProgressEvent;
import org.welsalor.base.event.ToastEvent;
import org.welsalor.base.http.core.BStatus;
import org.welsalor.base.http.core.BaseHttpResult;
import org.welsalor.base.http.core.HttpListener;
import org.welsalor.base.http.result.AppHttpResult;
import org.welsalor.base.http.result.AppListHttpResult;
import org.welsalor.base.http.result.AppParamListHttpResult;
import org.welsalor.base.http.result.BackupListHttpResult;
import org.welsalor.base.http.result.DeviceHttpResult;
import org.welsalor.base.http.result.DeviceListHttpResult;
import org.welsalor.base.http.result.FeedbackHttpResult;
import org.welsalor.base.http.result.FeedbackListHttpResult;
import org.welsalor.base.http.result.StatListHttpResult;
import org.welsalor.base.http.result.UserHttpResult;
import org.welsalor.base.http.result.UserListHttpResult;
import org.welsalor.base.util.JsonUtil;
import org.welsalor.base.util.LogUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton front for the app's server calls. Each public send method builds a form of parameters,
 * picks an endpoint under Config's server URL and a result class, and hands them to sendRequest.
 * sendRequest adds shared device and user fields and posts through one of two lazily built
 * clients. Results reach the caller's HttpListener only through a MyHttpListener wrapper, which
 * hides the progress indicator and turns known status codes into failures.
 */
public class HttpManager {
	/**
	 * Shared by every asynchronous request once created; sendRequest builds it on first use with a
	 * 90 000 ms timeout.
	 */
	private static AsyncHttpClient clientAsync = null;
	/**
	 * Same as clientAsync but for blocking requests, used when sendRequest gets async false, as
	 * the backup download and upload do.
	 */
	private static SyncHttpClient clientSync = null;
	private static HttpManager instance = null;

	private HttpManager() {}

	/**
	 * Per-request options. sendRequest attaches them to the response handler as its tag and also
	 * passes them into the handler's MyHttpListener.
	 */
	static class RequestConfig {
		/**
		 * When true, no progress event is posted before an async request and no toast is shown for
		 * a mapped error code.
		 */
		boolean silent;
	}

	/**
	 * Wraps the caller's listener so that every outcome first posts DismissProgressEvent, and a
	 * BaseHttpResult carrying a known error code is redirected from success to failure.
	 */
	static class MyHttpListener implements HttpListener {
		private HttpListener listener;
		private RequestConfig config;

		public MyHttpListener(HttpListener listener, RequestConfig config) {
			this.listener = listener;
			this.config = config;
		}

		/**
		 * Maps the status code to a message: 4, 1, 2 and 1000 get a string, any other code none.
		 * Returns false only when the code is unmapped and error is false, leaving the caller to
		 * report success; otherwise it calls onFailed and returns true. Example: code 2 arriving
		 * through onSuccess shows the no_backup toast (unless silent) and ends in onFailed, while
		 * code 0 returns false. A failure with an unmapped code reaches onFailed with no toast.
		 */
		private boolean handleResult(BaseHttpResult result, boolean error) {
			int errId = -1;
			switch (result.bstatus.code) {
				case 4:
					errId = R.string.not_login;
					break;
				case 1:
					errId = R.string.server_error;
					break;
				case 2:
					errId = R.string.no_backup;
					break;
				case 1000:
					errId = R.string.no_network;
					break;
			}
			if (errId == -1 && !error) {
				return false;
			}
			// A null config, which holds until setRequestConfig runs, suppresses the toast just as
			// silent does.
			if (errId != -1 && config != null && !config.silent) {
				ActivityHelper.me().postEvent(
						new ToastEvent(errId, null).setLongDuration(true).setup().show());
			}
			listener.onFailed(result);
			return true;
		}

		@Override
		public void onFailed(BaseHttpResult result) {
			// The dismiss event is posted even for sync or silent requests, which never posted
			// ShowProgressEvent.
			ActivityHelper.me().postEvent(new DismissProgressEvent());
			// Failures built by makeFailedResult carry code 1, so unless the request is silent
			// they also show the server_error toast.
			handleResult(result, true);
		}

		@Override
		public void onSuccess(Object data) {
			ActivityHelper.me().postEvent(new DismissProgressEvent());
			LogUtil.debug(this, "Response " + JsonUtil.toJson(data));
			// Only result objects are checked; a File from the download handler, or any other
			// type, goes straight to the caller.
			if (data instanceof BaseHttpResult) {
				if (handleResult((BaseHttpResult)data, false)) {
					return;
				}
			}
			listener.onSuccess(data);
		}

		/**
		 * Called by sendRequest. The config is only known after the handler was built, so it is
		 * set here afterwards.
		 */
		public void setRequestConfig(RequestConfig config) {
			this.config = config;
		}
	}

	/**
	 * Streams the response body into the given file. Success is reported as the file's absolute
	 * form, and failure as a code 1 result holding the status and exception text.
	 */
	static class MyFileHttpResponseHandler extends FileAsyncHttpResponseHandler {

		private HttpListener listener;

		public MyFileHttpResponseHandler(File file, HttpListener listener) {
			super(file);
			// getTag() is read while the handler is still being built, before sendRequest attaches
			// the config. sendRequest later supplies the real config through setRequestConfig.
			this.listener = new MyHttpListener(listener, (RequestConfig) getTag());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
			listener.onFailed(makeFailedResult("statusCode=" + statusCode + ",err=" + throwable));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// The File is not a BaseHttpResult, so MyHttpListener passes it on without a status
			// check.
			listener.onSuccess(file.getAbsoluteFile());
		}

		public HttpListener getListener() {
			return listener;
		}
	}

	/**
	 * Parses the JSON reply into an instance of clz through JsonUtil and reports it via the
	 * wrapping MyHttpListener; every HTTP or parse failure becomes a code 1 result.
	 */
	static class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		private HttpListener listener;
		private Class clz;
		MyJsonHttpResponseHandler(HttpListener listener, Class clz) {
			// As in the file handler, the config is filled in afterwards by sendRequest.
			this.listener = new MyHttpListener(listener, (RequestConfig) getTag());
			this.clz = clz;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
			// The description joins status, raw response and exception, e.g.
			// "statusCode=500,resp=<body>,err=<exception>".
			listener.onFailed(makeFailedResult("statusCode=" + statusCode + ",resp=" + responseString
					+ ",err=" + e));
			if (e != null) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
			listener.onFailed(makeFailedResult("statusCode=" + statusCode + ",resp=" + errorResponse
					+ ",err=" + e));
			if (e != null) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
			listener.onFailed(makeFailedResult("statusCode=" + statusCode + ",resp=" + errorResponse
					+ ",err=" + e));
			if (e != null) {
				e.printStackTrace();
			}
		}


		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// A plain-text body is parsed as a whole into clz, and a JSONException becomes a code
			// 1 failure.
			try {
				listener.onSuccess(JsonUtil.parse(responseString, clz));
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFailed(makeFailedResult(e.getLocalizedMessage()));
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			try {
				// Only the first parsed element is delivered. An empty or unparsable array yields
				// a code 1 result passed to onSuccess, which MyHttpListener then reroutes to
				// onFailed with the server_error toast.
				Object[] res = JsonUtil.parseArray(response, clz);
				listener.onSuccess(res != null && res.length > 0 ? res[0] : makeFailedResult("Cannot parse array"));
			} catch (Exception e) {
				e.printStackTrace();
				listener.onFailed(makeFailedResult(e.getLocalizedMessage()));
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				listener.onSuccess(JsonUtil.parseObject(response, clz));
			} catch (JSONException e) {
				e.printStackTrace();
				// The failed result goes to onSuccess rather than onFailed, but because its code
				// is 1, handleResult still ends it in the caller's onFailed.
				listener.onSuccess(makeFailedResult(e.getLocalizedMessage()));
			}
		}

		public HttpListener getListener() {
			return listener;
		}
	}

	/**
	 * Code 1 is the status handleResult maps to server_error.
	 */
	private static BaseHttpResult makeFailedResult(String errorDesc) {
		return makeResult(1, errorDesc);
	}

	/**
	 * Builds a result with only its status filled in; here code 1 marks a general failure and 1000
	 * a missing network.
	 */
	private static BaseHttpResult makeResult(int code, String errorDesc) {
		BaseHttpResult result = new BaseHttpResult();
		result.bstatus = new BStatus();
		result.bstatus.code = code;
		result.bstatus.desc = errorDesc;
		return result;
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; there is no
	 * locking around the check.
	 */
	public static HttpManager me() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * Defaults to asynchronous, with progress shown and error toasts enabled.
	 */
	private void sendRequest(String url, RequestParams params,
							 ResponseHandlerInterface responseHandler) {
		sendRequest(url, params, responseHandler, true, false);
	}

	/**
	 * Ties the config to the handler and listener, checks the network, adds the shared fields,
	 * then posts. The config reaches the MyHttpListener before anything can report, so even the
	 * early failures here honour silent.
	 */
	private void sendRequest(String url, RequestParams params,
							 ResponseHandlerInterface responseHandler, boolean async, boolean silent) {
		RequestConfig config = new RequestConfig();
		config.silent = silent;
		responseHandler.setTag(config);
		HttpListener listener = null;
		if (responseHandler instanceof MyJsonHttpResponseHandler) {
			listener = ((MyJsonHttpResponseHandler)responseHandler).getListener();
		}
		// Handlers of other types leave listener null. For them, no-network and exception failures
		// are not reported, and the request goes ahead even without a network.
		if (responseHandler instanceof MyFileHttpResponseHandler) {
			listener = ((MyFileHttpResponseHandler)responseHandler).getListener();
		}
		if (listener instanceof MyHttpListener) {
			((MyHttpListener)listener).setRequestConfig(config);
		}
		// Reports code 1000, which brings the no_network toast unless silent, and sends nothing.
		if (!Config.me().isNetworkAvailable() && listener != null) {
			listener.onFailed(makeResult(
					1000, "No network"));
			return;
		}
		try {
			Context ctx = Config.me().getAppContext();
			// Without an app context, neither pushToken nor deviceId is added.
			if (ctx != null) {
				params.put("pushToken", ActivityHelper.me().getPushToken(ctx));
				params.put("deviceId", Config.me().getDeviceId());
			}
			// An explicit userId from the caller wins. Otherwise the current user's old id is
			// used, and none is sent when there is no current user. E.g.
			// sendBackupFileInfoRequest(listener) passes -1, so no userId is put beforehand and
			// the current user's is filled in here.
			if (!params.has("userId") && Config.me().getCurrentUser() != null) {
				params.put("userId", Config.me().getCurrentUser().getOldId());
			}
			params.put("version", Config.me().getVersionName());
			params.put("module", ActivityHelper.me().getModuleTag());
			params.put("model", Build.MODEL);
			params.put("platform", 0);
			// The stored app id is added only when it is positive and the caller gave none; the -1
			// default counts as nothing stored.
			long appId = Config.me().getLocalLong(
					"_app_id_", -1L);
			if (appId > 0 && !params.has("appId")) {
				params.put("appId", appId);
			}

			LogUtil.debug(this, "Request " + url);

			if (async) {
				if (clientAsync == null) {
					clientAsync = new AsyncHttpClient();
					clientAsync.setTimeout(90 * 1000);
				}
				// Progress is shown only for async non-silent calls; sync calls never post
				// ShowProgressEvent.
				if (!silent) {
					ActivityHelper.me().postEvent(new ShowProgressEvent().setup().build());
				}
				clientAsync.post(url, params, responseHandler);
			} else {
				if (clientSync == null) {
					clientSync = new SyncHttpClient();
					clientSync.setTimeout(90 * 1000);
				}
				// SyncHttpClient runs the request and its handler callbacks on the calling thread,
				// so this returns only after the listener has been called.
				clientSync.post(url, params, responseHandler);
			}
		} catch (Exception e) {
			// Any exception while adding params or starting the post is reported as code 1 "Server
			// Error", which brings the server_error toast unless silent.
			e.printStackTrace();
			if (listener != null) {
				listener.onFailed(makeResult(
						1, "Server Error"));
			}
		}
	}

	/**
	 * Registers an app by name, module and platform; the reply is parsed as UserHttpResult.
	 */
	public void sendAppAddRequest(int platformValue,
								  String name, String moduleValue, HttpListener listener) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("moduleValue", moduleValue);
		params.put("platformValue", platformValue);
		sendRequest(Config.me().getServerUrl() + "/app/add.call", params,
				new MyJsonHttpResponseHandler(listener, UserHttpResult.class));
	}

	/**
	 * Silent, so neither progress nor an error toast is shown.
	 */
	public void sendAppInfoRequest(HttpListener listener) {
		RequestParams params = new RequestParams();
		sendRequest(Config.me().getServerUrl() + "/app/info.call", params,
				new MyJsonHttpResponseHandler(listener, AppHttpResult.class), true, true);
	}

	public void sendAppListRequest(HttpListener listener) {

		RequestParams params = new RequestParams();
		sendRequest(Config.me().getServerUrl() + "/app/list.call", params,
				new MyJsonHttpResponseHandler(listener, AppListHttpResult.class));
	}

	public void sendAppParamAddRequest(long appId, String name, String value, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("appId", appId);
		params.put("name", name);
		params.put("value", value);
		sendRequest(Config.me().getServerUrl() + "/app_param/add.call", params,
				new MyJsonHttpResponseHandler(listener, BaseHttpResult.class));
	}

	public void sendAppParamDeleteRequest(long id, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("id", id);
		sendRequest(Config.me().getServerUrl() + "/app_param/delete.call", params,
				new MyJsonHttpResponseHandler(listener, BaseHttpResult.class));
	}

	public void sendAppParamListRequest(long appId, HttpListener listener) {
		sendAppParamListRequest(appId, false, listener);
	}

	/**
	 * Lists the parameters of one app; silent controls the progress indicator and error toasts.
	 */
	public void sendAppParamListRequest(long appId, boolean silent, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("appId", appId);
		sendRequest(Config.me().getServerUrl() + "/app_param/list_app.call", params,
				new MyJsonHttpResponseHandler(listener, AppParamListHttpResult.class), true, silent);
	}

	public void sendAppParamListRequest(HttpListener listener) {
		sendAppParamListRequest(false, listener);
	}

	/**
	 * Sends no appId of its own and hits the list_device endpoint; sendRequest may still add the
	 * stored appId.
	 */
	public void sendAppParamListRequest(boolean silent, HttpListener listener) {

		RequestParams params = new RequestParams();
		sendRequest(Config.me().getServerUrl() + "/app_param/list_device.call", params,
				new MyJsonHttpResponseHandler(listener, AppParamListHttpResult.class), true, silent);
	}

	public void sendAppParamUpdateRequest(long id, long appId, String name, String value, HttpListener
			listener) {

		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("appId", appId);
		params.put("name", name);
		params.put("value", value);
		sendRequest(Config.me().getServerUrl() + "/app_param/update.call", params,
				new MyJsonHttpResponseHandler(listener, BaseHttpResult.class));
	}

	public void sendAppUpdateNameModuleRequest(long id, String name, String moduleValue, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("name", name);
		params.put("moduleValue", moduleValue);
		sendRequest(Config.me().getServerUrl() + "/app/update_name_module.call", params,
				new MyJsonHttpResponseHandler(listener, UserHttpResult.class));
	}

	/**
	 * RequestParams.put with a File throws FileNotFoundException when the path does not exist. The
	 * catch reports that straight to the caller's listener, bypassing MyHttpListener, so no toast
	 * or dismiss event follows.
	 */
	public void sendAppUpdateVersionRequest(long id, int newVersion, String desc, String appFile, HttpListener
			listener) {
		try {
			RequestParams params = new RequestParams();
			params.put("appFile", new File(appFile));
			params.put("id", id);
			params.put("newVersion", newVersion);
			params.put("versionDesc", desc);
			sendRequest(Config.me().getServerUrl() + "/app/update_version.call", params,
					new MyJsonHttpResponseHandler(listener, BaseHttpResult.class));
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(this, e.getLocalizedMessage());
			listener.onFailed(makeResult(1, e.getLocalizedMessage()));
		}

	}

	public void sendAppUserListRequest(long appId, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("appId", appId);
		sendRequest(Config.me().getServerUrl() + "/user/app_users.call", params,
				new MyJsonHttpResponseHandler(listener, UserListHttpResult.class));
	}

	public void sendBackupAppListRequest(HttpListener listener) {

		RequestParams params = new RequestParams();
		sendRequest(Config.me().getServerUrl() + "/backup/app_backup_list.call", params,
				new MyJsonHttpResponseHandler(listener, BackupListHttpResult.class));
	}

	/**
	 * The download runs synchronously and writes into file. A userId of zero or less is left out,
	 * so sendRequest adds the current user's id instead.
	 */
	public void sendBackupFileDownloadRequest(long userId, File file, HttpListener listener) {
		RequestParams params = new RequestParams();
		if (userId > 0) {
			params.put("userId", userId);
		}
		sendRequest(Config.me().getServerUrl() + "/backup/download.call", params,
				new MyFileHttpResponseHandler(file, listener), false, false);
	}

	/**
	 * Passing -1 leaves out an explicit user.
	 */
	public void sendBackupFileDownloadRequest(File file, HttpListener listener) {
		sendBackupFileDownloadRequest(-1, file, listener);
	}

	public void sendBackupFileInfoRequest(long userId, HttpListener listener) {
		RequestParams params = new RequestParams();
		if (userId > 0) {
			params.put("userId", userId);
		}
		sendRequest(Config.me().getServerUrl() + "/backup/info.call", params,
				new MyJsonHttpResponseHandler(listener, BaseHttpResult.class));
	}

	public void sendBackupFileInfoRequest(HttpListener listener) {
		sendBackupFileInfoRequest(-1, listener);
	}

	/**
	 * Uploads synchronously; a missing file is reported the same way as in
	 * sendAppUpdateVersionRequest.
	 */
	public void sendBackupFileUploadRequest(String file, HttpListener listener) {
		try {
			RequestParams params = new RequestParams();
			params.put("backupFile", new File(file));
			sendRequest(Config.me().getServerUrl() + "/backup/upload.call", params,
					new MyJsonHttpResponseHandler(listener, BaseHttpResult.class), false, false);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(this, e.getLocalizedMessage());
			listener.onFailed(makeResult(1, e.getLocalizedMessage()));
		}
	}

	public void sendDeviceCheckAccountRequest(String account, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("account", account);
		sendRequest(Config.me().getServerUrl() + "/device/request_check_pay_account.call", params,
				new MyJsonHttpResponseHandler(listener, BaseHttpResult.class));
	}

	/**
	 * The given device id goes under devId, separate from the deviceId field that sendRequest
	 * adds.
	 */
	public void sendDeviceCheckPayRequest(String deviceId, int amount, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("devId", deviceId);
		params.put("amount", amount);
		sendRequest(Config.me().getServerUrl() + "/device/check_pay_result.call", params,
				new MyJsonHttpResponseHandler(listener, DeviceHttpResult.class));
	}

	/**
	 * Silent, so a failed lookup shows no toast.
	 */
	public void sendDeviceGetInfoRequest(HttpListener listener) {

		RequestParams params = new RequestParams();
		sendRequest(Config.me().getServerUrl() + "/device/get_info.call", params,
				new MyJsonHttpResponseHandler(listener, DeviceHttpResult.class), true, true);
	}

	/**
	 * The map is empty, so only the shared fields from sendRequest are sent.
	 */
	public void sendDevicePayListRequest(HttpListener listener) {

		Map map = new LinkedHashMap();
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/device/pay_list.call", params,
				new MyJsonHttpResponseHandler(listener, DeviceListHttpResult.class));
	}

	/**
	 * The caller picks threading and silence; with async false the caller's thread blocks until
	 * the listener has run.
	 */
	public void sendDevicePayNotCheckListRequest(HttpListener listener, boolean async, boolean silent) {

		Map map = new LinkedHashMap();
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/device/pay_not_check_list.call", params,
				new MyJsonHttpResponseHandler(listener, DeviceListHttpResult.class), async, silent);
	}

	/**
	 * deviceIdValue carries the given device id, apart from the sender's own deviceId field.
	 * Because appId is set here, the stored app id is not used.
	 */
	public void sendFeedbackAddRequest(long appId, String deviceId,
									   String message, boolean isReply, HttpListener listener) {
		RequestParams params = new RequestParams();
		params.put("message", message);
		params.put("isReply", isReply);
		params.put("appId", appId);
		params.put("deviceIdValue", deviceId);
		sendRequest(Config.me().getServerUrl() + "/feedback/add.call", params,
				new MyJsonHttpResponseHandler(listener, FeedbackHttpResult.class), true, false);
	}

	public void sendFeedbackGetReplysRequest(long id, boolean silent, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("id", id);
		sendRequest(Config.me().getServerUrl() + "/feedback/list_device.call", params,
				new MyJsonHttpResponseHandler(listener, FeedbackListHttpResult.class), true, silent);
	}

	public void sendFeedbackListRequest(long id, boolean async, boolean silent, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("id", id);
		sendRequest(Config.me().getServerUrl() + "/feedback/list_all.call", params,
				new MyJsonHttpResponseHandler(listener, FeedbackListHttpResult.class), async, silent);
	}

	/**
	 * Silent, so stat logging never shows progress or toasts.
	 */
	public void sendStatAddRequest(String key, HttpListener listener) {

		Map map = new LinkedHashMap();
		map.put("name", key);
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/stat/add.call", params,
				new MyJsonHttpResponseHandler(listener, BaseHttpResult.class), true, true);
	}

	public void sendStatListByNameRequest(String name, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("name", name);
		sendRequest(Config.me().getServerUrl() + "/stat/get_by_name.call", params,
				new MyJsonHttpResponseHandler(listener, StatListHttpResult.class));
	}

	public void sendStatListRequest(int maxDay, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("maxDay", maxDay);
		sendRequest(Config.me().getServerUrl() + "/stat/get_list.call", params,
				new MyJsonHttpResponseHandler(listener, StatListHttpResult.class));
	}

	/**
	 * maxDay is a long here but an int in sendStatListRequest; both send the same field name.
	 */
	public void sendStatNameListRequest(long maxDay, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("maxDay", maxDay);
		sendRequest(Config.me().getServerUrl() + "/stat/get_names.call", params,
				new MyJsonHttpResponseHandler(listener, StatListHttpResult.class));
	}

	public void sendStatSyncRequest(HttpListener listener) {

		RequestParams params = new RequestParams();
		sendRequest(Config.me().getServerUrl() + "/stat/sync.call", params,
				new MyJsonHttpResponseHandler(listener, StatListHttpResult.class));
	}

	public void sendUserAddRequest(String userName,
								   String password, HttpListener listener) {

		Map map = new LinkedHashMap();
		map.put("name", userName);
		map.put("password", password);
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/user/add.call", params,
				new MyJsonHttpResponseHandler(listener, UserHttpResult.class));
	}

	public void sendUserChangePasswordRequest(String oldPasswd,
											  String newPasswd, HttpListener listener) {

		Map map = new LinkedHashMap();
		map.put("oldPassword", oldPasswd);
		map.put("newPassword", newPasswd);
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/user/change_password.call", params,
				new MyJsonHttpResponseHandler(listener, UserHttpResult.class));
	}

	/**
	 * The user id goes under id, so sendRequest still adds the current user's userId alongside it.
	 */
	public void sendUserCheckAccountRequest(long userId,
											String account, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("account", account);
		sendRequest(Config.me().getServerUrl() + "/user/request_check_pay_account.call", params,
				new MyJsonHttpResponseHandler(listener, UserHttpResult.class));
	}

	public void sendUserCheckPayRequest(long userId, int amount,
										HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("amount", amount);
		sendRequest(Config.me().getServerUrl() + "/user/check_pay_result.call", params,
				new MyJsonHttpResponseHandler(listener, UserHttpResult.class));
	}

	/**
	 * Silent, so failures reach the listener without a toast.
	 */
	public void sendUserGetInfoRequest(long userId, HttpListener listener) {

		RequestParams params = new RequestParams();
		params.put("id", userId);
		sendRequest(Config.me().getServerUrl() + "/user/get_info.call", params,
				new MyJsonHttpResponseHandler(listener, UserHttpResult.class), true, true);
	}

	/**
	 * Sends name and password to the user get endpoint and parses the reply as UserHttpResult.
	 */
	public void sendUserGetRequest(String user, String password,
								   HttpListener listener) {

		Map map = new LinkedHashMap();
		map.put("name", user);
		map.put("password", password);
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/user/get.call", params,
				new MyJsonHttpResponseHandler(listener, UserHttpResult.class));
	}

	/**
	 * Only the password is set; the user is identified by the userId that sendRequest adds.
	 */
	public void sendUserIsAdminRequest(String password, HttpListener listener) {

		Map map = new LinkedHashMap();
		map.put("password", password);
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/user/is_admin.call", params,
				new MyJsonHttpResponseHandler(listener, BaseHttpResult.class));
	}

	public void sendUserListRequest(HttpListener listener) {

		Map map = new LinkedHashMap();
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/user/all.call", params,
				new MyJsonHttpResponseHandler(listener, UserListHttpResult.class));
	}

	public void sendUserPayListRequest(HttpListener listener) {

		Map map = new LinkedHashMap();
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/user/pay_list.call", params,
				new MyJsonHttpResponseHandler(listener, UserListHttpResult.class));
	}

	public void sendUserPayNotCheckListRequest(HttpListener listener, boolean async, boolean silent) {

		Map map = new LinkedHashMap();
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/user/pay_not_check_list.call", params,
				new MyJsonHttpResponseHandler(listener, UserListHttpResult.class), async, silent);
	}

	public void sendUserResetPasswordRequest(String userName,
											 String password, HttpListener listener) {

		Map map = new LinkedHashMap();
		map.put("name", userName);
		map.put("password", password);
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/user/reset_password.call", params,
				new MyJsonHttpResponseHandler(listener, UserHttpResult.class));
	}

	public void sendUserSearchRequest(String key, HttpListener listener) {

		Map map = new LinkedHashMap();
		map.put("name", key);
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/user/search.call", params,
				new MyJsonHttpResponseHandler(listener, UserListHttpResult.class));
	}

	/**
	 * Sends only the shared fields: appId when one is stored locally, and userId from the current
	 * user.
	 */
	public void sendUserUpdateAppIdRequest(HttpListener listener) {

		Map map = new LinkedHashMap();
		RequestParams params = new RequestParams(map);
		sendRequest(Config.me().getServerUrl() + "/user/update_app_id.call", params,
				new MyJsonHttpResponseHandler(listener, BaseHttpResult.class));
	}

}
