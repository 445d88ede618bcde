/*
 * Stand-in for the Cocos2d-x engine's activity, which is not part of this project and can't be had
 * here: it only shows the view that onCreateView returns. No engine, renderer or native library.
 */
package org.cocos2dx.lib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class Cocos2dxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();
}
