/*
 * A serializable wrapper pairs cached data with the version it was stored under and decides
 * whether that copy is still usable against the latest version.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.Collection;

/**
 * 磁盘缓存
 *
 */
public class DiskCache<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1010028015286865744L;
    private long cacheVersion;
    private T data;

    /**
     * 构造方法
     *
     * @param cacheVersion 缓存版本号
     * @param data         缓存数据
     */
    public DiskCache(long cacheVersion, T data) {
        this.cacheVersion = cacheVersion;
        this.data = data;
    }

    /**
     * 默认构造器
     */
    public DiskCache() {
    }

    public long getCacheVersion() {
        return cacheVersion;
    }

    public void setCacheVersion(long cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The cache is invalid when data is null, the latest version is -1, the latest is newer than
     * cacheVersion, or data is an empty Collection. With cacheVersion 5, a latest of 5 keeps it
     * and 6 rejects it.
     */
    public boolean isInvalid(long latestDataVersion) {
        return data == null || latestDataVersion == -1 || latestDataVersion > cacheVersion || (data instanceof Collection && ((Collection<?>) data).isEmpty());
    }
}
