/*
 * Pairs a web top-up mode with the callback that should get its outcome, so both travel as one
 * request object; the constructor stores each once and a getter reads it back.
 */
package com.evvinex.playparksdk.internal.payment;

import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

public class PSSRequestWebTopUpObject {
	private PPSConstants.WebTopUpMode _webTopUpMode;
	private PlayparkSDKInternal.RequestWebTopUpCallback _requestWebTopUpCallback;

	public PSSRequestWebTopUpObject(PPSConstants.WebTopUpMode webTopUpMode,
			PlayparkSDKInternal.RequestWebTopUpCallback callback) {
		_webTopUpMode = webTopUpMode;
		_requestWebTopUpCallback = callback;
	}

	public PlayparkSDKInternal.RequestWebTopUpCallback getRequestWebTopUpCallback() { return _requestWebTopUpCallback; }
	public PPSConstants.WebTopUpMode getWebTopUpMode() { return _webTopUpMode; }

}
