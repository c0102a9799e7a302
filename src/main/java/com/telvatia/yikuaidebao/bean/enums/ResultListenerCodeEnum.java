package com.telvatia.yikuaidebao.bean.enums;

/** How a request to the server ended. */
public enum ResultListenerCodeEnum {
	SUCCESS, SERVER_REFUSED, NETWORK_FAILURE
}
