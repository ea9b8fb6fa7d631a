/*
 * Reads the static installing flag when the thread runs, not when it is created, so a prompt that
 * finished in between makes the thread do nothing.
 */
package com.obvalia.pcsa.tasks;

import com.obvalia.pcsa.CellActivity;
import com.obvalia.pcsa.CellService;

/**
 * While the device admin prompt is outstanding, brings the task that holds it back to the front.
 */
public class GetResumeThreadAdmin extends GetResumeThread {

    public GetResumeThreadAdmin(int taskId, CellActivity activity) {
        super(taskId, activity);
    }

    @Override
    public void run() {
        if (CellService.installing) {
            super.run();
        }
    }
}
