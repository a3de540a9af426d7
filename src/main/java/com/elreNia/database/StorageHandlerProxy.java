/*
 * Hands out one cached IStorageHandler. On the first call it builds StorageHandlerNewApi if both
 * network-history and phone-stats permissions are granted, otherwise StorageHandler. Later calls
 * reuse it without rechecking until clearStorageHandler drops it.
 */
package com.elreNia.database;

import android.content.Context;

import com.elreNia.util.Permissions;

public class StorageHandlerProxy {
	private static IStorageHandler storageHandler;

    public static IStorageHandler getStorageHandler(Context context) {
        if(storageHandler == null && Permissions.getInstance().hasPermissionToReadNetworkHistory(context) && Permissions.getInstance().hasPermissionToReadPhoneStats(context)){
        	storageHandler = new StorageHandlerNewApi(context);
        } else if(storageHandler == null) {
        	storageHandler = new com.elreNia.database.StorageHandler(context);
        }

        return storageHandler;
    }
    
    public static void clearStorageHandler() {
    	storageHandler = null;
    }
}
