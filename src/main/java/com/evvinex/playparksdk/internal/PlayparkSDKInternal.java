/*
 * Holds the SDK's shared state as a single enum instance: device details and the context (captured
 * once), partner and merchant credentials, a sandbox flag, and one pending request object per
 * action, each carrying its callback. An init method runs first, storing the context and device
 * fields that the URL builders read. A request method then stores the pending object for its
 * action. The URL getters build portal addresses from getBaseUrl plus a command and a domain, and
 * getCallback finds the pending callback for a request code until the matching clear method drops
 * it.
 */
package com.evvinex.playparksdk.internal;

import android.content.Context;

import com.evvinex.playparksdk.internal.PPSConstants.DomainType;
import com.evvinex.playparksdk.internal.PPSConstants.LoginStatus;
import com.evvinex.playparksdk.internal.PPSConstants.WebTopUpMode;
import com.evvinex.playparksdk.internal.auth.PPSRequestLoginObject;
import com.evvinex.playparksdk.internal.auth.PPSRequestSwitchAccountObject;
import com.evvinex.playparksdk.internal.payment.PPSRequestPaymentObject;
import com.evvinex.playparksdk.internal.payment.PPSRequestWalletPaymentObject;
import com.evvinex.playparksdk.internal.payment.PSSRequestWebTopUpObject;
import com.evvinex.playparksdk.internal.utils.InfoManager;
import com.evvinex.playparksdk.internal.utils.SharedPreferencesManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The single enum constant gives one shared instance per class loader, so every caller sees the
 * same credentials and pending requests.
 */
public enum PlayparkSDKInternal {
	INSTANCE;
	
    /**
     * Each callback type below extends PPSCallback with an onSuccess that carries the values for
     * its action, such as account name and access token for login, or a transaction ID for
     * payments.
     */
    public abstract static class RequestSwitchAccountCallback extends PPSCallback {    	
    	public abstract void onSuccess();
    }

    public abstract static class RequestLoginCallback extends PPSCallback {    	
    	public abstract void onSuccess(String accountName, String accessToken);
    }

    public abstract static class RequestPaymentCallback extends PPSCallback {    	
    	public abstract void onSuccess(String transactionID);
    }
	
    public abstract static class RequestWalletPaymentCallback extends PPSCallback {    	
    	public abstract void onSuccess(String transactionID);
    }
    
    public abstract static class RequestWebTopUpCallback extends PPSCallback {    	
    	public abstract void onSuccess();
    }
    
	/**
	 * Set only by the first init call; getBaseUrl and getLoginStatus pass it to
	 * SharedPreferencesManager.
	 */
	private Context _context;

	private String _deviceId;
	private String _deviceName;
	private String _deviceOSVersion;

	/**
	 * Set once by init; it stops later init calls from replacing the context and device fields.
	 */
	private boolean _isInit = false;
	private boolean _isInitLogin = false;
	private boolean _isInitPayment = false;
	private boolean _isInitWalletPayment = false;
	/**
	 * Only changed through useSandbox; getBaseUrl reads it when choosing the base address.
	 */
	private boolean _isSandbox = false;

	private String _partnerCode;
	private String _paymentMerchantCode;
	private String _paymentMerchantKey;
	private String _walletPaymentMerchantCode;
	private String _walletPaymentMerchantKey;

	/**
	 * Each slot holds at most one pending request, so a new request of the same kind replaces the
	 * old one and its callback.
	 */
	private PPSRequestLoginObject _requestLoginObject;
	private PPSRequestPaymentObject _requestPaymentObject;
	private PPSRequestSwitchAccountObject _requestSwitchAccountObject;
	private PPSRequestWalletPaymentObject _requestWalletPaymentObject;
	private PSSRequestWebTopUpObject _requestWebTopUpObject;

