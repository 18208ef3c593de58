package com.peltania.schooldash;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.util.Calendar;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    // Writes the shown image to a file in the category's folder; null while none is shown.
    public File getImage(Activity activity, String category) {
        if (!(getDrawable() instanceof BitmapDrawable)) return null;
        String name = category + "-" + AppHelper.formatDateTime(Calendar.getInstance()) + ".png";
        return AppHelper.saveBitmapToFile(activity, "/" + category, name, ((BitmapDrawable) getDrawable()).getBitmap());
    }
}
