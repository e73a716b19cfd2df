package com.fentazo.auctions.svc.node;

public class RTAuctionLotEnd
{
}