    /**
     * Always appends a domain parameter. Any type without a case, such as NONE, yields an empty
     * value, e.g. "...&domain=". domainType must be non-null, because switching on a null enum
     * throws NullPointerException.
     */
    private String appendUrlDomainType(String url, DomainType domainType) {
    	switch (domainType) {
			case FACEBOOK: {
				return url + "&domain=facebook";
			}
			case GOOGLE_PLUS: {
				return url + "&domain=googleplus";
			}
			case LINE: {
				return url + "&domain=line";
			}
			case PLAY_ID: {
				return url + "&domain=playid";
			}
	    	case GUEST: {
				return url + "&domain=guest";
			}
			default: {
				return url + "&domain=";
			}
    	}
	}
	
	/**
	 * Calls after the first are ignored, even with a different context, so the device details are
	 * read once per process.
	 */
	private void init(Context context) {
		if (!_isInit) {
			_context = context;
			InfoManager infoManager = new InfoManager(context);
			_deviceOSVersion = infoManager.getOSVersion();
			_deviceName = infoManager.getDeviceName();
			_deviceId = infoManager.getDeviceId();
			_isInit = true;
		}
	}

	public void clearRequestLoginObject() {
		_requestLoginObject = null;
	}

	public void clearRequestPaymentObject() {
		_requestPaymentObject = null;
	}

	public void clearRequestSwitchAccountObject() {
		_requestSwitchAccountObject = null;
	}

	public void clearRequestWalletPaymentObject() {
		_requestWalletPaymentObject = null;
	}
	
	public void clearRequestWebTopUpObject() {
		_requestWebTopUpObject = null;
	}
	
	/**
	 * Auto-login adds only a command and no domain parameter.
	 */
	public String getAutoLoginUrl() {
		return getBaseUrl() + "&command=AUTOLOGIN";
	}
	
