// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: intents for the metrica service.
package com.yandex.metrica;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

class ak {

    static Intent a(Context context) {
        return new Intent(IMetricaService.class.getName());
    }

    static Intent c(Context context) {
        return a(context).setPackage(context.getPackageName());
    }

    static List<ResolveInfo> a(Context context, Intent intent) {
        return context.getPackageManager().queryIntentServices(intent, 0);
    }

    /** The version code of the package holding the service, 0 if unknown. */
    static int a(Context context, ServiceInfo serviceInfo) {
        try {
            return context.getPackageManager().getPackageInfo(serviceInfo.packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
