package com.fentazo.auctions.svc;

public class Metal
{
}
