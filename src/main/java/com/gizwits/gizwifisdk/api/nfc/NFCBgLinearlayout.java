/*
 * A LinearLayout that paints its own rounded panel in light grey (F7F7F7) before drawing its
 * children, so the panel shows whatever background is set.
 */
package com.gizwits.gizwifisdk.api.nfc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

/**
 * The bottom sheet's panel: a light rounded panel drawn behind the children, whatever background
 * the view is given.
 */
public class NFCBgLinearlayout extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NFCBgLinearlayout(Context context) {
        super(context);
        paint.setColor(Color.rgb(0xF7, 0xF7, 0xF7));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A 24 dp corner turned into pixels: a density of 2 gives a 48 px radius.
        float radius = 24 * getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        // The panel is painted first, so the children draw on top of it.
        super.dispatchDraw(canvas);
    }
}
