/*
 * Each time the view is attached, it rebuilds its rows from the audio files in
 * MyApplication.SAVE_PATH. Every row calls play with its file. play and stopMusic share the player
 * and playing fields, so at most one MediaPlayer is held at a time. The close button and a repeat
 * press both release the player through stopMusic.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * The music edit mode of the control screen: lists the audio files in the save folder, each as a
 * button that plays it (MediaPlayer; another press, or another file, stops it), and a close button
 * that stops the music and hands over to the close listener. The list is read each time the view
 * is shown.
 */
public class MusicEditView extends LinearLayout {

    /**
     * The text after the last dot is lower-cased and checked against these. A name with no dot is
     * checked whole, since lastIndexOf gives -1 and substring(0) keeps the entire name. For
     * example, "Song.MP3" becomes "mp3" and matches.
     */
    private static final String[] AUDIO = {"mp3", "m4a", "aac", "wav", "ogg"};

    /**
     * Only the file rows live here, so the title and close button survive each rebuild.
     */
    private final LinearLayout list;
    private Runnable onClose;
    private MediaPlayer player;
    /**
     * The file now playing, or null when stopped; play compares against it to toggle.
     */
    private File playing;

    public MusicEditView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(30, 30, 40));
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(context);
        title.setText(R.string.music_title);
        title.setTextColor(Color.WHITE);
        addView(title);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        addView(list);
        Button close = new Button(context);
        close.setId(R.id.music_close_btn);
        close.setText(R.string.music_close);
        // Stops playback first, so the music does not go on after the mode is closed.
        close.setOnClickListener(v -> {
            stopMusic();
            if (onClose != null) {
                onClose.run();
            }
        });
        addView(close);
    }

    public void setOnCloseListener(Runnable onClose) {
        this.onClose = onClose;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops the rows from the previous attach; without this, every re-show would duplicate the
        // list.
        list.removeAllViews();
        // The File constructor throws on a null path, so the save folder is initialised first.
        if (MyApplication.SAVE_PATH == null) {
            MyApplication.getInstance().initMainSaveFilePath();
        }
        File[] files = new File(MyApplication.SAVE_PATH).listFiles(file -> {
            String name = file.getName().toLowerCase(Locale.US);
            return Arrays.asList(AUDIO).contains(name.substring(name.lastIndexOf('.') + 1));
        });
        // listFiles gives null when the folder is missing or unreadable, and an empty array when
        // nothing matches; both show the empty text.
        if (files == null || files.length == 0) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.music_empty);
            empty.setTextColor(Color.LTGRAY);
            list.addView(empty);
            return;
        }
        // Files sort by their path, so rows come out in file-name order within the folder.
        Arrays.sort(files);
        for (File file : files) {
            Button item = new Button(getContext());
            item.setText(getContext().getString(R.string.music_play, file.getName()));
            item.setOnClickListener(v -> play(file));
            list.addView(item);
        }
    }

    private void play(File file) {
        // Read before stopMusic clears playing: pressing the playing file only stops it, while
        // another file stops the first and starts itself.
        boolean again = file.equals(playing);
        stopMusic();
        if (again) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
            playing = file;
        } catch (IOException e) {
            LogUtils.e(e);
            stopMusic();
        }
    }

    private void stopMusic() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
    }
}
