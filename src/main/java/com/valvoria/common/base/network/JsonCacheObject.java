package com.valvoria.common.base.network;

import java.io.Serializable;

/**
 * A simple serializable holder for cached JSON content, tagged as either data
 * or error.
 */
@SuppressWarnings("javadoc")
public class JsonCacheObject implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The payload is serialized with the holder, so it must itself be Serializable or writing
     * fails.
     */
    private Object mData = null;

    public static enum Type {
        DATA, ERROR
    };

    /**
     * Fixed at construction.
     */
    private final Type mType;

    public JsonCacheObject(Type a_type) {
        mType = a_type;
    }

    public final Type getType() {
        return mType;
    }

    public final void setData(Object a_data) {
        mData = a_data;
    }

    public final Object getData() {
        return mData;
    }
}
