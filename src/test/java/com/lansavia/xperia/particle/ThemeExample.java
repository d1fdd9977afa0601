/*
 * Runs the app inside Robolectric as a printed walkthrough with no assertions. It first builds the
 * main activity and prints the message and button text of the dialog it leaves showing. Then it
 * builds a ParticleLockscreen on the application context, gives it an unlock callback, sets its
 * view as a bare activity's content and calls onStart, in that order. Last, it prints the
 * lockscreen's view tree.
 */
package com.lansavia.xperia.particle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvavex.core.sdk.LockscreenCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric plays Android, and this plays the launcher and the locker app. It opens
 * the launcher screen and prints what it shows, then shows the lockscreen as the locker would and
 * prints its views.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeExample {

    @Test
    public void start() {
        Robolectric.buildActivity(ParticleMainActivity.class).setup();
        // getLatestDialog returns null when no dialog was shown, so the two prints below would
        // then throw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Launcher screen, no locker installed:");
        System.out.println("  dialog: " + ((TextView) dialog.findViewById(R.id.message)).getText());
        System.out.println("  button: " + ((TextView) dialog.findViewById(R.id.ok)).getText());

        Context context = RuntimeEnvironment.getApplication();
        ParticleLockscreen lockscreen = new ParticleLockscreen(context, context);
        lockscreen.setCallback(new LockscreenCallback() {
            @Override
            public void onUnlock() {
                System.out.println("Locker: unlocked");
            }
        });
        // The bare activity gives the lockscreen's view a window to sit in before onStart runs.
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        window.setContentView(lockscreen.getView());
        lockscreen.onStart();
        System.out.println("Lockscreen views:");
        print(lockscreen.getView(), "  ");
    }

    private static void print(View view, String indent) {
        // Views with no id print only their class name, because getResourceEntryName throws for an
        // id it cannot find.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id);
        // Depth first: each child is printed right under its parent, two spaces further in.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
