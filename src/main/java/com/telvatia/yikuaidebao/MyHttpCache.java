package com.telvatia.yikuaidebao;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telvatia.yikuaidebao.bean.enums.ResultListenerCodeEnum;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.function.Consumer;

/** Sends one form POST to server_url + path on a background thread and answers on the main thread. */
public class MyHttpCache {
	public interface ResultListener {
		boolean OnResult(boolean isSucc, ResultListenerCodeEnum code);
	}

	/**
	 * Posts the fields (name, value, name, value…; a null value is not sent). onBody, if any, takes
	 * the answer of a request that succeeded, before the listener.
	 */
	public static void post(Context context, boolean showProgress, String path, Consumer<String> onBody,
			ResultListener listener, String... fields) {
		ProgressDialog progress = showProgress ? ProgressDialog.show(context, null, "请稍候…") : null;
		String url = context.getString(R.string.server_url) + path;
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			ResultListenerCodeEnum code = ResultListenerCodeEnum.SERVER_REFUSED;
			String body = null;
			try {
				StringJoiner query = new StringJoiner("&");
				for (int i = 0; i < fields.length; i += 2) {
					if (fields[i + 1] != null) {
						query.add(fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8"));
					}
				}
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setDoOutput(true);
				connection.getOutputStream().write(query.toString().getBytes("UTF-8"));
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
					code = ResultListenerCodeEnum.SUCCESS;
				}
			} catch (IOException e) {
				code = ResultListenerCodeEnum.NETWORK_FAILURE;
			}
			ResultListenerCodeEnum result = code;
			String answer = body;
			main.post(() -> {
				if (progress != null) {
					progress.dismiss();
				}
				if (result == ResultListenerCodeEnum.SUCCESS && onBody != null) {
					onBody.accept(answer);
				}
				listener.OnResult(result == ResultListenerCodeEnum.SUCCESS, result);
			});
		}).start();
	}
}
