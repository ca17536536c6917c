// Stand-in for the maker's downloader library RequestStatus (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.network;

/** A request's state: 0 waiting, 1 running, 2 succeeded, 3 failed, 4 aborted. */
public class RequestStatus {
    public static final int WAITING = 0;
    public static final int RUNNING = 1;
    public static final int SUCCESS = 2;
    public static final int FAIL = 3;
    public static final int ABORT = 4;

    private volatile int status = WAITING;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
