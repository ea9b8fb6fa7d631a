/*
 * Runs CellActivity.getRecentTasks for one task id on its own thread, so the caller is not
 * blocked; the activity reference is held until the thread ends.
 */
package com.obvalia.pcsa.tasks;

import com.obvalia.pcsa.CellActivity;

/**
 * Brings a task to the front.
 */
public class GetResumeThread extends Thread {

    private final int mTaskId;
    private final CellActivity mActivity;

    public GetResumeThread(int taskId, CellActivity activity) {
        mTaskId = taskId;
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.getRecentTasks(mTaskId);
    }
}
