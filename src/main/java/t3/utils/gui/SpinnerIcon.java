/*
 * Draws one frame of a busy spinner onto a GC: spokes spaced evenly round the centre, each one
 * fainter the further it lies behind the current step.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * A busy spinner: a ring of spokes, one of them drawn solid at each step.
 */
public enum SpinnerIcon {
    Spinner16x16(16, 8);

    final int size;
    final int spokes;

    SpinnerIcon(int size, int spokes) {
        this.size = size;
        this.spokes = spokes;
    }

    void draw(GC gc, int step, Color color) {
        gc.setAntialias(SWT.ON);
        gc.setForeground(color);
        gc.setLineWidth(2);
        double centre = size / 2.0;
        for (int i = 0; i < spokes; i++) {
            // The spoke at the current step is opaque; the ones behind it fade out.
            gc.setAlpha(255 - 200 * ((step - i + spokes) % spokes) / spokes);
            double angle = 2 * Math.PI * i / spokes;
            // Each spoke runs from a fifth of the size out to one pixel inside the edge, so for
            // size 16 it runs from radius 3.2 to 7.
            gc.drawLine((int) Math.round(centre + Math.cos(angle) * size / 5.0),
                    (int) Math.round(centre + Math.sin(angle) * size / 5.0),
                    (int) Math.round(centre + Math.cos(angle) * (size / 2.0 - 1)),
                    (int) Math.round(centre + Math.sin(angle) * (size / 2.0 - 1)));
        }
        // Restores full opacity so later drawing on the same GC is not faded.
        gc.setAlpha(255);
    }
}
