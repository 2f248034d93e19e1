// Stand-in for the TakePhoto library's TakePhoto implementation. The camera
// and the gallery are the device's, so it hands on to Android's own intents through the activity's
// startActivityForResult: ACTION_PICK of image/* (ACTION_GET_CONTENT when no picker answers) and
// MediaStore.ACTION_IMAGE_CAPTURE (no EXTRA_OUTPUT, which would need a FileProvider: the camera
// answers with a content/file Uri or, as most do, a "data" thumbnail bitmap).
// When the activity forwards the result, the returned image is written to the caller's target
// Uri (file or content), then, in the same call: turned upright from its EXIF data when the
// options say so, centre-cropped to the CropOptions aspect ratio (written back to the target) and,
// with a CompressConfig, scaled into the Luban width/height and re-encoded as JPEG until it fits
// the size limit (into the cache dir when the raw image is kept, else over the target). The
// listener then hears takeSuccess with the paths, takeFail on failure or takeCancel when the user
// cancelled.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The pick methods store the target Uri and crop options in fields that onActivityResult reads
 * later. onSaveInstanceState and onCreate carry those fields, and the compress and option
 * settings, through a Bundle, so a result that reaches a recreated activity is still handled,
 * provided onCreate ran first with the saved state. Unlike the library, which opens a crop screen
 * (its own when withOwnCrop is set, else the system's), this stub never reads withOwnCrop or
 * withOwnGallery, so the user never chooses the crop area.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final String TAG = "TakePhoto";

    private static final int REQUEST_GALLERY = 0x3001;
    private static final int REQUEST_CAPTURE = 0x3002;
    /** Longest side of a decoded image when no compression limit applies. */
    private static final int MAX_DECODE_SIDE = 4096;

    private static final String KEY_OUT_URI = "takephoto_out_uri";
    private static final String KEY_CROP = "takephoto_crop";
    private static final String KEY_COMPRESS = "takephoto_compress";
    private static final String KEY_OPTIONS = "takephoto_options";

    private final Activity activity;
    private final TakePhoto.TakeResultListener listener;
    private Uri outUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;

    public TakePhotoImpl(Activity activity, TakePhoto.TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        outUri = savedInstanceState.getParcelable(KEY_OUT_URI);
        cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP);
        compressConfig = (CompressConfig) savedInstanceState.getSerializable(KEY_COMPRESS);
        takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable(KEY_OPTIONS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUT_URI, outUri);
        outState.putSerializable(KEY_CROP, cropOptions);
        outState.putSerializable(KEY_COMPRESS, compressConfig);
        outState.putSerializable(KEY_OPTIONS, takePhotoOptions);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is never read, so no progress dialog appears while the image is
        // compressed, unlike the library, which shows one when this flag is true.
        compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        takePhotoOptions = options;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        outUri = outPutUri;
        cropOptions = options;
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (start(pick, REQUEST_GALLERY)) {
            return;
        }
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        getContent.addCategory(Intent.CATEGORY_OPENABLE);
        getContent.setType("image/*");
        if (!start(getContent, REQUEST_GALLERY)) {
            listener.takeFail(new TResult(null), "no gallery app");
        }
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        outUri = outPutUri;
        cropOptions = options;
        if (!start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE)) {
            listener.takeFail(new TResult(null), "no camera app");
        }
    }

    private boolean start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException ex) {
            Log.w(TAG, "no activity for " + intent.getAction());
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        if (outUri == null) {
            listener.takeFail(new TResult(null), "no target uri");
            return;
        }
        try {
            writeReturnedImage(data);
        } catch (IOException ex) {
            listener.takeFail(new TResult(null), "could not save the image: " + ex.getMessage());
            return;
        }
        String originalPath = "file".equals(outUri.getScheme()) ? outUri.getPath() : outUri.toString();
        try {
            listener.takeSuccess(new TResult(new TImage(originalPath, process())));
        } catch (IOException ex) {
            listener.takeFail(new TResult(new TImage(originalPath, null)), "could not process the image: " + ex.getMessage());
        }
    }

    private void writeReturnedImage(Intent data) throws IOException {
        Uri source = data == null ? null : data.getData();
        if (source != null) {
            InputStream in = openInput(source);
            try {
                OutputStream out = openOutput(outUri);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return;
        }
        Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(thumbnail instanceof Bitmap)) {
            throw new IOException("the result holds no image");
        }
        writeJpeg((Bitmap) thumbnail, outUri, 100);
    }

    /** Returns the compressed file's path, or null when no compression is configured. */
    private String process() throws IOException {
        boolean correct = takePhotoOptions != null && takePhotoOptions.isCorrectImage();
        LubanOptions luban = compressConfig == null ? null : compressConfig.getLubanOptions();
        if (cropOptions == null && luban == null && !correct) {
            return null;
        }
        int degrees = correct ? exifDegrees() : 0;
        int boundLong = MAX_DECODE_SIDE;
        int boundShort = MAX_DECODE_SIDE;
        if (luban != null && luban.getMaxWidth() > 0 && luban.getMaxHeight() > 0) {
            boundLong = Math.max(luban.getMaxWidth(), luban.getMaxHeight());
            boundShort = Math.min(luban.getMaxWidth(), luban.getMaxHeight());
        }
        Bitmap bitmap = decode(boundLong, boundShort);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (cropOptions != null) {
            bitmap = centreCrop(bitmap, cropOptions.getAspectX(), cropOptions.getAspectY());
        }
        if (cropOptions != null || degrees != 0) {
            writeJpeg(bitmap, outUri, 90);
        }
        if (luban == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) boundLong / Math.max(bitmap.getWidth(), bitmap.getHeight()),
                (float) boundShort / Math.min(bitmap.getWidth(), bitmap.getHeight())));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File target;
        if (compressConfig.isEnableReserveRaw() || !"file".equals(outUri.getScheme())) {
            File dir = new File(activity.getCacheDir(), "takephoto");
            String name = outUri.getLastPathSegment() == null ? "image.jpg" : outUri.getLastPathSegment();
            target = new File(dir, "compress_" + name);
        } else {
            target = new File(outUri.getPath());
        }
        byte[] jpeg = encodeWithin(bitmap, luban.getMaxSize());
        target.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(target);
        try {
            out.write(jpeg);
        } finally {
            out.close();
        }
        return target.getPath();
    }

    private int exifDegrees() {
        if (!"file".equals(outUri.getScheme())) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(outUri.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException ex) {
            return 0;
        }
    }

    /** Decodes the target, subsampled by powers of two while it stays above the bounds. */
    private Bitmap decode(int boundLong, int boundShort) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = openInput(outUri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longSide / (sample * 2) >= boundLong && shortSide / (sample * 2) >= boundShort) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = openInput(outUri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }

    private static Bitmap centreCrop(Bitmap bitmap, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double ratio = (double) aspectX / aspectY;
        int cropWidth = width;
        int cropHeight = height;
        if ((double) width / height > ratio) {
            cropWidth = Math.max(1, (int) Math.round(height * ratio));
        } else {
            cropHeight = Math.max(1, (int) Math.round(width / ratio));
        }
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** JPEG bytes at the highest quality (90 down to 10) that fits maxSize; maxSize <= 0 means 90. */
    private static byte[] encodeWithin(Bitmap bitmap, int maxSize) {
        byte[] jpeg;
        int quality = 90;
        while (true) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            jpeg = bytes.toByteArray();
            if (maxSize <= 0 || jpeg.length <= maxSize || quality <= 10) {
                return jpeg;
            }
            quality -= 10;
        }
    }

    private void writeJpeg(Bitmap bitmap, Uri uri, int quality) throws IOException {
        OutputStream out = openOutput(uri);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    private InputStream openInput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = activity.getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot write " + uri);
        }
        return out;
    }
}
