/*
 * Carries one wallet payment request: the transaction and customer ids, the item's name, amount
 * and currency, and the callback that receives the outcome. The constructor stores every argument
 * unchanged, and the getters return them; no field has a setter.
 */
package com.evvinex.playparksdk.internal.payment;

import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

public class PPSRequestWalletPaymentObject {
	private String _transactionId;
	private String _customerId;
	private String _itemName;
	/**
	 * The amount stays a String exactly as passed in; nothing here parses it or checks its range.
	 */
	private String _itemAmount;
	private String _itemCurrency;
	private PlayparkSDKInternal.RequestWalletPaymentCallback _requestWalletPaymentCallback;

	public PPSRequestWalletPaymentObject(String transactionId, String customerId, 
			String itemName, String itemAmount, String itemCurrency, 
			PlayparkSDKInternal.RequestWalletPaymentCallback callback) {
		_transactionId = transactionId;
		_customerId = customerId;
		_itemName = itemName;
		_itemAmount = itemAmount;
		_itemCurrency = itemCurrency;
		_requestWalletPaymentCallback = callback;
	}

	public String getCustomerId() { return _customerId; }
	public String getItemAmount() { return _itemAmount; }
	public String getItemCurrency() { return _itemCurrency; }
	public String getItemName() { return _itemName; }
	public PlayparkSDKInternal.RequestWalletPaymentCallback getRequestWalletPaymentCallback() { return _requestWalletPaymentCallback; }
	public String getTransactionId() { return _transactionId; }

}
