package com.fentazo.auctions.svc.node;

/**
 * The answer to a sign-in or sign-up: the access token, or an error. A message, when present, is to
 * be shown to the user; disallow_auto_login tells the app not to sign the new user in by itself.
 */
public class AuthObject
{
    protected String access_token;
    protected String expires_in;
    protected String message;
    protected boolean disallow_auto_login;
    protected ErrorMessage error;

    public AuthObject()
    {
    }

    public boolean hasError()
    {
        return error != null;
    }

    public boolean hasMessage()
    {
        return message != null && message.length() > 0;
    }

    public boolean disallowAutoLogin()
    {
        return disallow_auto_login;
    }

    public String getAccessToken()
    {
        return access_token;
    }

    public String getExpiresIn()
    {
        return expires_in;
    }

    public String getMessage()
    {
        return message;
    }

    public ErrorMessage getError()
    {
        return error;
    }
}
