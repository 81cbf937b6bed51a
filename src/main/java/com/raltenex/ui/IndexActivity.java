package com.raltenex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltenex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a list of the app's entries, each named by its title string.
 */
public class IndexActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String HELP_URL = "http://help.example/";

    private final List<Integer> entries = new ArrayList<Integer>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_screen);

        entries.add(R.string.index_about);
        entries.add(R.string.index_help);

        final List<String> titles = new ArrayList<String>();
        for (int entry : entries) {
            titles.add(getString(entry));
        }
        final ListView list = (ListView) findViewById(R.id.item_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        switch (entries.get(position)) {
        case R.string.index_about:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        case R.string.index_help:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL)));
            break;
        }
    }
}
