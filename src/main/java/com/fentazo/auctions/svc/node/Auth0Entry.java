package com.fentazo.auctions.svc.node;

/**
 * The tenant's Auth0 sign-in settings.
 */
public class Auth0Entry
{
    protected String auth0_domain;
    protected String auth0_connection;
    protected String auth0_client_id;

    public Auth0Entry()
    {
    }

    public String getAuth0Domain()
    {
        return auth0_domain;
    }

    public String getAuth0Connection()
    {
        return auth0_connection;
    }

    public String getAuth0ClientId()
    {
        return auth0_client_id;
    }
}
