/*
 * Builds a MessageHeader report describing the app and device, reusing header fields as slots. The
 * to field holds the user uid, bcc the app version name, from the device model, cc the brand and
 * replyTo the Android release. buildReport adds a throwable's full stack trace as the message
 * body.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class ReportBuilder {
    private Context context;

    public ReportBuilder(Context context) {
        this.context = context;
    }

    public final MessageHeader buildReport(Throwable throwable) {
        MessageHeader report = createDefaultReport();
        if (throwable != null) {
            String stackTrace = Log.getStackTraceString(throwable);
            report.setMessage(stackTrace);
        }
        return report;
    }

    public final MessageHeader createDefaultReport() {
        AppSettings options = AppSettings.getInstance();
        MessageHeader report = new MessageHeader();
        report.setTo(options.getString("auth.uid"));

        final PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionName;
        // If the package lookup failed, the version slot holds the fixed text "Cannot get package
        // info." instead of a version name.
        if (pInfo == null)
            versionName = "Cannot get package info.";
        else
            versionName = pInfo.versionName;
        report.setBcc(versionName);

        report.setFrom(android.os.Build.MODEL);
        report.setCc(android.os.Build.BRAND);
        report.setReplyTo(android.os.Build.VERSION.RELEASE);
        return report;
    }

}
