/*
 * Builds the log screen entirely in code, with no layout file. onCreate lists the regular files in
 * getLogDir, sorted newest first. showLog replaces the whole content view with one file's
 * selectable, scrolling text, and onBackPressed swaps the list back in. listLayout is the state
 * they share: it is detached only while a file is shown, and that is how back tells which view is
 * up.
 */
package com.sj.baselibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sj.baselibrary.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the flight log files that LogRecordUtils writes (the app's "log" folder), newest first;
 * tapping one shows its text, and back returns to the list.
 */
public class SJLogListActivity extends Activity {

    /**
     * Kept so back can reattach the list. Its parent is null only after showLog's setContentView
     * has replaced it.
     */
    private LinearLayout listLayout;

    /**
     * The folder whose files are listed.
     */
    protected File getLogDir() {
        return new File(getExternalFilesDir(null), "log");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listFiles returns null when the folder is missing or unreadable. The filter keeps
        // subfolders out of the list.
        File[] files = getLogDir().listFiles(File::isFile);
        // A null result becomes an empty list, so the empty view shows instead of a crash.
        List<File> logs = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        // reversed() flips the whole comparator, so later lastModified comes first and equal times
        // fall back to names in descending order, e.g. b.txt before a.txt.
        logs.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());
        List<String> names = new ArrayList<>();
        for (File log : logs) {
            names.add(log.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // position indexes logs directly because names was filled from logs in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> showLog(logs.get(position)));
        TextView emptyView = new TextView(this);
        emptyView.setText(R.string.text_no_files);
        listView.setEmptyView(emptyView);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // setEmptyView only toggles visibility, so the empty text must also sit in the layout to
        // be seen.
        listLayout.addView(emptyView);
        listLayout.addView(listView);
        setContentView(listLayout);
    }

    private void showLog(File log) {
        TextView textView = new TextView(this);
        textView.setTextIsSelectable(true);
        try {
            // Reads the whole file into memory at once and decodes it as UTF-8.
            textView.setText(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // On a read failure, the exception's text is shown in place of the log.
            textView.setText(e.toString());
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    @Override
    public void onBackPressed() {
        // A null parent means a file's text is on screen, so back returns to the list instead of
        // closing.
        if (listLayout.getParent() == null) {
            setContentView(listLayout);
        } else {
            super.onBackPressed();
        }
    }
}
