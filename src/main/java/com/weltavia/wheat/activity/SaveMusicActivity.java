/*
 * Shows a two-button screen built from the "local_path" extra: both buttons open MainActivity with
 * "position" 2, but only the send button passes the path along, and the top-bar back button closes
 * this screen.
 */
package com.weltavia.wheat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.weltavia.wheat.R;

public class SaveMusicActivity extends NewBaseActivity implements View.OnClickListener{

    ProgressDialog dialog;
    String localPath;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_music_activity_layout);
        // Stays null if the starting intent has no "local_path" extra; the send button then
        // forwards null.
        localPath=getIntent().getStringExtra("local_path");
        initView();
    }
    private void initView() {
        // The top bar's title and more area are hidden, leaving only the back control active.
        findViewById(R.id.tv_base_top_title).setVisibility(View.GONE);
        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        findViewById(R.id.ll_base_top_more).setVisibility(View.GONE);
        findViewById(R.id.local).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither button that opens MainActivity finishes this screen; only the back button does.
        switch (v.getId()){
            case R.id.send:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("position", 2);
                intent.putExtra("local_path", localPath);
                startActivity(intent);

                break;
            case R.id.tv_base_top_back:
                finish();
                break;
            case R.id.local:
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("position", 2);
                startActivity(i);
                break;
        }
    }
}
