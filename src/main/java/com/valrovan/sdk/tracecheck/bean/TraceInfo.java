package com.valrovan.sdk.tracecheck.bean;

/**
 * One stored trace record.
 */
public class TraceInfo {

    private final int type;
    private final String param;
    private final String content;
    private final long timeMillis;

    /**
     * @param type       TraceType.getType()
     * @param param      调用的方法名
     * @param content    描述信息
     * @param timeMillis 记录时间
     */
    public TraceInfo(int type, String param, String content, long timeMillis) {
        this.type = type;
        this.param = param;
        this.content = content;
        this.timeMillis = timeMillis;
    }

    public int getType() {
        return type;
    }

    public String getParam() {
        return param;
    }

    public String getContent() {
        return content;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
