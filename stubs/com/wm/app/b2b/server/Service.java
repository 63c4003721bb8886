// Stand-in for the Integration Server's Service (host API; no registry serves it): invokes the
// services of the namespace, the host's own ones (HostServices) and the Java services of loaded
// packages, which run by reflection as on the host: class = folder, method = service name.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

public class Service
{
    private static final ThreadLocal<Stack<NSNode>> ENTRIES = new ThreadLocal<Stack<NSNode>>()
    {
        protected Stack<NSNode> initialValue()
        {
            return new Stack<NSNode>();
        }
    };

    public static IData doInvoke(String folderName, String serviceName, IData input) throws ServiceException
    {
        return doInvoke(NSName.create(folderName + ":" + serviceName), input);
    }

    /**
     * Runs the service on the input, which is the pipeline it changes and returns (a new one for
     * null input).
     */
    public static IData doInvoke(NSName serviceName, IData input) throws ServiceException
    {
        NSNode xNode = Namespace.current().getNode(serviceName);
        if (!(xNode instanceof BaseService))
        {
            throw new ServiceException("Service '" + serviceName + "' is not in the namespace");
        }
        IData xPipeline = input == null ? IDataFactory.create() : input;
        String xName = serviceName.toString();
        ENTRIES.get().push(xNode);
        try
        {
            if (!HostServices.invoke(xName, xPipeline))
            {
                int xColon = xName.indexOf(':');
                Class.forName(xName.substring(0, xColon)).getMethod(xName.substring(xColon + 1), IData.class)
                     .invoke(null, xPipeline);
            }
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause() instanceof ServiceException ? (ServiceException) e.getCause()
                                                           : new ServiceException(e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new ServiceException(e);
        }
        finally
        {
            ENTRIES.get().pop();
        }
        return xPipeline;
    }

    /**
     * The namespace node of the service now running on this thread, or null.
     */
    public static NSNode getServiceEntry()
    {
        Stack<NSNode> xEntries = ENTRIES.get();
        return xEntries.isEmpty() ? null : xEntries.peek();
    }
}
