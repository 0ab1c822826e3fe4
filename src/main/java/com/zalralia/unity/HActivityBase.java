/*
 * Activity base that forwards each onActivityResult to two optional listeners, first the public
 * one and then the protected one, after the platform's own handling runs.
 */
package com.zalralia.unity;

import android.app.Activity;
import android.content.Intent;

public class HActivityBase extends Activity {
    /**
     * Public so code outside the class hierarchy can install a handler; assigning replaces the
     * previous one.
     */
    public HActivityListener OnActivityResultListener = null;
    protected HActivityListener _OnActivityResultListener = null;

    public interface HActivityListener {
        public void onActivityResult(final int requestCode, final int resultCode, final Intent data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (OnActivityResultListener != null) {
            OnActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
        if (_OnActivityResultListener != null) {
            _OnActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
