package com.evvinex.playparksdk.internal.http;

import com.evvinex.playparksdk.internal.utils.http.HttpRequest;

/**
 * Base of the API request classes: holds the request last sent.
 */
public class BaseHttpRequest {
    /**
     * Protected so each subclass keeps the request it builds.
     */
    protected HttpRequest _httpRequest;
}
