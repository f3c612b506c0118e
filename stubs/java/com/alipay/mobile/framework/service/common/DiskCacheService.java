// Stand-in for the mobile framework's disk cache service: byte entries kept in files of the app's
// cache folder, each until its period (in seconds from its create time) has passed.
package com.alipay.mobile.framework.service.common;

import android.content.Context;

import com.alipay.mobile.common.utils.MD5Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskCacheService {

    private final File mDir;

    public DiskCacheService(Context context) {
        mDir = new File(context.getCacheDir(), "disk_cache");
    }

    /** Stores data under the url of the owner (both may be null); contentType is not kept. */
    public synchronized void put(String owner, String group, String url, byte[] data, long createTime, long period, String contentType) {
        mDir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(owner, url)))) {
            out.writeLong(createTime + period * 1000);
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the disk cache", e);
        }
    }

    /** The data stored under the url of the owner, or null when there is none or it has expired. */
    public synchronized byte[] get(String owner, String url) {
        File file = file(owner, url);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (in.readLong() > System.currentTimeMillis()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
        file.delete();
        return null;
    }

    private File file(String owner, String url) {
        return new File(mDir, MD5Util.encrypt(owner + "/" + url));
    }
}
