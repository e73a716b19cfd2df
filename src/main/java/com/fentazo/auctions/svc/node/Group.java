package com.fentazo.auctions.svc.node;

/**
 * A bid group as the group screens hand it around; GroupEntry is the one kind there is.
 */
public interface Group
{
}
