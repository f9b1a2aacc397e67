/*
 * Splash layouts a view can show; SplashScreenActivity picks one from the build type, saved fair
 * and app selections, and any dynamic link.
 */
package com.draravan.cfpapp.views.splash;

/**
 * Splash Screen View Interface
 */
public interface  SplashScreenView {
    void displaySplashScreenOverride(String splashScreenPath);
    void displayEmployerAppSplashScreen();
    void displayContainerAppSplashScreen();
    void displayBrandedAppSplashScreen();
    void displayDefaultSplashScreen();
}
