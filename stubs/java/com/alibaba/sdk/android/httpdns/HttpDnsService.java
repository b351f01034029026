// Stand-in for Aliyun HTTP-DNS com.alibaba.sdk.android.httpdns.HttpDnsService. It resolves
// nothing itself: IP look-ups return null, so the app uses the normal host name.
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public interface HttpDnsService {
    void setPreResolveHosts(ArrayList<String> hosts);

    /**
     * @return always null: no HTTP-DNS answer, use the host name as it is
     */
    String getIpByHostAsync(String host);
}
