/*
 * Builds an HTTP/1.1 request line from an OkHttp Request. The full URL is the target only for
 * plain HTTP through an HTTP proxy; every other case sends the encoded path and query. For
 * example, "GET /a?b=1 HTTP/1.1".
 */
package app.http;

import okhttp3.HttpUrl;
import okhttp3.Request;

import java.net.Proxy;

import kotlin.jvm.internal.Intrinsics;

public final class RequestLineBuilder {
    /**
     * Single shared instance; the class keeps no state between calls.
     */
    public static final RequestLineBuilder INSTANCE = new RequestLineBuilder();

    private RequestLineBuilder() {
    }

    /**
     * The absolute URL is sent only when request.isHttps() is false and the proxy type is HTTP; every
     * other case sends the path and query only.
     */
    private boolean useAbsoluteUrl(Request request, Proxy.Type proxyType) {
        return !request.isHttps() && proxyType == Proxy.Type.HTTP;
    }

    public String buildRequestLine(Request request, Proxy.Type proxyType) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(proxyType, "proxyType");
        StringBuilder builder = new StringBuilder();
        builder.append(request.method());
        builder.append(' ');
        if (useAbsoluteUrl(request, proxyType)) {
            builder.append(request.url());
        } else {
            builder.append(pathWithQuery(request.url()));
        }
        builder.append(" HTTP/1.1");
        String requestLine = builder.toString();
        Intrinsics.checkNotNullExpressionValue(requestLine, "StringBuilder().apply(builderAction).toString()");
        return requestLine;
    }

    public String pathWithQuery(HttpUrl url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String pathAndQuery = url.encodedPath();
        String query = url.encodedQuery();
        // A missing query adds no '?', while a query that is present but empty still yields a
        // trailing '?'.
        return query != null ? pathAndQuery + "?" + query : pathAndQuery;
    }
}
