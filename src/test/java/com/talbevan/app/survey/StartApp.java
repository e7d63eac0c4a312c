/*
 * The launcher activity is found through the package manager's launch intent, built with that
 * intent, and its title and each survey row of the main list are printed. A row gets a leading "*
 * " when its active marker is visible, and its text is every TextView in it, gathered depth-first
 * by texts.
 */
package com.talbevan.app.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as Android does, the manifest's application and then its
 * launcher, and prints what the main screen shows. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * There are no assertions; the run fails only if starting the app or reading its views throws.
     */
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the launcher named in the manifest is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== " + activity.getTitle() + " ==");
        ListView listview = (ListView) activity.findViewById(R.id.main_lv);
        if (listview.getAdapter().getCount() == 0) {
            System.out.println("(no surveys yet)");
        }
        for (int i = 0; i < listview.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, which is read without being
            // attached to the list.
            View row = listview.getAdapter().getView(i, null, listview);
            boolean active = row.findViewById(R.id.row_itemsurvey_active).getVisibility() == View.VISIBLE;
            System.out.println((active ? "* " : "  ") + texts(row));
        }
    }

    /**
     * Returns each TextView's text followed by a space, in child order, so a row holding "Tea" and
     * then "2" gives "Tea 2 "; views that are neither TextViews nor ViewGroups add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
