// Stand-in for the TakePhoto library's CompressConfig: compress with the given Luban limits; with
// enableReserveRaw(true) the compressed image is a separate file and the original is kept.
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;

import java.io.Serializable;

public class CompressConfig implements Serializable {
    private final LubanOptions lubanOptions;
    private boolean reserveRaw;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    public void enableReserveRaw(boolean reserveRaw) {
        this.reserveRaw = reserveRaw;
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }

    public boolean isEnableReserveRaw() {
        return reserveRaw;
    }
}
