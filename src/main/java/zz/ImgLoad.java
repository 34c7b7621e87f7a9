/*
 * Loads an image from a classpath resource, raising IOException when the resource is missing and
 * closing the stream after decoding.
 */
package zz;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImgLoad {

    public static Image createImage(String imgPath) throws IOException {
        InputStream stream = ImgLoad.class.getResourceAsStream(imgPath);
        if (stream == null) throw new IOException(imgPath + " not found");
        Image im = Image.createImage(stream);
        stream.close();
        return im;
    }

}
