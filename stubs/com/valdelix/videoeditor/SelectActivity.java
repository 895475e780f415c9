/*
 * Stand-in for the video editor's entry screen (SelectActivity): lists the videos in the folder
 * it is given, newest first, in a plain ListView. It is the album replacement with a videos-only
 * filter; no editing.
 */
package com.valdelix.videoeditor;

import android.content.Context;
import android.content.Intent;

import com.photoalbum.activity.MediaActivity;

public class SelectActivity extends MediaActivity {

    public static Intent intent(Context context, String folder) {
        return new Intent(context, SelectActivity.class).putExtra(EXTRA_FOLDER, folder);
    }

    @Override
    protected boolean accept(String extension) {
        return VIDEOS.contains(extension);
    }
}
