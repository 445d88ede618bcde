/*
 * Cocos2d-x game activity that forwards each lifecycle callback, key event and Observer update to
 * a GameActivityEventHandler. It also keeps the window in immersive fullscreen and publishes
 * itself through s_instance and GlobalVariables. It refreshes the cached clipboard text on each
 * start, and from the second start on it requests trainer detection. When a trainer is reported,
 * it shows a dialog whose confirm button finishes the activity. onDestroy kills the process
 * outright.
 */
package com.renmetra.shared;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.renmetra.targeted.GameActivityEventHandler;

import java.util.Observable;
import java.util.Observer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

public class GameActivity extends Cocos2dxActivity implements Observer {

    public GameActivity () {
        super();
    }

    public static GameActivity getInstance() {
        return s_instance;
    }

    private void setOnSystemUiVisibilityChangeListener() {
        // The listener and the immersive flags below are set only on KitKat and later; older
        // releases skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);
            } catch (Exception Ex) {
                Log.e(this.toString(), Ex.getLocalizedMessage());
            }
        }
    }

    private void hideNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                View decorView = getWindow().getDecorView();
                // The LAYOUT flags let the content lay out under the hidden bars, and
                // IMMERSIVE_STICKY lets the bars reappear briefly on a swipe before they hide
                // again.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     // hide nav bar
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN          // hide status bar
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                decorView.setSystemUiVisibility(uiOptions);
            } catch (Exception Ex) {
                Log.e(this.toString(), Ex.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onStart() {
        Log.w(this.toString(), "onStart");
        super.onStart();

        // set trainer detection
        if (bActivityStarted) {
            BgProcessHelper.run(null, m_runningTrainerFound);
        } else {
            bActivityStarted = true;
        }

        // read text on pasteboard
        EasyClipboardManager.getInstance();
        // Refreshes the cached text so that JniBridge.getTextFromPasteboard returns what the
        // clipboard held when the activity became visible.
        EasyClipboardManager.renewTextOnPasteBoard();
        eventHandler.onStart();
    }

    @Override
    public void onStop() {
        Log.w(this.toString(), "onStop");
        super.onStop();

        eventHandler.onStop(bIsAboutToExit);
    }

    @Override
    public void onPause() {
        Log.w(this.toString(), "onPause");
        super.onPause();

        eventHandler.onPause(bIsAboutToExit);
    }

    @Override
    public void onResume() {
        Log.w(this.toString(), "onResume");
        hideNavigation();
        super.onResume();

        eventHandler.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w(this.toString(), "onCreate");
        // The statics and the handler are assigned before super.onCreate, because the later
        // lifecycle methods all dereference eventHandler without a null check.
        s_instance = this;
        GlobalVariables.currentGameActivity = this;
        eventHandler = new GameActivityEventHandler(this);
        
        // Fullscreen flags and the listener are applied before the Cocos2d-x base creates its
        // view.
        hideNavigation();
        setOnSystemUiVisibilityChangeListener();

        super.onCreate(savedInstanceState);

        // PSNative and PSNetwork are given the activity only after super.onCreate has finished.
        PSNative.init(this);
        PSNetwork.init(this);
        (new JniBridgeThread()).start();
        eventHandler.onCreate();
    }

    @Override
    public void onRestart() {
        Log.w(this.toString(), "onRestart");
        super.onRestart();
        eventHandler.onRestart();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Log.w("GameActivity", "onCreateView");
        this.glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // Arguments are red, green, blue, alpha, depth and stencil bits: a 565 color buffer with
        // no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        this.glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        GlobalVariables.glSurfaceView = glSurfaceView;

        return glSurfaceView;
    }

    @Override
    public void onDestroy() {
        Log.w(this.toString(), "onDestroy");
        super.onDestroy();

        // destroy instance
        if (s_instance == this) {
            s_instance = null;
        }

        // destroy instance
        if (GlobalVariables.currentGameActivity == this) {
            GlobalVariables.currentGameActivity = null;
        }

        eventHandler.onDestroy();

        /** Force the process to be killed. */
        try {
            // Kills this process and the pid recorded by GameApplication. System.exit in finally
            // runs even if a kill throws.
            android.os.Process.killProcess(android.os.Process.myPid());
            android.os.Process.killProcess(GlobalVariables.applicationPid);
        } catch (Exception ExOnKillProcess) {

        } finally {
            System.exit(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes and the Intent are logged only in debuggable builds.
        if(GlobalVariables.debuggable) {
            Log.e(this.toString(), "onActivityResult: " + requestCode + " 〣 " + resultCode + " 〣 " + data);
        } else {
            Log.w(this.toString(), "onActivityResult");
        }

        super.onActivityResult(requestCode, resultCode, data);
        eventHandler.onActivityResult(requestCode, resultCode, data);
    }

    // Function to override to control the key events
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {        
        // The handler gets first refusal; returning true consumes the event, and anything else
        // falls through to the base dispatch.
        if(eventHandler.onKeyEvent(event)) {
            return true;
        }
        
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void update(Observable observable, Object data) {
        eventHandler.update(observable, data);
    }

    private DialogInterface.OnClickListener onClickListenerForceExit = new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button finishes the activity; any other button just closes the
            // dialog.
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                Log.w(this.toString(), "GameActivity.this.finish()");
                GameActivity.this.finish();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Can be invoked from a background thread, so the dialog is built and shown on the UI thread.
     * Because it is cancelable, the user can dismiss it without exiting.
     */
    private Runnable m_runningTrainerFound = new Runnable() {
        @Override
        public void run() {
            Log.w(this.toString(), "m_runningTrainerFound");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(GameActivity.this);
                    alertDialog.setMessage(ResourceManager.getString("plug_in_restart"));
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton(ResourceManager.getString("comfirm"), onClickListenerForceExit);
                    final AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            });
        }
    };

    // hides the navigation again whenever the system UI leaves fullscreen
    private final View.OnSystemUiVisibilityChangeListener onSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                hideNavigation();
            }
        }
    };

    /**
     * Distinguishes the first onStart from later ones.
     */
    private boolean bActivityStarted = false;
    public Cocos2dxGLSurfaceView glSurfaceView = null;
    /**
     * Passed unchanged to the handler's onStop and onPause.
     */
    public boolean bIsAboutToExit = false;
    
    private GameActivityEventHandler eventHandler = null;


    private static GameActivity s_instance = null;
}
