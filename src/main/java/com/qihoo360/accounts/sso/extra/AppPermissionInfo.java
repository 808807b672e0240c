/*
 * Holds one app's permission record: an id, a bit field of four capabilities, an int value, a body
 * string and a private state that marks a record as debug or invalid. Records built by the
 * constructor have state 0. The two factories build special records whose id is the package name's
 * hashCode, the same id SignatureParser gives its parsed records. The has*Permission methods each
 * test one bit of the flag field, and the is*Permission methods test the state field.
 */
package com.qihoo360.accounts.sso.extra;

public class AppPermissionInfo {
    public static final int PERMISSION_SERVER   = 0x0001; // 0x0000bit0
    public static final int PERMISSION_CLIENT   = 0x0002; // 0x0000bit1
    public static final int PERMISSION_READABLE = 0x0004; // 0x0000bit2
    public static final int PERMISSION_WRITEABLE= 0x0008; // 0x0000bit3

    /**
     * State bits live in mState, separate from mFlag, so their values can match PERMISSION_SERVER
     * and PERMISSION_CLIENT without clashing.
     */
    private static final int INVALID_PERMISSION = 0x0001;// 0x0000bit0
    private static final int DEBUG_PERMISSION   = 0x0002;// 0x0000bit1

    private final int mId;
    private final int mFlag;
    private final int mValues;
    private final String mBody;
    /**
     * Only the factories change this, before they return the object; at most one state bit is ever
     * set.
     */
    private int mState = 0;

    public AppPermissionInfo(int id, int flag, int value, String body) {
        mId     = id;
        mFlag   = flag;
        mValues = value;
        mBody   = body;
    }

    public static AppPermissionInfo createDebugPermission(String pkgName) {
        if (pkgName == null)
            return null;
        // The OR of all four bits is 0x1|0x2|0x4|0x8 = 0xF, so every has*Permission check returns
        // true for a debug record.
        AppPermissionInfo ai = new AppPermissionInfo(pkgName.hashCode(), 
                PERMISSION_SERVER | PERMISSION_CLIENT | PERMISSION_READABLE | PERMISSION_WRITEABLE, 
                0, 
                "");
        ai.mState = DEBUG_PERMISSION;
        return ai;
    }

    public static AppPermissionInfo createInvalidPermission(String pkgName) {
        if (pkgName == null)
            return null;
        // Flag 0 means every has*Permission check returns false.
        AppPermissionInfo ai = new AppPermissionInfo(pkgName.hashCode(), 0, 0, "");
        ai.mState = INVALID_PERMISSION;
        return ai;
    }

    public int getId() {
        return mId;
    }

    public int getFlag() {
        return mFlag;
    }

    public int getValues() {
        return mValues;
    }

    public String getBody() {
        return mBody;
    }

    public boolean hasServerPermission() {
        return (mFlag & PERMISSION_SERVER) != 0;
    }

    /**
     * Works on a raw flag with no instance, for example 0x3 gives true and 0x2 gives false.
     */
    public static final boolean hasServerPermission(int flag) {
        return (flag & PERMISSION_SERVER) != 0;
    }

    public boolean hasClientPermission() {
        return (mFlag & PERMISSION_CLIENT) != 0;
    }

    public boolean hasReadPermission() {
        return (mFlag & PERMISSION_READABLE) != 0;
    }

    public boolean hasWritePermission() {
        return (mFlag & PERMISSION_WRITEABLE) != 0;
    }

    public boolean isInvalidPermission() {
        return (mState & INVALID_PERMISSION) != 0;
    }

    public boolean isDebugPermission() {
        return (mState & DEBUG_PERMISSION) != 0;
    }
}
