/*
 * Robolectric shadow of Activity, in effect only where a test's config lists it. Each navigateUpTo
 * stores its intent in a static field shared by every activity, which keeps the last one across
 * tests until overwritten.
 */
package br.com.pelderex.receitasdukan;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The system's part of Activity.navigateUpTo, which Robolectric leaves undone: the activity that
 * navigates up is finished, and the one below it in the task shows again.
 */
@Implements(Activity.class)
public class UpNavigation extends ShadowActivity {
    /**
     * The intent of the last navigation up.
     */
    static Intent upIntent;

    @RealObject
    Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        UpNavigation.upIntent = upIntent;
        activity.finish();
        return false;
    }
}
