/*
 * Exposes one custom permission name as a compile-time string constant for code.
 */
package com.caltavex.android.sudokumobile;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "com.caltavex.android.sudokumobile.permission.C2D_MESSAGE";
    }
}
