// Stand-in for the TakePhoto library's TakePhotoOptions. Its builder (named a_2 as called):
// a(boolean) = use the library's own gallery (kept only: the system picker is used),
// b(boolean) = correct the image's rotation from its EXIF data, a() = build.
package com.jph.takephoto.model;

import java.io.Serializable;

public class TakePhotoOptions implements Serializable {
    private boolean withOwnGallery;
    private boolean correctImage;

    private TakePhotoOptions() {
    }

    public boolean isWithOwnGallery() {
        return withOwnGallery;
    }

    public boolean isCorrectImage() {
        return correctImage;
    }

    public static class a_2 {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public a_2 a(boolean withOwnGallery) {
            options.withOwnGallery = withOwnGallery;
            return this;
        }

        public a_2 b(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public TakePhotoOptions a() {
            return options;
        }
    }
}
