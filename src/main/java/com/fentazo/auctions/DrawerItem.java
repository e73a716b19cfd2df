package com.fentazo.auctions;

/**
 * The screen a page (such as the terms) is opened from.
 */
public enum DrawerItem {
    REGISTER
}
