/*
 * Shows the about screen and hands each of its buttons, links and images a click listener object
 * that gets this activity. onCreate builds the license dialog's builder once and gives it to
 * DialogShowClickListener on the license button. showRules instead builds and shows a fresh rules
 * dialog on each call. openUrl opens a link in another app, and onStart and onStop report the
 * screen's start and stop to Google Analytics.
 */
package com.cylato.ludo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Activity {

    /**
     * Builds a new dialog on every call, so repeated calls each show a separate dialog;
     * RulesDismissListener gets this activity for the OK button.
     */
    final void showRules() {
        AlertDialog.Builder builder;
        // Lollipop (API 21) and later get the Material light alert theme; older releases fall back
        // to the Holo light theme constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle(R.string.rules_title)
                .setMessage(R.string.rules_text)
                .setPositiveButton(R.string.dialog_ok_button, new RulesDismissListener(this));
        builder.create().show();

    }

    /**
     * Uri.parse does not validate the string, and startActivity throws ActivityNotFoundException
     * when no installed app handles ACTION_VIEW for the URI.
     */
    final void openUrl(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        // NEW_TASK starts the viewer in its own task rather than on this activity's stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Button contact = (Button) findViewById(R.id.about_contact_us);
        contact.setOnClickListener(new ContactUsClickListener(this));

        TextView textView = (TextView) findViewById(R.id.about_facebook);
        textView.setOnClickListener(new FacebookLinkClickListener(this));

        textView = (TextView) findViewById(R.id.about_google_plus);
        textView.setOnClickListener(new GooglePlusClickListener(this));

        textView = (TextView) findViewById(R.id.about_twitter);
        textView.setOnClickListener(new TwitterClickListener(this));


        // Built once here and kept by the listener, so every click on the license button uses this
        // same builder with its title, message and OK button.
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle(R.string.about_license_title)
                .setMessage(R.string.about_license)
                .setNeutralButton(R.string.dialog_ok_button, new AboutDialogDismissListener(this));

        Button openDialog = (Button) findViewById(R.id.about_license);
        openDialog.setOnClickListener(new DialogShowClickListener(this, builder));

        ImageView imageView = (ImageView) findViewById(R.id.about_google_play);
        imageView.setOnClickListener(new GooglePlayClickListener(this));

        Button button = (Button) findViewById(R.id.action_show_apps);
        button.setOnClickListener(new ShowAppsClickListener(this));

        button = (Button) findViewById(R.id.action_share);
        button.setOnClickListener(new ShareClickListener(this));

        button = (Button) findViewById(R.id.action_rules);
        button.setOnClickListener(new AboutButtonClickListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees both when this screen starts
        // and when it stops.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
