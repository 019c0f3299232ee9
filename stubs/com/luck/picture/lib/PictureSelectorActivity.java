/*
 * Stand-in for PictureSelector's picker screen (not served): PictureClickListener is the click
 * listener of a picture, which returns that picture's path as the screen's result.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class PictureSelectorActivity extends Activity {

    public class PictureClickListener implements View.OnClickListener {
        private final String path;

        public PictureClickListener(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            setResult(RESULT_OK, new Intent().putExtra("path", path));
            finish();
        }
    }
}
