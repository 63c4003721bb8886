/*
 * Resolves server alias names from a "servers" document whose keys are alias names.
 * buildRemoteAliasName appends each suffix in turn to remoteServer and returns the first
 * combination that exists as a key, as $alias. filterServers lists the keys of servers as
 * logicalServerNames; when aliasSuffix is given, it keeps only the keys that end with it and
 * strips the suffix.
 */
package wia.pkgdepend.config;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Vector;

public final class remote
{
	static final remote _instance = new remote();

	static remote _newInstance() { return new remote(); }

	static remote _cast(Object o) { return (remote)o; }

	public static final void buildRemoteAliasName (IData pipeline) throws ServiceException
	{
		// pipeline
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		
		String   xRemoteServer = IDataUtil.getString(xPipeline_CUR, "remoteServer");
		String[] xSuffixes     = IDataUtil.getStringArray(xPipeline_CUR, "suffixes");
		
		try
		{
			// All three inputs are required, or nothing is written. first("servers") also
			// positions the cursor, so getValue below reads that document.
			if (   null != xRemoteServer
			    && null != xSuffixes
			    && xPipeline_CUR.first("servers")
			   )
			{
				// nominal situation
				String xResult = null;
				String xAux;
				
				IDataCursor xServers_CUR = ((IData)xPipeline_CUR.getValue()).getCursor();
				
				// Suffix order sets the priority. With remoteServer "srv" and suffixes
				// {"_a","_b"}, "srv_a" is tried first, and the loop stops at the first key found.
				for (int xIdx = 0; xIdx < xSuffixes.length; xIdx++)
				{
					xAux = (new StringBuffer(xRemoteServer)).append(xSuffixes[xIdx]).toString();
					
					if (xServers_CUR.first(xAux))
					{
						// success
						xResult = xAux.trim(); // strips surrounding whitespace from the alias
						break;
					}
				}
				
				// cleans up cursor
				xServers_CUR.destroy();
				
				// If no combination matches, $alias is left unset.
				if (null != xResult)
				{
					IDataUtil.put(xPipeline_CUR, "$alias", xResult);
				}
			}
		}
		finally
		{
			xPipeline_CUR.destroy();
		}
	}

	public static final void filterServers (IData pipeline) throws ServiceException
	{
		// pipeline
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		
		String xAliasSuffix = IDataUtil.getString(xPipeline_CUR, "aliasSuffix");
		IData  xServers     = IDataUtil.getIData(xPipeline_CUR, "servers");
		
		try
		{
			if (null != xServers)
			{
				// nominal condition
				String xServerAlias;
				
				Vector xResult = new Vector();
				
				IDataCursor xServers_CUR = xServers.getCursor();
				while (xServers_CUR.next())
				{
					xServerAlias = xServers_CUR.getKey();
					
					// With the suffix "_remote", the key "hub_remote" yields "hub". Because the
					// key ends with the suffix, lastIndexOf finds that trailing occurrence. Keys
					// that do not end with the suffix are dropped.
					if (null != xAliasSuffix)
					{
						if (xServerAlias.endsWith(xAliasSuffix))
						{
							xResult.add(xServerAlias.substring(0, xServerAlias.lastIndexOf(xAliasSuffix)));
						}
					}
					else
					{
						// With no suffix, every key is copied unchanged.
						xResult.add(xServerAlias);
					}
				}
				xServers_CUR.destroy();
				
				// An empty result leaves logicalServerNames unset rather than writing an empty
				// array.
				if (xResult.size() > 0)
				{
					// Fill up output
					IDataUtil.put(xPipeline_CUR, "logicalServerNames", xResult.toArray(new String[0]));
				}
			}
		}
		finally
		{
			xPipeline_CUR.destroy();
		}
	}
}
