/*
 * Shows a dialog-style screen with two trim buttons; a tap starts SdkEntry.videoTrim in the
 * matching mode and closes this screen.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.rd.veuisdk.SdkEntry;

import status.deovi.statusvideo.maker.R;

public class TrimDialogActivity extends Activity {

    /**
     * 模式：裁剪，剪切
     */
    private final int trimMode = 0;
    private final int trimTimeMode = 1;

    public void onClick(View v) {

        int mode;
        switch (v.getId()) {
            case R.id.btnTrimVideo:
                mode = trimMode;
                break;
            case R.id.btnTrimVideoTime:
                mode = trimTimeMode;
                break;
            default:
                // A view with any other id returns here, so no trim starts and the screen stays
                // open.
                return;

        }
        SdkEntry.videoTrim(this, mode);
        // Runs right after the trim is requested, so this screen closes at that point.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
    }
}
