// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rest.api.scheduler;

import standin.host.State;

/** Runs the host's jobs. Pausing stops only scheduled runs, and the host schedules none; a triggered job runs. */
public class SchedulerComponent {
    private final State state;

    public SchedulerComponent(State state) {
        this.state = state;
    }

    public void triggerJob(QuartzJob job) {
        state.runJob(job.getName());
    }

    public void pauseAllJobs() {
        state.jobsPaused = true;
    }

    public void resumeAllJobs() {
        state.jobsPaused = false;
    }
}
