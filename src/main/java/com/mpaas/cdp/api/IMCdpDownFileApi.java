/*
 * Keeps two lookups from remote URL to local path: a cache filled through putImageLocalPathCache
 * and read through getImageLocalPathCache, and queryCacheFile for earlier downloads. loadUrlBySync
 * fetches a file, given a business type and an md5.
 */
package com.mpaas.cdp.api;

/** Downloads the ads' files and keeps them. */
public interface IMCdpDownFileApi {

    boolean isEnableAlipayMultimedia();

    String getImageLocalPathCache(String url);

    void putImageLocalPathCache(String url, String localPath);

    /** The local path of the file downloaded from the URL before, or null. */
    String queryCacheFile(String remoteUrl);

    /** Downloads the URL now; the local path, or null / "" on failure. */
    String loadUrlBySync(String url, String bizType, String md5);
}
