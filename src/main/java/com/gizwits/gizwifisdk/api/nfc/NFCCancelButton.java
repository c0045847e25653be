/*
 * A Button that drops to 40% opacity while pressed and returns to full opacity otherwise.
 */
package com.gizwits.gizwifisdk.api.nfc;

import android.content.Context;
import android.widget.Button;

/**
 * The sheet's cancel button: dimmed while pressed.
 */
public class NFCCancelButton extends Button {

    public NFCCancelButton(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every state change, so the alpha follows the press in both directions.
        setAlpha(isPressed() ? 0.4f : 1f);
    }
}
