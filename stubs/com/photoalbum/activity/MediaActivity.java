/*
 * Replacement for the album library's MediaActivity: lists the photos (jpg, jpeg, png) and videos
 * (mp4, avi, 3gp, mkv, mov) in the folder it is given, newest first, in a plain ListView.
 */
package com.photoalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaActivity extends Activity {

    protected static final String EXTRA_FOLDER = "folder";
    protected static final List<String> PHOTOS = Arrays.asList("jpg", "jpeg", "png");
    protected static final List<String> VIDEOS = Arrays.asList("mp4", "avi", "3gp", "mkv", "mov");

    public static Intent intent(Context context, String folder) {
        return new Intent(context, MediaActivity.class).putExtra(EXTRA_FOLDER, folder);
    }

    /**
     * Whether a file of this extension ("jpg", lower case) is listed.
     */
    protected boolean accept(String extension) {
        return PHOTOS.contains(extension) || VIDEOS.contains(extension);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folder = getIntent().getStringExtra(EXTRA_FOLDER);
        File[] files = folder == null ? null : new File(folder).listFiles(file -> {
            String name = file.getName().toLowerCase(Locale.US);
            int dot = name.lastIndexOf('.');
            return file.isFile() && dot > 0 && accept(name.substring(dot + 1));
        });
        List<File> media = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        media.sort(Comparator.comparingLong(File::lastModified).reversed());
        List<String> names = new ArrayList<>();
        for (File file : media) {
            names.add(file.getName());
        }
        TextView title = new TextView(this);
        title.setText(folder + " (" + names.size() + ")");
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(listView);
        setContentView(layout);
    }
}
