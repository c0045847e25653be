/*
 * A View that draws one drawable stretched over its whole area: nfc_touch from construction, and
 * nfc_like after setLike().
 */
package com.gizwits.gizwifisdk.api.nfc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.gizwits.gizwifisdk.R;

/**
 * Shows the touch picture while waiting for the tag, and the success picture after setLike().
 */
public class NFCTouchView extends View {
    private Drawable picture;

    public NFCTouchView(Context context) {
        super(context);
        // NFCConfigActivityTest checks this resource to see that the screen is still waiting.
        picture = context.getDrawable(R.drawable.nfc_touch);
    }

    public void setLike() {
        // invalidate() asks for a redraw so the new picture shows without any other change.
        picture = getContext().getDrawable(R.drawable.nfc_like);
        invalidate();
    }

    /**
     * Package-private so code in this package, such as NFCConfigActivityTest, can check which
     * resource is shown.
     */
    Drawable getPicture() {
        return picture;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are set again on every draw, so a resize is followed without extra code.
        picture.setBounds(0, 0, getWidth(), getHeight());
        picture.draw(canvas);
    }
}
