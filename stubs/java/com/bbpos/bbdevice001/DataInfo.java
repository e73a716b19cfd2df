/*
 * Stand-in for the device maker's CAPK record (com.bbpos.bbdevice001, served by no registry):
 * only the fields that the project copies.
 */
package com.bbpos.bbdevice001;

public class DataInfo {
    public String hash;
    public String type;
    public String identifier;
    public String version;
    public String data;
    public String code;
    public String checksum;
}
