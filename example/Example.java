// The host's part, done by hand: loads the packages of this folder (the server's working folder)
// and their namespace nodes into the stand-in server, invokes wia.pkgdepend.analysis:dependencyReport
// as the host would, then builds the report behind the licence check with talmeto.analysis.Processor.
// Run after the build: cd example && java -cp ../target/classes Example.java PkgA PkgB
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import talmeto.analysis.Processor;

public class Example
{
    public static void main(String[] args) throws Exception
    {
        load("WiaPkgDepend", "version", "2.1").addNode("wia.pkgdepend.analysis:dependencyReport", "JavaService", null);
        Package xA = load("PkgA", "version", "1.0", "description", "Order entry", "requires", doc("PkgB", "1.0"));
        xA.addNode("pkgA.orders:submit", "FlowService", null, "pkgB.customers:lookup", "pkgA.docs:Order");
        xA.addNode("pkgA.orders:show", "FlowService", doc("template", "order.html"));
        xA.addNode("pkgA.docs:Order", "record", null);
        load("PkgB", "version", "1.2").addNode("pkgB.customers:lookup", "FlowService", null, "pkgA.docs:Order", "pkgX.legacy:find");
        Package xC = load("PkgC", "version", "3.0");
        xC.addNode("pkgC.util:formatDate", "JavaService", null);
        xC.addNode("pkgC.util:audit", "JavaService", null);

        IData xSnapshot = doc("service-counters", doc("invocation", new IData[] {
            doc("@service", "PkgC/pkgC.util:audit", "@calling-service", "PkgB/pkgB.customers:lookup")}));

        IData xPipeline = doc("packages", args, "RuntimeSnapshot", xSnapshot);
        System.out.println("wia.pkgdepend.analysis:dependencyReport -> " + Service.doInvoke("wia.pkgdepend.analysis", "dependencyReport", xPipeline));

        IData[] xReports = new Processor(args.clone(), xSnapshot, null).getAnalysisReport();
        System.out.println("talmeto.analysis.Processor -> " + doc("PackageReports", xReports));
    }

    private static Package load(String packageName, Object... manifestValues)
    {
        return PackageManager.addPackage(packageName, doc(manifestValues));
    }

    private static IData doc(Object... keysAndValues)
    {
        IData xResult = IDataFactory.create();
        IDataCursor xResult_CUR = xResult.getCursor();
        for (int xIdx = 0; xIdx < keysAndValues.length; xIdx += 2)
        {
            xResult_CUR.insertAfter((String) keysAndValues[xIdx], keysAndValues[xIdx + 1]);
        }
        xResult_CUR.destroy();
        return xResult;
    }
}
