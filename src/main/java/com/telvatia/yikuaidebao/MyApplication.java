/*
 * Keeps one user-info slot plus a single DialogGetter and Protocol for the whole app; the Protocol
 * is handed this application, so its requests read and replace the user info kept here.
 */
package com.telvatia.yikuaidebao;

import android.app.Application;
import android.widget.Toast;

import com.telvatia.yikuaidebao.bean.UseInfoVo;

/** Holds the signed-in user's info and the app's shared helpers. */
public class MyApplication extends Application {
	/**
	 * Stays null until setUseInfoVo runs; the address and refresh requests read its user id, so
	 * they need it set first.
	 */
	private UseInfoVo useInfoVo;
	private final DialogGetter dialogGetter = new DialogGetter();
	private final Protocol protocol = new Protocol(this);

	public UseInfoVo getUseInfoVo() {
		return useInfoVo;
	}

	public void setUseInfoVo(UseInfoVo useInfoVo) {
		this.useInfoVo = useInfoVo;
	}

	public DialogGetter getDialogGetter() {
		return dialogGetter;
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public void showToastInfo(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}
}
