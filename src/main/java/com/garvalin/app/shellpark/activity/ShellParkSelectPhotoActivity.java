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

import com.jph.takephoto.app.b;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.model.c;
import com.jph.takephoto.model.e;
import com.jph.takephoto.permission.PermissionManager;
import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.config.MapProviderNames;

import java.io.File;

/**
 * Lets the user take or pick a photo, then crops and compresses it. On success it returns the
 * compressed file path with RESULT_OK under the extra "head_image.jpg".
 */
public class ShellParkSelectPhotoActivity extends BaseActivity implements View.OnClickListener,com.jph.takephoto.app.a_2.a_3 ,com.jph.takephoto.permission.a_2 {
    private static final String TAG=ShellParkSelectPhotoActivity.class.getSimpleName();
    private File imageFile;
    private Uri imageUri;
    private String compressPath;
    private com.jph.takephoto.app.a_2 takePhoto;
    private com.jph.takephoto.model.a_2 pendingPermissionRequest;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The photo helper is created and given the saved state before super.onCreate runs.
        getTakePhoto().a(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shellpark_select_photo);
        bindClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the helper first. The helper then reports through a(e), a(e, String) or
        // a().
        getTakePhoto().a(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().b(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void a(e result) {
        // The screen finishes only when a compressed path is present. Otherwise it stays open and
        // returns no result.
        compressPath=result.b().getCompressPath();
        if(compressPath!=null){
            Intent intent=new Intent();
            intent.putExtra("head_image.jpg",compressPath);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void a(e result, String msg) {
        Logger.info(TAG, "takeFail:" + msg);
    }

    @Override
    public void a() {
        Logger.info(TAG,"takeCancel:");
    }
    private void configureCompress(com.jph.takephoto.app.a_2 takePhoto) {

        CompressConfig config=CompressConfig.ofLuban(new LubanOptions.a_2()
                .b(1500)
                .c(2000)
                .a(200*1024)
                .a());
        config.enableReserveRaw(true);
        takePhoto.a(config,false);
    }

    private CropOptions buildCropOptions(){
        CropOptions.a_2 builder=new CropOptions.a_2();
        builder.a(2000).b(1500);
        builder.a(true);
        return builder.a();
    }

    private void configureTakeOptions(com.jph.takephoto.app.a_2 takePhoto) {
        TakePhotoOptions.a_2 builder=new TakePhotoOptions.a_2();

        builder.a(true);
        builder.b(true);
        takePhoto.a(builder.a());
    }

    @Override
    public PermissionManager.TPermissionType a(com.jph.takephoto.model.a_2 invokeParam) {
        // Only a WAIT result is remembered, so onRequestPermissionsResult can resume that request.
        // Other results are returned without being stored.
        PermissionManager.TPermissionType type= PermissionManager.a(c.a(this), invokeParam.b());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            pendingPermissionRequest = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Passes the request saved on the last WAIT, or null if no check has returned WAIT yet.
        PermissionManager.a(this,PermissionManager.a(requestCode,permissions,grantResults),pendingPermissionRequest,this);
    }

    /**
     * Created once, on first use (onCreate), and the same instance is reused for the activity's
     * lifetime.
     */
    public com.jph.takephoto.app.a_2 getTakePhoto(){
        if(takePhoto==null){
            takePhoto = (com.jph.takephoto.app.a_2) com.jph.takephoto.permission.b.a(this).a(new b(this,this));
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
        com.jph.takephoto.app.a_2 takePhoto=getTakePhoto();
        // Every click, including cancel, rebuilds the fixed target file under external storage and
        // reapplies the options before branching. Any earlier image at that path is the target
        // again.
        imageFile = new File(Environment.getExternalStorageDirectory(),"/temp/head_image.jpg");
        if(!imageFile.getParentFile().exists()){
            imageFile.getParentFile().mkdirs();
        }
        imageUri=Uri.fromFile(imageFile);
        Logger.debug(TAG,"mImageUri:"+imageUri.toString());
        configureCompress(takePhoto);
        configureTakeOptions(takePhoto);
        switch (v.getId()) {
            case R.id.select_photo_take_photo_btn:
                // On devices whose Build.BRAND equals MapProviderNames.defaultProvider, a toast is
                // shown and neither the camera nor the album is launched.
                if(TextUtils.equals(MapProviderNames.defaultProvider,brandName)){
                    ToastUtils.showToast(this,getString(R.string.pp_camera_error));
                    return;
                }
                takePhoto.b(imageUri,buildCropOptions());
                break;
            case R.id.select_photo_from_album_btn:
                if(TextUtils.equals(MapProviderNames.defaultProvider,brandName)){
                    ToastUtils.showToast(this,getString(R.string.pp_camera_error));
                    return;
                }
                takePhoto.a(imageUri,buildCropOptions());
                break;
            case R.id.select_photo_cancel_btn:
                // Cancel returns no data.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }
}
