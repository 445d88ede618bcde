/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant string.
 */
package com.renmetra.doomsday.luckywings;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renmetra.doomsday.luckywings.permission.C2D_MESSAGE";
    }
}
