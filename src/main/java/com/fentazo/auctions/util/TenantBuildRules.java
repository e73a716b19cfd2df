package com.fentazo.auctions.util;

/**
 * The build rules of this app's tenant (bidalotcoinauction). DefaultBuildRules.getInstance()
 * creates this class; the tenant keeps every default, its features being switched by its
 * resources and its downloaded configuration.
 */
public class TenantBuildRules extends DefaultBuildRules {

    public static TenantBuildRules getInstance() {
        return (TenantBuildRules) DefaultBuildRules.getInstance();
    }
}
