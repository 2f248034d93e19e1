/*
 * Wraps the Universal Image Loader singleton in a lazily created helper that initializes it with
 * three threads and keeps a default option set that skips the memory cache. setApplication must
 * run before the first getInstance. The View overloads load into the view's background through
 * ViewBackgroundAware; the ImageView overloads load into the image itself through ImageViewAware.
 */
package com.garvalin.app.libimage;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 基于UniversalImageLoader的工具类
 */
public class ImageLoaderHelper {
    private static final String TAG = ImageLoaderHelper.class.getSimpleName();
    
    private static Application application = null;
    
    private static volatile ImageLoaderHelper instance = null;
    
    /**
     * ImageLoader 对象
     */
    private final ImageLoader imageLoader;
    
    /**
     * 默认的显示设置
     */
    private final DisplayImageOptions displayOptions;
    
    private ImageLoaderHelper(){
        // Thrown when setApplication was not called first; instance stays null, so a later
        // getInstance after setApplication can still succeed.
        if( application == null ) throw new NullPointerException("Init UILImageUtil fail,context can not be null");
        
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(application);
        config.threadPoolSize(3);
        config.threadPriority(10);
        // Initializes the library's own singleton, which imageLoader then holds for every display
        // call.
        ImageLoader.getInstance().init(config.build());
        
        imageLoader = ImageLoader.getInstance();
        
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).build();
    }
    
    public static void setApplication(Application app){
        application = app;
    }
    
    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from both constructing.
     */
    public static ImageLoaderHelper getInstance(){
        if( instance == null ){
            synchronized (ImageLoaderHelper.class) {
                if( instance == null ){
                    instance = new ImageLoaderHelper();
                }
            }
        }
        return instance;
    }
    
    public void displayImage(View view,String imagePath,DisplayImageOptions options,ImageLoadingListener listener,ImageLoadingProgressListener progressListeners){
        // Overload choice follows the static type, so an ImageView passed as a View gets its
        // background set, not its image.
        ViewAware wrapper = new ViewBackgroundAware(view);
        // The null argument leaves the target size unset; options, listener and progress listener
        // pass through as given.
        imageLoader.displayImage(imagePath, wrapper, options, null, listener, progressListeners);
    }
    
    public void displayImage(View view,String imagePath){
        displayImage(view,imagePath, this.displayOptions, null, null);
    }

    
    public void displayImage(ImageView view,String imagePath,DisplayImageOptions options,ImageLoadingListener listener,ImageLoadingProgressListener progressListeners){
        ViewAware wrapper = new ImageViewAware(view);
        imageLoader.displayImage(imagePath, wrapper, options, null, listener, progressListeners);
    }
    
    public void displayImage(ImageView view,String imagePath){
        displayImage(view,imagePath, displayOptions, null, null);
    }
}