	/**
	 * A new SharedPreferencesManager is built on each call, so the app key is read fresh every
	 * time a URL is made.
	 */
	public String getBaseUrl() {
		SharedPreferencesManager spm = new SharedPreferencesManager(_context);
		final String URL = _isSandbox ? "https://sdk.gameportal.example/play/mobile/" : "https://sdk.gameportal.example/play/mobile/";
		String playparkBaseUrl = URL;
		
		String partnerCode = getPartnerCode();
		String deviceOSVersion = getDeviceOSVersion();
		String deviceName = getDeviceName();
		String deviceId = getDeviceId();
		String appKey = spm.getAppKey();
		
		try {
			// The query opens with "?" and the partner code when there is one. Every later
			// parameter, including the command and domain added by callers, is joined with "&".
			playparkBaseUrl = (partnerCode != null) ? URL + "?partner_code=" + URLEncoder.encode(partnerCode, "UTF-8") + "&" : URL + "?";
			// Always present, so every optional parameter below can be prefixed with "&". With no
			// partner code and every optional value null, the result is the base address plus
			// "?device_platform=Android".
			playparkBaseUrl += "device_platform=Android";
			if (deviceOSVersion != null)
				playparkBaseUrl += "&device_platform_version=" + URLEncoder.encode(deviceOSVersion, "UTF-8");
			if (deviceName != null)
				playparkBaseUrl += "&device_name=" + URLEncoder.encode(deviceName, "UTF-8");
			if (deviceId != null)
				playparkBaseUrl += "&device_id=" + URLEncoder.encode(deviceId, "UTF-8");
			if (appKey != null)
				playparkBaseUrl += "&app_key=" + URLEncoder.encode(appKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this path is not expected. If it did run, the
			// partly built URL would be returned.
			e.printStackTrace();
		}

		return playparkBaseUrl;
	}

	public String getBindAccountUrl() {
		return getBaseUrl() + "&command=BINDACCOUNT";
	}

	/**
	 * Any code that matches none of the listed action modes falls to the login callback. The
	 * result is null when no request of the matching kind is pending.
	 */
	public PPSCallback getCallback(int requestCode) {
		PPSCallback callback = null;
		switch (requestCode) {
			// switch account
			case PPSConstants.ACTION_MODE_SWITCH_ACCOUNT: {
				PPSRequestSwitchAccountObject object = getRequestSwitchAccountObject();
				if (object != null)
					callback = object.getRequestSwitchAccountCallback();
				break;
			}
			// web top-up
			case PPSConstants.ACTION_MODE_WEB_TOP_UP: {
				PSSRequestWebTopUpObject object = getRequestWebTopUpObject();
				if (object != null)
					callback = object.getRequestWebTopUpCallback();
				break;
			}
			// wallet payment
			case PPSConstants.ACTION_MODE_WALLET_PAYMENT: {
				PPSRequestWalletPaymentObject object = getRequestWalletPaymentObject();
				if (object != null)
					callback = object.getRequestWalletPaymentCallback();
				break;
			}
			// payment
			case PPSConstants.ACTION_MODE_PAYMENT: {
				PPSRequestPaymentObject object = getRequestPaymentObject();
				if (object != null)
					callback = object.getRequestPaymentCallback();
				break;
			}
			default: {
				PPSRequestLoginObject object = getRequestLoginObject();
				if (object != null)
					callback = object.getRequestLoginCallback();
				break;
			}
		}
		return callback;
	}

	public Context getContext() {
		return _context;
	}

	public String getDeviceId() {
		return _deviceId;
	}
	
	public String getDeviceName() {
		return _deviceName;
	}
	
	public String getDeviceOSVersion() {
		return _deviceOSVersion;
	}
	
	/**
	 * For example, code 5 and "timeout" give {code:5,description:'timeout'}. The description is
	 * inserted exactly as given.
	 */
	public String getFailureMessage(int code, String description) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("code:");
		sb.append(code);
		sb.append(",");
		sb.append("description:'");
		sb.append(description);
		sb.append("'");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * UNINITIALIZED takes priority: until initLogin runs, a stored logged-in flag is not
	 * consulted.
	 */
	public LoginStatus getLoginStatus() {
		LoginStatus status = LoginStatus.LOGGED_OUT;
		if (isInitLogin()) {
			SharedPreferencesManager spm = new SharedPreferencesManager(_context);
			if(spm.isLoggedIn()) {
				status = LoginStatus.LOGGED_IN;
			}
		} else {
			status = LoginStatus.UNINITIALIZED;
		}

		return status;
	}
	
	public String getLoginUrl() {
		// With no pending login request the domain parameter is empty. requestLogin should run
		// before this so the chosen domain reaches the URL.
		DomainType domainType = (_requestLoginObject != null) ? _requestLoginObject.getDomainType() : DomainType.NONE;
		return appendUrlDomainType(getBaseUrl(), domainType);
	}

	public String getPartnerCode() {
		return _partnerCode;
	}

	public String getPaymentMerchantCode() {
		return _paymentMerchantCode;
	}

	public String getPaymentMerchantKey() {
		return _paymentMerchantKey;
	}

	public PPSRequestLoginObject getRequestLoginObject() {
		return _requestLoginObject;
	}

	public PPSRequestPaymentObject getRequestPaymentObject() {
		return _requestPaymentObject;
	}

	public PPSRequestSwitchAccountObject getRequestSwitchAccountObject() {
		return _requestSwitchAccountObject;
	}

	public PPSRequestWalletPaymentObject getRequestWalletPaymentObject() {
		return _requestWalletPaymentObject;
	}
	
	public PSSRequestWebTopUpObject getRequestWebTopUpObject() {
		return _requestWebTopUpObject;
	}

	public String getSwitchAccountUrl() {
		// For LINE, the result is the base URL followed by "&command=SWITCHACCOUNT&domain=line".
		String url = getBaseUrl() + "&command=SWITCHACCOUNT";
		DomainType domainType = (_requestSwitchAccountObject != null) ? _requestSwitchAccountObject.getDomainType() : DomainType.NONE;
		return appendUrlDomainType(url, domainType);
	}
	
	public String getWalletPaymentMerchantCode() {
		return _walletPaymentMerchantCode;
	}

	public String getWalletPaymentMerchantKey() {
		return _walletPaymentMerchantKey;
	}

	/**
	 * Unlike the context, the partner code is overwritten on every call.
	 */
	public void initLogin(Context context, String partnerCode) {
		init(context);

		_partnerCode = partnerCode;
		_isInitLogin = true;
	}
	
	public void initPayment(Context context, String paymentMerchantCode, String paymentMerchantKey) {
		init(context);

		_paymentMerchantCode = paymentMerchantCode;
		_paymentMerchantKey = paymentMerchantKey;
		_isInitPayment = true;
	}
	
	/**
	 * Runs both steps; the shared init runs twice, but the second call changes nothing.
	 */
	public void initPaymentAndWalletPayment(Context context, String paymentMerchantCode, String paymentMerchantKey, String walletPaymentMerchantCode, String walletPaymentMerchantKey) {
		initPayment(context, paymentMerchantCode, paymentMerchantKey);
		initWalletPayment(context, walletPaymentMerchantCode, walletPaymentMerchantKey);
	}

	public void initWalletPayment(Context context, String walletPaymentMerchantCode, String walletPaymentMerchantKey) {
		init(context);

		_walletPaymentMerchantCode = walletPaymentMerchantCode;
		_walletPaymentMerchantKey = walletPaymentMerchantKey;
		_isInitWalletPayment = true;
	}
	
	public boolean isInitLogin() {
		return _isInitLogin;
	}
	
	public boolean isInitPayment() {
		return _isInitPayment;
	}

	public boolean isInitWalletPayment() {
		return _isInitWalletPayment;
	}

	/**
	 * Both UNINITIALIZED and LOGGED_OUT give false.
	 */
	public boolean isLoggedIn() {
		return getLoginStatus() == LoginStatus.LOGGED_IN;
	}

	public boolean isSandbox() {
		return _isSandbox;
	}

	public void requestLogin(DomainType domainType, RequestLoginCallback callback) {
		_requestLoginObject = new PPSRequestLoginObject(domainType, callback);
	}

	/**
	 * Uses the callback-only constructor and replaces any pending login request, including one
	 * made with a domain.
	 */
	public void requestAutoLogin(RequestLoginCallback callback) {
    	_requestLoginObject = new PPSRequestLoginObject(callback);
	}

	/**
	 * Same as passing DomainType.NONE, so getLoginUrl will add an empty domain value.
	 */
	public void requestLogin(RequestLoginCallback callback) {
		requestLogin(DomainType.NONE, callback);
	}

	public void requestPayment(String transactionId, String customerId, RequestPaymentCallback callback) {
		_requestPaymentObject = new PPSRequestPaymentObject(transactionId, customerId, callback);
	}
	public void requestSwitchAccount(DomainType domainType, RequestSwitchAccountCallback callback) {
		_requestSwitchAccountObject = new PPSRequestSwitchAccountObject(domainType, callback);
	}

	public void requestWalletPayment(String transactionId, String customerId, String itemName, String itemAmount, String itemCurrency, RequestWalletPaymentCallback callback) {
		_requestWalletPaymentObject = new PPSRequestWalletPaymentObject(transactionId, customerId, itemName, itemAmount, itemCurrency, callback);
	}
	
	public void requestWebTopUp(WebTopUpMode mode, RequestWebTopUpCallback callback) {
		_requestWebTopUpObject = new PSSRequestWebTopUpObject(mode, callback);
	}

	/**
	 * Only affects URLs built after this call, since getBaseUrl reads the flag each time.
	 */
	public void useSandbox(boolean isSandbox) {
		_isSandbox = isSandbox;
	}
}
