package com.drabezo.mobileapp.collage;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.drabezo.mobileapp.utils.DrabeZoApp;

public class Tile {
    Uri imageUri;
    Rect targetRect;

    private final int TILES_SPACE = 2;

    /**
     * Takes layout units scaled by 0.3 times screen density. For example, density 2 gives a factor
     * of 0.6, so left 100 becomes 60 + 2 = 62. DrabeZoApp.ctx must be set first.
     */
    Tile(int left, int top, int right, int bottom) {
        final Context context = DrabeZoApp.ctx;
        final float screenDensity = context.getResources().getDisplayMetrics().density;

        float adjustmentFactor = 0.3f * screenDensity;

        // Moving left and top in by TILES_SPACE and right and bottom out by it leaves a 4 px gap
        // between adjacent tiles.
        int leftAdjusted = (int) (left * adjustmentFactor) + TILES_SPACE;
        int topAdjusted = (int) (top * adjustmentFactor) + TILES_SPACE;
        int rightAdjusted = (int) (right * adjustmentFactor) - TILES_SPACE;
        int bottomAdjusted = (int) (bottom * adjustmentFactor) - TILES_SPACE;

        targetRect = new Rect(leftAdjusted, topAdjusted, rightAdjusted, bottomAdjusted);
    }

    public void offset(int dx, int dy) {
        targetRect.offset(dx, dy);
    }
}
