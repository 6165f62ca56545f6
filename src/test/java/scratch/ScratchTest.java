package scratch;

import android.media.MediaMetadataRetriever;
import com.rd.xpk.editor.EnhanceVideoEditor;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    @Test
    public void t() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[100]); }
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        int[] v = new int[13]; int[] a = new int[7];
        Object r = ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "native_getMediaInfo",
            ClassParameter.from(String.class, f.getPath()), ClassParameter.from(int[].class, v),
            ClassParameter.from(int[].class, a), ClassParameter.from(String[].class, null));
        System.out.println("RESULT " + r);
    }
}
