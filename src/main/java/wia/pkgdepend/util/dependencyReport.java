/*
 * Converts package reports that use structure version 1.0, in place, into a single merged
 * dependency list. For each report, it records whether the designed and runtime lists exist and
 * tags every entry of the declared, designed and runtime lists with a classification. It then
 * merges those entries into one Dependencies list sorted by packageName and removes the three
 * original lists. Reports with any other structure version, and a missing or empty PackageReports
 * array, are left untouched.
 */
package wia.pkgdepend.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Vector;

public final class dependencyReport
{
	static final dependencyReport _instance = new dependencyReport();

	static dependencyReport _newInstance() { return new dependencyReport(); }

	static dependencyReport _cast(Object o) { return (dependencyReport)o; }

	public static final void compat (IData pipeline) throws ServiceException
	{
		// pipeline
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		
		// declare and init 
		final String DEFAULT_STRUCTURE_VERSION = "1.0";
	
		try
		{
			// Package reports
			if (xPipeline_CUR.first("PackageReports"))
			{
				// The report documents are changed in place, so the array already in the pipeline
				// carries the converted data and nothing new is written at the top level.
				final IData[] xPackageReports = (IData[])xPipeline_CUR.getValue();
				if (null != xPackageReports && xPackageReports.length > 0)
				{
					// Assume 1.0 structure version when field missing
					String xStructureVersion;
					// A missing version field is treated as 1.0.
					if (xPipeline_CUR.first("reportStructureVersion"))
					{
						xStructureVersion = (String)xPipeline_CUR.getValue();
					}
					else
					{
						xStructureVersion = DEFAULT_STRUCTURE_VERSION;
					}
	
					// Only the 1.0 structure is converted
					if (DEFAULT_STRUCTURE_VERSION.equals(xStructureVersion))
					{
						for (int i = 0; i < xPackageReports.length; i++)
						{
							// The has-flags test only whether the key is present, so a list that
							// is present but empty still gives true.
							final IDataCursor xPackageReport_CUR = xPackageReports[i].getCursor();
	
							// Flag the existence of each kind of dependency
							IDataUtil.put(xPackageReport_CUR, "hasDesignedDependencies", 
									      new Boolean(xPackageReport_CUR.first("DesignedDependencies")));
							IDataUtil.put(xPackageReport_CUR, "hasRuntimeDependencies", 
									      new Boolean(xPackageReport_CUR.first("RuntimeDependencies")));
	
							// Compose brand new "Dependencies" list
							final Vector xDependencies = new Vector();
	
							// Entries are collected in declared, design, runtime order before
							// sorting. A package that appears in several lists gives one entry per
							// classification, and the same item objects are reused, so the tags
							// also appear on the source items.
							addDependencies(xDependencies, 
									        IDataUtil.getIDataArray(xPackageReport_CUR, "DeclaredDependencies"), 
	                                        "declared");
	
							addDependencies(xDependencies, 
	                                        IDataUtil.getIDataArray(xPackageReport_CUR, "DesignedDependencies"), 
	                                        "design");
	
							addDependencies(xDependencies, 
	                                        IDataUtil.getIDataArray(xPackageReport_CUR, "RuntimeDependencies"), 
	                                        "runtime");
	
							// When all three lists are absent or empty, no Dependencies key is
							// added, but the original lists are still removed.
							if (xDependencies.size() > 0)
							{
								IDataUtil.put(xPackageReport_CUR, "Dependencies", 
	                                          IDataUtil.sortIDataArrayByKey((IData[])xDependencies.toArray(new IData[0]), 
	                                    		                             "packageName", 
	                                    		                             0,
	                                    		                             null, false));
							}
	
							// Cleanup
							IDataUtil.remove(xPackageReport_CUR, "DeclaredDependencies");
							// The lists are removed only after merging, because addDependencies
							// reads them first.
							IDataUtil.remove(xPackageReport_CUR, "DesignedDependencies");
							IDataUtil.remove(xPackageReport_CUR, "RuntimeDependencies");
	
							xPackageReport_CUR.destroy();
						}
					}
				}
			}
		}
		finally
		{
			xPipeline_CUR.destroy();
		}
	}
	
	// -------------------------------------------------- [private] addDependencies
	private static void addDependencies (Vector target, IData[] items, String classification)
	{
		// A null or empty list adds nothing, so a report without a given kind of dependency is
		// handled quietly.
		if (null != items && items.length > 0)
		{
			IDataCursor xItem_CUR;
		
			for (int i = 0; i < items.length; i++)
			{
					xItem_CUR = items[i].getCursor();
					// Each item receives its classification through a fresh cursor, which is
					// destroyed before the item is added to the target.
					xItem_CUR.insertAfter("classification", classification);
					xItem_CUR.destroy();
			
					target.add(items[i]);
			}
		}
	}
}
