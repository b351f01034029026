// Stand-in for Aliyun HTTP-DNS com.alibaba.sdk.android.httpdns.HttpDns: getService hands out one
// service per account; it only remembers the hosts to pre-resolve and resolves none of them.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpDns {
    private static final Map<String, HttpDnsService> services = new HashMap<String, HttpDnsService>();

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        HttpDnsService service = services.get(accountId);
        if (service == null) {
            service = new LocalService();
            services.put(accountId, service);
        }
        return service;
    }

    private static class LocalService implements HttpDnsService {
        private final ArrayList<String> hosts = new ArrayList<String>();

        @Override
        public synchronized void setPreResolveHosts(ArrayList<String> newHosts) {
            hosts.clear();
            if (newHosts != null) {
                hosts.addAll(newHosts);
            }
        }

        @Override
        public String getIpByHostAsync(String host) {
            return null;
        }
    }
}
