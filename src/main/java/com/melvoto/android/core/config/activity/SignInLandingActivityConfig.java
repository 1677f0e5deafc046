/*
 * Reuses the background image, logo and colour settings unchanged for the sign-in landing screen.
 */
package com.melvoto.android.core.config.activity;

public class SignInLandingActivityConfig extends ImageBgActivityConfig{
}
