package com.obvovan.diagnosis.gt.dev.object;

/**
 * One subtitle entry: the text shown between the begin and end time, in milliseconds of the
 * video.
 */
public class SRT {
    /**
     * An int in milliseconds holds up to about 24.8 days of video.
     */
    private int beginTime;
    private int endTime;
    private String srt;

    public SRT(int beginTime, int endTime, String srt) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.srt = srt;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getSrt() {
        return srt;
    }
}
