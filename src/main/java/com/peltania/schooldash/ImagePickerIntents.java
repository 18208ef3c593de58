/*
 * Builds a chooser, with an Arabic title, over apps that can return an openable file of any image
 * type.
 */
package com.peltania.schooldash;

import android.app.Activity;
import android.content.Intent;

class ImagePickerIntents {
    static Intent createChooserIntent(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        return Intent.createChooser(pick, "اختيار صورة");
    }
}
