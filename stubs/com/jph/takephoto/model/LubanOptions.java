// Stand-in for the TakePhoto library's LubanOptions: the limits of a compressed image. Its builder
// (named a_2 as called): a(int) = largest file size in bytes, b(int) = largest height in px,
// c(int) = largest width in px, a() = build.
package com.jph.takephoto.model;

import java.io.Serializable;

public class LubanOptions implements Serializable {
    private int maxSize;
    private int maxHeight;
    private int maxWidth;

    private LubanOptions() {
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public static class a_2 {
        private final LubanOptions options = new LubanOptions();

        public a_2 a(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public a_2 b(int maxHeight) {
            options.maxHeight = maxHeight;
            return this;
        }

        public a_2 c(int maxWidth) {
            options.maxWidth = maxWidth;
            return this;
        }

        public LubanOptions a() {
            return options;
        }
    }
}
