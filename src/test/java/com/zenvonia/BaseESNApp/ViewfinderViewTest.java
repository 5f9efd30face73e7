/*
 * Draws ViewfinderView onto a bitmap that gives CameraManager's framing rectangle equal margins on
 * every side, then checks single pixels. These are the dark mask outside the frame, the white
 * frame corner, a clear inside, the red laser through the middle and a yellow possible point. A
 * result bitmap then darkens the mask and fills the frame, and clearBitmap brings the plain frame
 * back.
 */
package com.zenvonia.BaseESNApp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.ResultPoint;
import com.zenvonia.p2pComm.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The overlay drawn around CameraManager's framing rectangle, read back as pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewfinderViewTest {

    @Test
    public void drawsMaskFrameLaserPointsAndResult() {
        ViewfinderView view = new ViewfinderView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        Rect f = CameraManager.getInstance().getFramingRect();
        // Right plus left leaves a right margin equal to the left one, e.g. left 10 and right 90
        // give width 100, so there are mask pixels on all four sides.
        Bitmap bmp = Bitmap.createBitmap(f.right + f.left, f.bottom + f.top, Bitmap.Config.ARGB_8888);
        // The point is in frame coordinates, so it lands at f.left + 40, f.top + 30.
        view.addPossiblePoint(new ResultPoint(40, 30));
        view.draw(new Canvas(bmp));
        assertEquals(0xc0ffff00, bmp.getPixel(f.left + 40, f.top + 30));
        bmp.eraseColor(0);
        view.draw(new Canvas(bmp));
        assertEquals(0x60000000, bmp.getPixel(1, 1));
        assertEquals(0xffffffff, bmp.getPixel(f.left, f.top));
        assertEquals(0, bmp.getPixel(f.left + 10, f.top + 10));
        assertEquals(0x40ff0000, bmp.getPixel(f.centerX(), f.top + f.height() / 2));
        // The point added before the first draw is still painted on the second draw.
        assertEquals(0xc0ffff00, bmp.getPixel(f.left + 40, f.top + 30));

        Bitmap result = Bitmap.createBitmap(f.width(), f.height(), Bitmap.Config.ARGB_8888);
        result.eraseColor(0xff00ff00);
        view.setResultBitmap(result);
        bmp.eraseColor(0);
        view.draw(new Canvas(bmp));
        // With a result set, the mask turns darker and the frame's inside shows the result's
        // green.
        assertEquals(0xb0000000, bmp.getPixel(1, 1));
        assertEquals(0xff00ff00, bmp.getPixel(f.left + 10, f.top + 10));
        view.clearBitmap();
        bmp.eraseColor(0);
        view.draw(new Canvas(bmp));
        assertEquals(0xffffffff, bmp.getPixel(f.left, f.top));
    }
}
