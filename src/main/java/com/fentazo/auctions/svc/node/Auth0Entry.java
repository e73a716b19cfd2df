package com.fentazo.auctions.svc.node;

public class Auth0Entry
{
}
