/*
 * Lets the user capture a photo or pick one from the gallery, crop it to a 4:3 frame, compress it,
 * and return the compressed file's path to the caller. getTakePhoto creates the TakePhoto helper
 * lazily as a proxy bound to this activity, so its calls pass through invoke for permission
 * checks. Lifecycle events (create, save state, activity results) are forwarded to the helper,
 * which reports back through takeSuccess, takeFail or takeCancel. A permission request that has to
 * wait is stored and handed back in onRequestPermissionsResult.
 */
package com.garvalin.app.shellpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.config.MapProviderNames;

import java.io.File;

public class ShellParkSelectPhotoActivity extends BaseActivity implements View.OnClickListener,TakePhoto.TakeResultListener ,InvokeListener {
    private static final String TAG=ShellParkSelectPhotoActivity.class.getSimpleName();
    /**
     * The file and its URI are rebuilt on every click at the same fixed path, so each new photo
     * overwrites the previous one.
     */
    private File imageFile;
    private Uri imageUri;
    private String compressPath;
    private TakePhoto takePhoto;
    /**
     * Set only when a permission check returns WAIT. It is passed back to the permission manager
     * once the user answers.
     */
    private InvokeParam pendingPermissionRequest;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The helper is created and given the saved state before the base class runs its own
        // onCreate.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shellpark_select_photo);
        bindClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the helper first. The helper then reports through takeSuccess, takeFail or
        // takeCancel.
        getTakePhoto().onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void takeSuccess(TResult result) {
        // Only a non-null compressed path ends the screen with RESULT_OK, and the path travels
        // under the extra key head_image.jpg. A null path leaves the activity open.
        compressPath=result.getImage().getCompressPath();
        if(compressPath!=null){
            Intent intent=new Intent();
            intent.putExtra("head_image.jpg",compressPath);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failures and cancels are only logged, and the screen stays open for another try.
        Logger.info(TAG, "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Logger.info(TAG,"takeCancel:");
    }
    private void configureCompress(TakePhoto takePhoto) {

        // Luban compression caps the output at 2000 wide, 1500 high and 200*1024 = 204800 bytes.
        CompressConfig config=CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxHeight(1500)
                .setMaxWidth(2000)
                .setMaxSize(200*1024)
                .create());
        // Asks the library to keep the raw image as well as the compressed copy.
        config.enableReserveRaw(true);
        takePhoto.onEnableCompress(config,false);
    }

    private CropOptions buildCropOptions(){
        CropOptions.Builder builder=new CropOptions.Builder();
        // An aspect of 2000:1500 reduces to 4:3, which matches the compression size caps. Cropping
        // uses the library's own crop screen.
        builder.setAspectX(2000).setAspectY(1500);
        builder.setWithOwnCrop(true);
        return builder.create();
    }

    private void configureTakeOptions(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder=new TakePhotoOptions.Builder();

        // Uses the library's own gallery and turns on image rotation correction.
        builder.setWithOwnGallery(true);
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The returned type tells the proxy whether to go ahead. WAIT means a runtime permission
        // dialog is pending, so the call is kept for later.
        PermissionManager.TPermissionType type= PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            pendingPermissionRequest = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // The converted result is passed along with the stored request, so the helper can resume
        // the action that was waiting on permission.
        PermissionManager.handlePermissionsResult(this,PermissionManager.onRequestPermissionsResult(requestCode,permissions,grantResults),pendingPermissionRequest,this);
    }

    public TakePhoto getTakePhoto(){
        if(takePhoto==null){
            // The proxy wraps TakePhotoImpl so that every helper call first goes through invoke.
            // Building it only once keeps all lifecycle forwarding on the same instance.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this,this));
        }
        return takePhoto;
    }

    private void bindClickListeners() {
        findViewById(R.id.select_photo_cancel_btn).setOnClickListener(this);
        findViewById(R.id.select_photo_take_photo_btn).setOnClickListener(this);
        findViewById(R.id.select_photo_from_album_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String brandName= Build.BRAND;
        TakePhoto takePhoto=getTakePhoto();
        // Despite the leading slash, this resolves to temp/head_image.jpg under the external
        // storage root. The folder is created below if it is missing.
        imageFile = new File(Environment.getExternalStorageDirectory(),"/temp/head_image.jpg");
        if(!imageFile.getParentFile().exists()){
            imageFile.getParentFile().mkdirs();
        }
        imageUri=Uri.fromFile(imageFile);
        Logger.debug(TAG,"mImageUri:"+imageUri.toString());
        // Compression and photo options are applied before the button is checked, so even the
        // cancel button runs this setup.
        configureCompress(takePhoto);
        configureTakeOptions(takePhoto);
        switch (v.getId()) {
            case R.id.select_photo_take_photo_btn:
                // When the device brand equals MapProviderNames.defaultProvider, a camera error
                // toast is shown and neither capture nor gallery pick starts.
                if(TextUtils.equals(MapProviderNames.defaultProvider,brandName)){
                    ToastUtils.showToast(this,getString(R.string.pp_camera_error));
                    return;
                }
                takePhoto.onPickFromCaptureWithCrop(imageUri,buildCropOptions());
                break;
            case R.id.select_photo_from_album_btn:
                if(TextUtils.equals(MapProviderNames.defaultProvider,brandName)){
                    ToastUtils.showToast(this,getString(R.string.pp_camera_error));
                    return;
                }
                takePhoto.onPickFromGalleryWithCrop(imageUri,buildCropOptions());
                break;
            case R.id.select_photo_cancel_btn:
                // Cancel returns RESULT_CANCELED with no data.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }
}
