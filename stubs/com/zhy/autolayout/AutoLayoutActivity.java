// Stand-in for zhy autolayout's AutoLayoutActivity (com.zhy.autolayout), written from this project's
// callers: an AppCompatActivity whose content views are scaled by AutoUtils to the screen width.
package com.zhy.autolayout;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zhy.autolayout.utils.AutoUtils;

public class AutoLayoutActivity extends AppCompatActivity {
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View content = findViewById(android.R.id.content);
        if (content != null) AutoUtils.auto(content);
    }
}
