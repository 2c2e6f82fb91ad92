// Stand-in for the Facebook SDK (com.facebook.CallbackManager): routes activity results to the
// Facebook dialogs. The stand-in dialogs answer their callbacks directly, so no result is pending.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Nothing waits for an activity result, so no result is handled here.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
