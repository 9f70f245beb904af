/*
 * Wraps a single stream value with a getter and setter; it stays null until set.
 */
package com.alnedex.model.video.message;

public class HistoryStreamSet {
    
    private stream stream;

    public stream getStream() {
        return stream;
    }

    public void setStream(stream stream) {
        this.stream = stream;
    }
    
}
