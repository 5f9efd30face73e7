/*
 * Draws a barcode-scanner overlay over the camera preview, taking the scan rectangle from
 * CameraManager's framing rect. Everything outside the rectangle is tinted. Inside it shows either
 * the result bitmap, or a border, a pulsing laser line and dots for candidate points fed in
 * through addPossiblePoint. While no result bitmap is set, each draw schedules a redraw of the
 * rectangle 100 ms later, so the animation runs until a bitmap is set or the framing rect becomes
 * null.
 */
package com.zenvonia.BaseESNApp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

    /**
     * Laser alpha steps, advanced one per draw, so with 100 ms redraws the line fades up and down
     * over eight frames.
     */
    private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192,
            128, 64 };
    private final Paint paint;
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int laserColor;
    private final int pointColor;
    private int scannerAlpha;
    /**
     * Points added since the last draw; onDraw swaps in a fresh set and keeps the old one as
     * lastPossibleResultPoints.
     */
    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> lastPossibleResultPoints;
    private Bitmap resultBitmap;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        frameColor = resources.getColor(R.color.viewfinder_frame);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        pointColor = resources.getColor(R.color.possible_result_points);
        scannerAlpha = 0;
        possibleResultPoints = new HashSet<ResultPoint>(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        // With no framing rect nothing is drawn and no redraw is posted, which stops the animation
        // loop.
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands above, left of, right of and below the rectangle; the +1 offsets treat its
        // right and bottom edges as inside, e.g. with frame.right 300 the right band starts at x
        // 301.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
                paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(255);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {

            // Draw the frame, then a "laser scanner" line through the middle
            // to show decoding is active
            paint.setColor(frameColor);
            // Border strips 2 px thick along the top, left, right and bottom edges.
            canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
            canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1,paint);
            canvas.drawRect(frame.right - 1, frame.top, frame.right + 1,frame.bottom - 1, paint);
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1,frame.bottom + 1, paint);

            paint.setColor(laserColor);
            paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
            scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
            // E.g. top 100 and height 200 give middle 200, so the laser covers rows 199 to 201.
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                // Replacing the set means points added while this frame draws go to the next
                // frame, and this frame's points become the faded set.
                possibleResultPoints = new HashSet<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(255);
                paint.setColor(pointColor);
                for (ResultPoint point : currentPossible) {
                    // Point coordinates are relative to the framing rect, so they are shifted by
                    // its left and top.
                    canvas.drawCircle(frame.left + point.getX(),
                            frame.top + point.getY(), 6.0f, paint);
                }
            }
            if (currentLast != null) {
                paint.setAlpha(127);
                paint.setColor(pointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(),
                            frame.top + point.getY(), 3.0f, paint);
                }
            }

            // Only the framing rect is invalidated; the tinted bands are redrawn only when the
            // whole view is.
            postInvalidateDelayed(100L, frame.left, frame.top,
                    frame.right, frame.bottom);
        }
    }

    public void clearBitmap() {
        resultBitmap = null;
        // invalidate causes a draw without the bitmap, which posts the next delayed redraw and
        // restarts the animation.
        invalidate();
    }

    public void setResultBitmap(Bitmap barcode) {
        // A non-null bitmap stops the animation, because that draw path posts no further redraw.
        resultBitmap = barcode;
        invalidate();
    }

    public void addPossiblePoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }
}
