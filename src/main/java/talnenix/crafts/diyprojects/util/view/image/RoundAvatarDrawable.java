/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds, then outlines it with a
 * one-pixel ring. The constructor builds two paints, a fill paint carrying a bitmap shader and a
 * stroke paint. onBoundsChange copies the bounds into the shared oval rectangle that draw reads,
 * so the oval is empty until bounds are set. Intrinsic width and height report the bitmap's pixel
 * size.
 */
package talnenix.crafts.diyprojects.util.view.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundAvatarDrawable extends Drawable {

    /**
     * Half the one-pixel stroke width. The outline oval is inset by this amount so the centred
     * stroke stays inside the bounds instead of being cut off at the edge.
     */
    private final float kStrokeSize = 0.5f;

    private final int mBitmapWidth;
    private final int mBitmapHeight;

    private final RectF mRectF;
    private final Paint mPictPaint;
    private final Paint mStrokePaint;

    private final Bitmap mBitmap;

    public RoundAvatarDrawable(Bitmap bitmap) {
        mBitmap = bitmap;

        mRectF = new RectF();
        mPictPaint = new Paint();
        mStrokePaint = new Paint();

        mPictPaint.setAntiAlias(true);
        mPictPaint.setDither(true);

        BitmapShader shader;
        // The shader maps bitmap pixels one to one in canvas coordinates and is not scaled to the
        // bounds. CLAMP repeats the edge pixels wherever the oval reaches past the bitmap.
        shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPictPaint.setShader(shader);
        mPictPaint.setStyle(Paint.Style.FILL);

        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(1.0f);
        mStrokePaint.setColor(0x88B7B7B7);

        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(mRectF, mPictPaint);
        RectF rect = new RectF(mRectF.left + kStrokeSize, mRectF.top + kStrokeSize,
                mRectF.right - kStrokeSize, mRectF.bottom - kStrokeSize);
        canvas.drawOval(rect, mStrokePaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRectF.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Repaints only when the alpha actually changes.
        if (mPictPaint.getAlpha() != alpha) {
            mPictPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPictPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public int getIntrinsicWidth() {
        return mBitmapWidth;
    }

    public int getIntrinsicHeight() {
        return mBitmapHeight;
    }

    public void setAntiAlias(boolean aa) {
        mPictPaint.setAntiAlias(aa);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        mPictPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        mPictPaint.setDither(dither);
        invalidateSelf();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
