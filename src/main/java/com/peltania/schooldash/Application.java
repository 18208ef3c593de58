/*
 * Keeps the application in a static Context field when it is created, which AlarmReceiver uses to
 * build intents and reach system services. Then it applies one font asset to the DEFAULT,
 * MONOSPACE, SERIF and SANS_SERIF typeface names.
 */
package com.peltania.schooldash;

import android.content.Context;

public final class Application extends android.app.Application {

    public static Context instance = null;

    @Override public void onCreate() {
        super.onCreate();

        instance = this;

        // application-wide font
        AppHelper.applyFontFromAsset(this, "DEFAULT", getString(R.string.font_Noto_Kufi));
        AppHelper.applyFontFromAsset(this, "MONOSPACE", getString(R.string.font_Noto_Kufi));
        AppHelper.applyFontFromAsset(this, "SERIF", getString(R.string.font_Noto_Kufi));
        AppHelper.applyFontFromAsset(this, "SANS_SERIF", getString(R.string.font_Noto_Kufi));

    }

}
