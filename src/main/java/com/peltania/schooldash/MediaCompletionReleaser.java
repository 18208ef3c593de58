/*
 * Resets and then releases a MediaPlayer once its playback completes.
 */
package com.peltania.schooldash;

import android.media.MediaPlayer;

final class MediaCompletionReleaser implements MediaPlayer.OnCompletionListener {
    @Override public void onCompletion(MediaPlayer mp) {

        mp.reset();
        mp.release();


    }
}
