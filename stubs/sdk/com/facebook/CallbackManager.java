package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (not available here). No Facebook flow runs,
 * so no activity result is ever handled.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
