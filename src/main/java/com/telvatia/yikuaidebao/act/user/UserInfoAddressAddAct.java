package com.telvatia.yikuaidebao.act.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telvatia.yikuaidebao.MyActivity;
import com.telvatia.yikuaidebao.R;
import com.telvatia.yikuaidebao.bean.AddressBean;

/**
 * Form that adds an address (new_address_id "") or edits the addressBean passed in. An address that
 * is not the default can be deleted here; its addressId goes back to the list screen.
 */
public class UserInfoAddressAddAct extends MyActivity {
	/** The fields in the order that requestUserInfoAddress takes them, the address id coming before zfbName. */
	private static final int[] FIELDS = { R.id.user_address_add_name, R.id.user_address_add_phone,
			R.id.user_address_add_province, R.id.user_address_add_city, R.id.user_address_add_area,
			R.id.user_address_add_detail, R.id.user_address_add_alipay, R.id.user_address_add_zfbName };
	private Context context = this;
	private String new_address_id;
	private CheckBox user_address_add_default;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_info_address_add);

		new_address_id = getIntent().getStringExtra("new_address_id");
		boolean isDefault = "1".equals(getIntent().getStringExtra("new_address_is_default"));
		AddressBean bean = (AddressBean) getIntent().getSerializableExtra("addressBean");

		((TextView) findViewById(R.id.actionbar_tv_name)).setText(bean == null ? "添加收货地址" : "编辑收货地址");
		user_address_add_default = (CheckBox) findViewById(R.id.user_address_add_default);
		user_address_add_default.setChecked(isDefault);
		if (bean != null) {
			String[] values = { bean.getName(), bean.getPhone(), bean.getProvince(), bean.getCity(), bean.getArea(),
					bean.getDetail(), bean.getAlipay(), bean.getZfbName() };
			for (int i = 0; i < FIELDS.length; i++) {
				((EditText) findViewById(FIELDS[i])).setText(values[i]);
			}
		}
		findViewById(R.id.user_address_add_save).setOnClickListener(v -> save());

		// Only a saved address that is not the default can be deleted.
		View delete = findViewById(R.id.user_address_add_delete);
		delete.setVisibility(bean == null || isDefault ? View.GONE : View.VISIBLE);
		delete.setOnClickListener(v -> myApp.getProtocol().requestUserInfoAddress(context, true, "del_address", null,
				null, null, null, null, null, null, new_address_id, null, null, null, null, null, (isSucc, code) -> {
					if (isSucc) {
						setResult(RESULT_OK, new Intent().putExtra("addressId", new_address_id));
						finish();
					} else {
						myApp.showToastInfo("地址删除失败");
					}
					return isSucc;
				}));
	}

	private String text(int field) {
		return ((EditText) findViewById(FIELDS[field])).getText().toString().trim();
	}

	/** Adds or edits the address on the server, reloads the user info, then closes the form. */
	private void save() {
		// name, phone and detail are required
		if (text(0).isEmpty() || text(1).isEmpty() || text(5).isEmpty()) {
			myApp.showToastInfo("收货人、手机号和详细地址不能为空");
			return;
		}
		myApp.getProtocol().requestUserInfoAddress(context, true,
				new_address_id.isEmpty() ? "add_address" : "edit_address", text(0), text(1), text(2), text(3),
				text(4), text(5), text(6), new_address_id, text(7), user_address_add_default.isChecked() ? "1" : "0",
				null, null, null, (isSucc, code) -> {
					if (isSucc) {
						myApp.getProtocol().requestUserInfoLogout(context, true, "refresh", null, null,
								(refreshed, refreshCode) -> {
									finish();
									return refreshed;
								});
					} else {
						myApp.showToastInfo("地址保存失败");
					}
					return isSucc;
				});
	}
}
