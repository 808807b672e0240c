/*
 * Describes one discovered service: its package, the two version numbers from its meta-data, and
 * three timestamps, plus a mutable permissions field. Equality and hashing use only the package
 * name. Two descriptions of the same package therefore compare equal whatever their versions or
 * times.
 */
package com.qihoo360.accounts.sso.cli.impl;

public class QihooServiceDescription {
    public final String packageName;
    public final int svcVersion;
    public final int requiredVersion;
    public final long firstInstallTime;
    public final long firstModifyTime;
    public final long firstCreateTime;

    /**
     * Not final and not set by the constructor, so it stays 0 until a caller assigns it.
     */
    public int mPermissions;

    /**
     * Rejecting a null package name here is what lets hashCode and equals dereference it without a
     * null check.
     */
    public QihooServiceDescription(String pkgName, int svcVer, int requiredVer, long firstInstallTime, long firstModifyTime, long firstCreateTime) {
        if (pkgName == null) {
            throw new IllegalArgumentException("packageName cannot be null");
        }
        this.packageName = pkgName;

        this.svcVersion = svcVer;
        this.requiredVersion = requiredVer;
        this.firstInstallTime = firstInstallTime;
        this.firstModifyTime = firstModifyTime;
        this.firstCreateTime = firstCreateTime;
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof QihooServiceDescription) {
            QihooServiceDescription o = (QihooServiceDescription) obj;
            return this.packageName.equals(o.packageName);
        }
        return false;
    }

    @Override
    public String toString() {
        return "Desc {"
                + "packageName=" + packageName
                + ", ver=" + svcVersion
                + ", required=" + requiredVersion
                + ", install=" + firstInstallTime
                + ", modify=" + firstModifyTime
                + ", created=" + firstCreateTime
                + "}";
    }
}
