/*
 * Stand-in for com.wcc.framework.network.HostNameResolver (private library, no registry serves
 * it). When the system property "hostname.resolver.base" holds a base such as
 * http://127.0.0.1:8080, resolve() puts that scheme, host and port in place of the URL's own;
 * without the property it returns the URL unchanged.
 */
package com.wcc.framework.network;

import java.net.URI;

public final class HostNameResolver {
    public static final String PROPERTY = "hostname.resolver.base";

    private HostNameResolver() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, start + 3);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        URI target = URI.create(base);
        return target.getScheme() + "://" + target.getRawAuthority() + url.substring(end);
    }
}
