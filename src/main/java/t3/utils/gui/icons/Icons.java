/*
 * Hands out one cached image per key and creates each image the first time it is asked for.
 */
package t3.utils.gui.icons;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/** The image of each key: the art is missing, so each is a blank 16x16 placeholder. */
public final class Icons {

    private static final Map<IconKey, Image> IMAGES = new EnumMap<>(IconKey.class);

    private Icons() {
    }

    /**
     * Synchronized because the map is shared; call it on the UI thread so that
     * Display.getCurrent() gives the display.
     */
    public static synchronized Image get(IconKey key) {
        return IMAGES.computeIfAbsent(key, k -> {
            ImageData blank = new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
            // An alpha value of zero for every pixel makes the image fully transparent.
            blank.alphaData = new byte[16 * 16];
            return new Image(Display.getCurrent(), blank);
        });
    }
}
