/*
 * Pairs a domain type with a switch-account callback in a mutable holder; unlike the login holder,
 * its only constructor takes both values, and either can be replaced later through its setters.
 */
package com.evvinex.playparksdk.internal.auth;

import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

@SuppressWarnings("unused")
public class PPSRequestSwitchAccountObject {

    private PPSConstants.DomainType _domainType;
    private PlayparkSDKInternal.RequestSwitchAccountCallback _switchAccountCallback;

    /**
     * No argument is checked, so a null for either field is stored as given and later returned by
     * the matching getter.
     */
    public PPSRequestSwitchAccountObject(PPSConstants.DomainType domainType,
                            PlayparkSDKInternal.RequestSwitchAccountCallback switchAccountCallback) {
        _domainType = domainType;
        _switchAccountCallback = switchAccountCallback;
    }

    public PPSConstants.DomainType getDomainType() {
        return _domainType;
    }

    public PlayparkSDKInternal.RequestSwitchAccountCallback getRequestSwitchAccountCallback() {
        return _switchAccountCallback;
    }

    public void setDomainType(PPSConstants.DomainType domainType) {
        _domainType = domainType;
    }

    public void setRequestSwitchAccountCallback(PlayparkSDKInternal.RequestSwitchAccountCallback switchAccountCallback) {
        _switchAccountCallback = switchAccountCallback;
    }

}
