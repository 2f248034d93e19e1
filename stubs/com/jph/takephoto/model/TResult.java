// Stand-in for the TakePhoto library's result: getImage() gives the image, which is null for a
// failure that happened before any image was written.
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
