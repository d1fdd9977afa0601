package com.velvavex.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class ThemeMainActivity extends Activity {
    public boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        // Null or empty names are reported as not installed without querying.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // A locker that was uninstalled but kept its data is not found, so it counts as
                // missing. A missing package throws, leaving false.
                context.getPackageManager().getApplicationInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return installed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPackageInstalled(this, getString(Resources.StringIds.locker_app_package))) {
            // Hand this theme over to the installed locker app
            Intent intent = new Intent("com.velvavex.intent.action.THEME_DETAIL");
            intent.putExtra("com.velvavex.intent.extra.THEME_PACKAGE", getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing keeps this activity out of the back stack.
            finish();
            return;
        }
        LockerMissingDialog dialog = new LockerMissingDialog(this, this);
        // Back and outside touches cannot dismiss the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }
}
