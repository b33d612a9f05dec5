/*
 * Image button that paints an optional line of text over its image in semi-transparent red. The
 * text is centred horizontally, with its baseline at half the height. setText only stores the
 * string; onDraw shrinks the font size from 25 until the text fits within three quarters of the
 * width.
 */
package org.lanrizo.naughtydice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageButton;

public class TextImageButton extends ImageButton {
    private String strText;
    public TextImageButton(Context context) {
        super(context);
        // A transparent background leaves only the image and the text visible.
        setBackgroundColor(Color.TRANSPARENT);
        strText = null;
    }
    public void setText(String txt) {
        strText = txt;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setARGB(200, 255, 0, 0);
        paint.setAntiAlias(true);
        int w = getWidth();
        int h = getHeight();
        if (strText != null) {
            Rect r = new Rect();
            int intSize = 25;
            paint.setTextSize(intSize);
            paint.getTextBounds(strText, 0, strText.length(), r);
            // shrink the text until it fits in three quarters of the width
            while (r.width() > w*.75) {
                intSize -=1;
                paint.setTextSize(intSize);
                paint.getTextBounds(strText, 0, strText.length(), r);
            }
            // Subtracting half the measured width centres the text. For example, a 200-pixel
            // button and 100-pixel text start drawing at x = 50.
            canvas.drawText(strText, (w/2) - (r.width()/2), h/2, paint);
        }
    }
}
