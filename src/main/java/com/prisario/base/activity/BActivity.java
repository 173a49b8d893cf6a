package com.prisario.base.activity;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.AppHolder;

/**
 * Base activity: it owns the create sequence. The intent is checked first, the entry activity
 * initializes the application once per process, then the theme is set, the layout inflated and
 * the views initialized, and the player listener is registered last.
 */
public abstract class BActivity extends AppCompatActivity {

    protected View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True means the activity is done already (for example relaunched through the entry
        // activity), so nothing else is set up.
        if (parseIntent(savedInstanceState)) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        // Runs after the check above, which relaunches non-entry activities in a process the
        // entry activity has not initialized.
        if (isEntryActivity() && !AppHolder.getInstance().isInitialized()) {
            initApplication(getApplication());
            AppHolder.getInstance().setInitialized(true);
        }
        onCreateTheme(savedInstanceState);
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        initView(rootView, savedInstanceState);
        registerPlayerListener();
    }

    /**
     * Once per process, from the entry activity.
     */
    public void initApplication(Application app) {
    }

    /**
     * Reads the intent before anything is set up. True when the activity has finished.
     */
    protected boolean parseIntent(Bundle bundle) {
        return false;
    }

    protected void onCreateTheme(Bundle savedInstanceState) {
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected void registerPlayerListener() {
    }

    protected boolean shouldSetupStatusBar() {
        return true;
    }

    protected boolean isEntryActivity() {
        return false;
    }
}
