package com.draravan.cfpapp.models.splash;

/**
 * Supplies splash background overrides and animation timings. The override methods return a local
 * path or null.
 */
public interface SplashScreenInteractor {
    /**
     * Query the fair locally and return a local file path of a background splash image override
     * if one exists.
     * @return local file path or null if no image would be displayed on the screen.
     */
    String getFairSplashScreenOverride();

    /**
     * @return local file path or null if no background image would be displayed on the screen.
     */
    String getMobileAppSplashScreenOverride();

    long getSponsorCompanyAnimationDuration();

    long getSponsorCompanyAnimationDelay();

    long getSplashAnimationDuration();

}
