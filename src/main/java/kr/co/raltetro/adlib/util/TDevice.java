/*
 * Reads device and app facts through the Context given at construction: build model, OS release
 * and SDK level, the app's own package name, version code, version name and label, plus a
 * dp-to-pixel conversion. The version and label lookups pass packageName() to the PackageManager,
 * and each one catches its exceptions and returns an empty string instead of throwing. A separate
 * overload queries launcher activities and returns the package of the first match.
 */
package kr.co.raltetro.adlib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

public class TDevice {

    /**
     * Every PackageManager and resource lookup goes through this context, so it must stay valid
     * for as long as the object is used.
     */
    private Context fCtx;

    public TDevice(Context ctx){
        fCtx = ctx;
    }

    public String modelName(){//모델명 가져오기
        return Build.MODEL;
    }

    public String modelRelease(){ //OS 버전 가져오기
        return Build.VERSION.RELEASE;
    }

    public int versionOS(){  //OS SDK버전 가져오기
        return Build.VERSION.SDK_INT;
    }

    // 런처 액티비티 목록의 첫 항목 패키지명을 돌려준다
    public String packageName(boolean isLauncher){
        PackageManager pm;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        pm = fCtx.getPackageManager();

        String name = null;
        // Queries the activities that answer MAIN with the LAUNCHER category. The loop returns on
        // its first element, so only the first resolved activity is used, and an empty result
        // gives "".
        for(ResolveInfo info : pm.queryIntentActivities(intent,0)) {
            try {
                name = info.activityInfo.packageName;
                PackageInfo pi = pm.getPackageInfo(name, PackageManager.GET_PERMISSIONS);

                String[] requestedPermissions = pi.requestedPermissions;
                return pi.packageName;

            } catch (PackageManager.NameNotFoundException e) {
                // A package that disappears between the query and this lookup ends the search with
                // "" instead of trying the next entry.
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public String packageName(){//패키지명 가져오기
        return fCtx.getPackageName();
    }

    public String versioCode(){//앱 버전코드 가져오기
        try {
            PackageInfo info = fCtx.getPackageManager().getPackageInfo(
                    packageName(), 0);
            // From API 28 the long version code is read, which also carries versionCodeMajor in
            // its high 32 bits; older releases only have the int field. Either way the number gets
            // the "Version Code: " prefix, and any failure gives "".
            if(Build.VERSION.SDK_INT>=28){
                return "Version Code: " + String.valueOf(info.getLongVersionCode());
            }else{
                return "Version Code: " + String.valueOf(info.versionCode);
            }
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
    public String versioName(){//앱 버전명(이름) 가져오기
        try {
            PackageInfo info = this.fCtx.getPackageManager().getPackageInfo(
            packageName(), 0);
            // This may be null when the manifest sets no version name; a failed lookup gives "".
            return info.versionName;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public String appName()
    {
        try
        {
            String t_packageName = packageName();

            // The flag constant was renamed at API 24, so each branch uses the name its release
            // knows. The label is a CharSequence, so a styled label fails the String cast and,
            // like a failed lookup, yields "".
            if (Build.VERSION.SDK_INT < 24) {
                return (String) fCtx.getPackageManager().getApplicationLabel(fCtx.getPackageManager().getApplicationInfo(t_packageName, PackageManager.GET_UNINSTALLED_PACKAGES));
            } else {
                return (String) fCtx.getPackageManager().getApplicationLabel(fCtx.getPackageManager().getApplicationInfo(t_packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES));
            }
        }
        catch (Exception error)
        {
            return "";
        }
    }

    public int dip(int dp){
        // Scales by screen density and rounds to the nearest pixel: at density 2.75, 10 dp is 27.5
        // px and becomes 28.
        return (int) Math.round(dp * fCtx.getResources().getDisplayMetrics().density);
    }
}
