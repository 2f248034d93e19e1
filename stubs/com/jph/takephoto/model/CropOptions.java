// Stand-in for the TakePhoto library's CropOptions: the crop aspect ratio X:Y. Its builder (named
// a_2 as called): a(int) = aspect X, b(int) = aspect Y, a(boolean) = use the library's own crop
// screen (kept only: cropping here is an automatic centre crop), a() = build.
package com.jph.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {
    private int aspectX;
    private int aspectY;
    private boolean withOwnCrop;

    private CropOptions() {
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public boolean isWithOwnCrop() {
        return withOwnCrop;
    }

    public static class a_2 {
        private final CropOptions options = new CropOptions();

        public a_2 a(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public a_2 b(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public a_2 a(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions a() {
            return options;
        }
    }
}
