/*
 * Holds the transaction id, customer id and callback of one payment request as a single bundle;
 * the constructor stores each value as given, and the getters only read them back, since no setter
 * exists and nothing here checks for null.
 */
package com.evvinex.playparksdk.internal.payment;

import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

public class PPSRequestPaymentObject {
	private String _transactionId;
	private String _customerId;
	private PlayparkSDKInternal.RequestPaymentCallback _requestPaymentCallback;

	public PPSRequestPaymentObject(String transactionId, String customerId,
			PlayparkSDKInternal.RequestPaymentCallback requestPaymentCallback) {
		_transactionId = transactionId;
		_customerId = customerId;
		_requestPaymentCallback = requestPaymentCallback;
	}

	public String getCustomerId() { return _customerId; }
	public PlayparkSDKInternal.RequestPaymentCallback getRequestPaymentCallback() { return _requestPaymentCallback; }
	public String getTransactionId() { return _transactionId; }

}
