/*
 * Collects device and startup parameters, such as identifiers, screen metrics, locale, URLs and
 * version codes, and returns them through getters that substitute defaults. a(f) fills the fields
 * from the Context, the platform, two shared preference files and fallback lookups. It then calls
 * b(f), so counter configuration values not flagged by ar.a override what was read. Most string
 * getters go through valueOrDefault and return an empty string or a fixed default when ar.a
 * reports true for the stored value. a(long) combines F() with a 24-hour window on a timestamp.
 */
package com.yandex.metrica;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

class ai
{
    private String deviceId;

    private String adUrl;

    private String reportAdUrl;

    private String uuid;

    private String deviceUuid;

    private int screenWidth;

    private int screenHeight;

    private int densityDpi;

    private float density;

    private String locale;

    private String deviceType;

    private String advertisingId;

    /**
     * The default host; A() and the host preference lookup in a(f) fall back to the same value.
     */
    private String hostUrl = "https://startup.mobile.yandex.net/";

    /**
     * Only the exact string 1 makes C() return true; a(f) overwrites the field from y.d.a().
     */
    private String sendFlag = "0";

    private String startupVersionCode;

    private String reportUrl;
    private String androidId;
    private String installId;

    private String protocolVersion = "2";
    private String manufacturer = ar.c(Build.MANUFACTURER);
    private String model = ar.c(Build.MODEL);

    private String platform = "android";
    private String userAgent = au.a();
    private String osVersion = Build.VERSION.RELEASE;

    private String appBuildNumber;
    private String dpi = "160";

    public ai()
    {
        // An enum's name() gives PHONE, so the default device type is phone until a(f) replaces it
        // with y.a(context).
        deviceType = y.b.PHONE.name().toLowerCase(Locale.US);
    }

    public String a()
    {
        return deviceUuid;
    }

    public String b()
    {
        return valueOrDefault(this.uuid, "");
    }

    public void a(String uuid)
    {
        this.uuid = uuid;
    }

    public String c()
    {
        return protocolVersion;
    }

    public String d()
    {
        return userAgent;
    }

    public void b(String dpi)
    {
        this.dpi = dpi;
    }

    public String e()
    {
        return this.dpi;
    }

    public void c(String startupVersionCode)
    {
        this.startupVersionCode = startupVersionCode;
    }

    public String f()
    {
        return this.startupVersionCode;
    }

    public int g()
    {
        // Returns 0 when the version code is null or not a decimal integer, for example 12a; the
        // string 57 gives 57.
        int versionCode = 0;
        try
        {
            versionCode = Integer.parseInt(this.startupVersionCode);
        }
        catch (Exception e)
        {
        }
        return versionCode;
    }

    public int h()
    {
        // Parses dpi the same way: the default 160 yields 160, and an unparsable value yields 0.
        int dpi = 0;
        try
        {
            dpi = Integer.parseInt(this.dpi);
        }
        catch (Exception e)
        {
        }
        return dpi;
    }

    public String i()
    {
        return valueOrDefault(deviceId, "");
    }

