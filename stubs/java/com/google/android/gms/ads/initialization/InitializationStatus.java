/* Stand-in for Google Mobile Ads (not served by any registry here): an ad service that never fills. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
