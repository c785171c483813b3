package com.lanvezo.xjcgiftool.Bean;

/**
 * EventBus event: milliseconds recorded so far.
 */
public class RecordTimeBean {
    private long time;

    public RecordTimeBean(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