    public void d(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String j()
    {
        return platform;
    }

    public String k()
    {
        return valueOrDefault(androidId, "");
    }

    public String l()
    {
        return valueOrDefault(installId, "");
    }

    public String m()
    {
        return valueOrDefault(manufacturer, "");
    }

    public String n()
    {
        return valueOrDefault(model, "");
    }

    public String o()
    {
        return valueOrDefault(osVersion, "");
    }

    public void e(String osVersion)
    {
        this.osVersion = osVersion;
    }


    public int p()
    {
        return screenWidth;
    }

    public int q()
    {
        return screenHeight;
    }

    public int r()
    {
        return densityDpi;
    }

    public float s()
    {
        return density;
    }

    public String t()
    {
        return valueOrDefault(locale, "");
    }

    public void f(String locale)
    {
        this.locale = locale;
    }

    public void g(String advertisingId)
    {
        this.advertisingId = advertisingId;
    }

    public String u()
    {
        return valueOrDefault(advertisingId, "");
    }

    public void h(String appBuildNumber)
    {
        this.appBuildNumber = appBuildNumber;
    }

    public String v()
    {
        return valueOrDefault(appBuildNumber, "");
    }

    public int w()
    {
        // Parses the build number like g(): an unset or unparsable value yields 0, while v()
        // reports it as an empty string.
        int buildNumber = 0;
        try
        {
            buildNumber = Integer.parseInt(this.appBuildNumber);
        }
        catch (Exception e)
        {
        }
        return buildNumber;
    }

    public void i(String reportUrl)
    {
        this.reportUrl = reportUrl;
    }

    public void j(String adUrl)
    {
        this.adUrl = adUrl;
    }

    public String x()
    {
        return valueOrDefault(adUrl, "");
    }

    public String y()
    {
        return valueOrDefault(reportAdUrl, "");
    }

    public void k(String reportAdUrl)
    {
        this.reportAdUrl = reportAdUrl;
    }

    public String z()
    {
        return valueOrDefault(reportUrl, "");
    }

    public String A()
    {
        // Falls back to the built-in host whenever ar.a flags the stored value.
        return valueOrDefault(hostUrl, "https://startup.mobile.yandex.net/");
    }

    public void l(String sendFlag)
    {
        this.sendFlag = sendFlag;
    }

    public String B()
    {
        return valueOrDefault(sendFlag, "0");
    }

    public boolean C()
    {
        // Compares the raw field, so a null flag gives false here, while B() reports 0.
        return "1".equals(this.sendFlag);
    }

    public String D()
    {
        return valueOrDefault(deviceType,
                y.b.PHONE.name().toLowerCase(Locale.US));
    }

    private static String valueOrDefault(String value, String defaultValue)
    {
        // The shared fallback rule for the string getters: the default replaces any value that
        // ar.a flags.
        return ar.a(value) ? defaultValue : value;
    }

    // Keeps the larger screen dimension as the width
    void E()
    {
        // Worked example: 720 by 1280 becomes width 1280 and height 720; equal sides stay as they
        // are.
        if (screenWidth < screenHeight)
        {
            int width = screenWidth;
            screenWidth = screenHeight;
            screenHeight = width;
        }
    }

    public boolean F()
    {
        // The negation of ar.a over the uuid, device id and report URL getters.
        return !ar.a(b(), i(), z());
    }

    public boolean a(long timestampInSeconds)
    {
        boolean isRecentlyUpdated = false;

        if (F())
        {
            // Seconds since the epoch, the same unit as the timestamp argument.
            long now = System.currentTimeMillis() / 1000L;
            long timeAgo = now - timestampInSeconds;

            // 86400 seconds is 24 hours. A timestamp 3600 seconds old passes; one 90000 seconds
            // old, or one in the future (a negative difference), fails.
            if (timeAgo <= 86400L && timeAgo >= 0L)
            {
                isRecentlyUpdated = true;
            }
        }

        return isRecentlyUpdated;
    }

    public void a(f reportConfig)
    {
        final Context context = reportConfig.m();
        final String packageName = reportConfig.l();
        deviceUuid = au.a(context, reportConfig.i(), packageName);
        // Read directly from Settings.Secure each time a(f) runs.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        installId = au.e(context);
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        density = context.getResources().getDisplayMetrics().density;
        deviceType = y.a(context).name().toLowerCase(Locale.US);
        screenWidth = y.b(context);
        screenHeight = y.c(context);
        // The size is normalized right after it is read, so p() is never smaller than q().
        this.E();
        String locale = context.getResources().getConfiguration().locale.toString().trim();
        // An underscore at index 2 means a two-letter language, so en_US becomes en-US, while
        // fil_PH (index 3) stays as it is; only the first underscore is replaced.
        if (2 == locale.indexOf("_"))
        {
            locale = locale.replaceFirst("_", "-");
        }
        this.locale = locale;

        Intent intent = ak.a(context);
        intent.setPackage(packageName);
        List<ResolveInfo> resolveInfos = ak.a(context, intent);

        aj.a holder = aj.a;
        // With no resolved service, the default aj.a holder supplies the version code; otherwise
        // the first match is used.
        if (! resolveInfos.isEmpty())
        {
            holder = aj.a(ak.a(context,
                    resolveInfos.get(0).serviceInfo));
        }

        startupVersionCode = holder.a;

        sendFlag = String.valueOf(y.d.a());

        {
            final SharedPreferences preferences = al.a(context,
                    "_startupserviceinfopreferences");
            // The device id key is built by a() without the package name; the other keys get the
            // package name.
            deviceId = preferences.getString(al.c.KEY_STARTUP_DEVICE_ID.a(), "");
            uuid = preferences.getString(al.c.KEY_STARTUP_UUID.a(packageName), "");
            hostUrl = preferences.getString(al.c.KEY_STARTUP_HOST_URL.a(packageName), "https://startup.mobile.yandex.net/");
            reportUrl = preferences.getString(al.c.KEY_STARTUP_REPORT_URL.a(packageName), "");
            adUrl = preferences.getString(al.c.KEY_STARTUP_GET_AD_URL.a(packageName), "");
            reportAdUrl = preferences.getString(al.c.KEY_STARTUP_REPORT_AD_URL.a(packageName), "");
        }

        {
            SharedPreferences bidPreferences = al.a(context, "_bidoptpreferences");

            // The second preference file serves only as a fallback for uuid and device id.
            if (ar.a(uuid)) {
                uuid = bidPreferences.getString(al.c.KEY_STARTUP_UUID.a(packageName), "");
            }

            if (ar.a(deviceId)) {
                deviceId = bidPreferences.getString(al.c.KEY_STARTUP_DEVICE_ID.a(), "");
            }
        }

        if (ar.a(deviceId)) {
            // The last resort for the device id is au.c(context).
            deviceId = au.c(context);
        }

        // Configuration overrides run before the advertising id and build number fallbacks, so
        // configured values keep priority and those lookups run only when still needed.
        b(reportConfig);

        if (ar.a(advertisingId)) {
            advertisingId = au.b(context, packageName);
        }

        if (ar.a(appBuildNumber)) {
            appBuildNumber = au.a(context, packageName);
        }
    }

    public void b(f reportConfig) {
        final Context context = reportConfig.m();
        final String packageName = reportConfig.l();
        final CounterConfiguration counterConfiguration = reportConfig.i();

        if (!ar.a(counterConfiguration.f())) {
            uuid = counterConfiguration.f();
        }

        if (!ar.a(counterConfiguration.m())) {
            advertisingId = counterConfiguration.m();
        }

        if (!ar.a(counterConfiguration.n())) {
            appBuildNumber = counterConfiguration.n();
        }

        if (!ar.a(counterConfiguration.l())) {
            // A host that differs from the current one, as returned by A() with its default,
            // clears the report URL field and removes its key through al.c.a(context) with a
            // synchronous commit.
            if (!counterConfiguration.l().equals(A())) {
                reportUrl = null;
                al.c.a(context).edit().remove(
                        al.c.KEY_STARTUP_REPORT_URL.a(packageName)).commit();
            }

            // The host is set even when it equals the current one; only a change clears the report
            // URL.
            hostUrl = counterConfiguration.l();
        }
    }

}
