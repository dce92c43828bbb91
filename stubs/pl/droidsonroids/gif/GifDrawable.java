/*
 * Stand-in for the GIF library's GifDrawable. The library's GIF decoding is Android-native code that
 * can't load on the JVM, so this one checks the GIF signature and shows the first frame as a still.
 */
package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(String filePath) throws IOException {
        // A file with a GIF signature but undecodable data gets a null bitmap here, whereas the
        // library throws.
        super(null, BitmapFactory.decodeFile(checkGif(filePath)));
    }

    private static String checkGif(String filePath) throws IOException {
        byte[] header = new byte[6];
        try (FileInputStream in = new FileInputStream(filePath)) {
            if (in.read(header) != 6 || !new String(header, "US-ASCII").matches("GIF8[79]a"))
                throw new IOException("Not a GIF: " + filePath);
        }
        return filePath;
    }
}
