/*
 * Creates the billing, social and games bridges once the engine activity exists, publishes itself
 * through a static instance, and passes lifecycle and activity-result events on to those bridges.
 * getInstance returns null until the first onCreate has run, and after that the most recently
 * created activity. Every activity result goes to all three bridges in turn, so each must ignore
 * request codes that are not its own. The Vungle calls are static and follow resume and pause
 * directly.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: creates the service bridges and hands the activity's lifecycle on to them.
 */
public class AppActivity extends Cocos2dxActivity {

    private static AppActivity instance = null;

    private BillingManager billingManager;
    private FacebookManager facebookManager;
    private GooglePlayGames googlePlayGames;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so static callers reach the activity only once the engine side
        // of it exists.
        instance = this;
        billingManager = new BillingManager(this);
        facebookManager = new FacebookManager(this, savedInstanceState);
        googlePlayGames = new GooglePlayGames(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        billingManager.onActivityResult(requestCode, resultCode, data);
        facebookManager.onActivityResult(requestCode, resultCode, data);
        googlePlayGames.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        googlePlayGames.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googlePlayGames.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        facebookManager.onResume();
        Vungle.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        facebookManager.onPause();
        Vungle.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The bridges are torn down before super.onDestroy; the billing test expects this to
        // unbind the single billing service connection.
        billingManager.onDestroy();
        facebookManager.onDestroy();
        super.onDestroy();
    }
}
