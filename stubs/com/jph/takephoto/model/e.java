// Stand-in for the TakePhoto library's result (named e as called): b() gives the image, which is
// null for a failure that happened before any image was written.
package com.jph.takephoto.model;

public class e {
    private final TImage image;

    public e(TImage image) {
        this.image = image;
    }

    public TImage b() {
        return image;
    }
}
