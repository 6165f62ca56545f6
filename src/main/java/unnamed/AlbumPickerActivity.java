/*
 * Works as a pass-through picker with no screen of its own. On creation it starts an ACTION_PICK
 * activity for the URI it was itself started with. When that activity returns, it turns the
 * returned URI into a file path. A file-scheme URI yields its path directly, and any other URI is
 * looked up through the content resolver's MediaStore DATA column. A non-empty path is handed as a
 * one-item list to SdkEntry.onCustomizeAlbum, and the activity then finishes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.rd.veuisdk.SdkEntry;

import java.util.ArrayList;

public class AlbumPickerActivity extends Activity{
    /**
     * Used both for the launch in onCreate and for the check on the result, so results carrying
     * any other code are ignored.
     */
    private final int requestCode=1;


    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Any other result, including cancel, or a pick with no file path skips delivery but still
        // reaches finish().
        if(resultCode==Activity.RESULT_OK&&requestCode==this.requestCode&&data!=null)
        {ArrayList<String> files=new ArrayList<String>();
            Uri uri=data.getData();
            String path="";
            if("file".equals(uri.getScheme())){
                path=uri.getPath();
                }
            else{
            String[] proj={MediaStore.Images.Media.DATA};
                // If the query returns null, or the DATA column is missing or the cursor is empty,
                // path stays empty and nothing is delivered.
                Cursor cursor=getContentResolver().query(uri,proj,null,null,null);
                if(cursor!=null){
                    try{
                        int column_index=cursor.getColumnIndex(proj[0]);
                        if(cursor.moveToFirst()&&column_index>=0){
                            path=cursor.getString(column_index);
                        }
                    }finally{
                        // Closing in finally frees the cursor even if reading the column throws.
                        cursor.close();
                    }
                }
            }

            if(!TextUtils.isEmpty(path)){
                files.add(path);
                SdkEntry.onCustomizeAlbum(AlbumPickerActivity.this,files);
            }
        }
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The data URI of the starting intent is passed on unchanged as the pick target.
        startActivityForResult(new Intent(Intent.ACTION_PICK,getIntent().getData()),requestCode);
    }
}
