package com.telvatia.yikuaidebao.bean;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's info; the refresh request loads it from the server. */
public class UseInfoVo {
	private String userId;
	private String deliver_address_default = "";
	private List<AddressBean> deliver_address_array = new ArrayList<AddressBean>();

	/** What a sign-in leaves: the user's id alone, until the refresh loads the rest. */
	public UseInfoVo(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public String getDeliver_address_default() {
		return deliver_address_default;
	}

	public List<AddressBean> getDeliver_address_array() {
		return deliver_address_array;
	}
}
