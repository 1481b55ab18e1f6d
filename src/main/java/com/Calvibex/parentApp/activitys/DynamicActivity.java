/*
 * Hosts a single DynamicFragment in the container frame and keeps this activity registered in the
 * application object's activity list while it is alive. On a fresh start it builds the fragment
 * and adds it; after recreation it reuses the fragment the fragment manager restored.
 */
package com.Calvibex.parentApp.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.fragments.DynamicFragment;

public class DynamicActivity extends FragmentActivity {
    private YouAnTongApp app;
    private FrameLayout container;
    private DynamicFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        app = (YouAnTongApp) getApplication();
        app.addActivity(this);
        container = (FrameLayout) findViewById(R.id.container);
        // After recreation the support FragmentManager has already re-attached the earlier
        // fragment to R.id.container, so looking it up here avoids adding a second copy on top of
        // it.
        if (savedInstanceState != null) {
            fragment = (DynamicFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        if (fragment == null) {
            fragment = new DynamicFragment(DynamicActivity.this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so the application's list no longer holds this
        // destroyed activity.
        app.removeActivity(this);
    }
}
