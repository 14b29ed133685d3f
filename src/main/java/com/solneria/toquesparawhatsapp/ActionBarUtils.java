package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action-bar set-up and menu handling shared by the soundboard screens.
 */
final class ActionBarUtils {

    /** The id under which every screen's onCreateDialog builds the About dialog. */
    private static final int DIALOG_ABOUT = 0;

    private ActionBarUtils() {
    }

    /** The theme the manifest gives the activity, or the application's when it names none. */
    static int getThemeId(Context context) {
        Activity activity = (Activity) context;
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }

    /** Sets the home-as-up affordance and gives the bar the background of the style, if it has one. */
    static void applyStyle(ActionBar actionBar, boolean homeAsUp, int style) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        TypedArray attributes = actionBar.getThemedContext().obtainStyledAttributes(style, new int[] { android.R.attr.background });
        Drawable background = attributes.getDrawable(0);
        attributes.recycle();
        if (background != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    /** Titles the bar with the screen's default title. */
    static void applyTitle(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(getDefaultTitle(activity, themeId));
    }

    /** The screen's title: its label, or the app's when it has none. */
    static String getDefaultTitle(Activity activity, int themeId) {
        return activity.getTitle().toString();
    }

    /** Opens the About dialog for the About item; any other item is left to the caller. */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(DIALOG_ABOUT);
            return true;
        }
        return false;
    }

    /** Shows the title again when the screen starts. */
    static void refreshDisplayOptions(ActionBar actionBar, int themeId) {
        actionBar.setDisplayShowTitleEnabled(true);
    }
}
