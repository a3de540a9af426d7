/*
 * Supplies the app's IService. From Android M on, one MobileCounterServiceNewApi is created and
 * cached. Earlier versions ask MobileCounterService.getMobileCounterService() on each call and
 * construct a new one when it returns null. clearStorageHandler drops the cached service.
 */
package com.elreNia.service;

import android.content.Context;
import android.os.Build;

import com.elreNia.interfaces.IService;

public class ServiceHandlerProxy {
    private static IService service;

    public static IService getServiceHandler(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (service == null) {
                service = new MobileCounterServiceNewApi(context);
            }
        } else {
            service = MobileCounterService.getMobileCounterService();
            if (service == null) {
                service = new MobileCounterService();
            }
        }
        return service;
    }
    public static void clearStorageHandler(){
        service = null;
    }
}
