/*
 * Stores one stream's video and audio parameters as ints, each with a getter and setter and no
 * checks. Unset fields read back as 0. The tests read videoheight 288 from a history reply, and
 * HistoryExample prints width x height at framerate fps.
 */
package com.alnedex.model.video.message;

/**
 * The stream's video and audio parameters from a forwarder reply.
 */
public class streaminfo {

    /**
     * videowidth and videoheight are read as a pair, width x height, by response.toString and by
     * HistoryExample.
     */
    private int videowidth;
    private int videoheight;
    private int framerate;
    private int coderate;
    private int audiochannelcount;
    private int audiosamplepersec;
    private int audiobitspersec;
    /**
     * The only field with an inner capital, audiobitPersample; its getter and setter keep that
     * exact spelling.
     */
    private int audiobitPersample;

    public int getVideowidth() {
        return videowidth;
    }

    public void setVideowidth(int videowidth) {
        this.videowidth = videowidth;
    }

    public int getVideoheight() {
        return videoheight;
    }

    public void setVideoheight(int videoheight) {
        this.videoheight = videoheight;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public int getCoderate() {
        return coderate;
    }

    public void setCoderate(int coderate) {
        this.coderate = coderate;
    }

    public int getAudiochannelcount() {
        return audiochannelcount;
    }

    public void setAudiochannelcount(int audiochannelcount) {
        this.audiochannelcount = audiochannelcount;
    }

    public int getAudiosamplepersec() {
        return audiosamplepersec;
    }

    public void setAudiosamplepersec(int audiosamplepersec) {
        this.audiosamplepersec = audiosamplepersec;
    }

    public int getAudiobitspersec() {
        return audiobitspersec;
    }

    public void setAudiobitspersec(int audiobitspersec) {
        this.audiobitspersec = audiobitspersec;
    }

    public int getAudiobitPersample() {
        return audiobitPersample;
    }

    public void setAudiobitPersample(int audiobitPersample) {
        this.audiobitPersample = audiobitPersample;
    }

}
