// Stand-in for the TakePhoto library's TakePhoto interface (named a_2 as called), with the short
// method names the callers use:
//   a(Bundle) restore state (onCreate), b(Bundle) save state, a(int, int, Intent) activity result,
//   a(CompressConfig, boolean) enable compression, a(TakePhotoOptions) set options,
//   a(Uri, CropOptions) pick from the gallery and crop, b(Uri, CropOptions) capture and crop.
// Its result listener (named a_3 as called): a(e) success, a(e, String) failure, a() cancel.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.model.e;

public interface a_2 {
    interface a_3 {
        void a(e result);

        void a(e result, String msg);

        void a();
    }

    void a(Bundle savedInstanceState);

    void b(Bundle outState);

    void a(int requestCode, int resultCode, Intent data);

    void a(CompressConfig config, boolean showCompressDialog);

    void a(TakePhotoOptions options);

    void a(Uri outPutUri, CropOptions options);

    void b(Uri outPutUri, CropOptions options);
}
