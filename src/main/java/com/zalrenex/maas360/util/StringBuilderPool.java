package com.zalrenex.maas360.util;

import java.util.ArrayDeque;

/**
 * Pool of reusable StringBuilders, shared by the logger's threads. Each builder handed out is
 * empty and held by its caller alone until it comes back; a caller may take several at once, as
 * nested logging calls do.
 */
public class StringBuilderPool {

    private final int mMaxPooled;
    private final ArrayDeque<StringBuilder> mFreeBuilders = new ArrayDeque<StringBuilder>();

    /**
     * @param maxPooled the most builders kept for reuse; builders given back beyond it are left
     * to the garbage collector
     */
    public StringBuilderPool(int maxPooled) {
        mMaxPooled = maxPooled;
    }

    /**
     * @return an empty builder, reused when one is free, otherwise a new one
     */
    public synchronized StringBuilder newObject() {
        StringBuilder builder = mFreeBuilders.poll();
        return builder == null ? new StringBuilder() : builder;
    }

    /**
     * Takes a builder back, cleared. The caller must not use it afterwards.
     */
    public synchronized void freeObject(StringBuilder builder) {
        builder.setLength(0);
        if (mFreeBuilders.size() < mMaxPooled) {
            mFreeBuilders.push(builder);
        }
    }
}
