package com.valvoria.common.base.network;

/**
 * A representation of a Json error message transfer.
 */
@SuppressWarnings("javadoc")
public class JsonCacheErrorObject extends JsonCacheObject {
    @SuppressWarnings("hiding")
    private static final long serialVersionUID = 1L;
    /**
     * The code is what isSet compares against.
     */
    protected final String mCode;
    protected final String mMessage;

    public JsonCacheErrorObject(String a_code, String a_message) {
        super(JsonCacheObject.Type.ERROR);
        mCode = a_code;
        mMessage = a_message;
    }

    public final String getCode() {
        return mCode;
    }

    public final String getMessage() {
        return mMessage;
    }

    public final boolean isSet(String a_code) {
        // Matching is exact and case-sensitive; mCode and a_code must both be non-null.
        return 0 == mCode.compareTo(a_code);
    }
}
