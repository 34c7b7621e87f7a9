/*
 * Starts a headless emulator, then expects /red.png to load as a 3 by 2 image and a missing
 * resource to raise an IOException naming its path.
 */
package zz;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.Headless;

public class ImgLoadTest {
    @Test
    public void loadsResourceImageAndNamesMissingOne() throws IOException {
        Headless.main(new String[] {"--rms", "memory"});
        Image im = ImgLoad.createImage("/red.png");
        assertEquals(3, im.getWidth());
        assertEquals(2, im.getHeight());
        try {
            ImgLoad.createImage("/none.png");
            fail();
        } catch (IOException e) {
            assertEquals("/none.png not found", e.getMessage());
        }
    }
}
