package com.fentazo.auctions.svc.node;

/**
 * A placeholder item for the sample item list: a title and a state (0 none, 1 live, 2 starting
 * soon).
 */
public class MockupItem
{
    protected String title;
    protected int state;

    public static final int STATE_NONE = 0;
    public static final int STATE_LIVE = 1;
    public static final int STATE_STARTING_SOON = 2;

    public MockupItem(String title, int state)
    {
        this.title = title;
        this.state = state;
    }

    public boolean isLive()
    {
        return state == STATE_LIVE;
    }

    public boolean isStartingSoon()
    {
        return state == STATE_STARTING_SOON;
    }

    public String getTitle()
    {
        return title;
    }
}
