/*
 * A dialog that says the locker app is needed. Its OK button opens the locker's store page from
 * the package name in the string resources, then closes the dialog and finishes the activity it
 * was given.
 */
package com.velvavex.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Tells the user that the theme needs the locker app, and opens its store page.
 */
public class LockerMissingDialog extends Dialog {

    public LockerMissingDialog(final Context context, final Activity activity) {
        super(context);
        // The content view must be set before findViewById, which finds nothing in the dialog
        // until then.
        setContentView(Resources.LayoutIds.download_dialog);
        ((TextView) findViewById(Resources.ViewIds.message)).setText(
                context.getString(Resources.StringIds.need_locker_app, context.getString(Resources.StringIds.locker_app_name)));
        findViewById(Resources.ViewIds.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme asks an installed store app to show the page for that package.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getString(Resources.StringIds.locker_app_package)));
                context.startActivity(intent);
                dismiss();
                // Finishing the activity leaves the theme's screen once the store has been opened.
                activity.finish();
            }
        });
    }
}
