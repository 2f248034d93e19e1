/*
 * Holds the default map provider name as a shared constant.
 */
package com.garvalin.app.shellpark.config;

public class MapProviderNames {
    public static final CharSequence defaultProvider = "google";
}
