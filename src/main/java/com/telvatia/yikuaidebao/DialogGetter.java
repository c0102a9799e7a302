package com.telvatia.yikuaidebao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.telvatia.yikuaidebao.bean.AddressBean;

/** Builds the app's dialogs; the caller shows and dismisses them. */
public class DialogGetter {
	public interface OnAddresseListener {
		void confirmAddress(String address);
	}

	/** Shows the address (and, for goodsType "4", its alipay account); confirm hands on the address id. */
	public Dialog getConfirmAddressDialog(Context context, MyApplication myApp, String goodsType, AddressBean bean,
			OnAddresseListener listener) {
		String message = "收货人：" + bean.getName() + "\n手机号：" + bean.getPhone() + "\n收货地址：" + bean.getProvince()
				+ bean.getCity() + bean.getArea() + bean.getDetail();
		if ("4".equals(goodsType)) {
			message += "\n支付宝账号：" + bean.getAlipay();
		}
		return new AlertDialog.Builder(context).setTitle("确认收货地址").setMessage(message).setNegativeButton("取消", null)
				.setPositiveButton("确定", (dialog, which) -> listener.confirmAddress(bean.getId())).create();
	}
}
