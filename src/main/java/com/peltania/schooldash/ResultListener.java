package com.peltania.schooldash;

/**
 * receive result of async task
 */
interface ResultListener {

    public abstract void onResult(TaskMessage result);

}
