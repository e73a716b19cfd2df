/*
 * Holds a fixed api_version and client value and has no accessors.
 */
package com.fentazo.auctions.svc.node;

public class RTRegister
{
    private String api_version = "1";
    private String client = "ExampleClient-Android-1.2";
}
