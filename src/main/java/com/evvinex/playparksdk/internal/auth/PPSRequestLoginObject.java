/*
 * Holds a login request's domain type and callback as a mutable pair with getters and setters;
 * either value can be replaced after construction.
 */
package com.evvinex.playparksdk.internal.auth;

import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

@SuppressWarnings("unused")
public class PPSRequestLoginObject {

    private PPSConstants.DomainType _domainType;
    private PlayparkSDKInternal.RequestLoginCallback _requestLoginCallback;

    /**
     * Delegates to the callback-only constructor first so the callback is assigned, then stores
     * the domain; the one-argument form leaves the domain null until setDomainType is called.
     */
    public PPSRequestLoginObject(PPSConstants.DomainType domainType, PlayparkSDKInternal.RequestLoginCallback  requestLoginCallback) {
        this(requestLoginCallback);
        _domainType = domainType;
    }

    public PPSRequestLoginObject(PlayparkSDKInternal.RequestLoginCallback requestLoginCallback) {
        _requestLoginCallback = requestLoginCallback;
    }

    public PPSConstants.DomainType getDomainType() {
        return _domainType;
    }

    public PlayparkSDKInternal.RequestLoginCallback getRequestLoginCallback() {
        return _requestLoginCallback;
    }

    public void setDomainType(PPSConstants.DomainType domainType) {
        _domainType = domainType;
    }

    public void setRequestLoginCallback(PlayparkSDKInternal.RequestLoginCallback requestLoginCallback) {
        _requestLoginCallback = requestLoginCallback;
    }

}
