/*
 * getNumJobs gives the processor count, for sizing a split of work. Job subclasses call start when
 * they begin and finish at their end, and the volatile flag lets another thread poll isFinished
 * without locking.
 */
package de.pelrozo.shipsim.util;

/**
 * Splits work into jobs, one per available processor. A job marks its own start and finish, so
 * a caller can tell when it is done.
 */
public abstract class Parallel {

    public static int getNumJobs() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static abstract class Job implements Runnable {
        /**
         * True from construction, so a job that was never started reads as finished.
         */
        private volatile boolean mFinished = true;

        protected void start() {
            mFinished = false;
        }

        protected void finish() {
            mFinished = true;
        }

        public boolean isFinished() {
            return mFinished;
        }
    }
}
