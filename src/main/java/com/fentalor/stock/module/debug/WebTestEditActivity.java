/*
 * Fills the form from the launching intent, and both checkboxes start checked when their extras
 * are absent. save accepts only a non-empty trimmed url. It packs every field into a result intent
 * with RESULT_OK and finishes. Leaving any other way, for example with back, keeps Activity's
 * default canceled result.
 */
package com.fentalor.stock.module.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * Adds or edits an H5 test page: its name, url, and whether the title bar and close button show.
 * The page comes in and goes back (RESULT_OK) with the extras key_id, key_name, key_url,
 * key_close_btn_visible and key_titlebar_visible.
 */
public class WebTestEditActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText urlEdit;
    private CheckBox closeBtnCheck;
    private CheckBox titleBarCheck;
    /**
     * Null or empty for a new page; an existing id is kept so the returned result names the same
     * page.
     */
    private String pageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_test_edit);
        nameEdit = findViewById(R.id.name_et);
        urlEdit = findViewById(R.id.url_et);
        closeBtnCheck = findViewById(R.id.show_close_btn_cb);
        titleBarCheck = findViewById(R.id.show_titlebar_cb);
        Intent intent = getIntent();
        pageId = intent.getStringExtra("key_id");
        nameEdit.setText(intent.getStringExtra("key_name"));
        urlEdit.setText(intent.getStringExtra("key_url"));
        closeBtnCheck.setChecked(intent.getBooleanExtra("key_close_btn_visible", true));
        titleBarCheck.setChecked(intent.getBooleanExtra("key_titlebar_visible", true));
        findViewById(R.id.save_btn).setOnClickListener(v -> save());
    }

    private void save() {
        String url = urlEdit.getText().toString().trim();
        // An empty or whitespace-only url marks the field with an error and returns, so the screen
        // stays open with no result set.
        if (TextUtils.isEmpty(url)) {
            urlEdit.setError(getString(R.string.debug_h5_url_required));
            return;
        }
        Intent result = new Intent();
        // A new page gets the current epoch milliseconds as a decimal string; an edited page
        // returns its incoming id unchanged.
        result.putExtra("key_id", TextUtils.isEmpty(pageId) ? String.valueOf(System.currentTimeMillis()) : pageId);
        // The name is trimmed and may be empty; only the url is required.
        result.putExtra("key_name", nameEdit.getText().toString().trim());
        result.putExtra("key_url", url);
        result.putExtra("key_close_btn_visible", closeBtnCheck.isChecked());
        result.putExtra("key_titlebar_visible", titleBarCheck.isChecked());
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
