package tv.belsario.utils;

import android.os.Handler;
import android.os.Looper;

public final class Async {

    private Async() {
    }

    public static final class AsyncManager {

        private AsyncManager() {
        }

        /**
         * Posts the runnable to the main looper; it runs later even when called on the main thread.
         */
        public static void runOnUI(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
