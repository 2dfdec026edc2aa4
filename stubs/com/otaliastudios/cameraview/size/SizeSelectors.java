/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: ready-made size selectors, each keeping the offered sizes that
 * meet one rule.
 */
package com.otaliastudios.cameraview.size;

import java.util.ArrayList;
import java.util.List;

/**
 * CameraView's and, or, minWidth and biggest selectors are absent here.
 */
public class SizeSelectors {

    private interface Rule {
        boolean accepts(Size size);
    }

    private static SizeSelector withRule(Rule rule) {
        return source -> {
            List<Size> sizes = new ArrayList<>();
            for (Size size : source) {
                if (rule.accepts(size)) {
                    sizes.add(size);
                }
            }
            return sizes;
        };
    }

    /** Sizes at most width pixels wide. */
    public static SizeSelector maxWidth(int width) {
        return withRule(size -> size.getWidth() <= width);
    }

    /** Sizes at most height pixels high. */
    public static SizeSelector maxHeight(int height) {
        return withRule(size -> size.getHeight() <= height);
    }

    /** Sizes whose width to height ratio lies within delta of ratio. */
    public static SizeSelector aspectRatio(AspectRatio ratio, float delta) {
        float wanted = ratio.toFloat();
        return withRule(size -> Math.abs((float) size.getWidth() / size.getHeight() - wanted) <= delta);
    }
}
