// Stand-in for the player service's config namespaces: the network retry settings of HLS and of
// other streams lie in two namespaces.
package com.youku.player.util;

public class OrangeNamespaceConfig {

    public static String getNetworkRetryConfig(boolean hls) {
        return hls ? "network_retry_config_hls" : "network_retry_config";
    }
}
