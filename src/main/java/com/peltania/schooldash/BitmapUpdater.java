/*
 * Runnable that puts a bitmap on a PhotoView; ServerTask posts it to the UI thread after loading
 * an image.
 */
package com.peltania.schooldash;

import android.graphics.Bitmap;

class BitmapUpdater implements Runnable {

    final ServerTask owner;
    final PhotoView imageView;
    final Bitmap bitmap;

    BitmapUpdater(ServerTask owner, PhotoView i, Bitmap b) {

        this.owner = owner;

        imageView = i;
        bitmap = b;
    }

    @Override
    public void run() {

        imageView.setImageBitmap(bitmap);
    }
}
