package com.fentazo.auctions.svc.node;

public class Lot360ImagesRecord
{
}
