/*
 * Shows the app's name joined with the version name that the package manager reports for this
 * package, formatted by one string resource.
 */
package com.raltenex.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.raltenex.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_screen);

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The package looks itself up, so this path should not be taken; if it is, the version
            // slot of the text is left blank rather than failing the screen.
            version = "";
        }
        ((TextView) findViewById(R.id.text)).setText(
                getString(R.string.app_name_with_version, getString(R.string.application_name), version));
    }
}
