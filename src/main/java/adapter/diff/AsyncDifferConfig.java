/*
 * Holds the executors and item callback used for asynchronous list diffing. Its builder supplies a
 * shared background executor when none is set. A built config has only final fields and getters.
 * The builder's default pool is created lazily by the first build that needs it and is reused by
 * every later build.
 */
package adapter.diff;

import androidx.recyclerview.widget.DiffUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AsyncDifferConfig<T> {
    private final Executor mainThreadExecutor;

    private final Executor backgroundThreadExecutor;

    private final DiffUtil.ItemCallback<T> diffCallback;

    public final DiffUtil.ItemCallback<T> getDiffCallback() {
        return this.diffCallback;
    }

    public final Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    public final Executor getBackgroundThreadExecutor() {
        return this.backgroundThreadExecutor;
    }

    public AsyncDifferConfig(Executor mainThreadExecutor, Executor backgroundThreadExecutor, DiffUtil.ItemCallback<T> diffCallback) {
        this.mainThreadExecutor = mainThreadExecutor;
        this.backgroundThreadExecutor = backgroundThreadExecutor;
        this.diffCallback = diffCallback;
    }

    public static final class Builder<T> {
        public static final Companion companion = new Companion();

        /**
         * Static, so every Builder instance shares it; it is created at most once, under
         * sExecutorLock.
         */
        private static Executor sDiffExecutor;

        private static final Object sExecutorLock = new Object();

        private Executor mainThreadExecutor;

        private Executor backgroundThreadExecutor;

        private final DiffUtil.ItemCallback<T> mDiffCallback;

        public Builder(DiffUtil.ItemCallback<T> mDiffCallback) {
            this.mDiffCallback = mDiffCallback;
        }

        public final AsyncDifferConfig<T> build() {
            // The lock makes concurrent builds agree on a single two-thread pool, so all configs
            // without their own background executor use the same one.
            if (this.backgroundThreadExecutor == null) {
                synchronized (sExecutorLock) {
                    if (Builder.sDiffExecutor == null)
                        Builder.sDiffExecutor = Executors.newFixedThreadPool(2);
                }
                this.backgroundThreadExecutor = sDiffExecutor;
            }
            return new AsyncDifferConfig<>(this.mainThreadExecutor, this.backgroundThreadExecutor, this.mDiffCallback);
        }

        /**
         * Holds no state; its only instance is the static companion field.
         */
        public static final class Companion {
            private Companion() {}
        }

    }
}
