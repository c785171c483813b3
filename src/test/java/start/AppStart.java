/*
 * Launches the app as a new user and prints what it shows. The app is marked as a debuggable build
 * that was installed just now. The manifest's launcher activity is built from the launch intent,
 * and its agreement dialog is printed and then accepted by ticking the box and pressing confirm.
 * The screen it then starts, whatever class that is, is built and printed in turn. print walks a
 * view tree depth-first and writes one line for each visible text it finds.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvezo.xjcgiftool.AD.GifFirstActivity;
import com.lanvezo.xjcgiftool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a new user on its host (Robolectric): the manifest's MyApp and launcher, a
 * debug build installed now. It shows the agreement, agrees, opens the screen the app asks for
 * and prints what it shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        // The launch intent is taken from the package manager, so it targets whatever the manifest
        // declares as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(GifFirstActivity.class, launch).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + first.getClass().getSimpleName() + " shows:");
        print(dialog.getWindow().getDecorView(), "  ");
        ((CheckBox) dialog.findViewById(R.id.id_checkbox)).setChecked(true);
        dialog.findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(first).getNextStartedActivity();
        // The next screen is built from the exact intent that was recorded, with its class
        // resolved from the component name.
        Activity home = Robolectric.buildActivity(classOf(next), next).setup().get();
        System.out.println("== " + home.getClass().getSimpleName() + " shows:");
        print(home.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped, together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // GridView is tested before ViewGroup because a GridView is also a ViewGroup. Its items
        // come from the adapter, each with a fresh view, and each line is prefixed with its index,
        // for example "[2] ".
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                print(grid.getAdapter().getView(i, null, grid), indent + "[" + i + "] ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // CheckBox is a TextView, so it reaches this branch; it is marked "[ ] " whether or
            // not it is checked.
            String kind = view instanceof CheckBox ? "[ ] " : "";
            System.out.println(indent + kind + ((TextView) view).getText());
        }
    }
}
