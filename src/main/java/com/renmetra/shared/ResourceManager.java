/*
 * Resolves a resource name to its id through GlobalVariables.resources and packageName, which must
 * both be set first.
 */
package com.renmetra.shared;

import android.util.Log;

/**
 * Looks up the app's resources by name.
 */
public class ResourceManager {

    /**
     * The app's string resource of that name; "" when there is none.
     */
    public static String getString(String name) {
        try {
            // getIdentifier returns 0 for an unknown name; getString(0) then throws, and the catch
            // turns that into "".
            int id = GlobalVariables.resources.getIdentifier(name, "string", GlobalVariables.packageName);
            return GlobalVariables.resources.getString(id);
        } catch (Exception Ex) {
            Log.e(TAG, "getString " + name + ": " + Ex.getLocalizedMessage());
            return "";
        }
    }

    private static final String TAG = "ResourceManager";
}
