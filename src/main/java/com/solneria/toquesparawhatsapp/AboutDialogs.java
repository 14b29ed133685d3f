package com.solneria.toquesparawhatsapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Helper class to create UI for About dialog. This class is dependent
 * upon the contents of the /res/layout/about_dialog.xml file provided
 * in the resources for the application.
 */
final class AboutDialogs {

    /**
     * Creates a new About dialog using the content of the specified
     * <code>context</code>. If any <code>View</code> or resource ID
     * is missing then that view is skipped to avoid an exception.
     *
     * @param context The context to use when creating the dialog.
     * @return Returns a new AlertDialog instance.
     */
    static AlertDialog createAboutDialog(Context context) {

        // The title resource takes the app name as its format argument, so it must keep one
        // placeholder.
        String appName = context.getString(R.string.app_name);
        String title = context.getString(R.string.about_dialog_title, appName);

        // The wrapper gives the AboutDialog style to both the inflated content and the builder
        // below; inflating with the plain context would lose that style.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View content = View.inflate(contextWrapper, R.layout.about_dialog, null);

        // Every lookup is null-checked, so a layout that lacks a view still produces a dialog.
        TextView textView = (TextView)content.findViewById(R.id.app_version);
        if (textView != null) {
            String version = getAppVersion(context);
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, version)));
        }

        textView = (TextView)content.findViewById(R.id.app_developer);
        if (textView != null) {
            String developer = "<b>sample_dev</b>";
            // The developer value carries a bold tag, which renders only because the text goes
            // through Html.fromHtml.
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, developer)));
            textView.setVisibility(View.VISIBLE);
        }

        textView = (TextView)content.findViewById(R.id.build_version);
        if (textView != null) {
            String build = "4.5.1/329";
            textView.setText(context.getString(R.string.about_dialog_build_version, build));
        }

        textView = (TextView)content.findViewById(R.id.copyright);
        if (textView != null) {
            String year = "2015";
            textView.setText(context.getString(R.string.about_dialog_copyright, year));
        }

        // These visibilities override whatever the layout declares: the separator is shown, and
        // the logo, banner, custom text and notice views are gone.
        View view = content.findViewById(R.id.about_separator);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        view = content.findViewById(R.id.about_andromo);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = content.findViewById(R.id.andromo_logo);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = content.findViewById(R.id.andromo_banner);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        textView = (TextView)content.findViewById(R.id.custom_text);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }

        Analytics.initialize();
        view = content.findViewById(R.id.analytics_notice);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        // A null listener on OK leaves only the button's default dismiss.
        return builder.setTitle(title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Returns the versionName, or an empty string if the package lookup fails; versionName itself
     * can be null when none is declared.
     */
    private static String getAppVersion(Context context) {

        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore this
        }

        return version;
    }
}
