/*
 * Serializable holder of one address, read only through getters; Gson fills it by field name when
 * the refresh parses the user info, and being Serializable lets the screens pass it as the
 * addressBean extra.
 */
package com.telvatia.yikuaidebao.bean;

import java.io.Serializable;

/** One saved delivery address, as the server sends it. */
public class AddressBean implements Serializable {
	/**
	 * The value sent as the request's id, or as address when a prize is confirmed.
	 */
	private String id;
	private String name;
	private String phone;
	private String province;
	private String city;
	private String area;
	private String detail;
	private String alipay;
	private String zfbName;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getDetail() {
		return detail;
	}

	public String getAlipay() {
		return alipay;
	}

	public String getZfbName() {
		return zfbName;
	}
}
