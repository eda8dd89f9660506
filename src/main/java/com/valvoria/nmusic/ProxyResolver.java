/*
 * Finds an HTTP proxy for reaching the catalog server. It asks the default ProxySelector for
 * candidates for a catalog URL and probes each one until a request through it answers 200.
 * resolveProxy stores the winning proxy's protocol, host and port in instance fields that the
 * getters expose, and isEnabled checks that a usable proxy was recorded. While offline the lookup
 * is skipped and the resolver is marked unresolved.
 */
package com.valvoria.nmusic;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.UnresolvedAddressException;
import java.util.List;
import java.util.Locale;

import pt.sapo.mobile.android.musicbox.Application;

public class ProxyResolver {

    private String mProtocol = null;
    private String mHost = null;
    private int mPort = 0;
    /**
     * Becomes true after any completed online lookup, even when no proxy was found, so isResolved
     * true with isEnabled false means the lookup ran without finding one.
     */
    private boolean mResolved = false;

    public String getProtocol() {
        return mProtocol;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public boolean isResolved() {
        return mResolved;
    }

    /**
     * Every condition must hold; for example, a resolved lookup with a host but port 0 reports
     * false.
     */
    public boolean isEnabled() {
        return mResolved
                && mProtocol != null
                && mProtocol.length() > 0
                && mHost != null
                && mHost.length() > 0
                && mPort > 0;
    }

    public void resolveProxy() {

        // Returns before the fields are cleared, so earlier values stay readable while isEnabled
        // reports false.
        if (OfflineController.isOffline()) {
            mResolved = false;
            return;
        }

        // A new lookup drops the proxy that an earlier one stored.
        mProtocol = null;
        mHost = null;
        mPort = 0;

        // The %s receives a dot plus the default language; with language "pt" the URL ends in
        // "genres/index.pt".
        final String proxyLookupUrl = String.format(
                Locale.ENGLISH,
                Application.getInstance().getCatalogServerBaseURL() + "genres/index%s",
                "." + Locale.getDefault().getLanguage());
        // Remains null unless a probe gets 200; any exception at all leaves it null and still
        // reaches the resolved flag below.
        Proxy finalProxy = null;
        try {
            URL url = new URL(proxyLookupUrl);
            // May be null when the URI is invalid or no default selector exists, in which case
            // nothing is probed.
            List<Proxy> proxyList = getProxyList(proxyLookupUrl);
            if (proxyList != null) {
                // Use the first proxy through which the lookup URL answers with 200
                for (Proxy p : proxyList) {
                    HttpURLConnection uc = null;
                    try {
                        uc = (HttpURLConnection) url.openConnection(p);
                        // Both timeouts apply to every candidate, so a single unresponsive proxy
                        // can hold the loop for up to about 16 seconds.
                        uc.setConnectTimeout(8000);
                        uc.setReadTimeout(8000);
                        int statusCode = uc.getResponseCode();
                        if (statusCode == 200) {
                            finalProxy = p;
                            break;
                        }
                    } catch (UnresolvedAddressException e) {
                    } catch (IOException e) {
                    } finally {
                        if (uc != null) {
                            // Runs for every candidate, including the one chosen, so no probe
                            // connection is left open.
                            uc.disconnect();
                        }
                    }
                }
            }
        } catch (UnresolvedAddressException e) {
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }

        // DIRECT and SOCKS entries are ignored here. In that case, or when no proxy answered,
        // protocol, host and port stay cleared.
        if (finalProxy != null && finalProxy.type() == Proxy.Type.HTTP) {
            InetSocketAddress socketAddress = (InetSocketAddress) finalProxy
                    .address();

            if (socketAddress != null) {
                String protocol;
                String address;
                String host = socketAddress.getHostName();
                if (host.contains("://")) {
                    if (host.startsWith("https")) {
                        protocol = "https";
                    } else {
                        protocol = "http";
                    }
                    address = host.substring(host.indexOf("://") + 3);
                } else {
                    protocol = "http";
                    address = host;
                }

                mProtocol = protocol;
                mHost = address;
                mPort = socketAddress.getPort();
            }
        }

        // Set after every online lookup, whatever its outcome.
        mResolved = true;
    }

    /**
     * Returns null on a URISyntaxException or when no default ProxySelector is installed.
     */
    private List<Proxy> getProxyList(String proxyLookupUrl) {
        List<Proxy> list = null;
        URI someURI;
        try {
            someURI = new URI(proxyLookupUrl);
            ProxySelector proxySelector = ProxySelector.getDefault();
            if (proxySelector != null)
                list = proxySelector.select(someURI);
        } catch (URISyntaxException e) {
        }

        return list;
    }

}
