// Stand-in for the Integration Server's ServiceException (host API; no registry serves it).
package com.wm.app.b2b.server;

public class ServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ServiceException(String message)
    {
        super(message);
    }

    public ServiceException(Throwable cause)
    {
        super(cause);
    }
}
