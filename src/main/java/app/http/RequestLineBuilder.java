package app.http;

import Gk.C_2;
import Gk.u_2;

import java.net.Proxy;

import zi.s_2;

public final class RequestLineBuilder {
    public static final RequestLineBuilder INSTANCE = new RequestLineBuilder();

    private RequestLineBuilder() {
    }

    /**
     * The absolute URL is sent only when request.k() is false and the proxy type is HTTP; every
     * other case sends the path and query only.
     */
    private boolean useAbsoluteUrl(C_2 request, Proxy.Type proxyType) {
        return !request.k() && proxyType == Proxy.Type.HTTP;
    }

    public String buildRequestLine(C_2 request, Proxy.Type proxyType) {
        s_2.h(request, "request");
        s_2.h(proxyType, "proxyType");
        StringBuilder builder = new StringBuilder();
        builder.append(request.l());
        builder.append(' ');
        RequestLineBuilder requestLineBuilder = INSTANCE;
        if (requestLineBuilder.useAbsoluteUrl(request, proxyType)) {
            builder.append(request.p());
        } else {
            builder.append(requestLineBuilder.pathWithQuery(request.p()));
        }
        // The line ends after the version, with no CRLF appended here.
        builder.append(" HTTP/1.1");
        String string = builder.toString();
        s_2.g(string, "StringBuilder().apply(builderAction).toString()");
        return string;
    }

    public String pathWithQuery(u_2 url) {
        s_2.h(url, "url");
        String pathAndQuery = url.d();
        String query = url.f();
        // A null query drops the "?"; "/a" with "b=1" gives "/a?b=1".
        return query != null ? pathAndQuery + "?" + query : pathAndQuery;
    }
}
