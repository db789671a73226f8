// Stand-in for the cocos2d-x engine's activity (not in this repository): it keeps the running
// activity for the static getContext() and shows the engine's GL view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context context = null;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
