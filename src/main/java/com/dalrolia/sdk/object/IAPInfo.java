/*
 * Serializable holder for one in-app purchase order. All seven values are strings, null until
 * initWithData stores them, and read back unchanged through the getters. OnIAPDelegate declares
 * success and failure callbacks for such an order.
 */
package com.dalrolia.sdk.object;

import java.io.Serializable;

public class IAPInfo implements Serializable {
	private String mOrderId;
	private String mOrderInfor;
	private String mServer;
	private String mAmount;
	private String mIapSku;
	private String mCharacter;
	private String mExtraInfo;
	
	public interface OnIAPDelegate {
		public void iapSuccess(String orderInfo);
		public void iapFail(int errorCode, String message, String orderId);
	}
	
	public IAPInfo() {
		
	}
	
	/**
	 * Overwrites every field on each call, including with null arguments. Nothing is validated or
	 * parsed, so the amount stays text.
	 */
	public void initWithData(String order_id, String order_info, String server, String amount, String iap_sku, String character, String extra_info) {
		mOrderId = order_id;
		mOrderInfor = order_info;
		mServer = server;
		mAmount = amount;
		mIapSku = iap_sku;
		mCharacter = character;
		mExtraInfo = extra_info;
	}
	
	public String getOrderID() {
		return mOrderId;
	}
	
	public String getOrderInfo() {
		return mOrderInfor;
	}
	
	public String getServer() {
		return mServer;
	}
	
	public String getAmount() {
		return mAmount;
	}
	
	public String getSku() {
		return mIapSku;
	}
	
	public String getCharacter() {
		return mCharacter;
	}
	
	public String getExtraInfo() {
		return mExtraInfo;
	}
}
