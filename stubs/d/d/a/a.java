// Stand-in for a storage helper: paths of the public storage directories.
package d.d.a;

import android.content.Context;
import android.os.Environment;

public class a {

    public a(Context context) {
    }

    public String b(String type) {
        return Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
    }

    /**
     * The root under which the app saves: the Music directory.
     */
    public String a() {
        return b(Environment.DIRECTORY_MUSIC);
    }
}
