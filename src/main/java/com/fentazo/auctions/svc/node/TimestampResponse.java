package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.util.ServerDateFormat;
import java.util.Date;

/**
 * The realtime server's clock. The client notes its own time when it asked and how long the answer
 * took, to work out the offset between the two clocks.
 */
public class TimestampResponse
{
    protected String timestamp;
    protected ErrorMessage error;

    public TimestampResponse()
    {
    }

    private transient Date mLocalTime;
    private transient long mQueryTime;

    public Date getTimestamp()
    {
        return timestamp == null ? null : new ServerDateFormat().parse(timestamp);
    }

    public Date getLocalTime()
    {
        return mLocalTime;
    }

    public void setLocalTime(Date localTime)
    {
        this.mLocalTime = localTime;
    }

    public long getQueryTime()
    {
        return mQueryTime;
    }

    public void setQueryTime(long queryTime)
    {
        this.mQueryTime = queryTime;
    }

    public boolean hasError()
    {
        return error != null;
    }

    public ErrorMessage getError()
    {
        return error;
    }
}
