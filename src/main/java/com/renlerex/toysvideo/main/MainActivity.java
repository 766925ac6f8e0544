/*
 * Reads a JSON array of videos from the videos extra and shows each video's title as one plain
 * text row. The ListView is built in code rather than from a layout, and rows keep the array's
 * order.
 */
package com.renlerex.toysvideo.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlerex.toysvideo.common.entity.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<VideoModel> videos = new Gson().fromJson(getIntent().getStringExtra("videos"),
                new TypeToken<List<VideoModel>>() {}.getType());
        List<String> titles = new ArrayList<>();
        for (VideoModel video : videos) {
            titles.add(video.getSnippet().getTitle());
        }
        ListView listView = new ListView(this);
        // simple_list_item_1 is a single TextView, so each row is that TextView, and tests can
        // read the text from it directly.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        setContentView(listView);
    }
}
