package com.telvatia.yikuaidebao;

import android.content.Context;

import com.google.gson.Gson;
import com.telvatia.yikuaidebao.bean.UseInfoVo;

/** The app's requests; the boolean after the Context shows a progress dialog. */
public class Protocol {
	private final MyApplication myApp;

	public Protocol(MyApplication myApp) {
		this.myApp = myApp;
	}

	/** action: add_address, edit_address or del_address; the last three Strings are not used. */
	public void requestUserInfoAddress(Context context, boolean showProgress, String action, String name,
			String phone, String province, String city, String area, String detail, String alipay, String addressId,
			String zfbName, String isDefault, String unused1, String unused2, String unused3,
			MyHttpCache.ResultListener listener) {
		MyHttpCache.post(context, showProgress, "address", null, listener, "user_id", myApp.getUseInfoVo().getUserId(),
				"action", action, "id", addressId, "name", name, "phone", phone, "province", province, "city", city,
				"area", area, "detail", detail, "alipay", alipay, "zfbName", zfbName, "is_default", isDefault);
	}

	/** type refresh loads the signed-in user's info from the server again; the two Strings are not used. */
	public void requestUserInfoLogout(Context context, boolean showProgress, String type, String unused1,
			String unused2, MyHttpCache.ResultListener listener) {
		MyHttpCache.post(context, showProgress, "user",
				body -> myApp.setUseInfoVo(new Gson().fromJson(body, UseInfoVo.class)), listener, "user_id",
				myApp.getUseInfoVo().getUserId(), "type", type);
	}

	public void requestPrizeConfirmAddressInfo(Context context, boolean showProgress, String userId, String goodsId,
			String address, String goodsStage, MyHttpCache.ResultListener listener) {
		MyHttpCache.post(context, showProgress, "prize", null, listener, "user_id", userId, "goods_id", goodsId,
				"address", address, "goods_stage", goodsStage);
	}
}
