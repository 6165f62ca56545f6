/*
 * Shows one remote image fetched from the url extra that launch puts into the intent, and finishes
 * at once when that extra is missing or empty. The back button goes through onBackPressed.
 */
package com.rd.veuisdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import status.deovi.statusvideo.maker.R;

public class MusicSignActivity extends BaseActivity {
    static void launch(Context context, String url) {
        Intent intent = new Intent(context, MusicSignActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_sign_layout);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.yunmusic_sign);
        // An empty or missing url ends the activity before any image request is made.
        final String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            SimpleDraweeView music_sign = (SimpleDraweeView) findViewById(R.id.simpleDraweeView);
            // The image is decoded at 1242x2063 through resize options rather than at its full
            // source size.
            music_sign.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new ResizeOptions(1242, 2063)).build());
        }
    }
}
