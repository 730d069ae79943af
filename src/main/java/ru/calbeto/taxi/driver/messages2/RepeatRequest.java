/*
 * A scheduled task that resends a registration repeat request for one uid, process and step. It
 * sends once or, for rtype periodical, on every interval. While sending is set, further ticks do
 * nothing until the controller calls reset after the reply or error. isCancelled and isDue both
 * follow sent and cancelled, so the task is dropped once cancelled or once a one-shot send is
 * done.
 */
package ru.calbeto.taxi.driver.messages2;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.utils.net.api.AppContextHolder;
import ru.calbeto.utils.net.api.RequestQueue;

class RepeatRequest implements PeriodicTask {
    String rtype;
    String uid;
    String command;
    int process;
    int step;
    boolean sent;
    boolean sending;
    boolean cancelled;
    boolean periodical;
    int intervalSeconds;
    long requestId;
    final RegistrationController owner;

    public RepeatRequest(RegistrationController owner,
                         int process,
                         int step,
                         String rtype,
                         String uid,
                         String command,
                         int intervalSecs) {
        this.owner = owner;
        this.process = process;
        this.step = step;
        this.cancelled = false;
        this.sent = false;
        this.sending = false;
        this.requestId = 0;
        this.rtype = rtype;
        this.uid = uid;
        this.command = command;
        this.periodical = (rtype != null) && rtype.equalsIgnoreCase("periodical");
        this.intervalSeconds = intervalSecs;
    }

    public boolean isFinished() {
        return sent || cancelled;
    }

    public boolean matchesRequest(String uid, String command) {
        return uid.equalsIgnoreCase(this.uid) && command.equalsIgnoreCase(this.command);
    }

    /**
     * Comparison is case-insensitive, and the arguments must not be null because equalsIgnoreCase
     * is called on them.
     */
    public boolean isDifferent(String rtype, String uid, String command) {
        return (!rtype.equalsIgnoreCase(this.rtype))
                || (!uid.equalsIgnoreCase(this.uid))
                || (!command.equalsIgnoreCase(this.command));
    }

    @Override
    public void execute() {
        if (sending) {
            return;
        }

        sending = true;
        // The new id is kept so the controller can tie the reply or error to this task.
        requestId = AppContextHolder.nextId();
        ru.calbeto.taxi.driver.request.RepeatRequest request = new ru.calbeto.taxi.driver.request.RepeatRequest(requestId, uid, process, step, owner);
        owner.setBusy(true);
        RequestQueue.enqueue(request);

        // A one-shot task is marked sent as soon as it is queued, so it counts as finished before
        // any reply.
        if (!periodical) {
            sent = true;
        }
    }

    public boolean canReplace(String rtype, String uid, String command) {
        return !isFinished()
                && !isDifferent(rtype, uid, command);
    }

    @Override
    public boolean isCancelled() {
        return isFinished();
    }

    @Override
    public boolean isDue() {
        return !isCancelled();
    }

    @Override
    public int getInterval() {
        // Seconds to milliseconds; for example 30 gives 30000, and the -1 the controller passes
        // for a non-periodical task gives -1000.
        return ((int) intervalSeconds) * 1000;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public long getRequestId() {
        return requestId;
    }

    public void reset() {
        sending = false;
        if (!periodical) {
            sent = true;
        }
    }

}
