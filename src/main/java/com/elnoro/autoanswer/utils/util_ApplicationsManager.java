/*
 * Wraps the package manager and activity manager to look up an app's label, icon and id, and to
 * list installed, launchable and recently used apps as PInfo entries. All methods share the static
 * context, so SetContext must be called before any of them. Single-package lookups return null
 * when the package is not installed. The list builders return a fresh list on each call.
 */
package com.elnoro.autoanswer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class util_ApplicationsManager {

    /**
     * A plain holder for one app. appname and app_id start as empty strings, not null, while icon
     * stays null until a lookup fills it.
     */
    public static class PInfo {
        public String appname = "";
        public String app_id = "";
        public Drawable icon;
    }

    private static String ACTIVITY_SERVICE = Context.ACTIVITY_SERVICE;
    /**
     * Shared by every method and kept until SetContext is called again. Before the first
     * SetContext it is null, and any lookup then throws a NullPointerException from
     * context.getPackageManager().
     */
    private static Context context;

    public static void SetContext(Context _context) {
        context = _context;
    }

    /**
     * Looks the package up and loads its user-visible label. Returns null, after printing the
     * stack trace, when no such package is installed.
     */
    public static String getAppName(String sPackageName) {
        String sResult;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo p = pm.getPackageInfo(sPackageName, PackageManager.GET_META_DATA);
            sResult = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            sResult = null;
        }
        return sResult;
    }

    /**
     * Same lookup as getAppName, but loads the application icon. Returns null when the package is
     * unknown.
     */
    public static Drawable getAppIcon(String sPackageName) {
        Drawable dResult;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo p = pm.getPackageInfo(sPackageName, PackageManager.GET_META_DATA);

            dResult = p.applicationInfo.loadIcon(context.getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            dResult = null;
        }
        return dResult;

    }

    /**
     * Fills all three PInfo fields from a single lookup. When the package is missing, the whole
     * result becomes null rather than a partly filled PInfo, so callers must check for null.
     */
    public static PInfo getAppInfo(String sPackageName) {
        PInfo result = new PInfo();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo p = pm.getPackageInfo(sPackageName, PackageManager.GET_META_DATA);

            result.appname = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
            result.app_id = p.packageName;
            result.icon = p.applicationInfo.loadIcon(context.getPackageManager());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Keeps only applications whose flags lack the FLAG_SYSTEM bit. For example, a preinstalled
     * app with that bit set gives a nonzero AND and is skipped, while an app the user installed
     * gives 0 and is added.
     */
    public static ArrayList<PInfo> getInstalledApps(){  
        ArrayList<PInfo> res = new ArrayList<PInfo>();  
        final PackageManager packageManager = context.getPackageManager();

        List<ApplicationInfo> installedApplications =  packageManager
        .getInstalledApplications(PackageManager.GET_META_DATA);
        for (final ApplicationInfo appInfo : installedApplications) {

            PInfo newInfo = new PInfo();
            // System apps are left out; other flags do not matter.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                newInfo.icon = packageManager.getApplicationIcon(appInfo);
                newInfo.app_id = appInfo.packageName;
                newInfo.appname = String.valueOf(packageManager.getApplicationLabel(appInfo));  

                res.add(newInfo);  

            }                      
        }         
        return res; 
    }

    /**
     * Lists installed packages but skips three kinds: those with a null versionName, this app's
     * own package, and any package that has no launch intent. The result therefore holds only
     * other apps that can be opened from a launcher.
     */
    public static ArrayList<PInfo> getInstalledPackages() {
        ArrayList<PInfo> res = new ArrayList<PInfo>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(
                PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (p.versionName == null) {
                continue;
            }
            if (p.packageName.equals(context.getPackageName())) {
                continue;
            }

            if(context.getPackageManager().getLaunchIntentForPackage(p.packageName) == null){
                continue;
            }

            PInfo newInfo = new PInfo();
            newInfo.appname = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
            newInfo.app_id = p.packageName;
            newInfo.icon = p.applicationInfo.loadIcon(context.getPackageManager());

            res.add(newInfo);
        }
        return res;
    }

    /**
     * Walks up to 50 recent tasks in the order util_sdk returns them. Each task is mapped to its
     * package. This app and repeated packages are left out, and a package that can no longer be
     * found is skipped after printing its stack trace.
     */
    public static ArrayList<PInfo> getRecentTasks() {
        ArrayList<PInfo> result = new ArrayList<PInfo>();
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        final PackageManager pm = context.getPackageManager();
        String sPackageName;
        int iNumOfApp = 0;

        List<ActivityManager.RecentTaskInfo> TaskInfo = util_sdk.GetRecentTasks(am);

        for (int i = 0; i < TaskInfo.size(); i++) {

            sPackageName = TaskInfo.get(i).baseIntent.getComponent().getPackageName();
            try {
                PackageInfo p = pm.getPackageInfo(sPackageName, PackageManager.GET_META_DATA);

                if (p.packageName.equals(context.getPackageName())) {
                    continue;
                }
                PInfo newInfo = new PInfo();
                newInfo.appname = p.applicationInfo.loadLabel(context.getPackageManager())
                        .toString();
                newInfo.app_id = p.packageName;
                newInfo.icon = p.applicationInfo.loadIcon(context.getPackageManager());

                if (isItemExist(result, newInfo.app_id)) {
                    continue;
                }
                result.add(newInfo);
                iNumOfApp++;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The counter only grows when an entry is added, and the check comes after the add.
            // When the 13th app is added, iNumOfApp becomes 13, which is greater than 12, so the
            // list holds at most 13 apps.
            if (iNumOfApp > 12) {
                break;
            }

        }

        return result;
    }

    /**
     * Does a linear scan comparing app_id exactly. It stops at the first match.
     */
    private static Boolean isItemExist(ArrayList<PInfo> result, String sId) {
        Boolean b = false;
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).app_id.equals(sId)) {
                b = true;
                break;
            }
        }

        return b;
    }

    private static boolean isSystemPackage(PackageInfo pkgInfo) {
        int iFlage = (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
        return iFlage != 0;
    }
}
