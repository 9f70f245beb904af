/*
 * Plain holder for a history command: the command type, the begintime and endtime of the span to
 * play, and a HistoryStreamSet. Each field has a bare getter and setter with no checks, so callers
 * must set every field they need before the object is used.
 */
package com.alnedex.model.video.message;

/**
 * A history command: the time span and the stream to play.
 */
public class HistoryRequest {

    private int type;
    private long begintime;
    private long endtime;
    private HistoryStreamSet historyStreamSet;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getBegintime() {
        return begintime;
    }

    public void setBegintime(long begintime) {
        this.begintime = begintime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public HistoryStreamSet getHistoryStreamSet() {
        return historyStreamSet;
    }

    public void setHistoryStreamSet(HistoryStreamSet historyStreamSet) {
        this.historyStreamSet = historyStreamSet;
    }

}
