package talmeto.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static talmeto.analysis.TestServer.doc;
import static talmeto.analysis.TestServer.get;
import static talmeto.analysis.TestServer.load;
import static talmeto.analysis.TestServer.reset;
import static talmeto.analysis.TestServer.write;

import com.wm.app.b2b.server.Package;
import com.wm.data.IData;
import com.wm.util.codec.Base64;
import com.wm.util.coder.IDataBinCoder;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The dependency analysis, behind the licence check, on a server loaded into the stand-in.
 */
public class ProcessorTest
{
    @Before
    public void setUp()
    {
        // reset clears PackageManager, deletes the packages folder and removes the ISSPROF_VOID
        // file, so each test starts from an empty server.
        reset();
    }

    /**
     * A null options or snapshot is passed by most tests; the names become the Processor's array
     * as given, duplicates and unloaded packages included.
     */
    private static IData[] analyse(ProcessorOptions options, IData snapshot, String... packageNames) throws Exception
    {
        return new Processor(packageNames, snapshot, options).getAnalysisReport();
    }

    private static String dependencies(IData report)
    {
        // The report's Dependencies array as text; when the key is absent, get returns null and
        // Arrays.toString gives "null".
        return Arrays.toString((IData[]) get(report, "Dependencies"));
    }

    @Test
    public void namespaceReferencesGiveDesignDependenciesAndUndefinedNodes() throws Exception
    {
        Package xA = load("A", "description", "Package A");
        xA.addNode("a:main", "FlowService", null, "b:util", "x:missing", "a:rec");
        xA.addNode("a:rec", "record", null);
        load("B", "version", "3.2").addNode("b:util", "JavaService", null);
        // Z is never loaded and A is named twice, so three reports come back.
        IData[] xReports = analyse(null, null, "Z", "A", "A");
        assertEquals("{name=A, version=1.0, description=Package A, Dependencies=[{packageName=B, version=3.2, "
                     + "classification=design, isDeclarable=true, isEffective=true}], hasDesignedDependencies=true, "
                     + "UndefinedReferences=[{Undefined={packageName=#unknown#, nodeName=x:missing, nodeType=warning}, "
                     + "Caller={packageName=A, nodeName=a:main, nodeType=flow_service}}]}", xReports[0].toString());
        // A package named twice is reported twice, in full.
        assertEquals(xReports[0].toString(), xReports[1].toString());
        // The report for the unloaded Z comes last in the array even though it was named first,
        // and carries ?.? as its version.
        assertEquals("{name=Z, version=?.?, message=Package does not exist or is not enabled}", xReports[2].toString());
    }

    @Test
    public void dspIncludesAndServiceTemplatesGiveDesignDependencies() throws Exception
    {
        // a:page's data names page.html as its template, which BaseService.getTemplateFile
        // resolves to packages/A/templates/page.html, the file written below.
        load("A").addNode("a:page", "FlowService", doc("template", "page.html"));
        load("D").addNode("d:run", "FlowService", null);
        load("E").addNode("e:go", "FlowService", null);
        load("F").addNode("f:end", "FlowService", null);
        // The page reaches d:run and f:end only through its two includes, and header.inc spreads
        // its invoke over two lines, so the expected D and F entries need both the include and the
        // multi-line invoke to be followed.
        write("packages/A/pub/sub/index.dsp", "<p>%include header.inc%%include footer.inc%</p>");
        write("packages/A/pub/sub/header.inc", "%invoke d:run%\n%endinvoke%");
        write("packages/A/pub/sub/footer.inc", "%invoke f:end%%endinvoke%");
        write("packages/A/templates/page.html", "%invoke e:go%%endinvoke%");
        // E comes from the service template, D and F from the included files, and the three are
        // listed sorted by package name.
        assertEquals("[{packageName=D, version=1.0, classification=design, isDeclarable=true, isEffective=true}, "
                     + "{packageName=E, version=1.0, classification=design, isDeclarable=true, isEffective=true}, "
                     + "{packageName=F, version=1.0, classification=design, isDeclarable=true, isEffective=true}]",
                     dependencies(analyse(null, null, "A")[0]));
    }

    @Test
    public void adapterConnectionsDependOnTheAdapterPackageWhileTheRuntimeIsLoaded() throws Exception
    {
        // The connection node stores its adapter type as an IDataBinCoder document, Base64-encoded
        // into IRTNODE_PROPERTY.
        byte[] xConnection = new IDataBinCoder().encodeToBytes(doc("adapterTypeName", "JDBCAdapter"));
        load("A").addNode("a:conn", "ConnectionData", doc("IRTNODE_PROPERTY", new String(Base64.encode(xConnection))));
        load("JdbcAdapter").addAdapterType("JDBCAdapter");
        // Before WmART is loaded, HostServices.getNode returns null for the adapter runtime's
        // services, so the adapter type cannot be matched to a package and is reported as
        // undefined.
        assertEquals("[{Undefined={packageName=#unknown#, nodeName=(AdapterType)JDBCAdapter, nodeType=adaptertype}, "
                     + "Caller={packageName=A, nodeName=a:conn, nodeType=connectiondata}}]",
                     Arrays.toString((IData[]) get(analyse(null, null, "A")[0], "UndefinedReferences")));

        // Loading WmART makes the adapter runtime's services available; getAdapterTypeList then
        // finds JDBCAdapter, which JdbcAdapter registered above.
        load("WmART");
        IData xReport = analyse(null, null, "A")[0];
        assertEquals("[{packageName=JdbcAdapter, version=1.0, classification=design, isDeclarable=true, isAdapter=true, "
                     + "isEffective=true}]", dependencies(xReport));
        assertEquals(Boolean.TRUE, get(xReport, "isAdapterDependent"));
    }

    @Test
    public void runtimeSnapshotGivesRuntimeDependencies() throws Exception
    {
        Package xA = load("A");
        xA.addNode("a:main", "FlowService", null);
        load("F").addNode("f:rt", "FlowService", null);
        // The snapshot nests f:rt as a child invocation of A/a:main, so F is reached only at
        // runtime.
        IData xSnapshot = doc("service-counters", doc("invocation", new IData[] {doc("@service", "A/a:main",
            "child-invocations", doc("invocation", new IData[] {doc("@service", "F/f:rt")}))}));
        IData xReport = analyse(null, xSnapshot, "A")[0];
        assertEquals("[{packageName=F, version=1.0, classification=runtime, isDeclarable=true, isEffective=true}]",
                     dependencies(xReport));
        assertEquals(Boolean.TRUE, get(xReport, "hasRuntimeDependencies"));

        // A design reference after the runtime one makes the dependency design.
        xA.addNode("a:design", "FlowService", null, "f:rt");
        // The same snapshot is reused here, and hasRuntimeDependencies no longer appears once F is
        // classified as design.
        assertEquals("{name=A, version=1.0, Dependencies=[{packageName=F, version=1.0, classification=design, "
                     + "isDeclarable=true, isEffective=true}], hasDesignedDependencies=true}",
                     analyse(null, xSnapshot, "A")[0].toString());
    }

    @Test
    public void unusedDeclarationsAreNotEffectiveWhenExcessIsReported() throws Exception
    {
        // A declares both B and C, but references only b:util.
        load("A", "requires", doc("B", "1.0", "C", "1.0")).addNode("a:main", "FlowService", null, "b:util");
        load("B").addNode("b:util", "FlowService", null);
        load("C");
        IData xReport = analyse(null, null, "A")[0];
        // B is still classified declared although a:main references it. By default an unused
        // declaration such as C stays effective.
        assertEquals("[{packageName=B, version=1.0, classification=declared, isEffective=true}, "
                     + "{packageName=C, version=1.0, classification=declared, isEffective=true}]", dependencies(xReport));
        assertNull(get(xReport, "hasUselessDeclarations"));

        ProcessorOptions xOptions = new ProcessorOptions();
        xOptions.setReportExcessDeclarations(true);
        // With excess declarations reported, C loses isEffective and the report gains
        // hasUselessDeclarations.
        xReport = analyse(xOptions, null, "A")[0];
        assertEquals("[{packageName=B, version=1.0, classification=declared, isEffective=true}, "
                     + "{packageName=C, version=1.0, classification=declared}]", dependencies(xReport));
        assertEquals(Boolean.TRUE, get(xReport, "hasUselessDeclarations"));
    }

    @Test
    public void circularReferencesByReferenceAndByDeclaration() throws Exception
    {
        Package xA = load("A");
        xA.addNode("a:main", "FlowService", null, "b:util");
        xA.addNode("a:rec", "record", null);
        load("B").addNode("b:util", "FlowService", null, "a:rec");
        load("C", "requires", doc("D", "1.0"));
        load("D", "requires", doc("C", "1.0"));
        // A and B refer to each other through nodes, while C and D only declare each other.
        IData[] xReports = analyse(null, null, "A", "C", "D");
        assertEquals("{ByReference=[{packageName=B, isRuntime=false, ReferenceStack=["
                     + "{packageName=A, nodeName=a:main, nodeType=flow_service}, "
                     + "{packageName=B, nodeName=b:util, nodeType=flow_service}, "
                     + "{packageName=A, nodeName=a:rec, nodeType=record}]}]}", get(xReports[0], "CircularReferences").toString());
        // The dependency of A on B is not declarable, because B refers back to A.
        assertEquals(Boolean.FALSE, get(((IData[]) get(xReports[0], "Dependencies"))[0], "isDeclarable"));
        // C's report traces its declaration loop as the stack D, then C.
        assertEquals("{ByDeclaration=[{packageName=D, PackageStack=["
                     + "{packageName=D, version=1.0, classification=declared, isEffective=true}, "
                     + "{packageName=C, version=1.0, classification=declared, isEffective=true}]}]}",
                     get(xReports[1], "CircularReferences").toString());

        // A declaration loop that does not lead back to E is no circular reference of E.
        load("E", "requires", doc("C", "1.0"));
        // E declares C, but the C and D loop never returns to E, so its report has no
        // CircularReferences key.
        assertEquals("{name=E, version=1.0, Dependencies=[{packageName=C, version=1.0, classification=declared, "
                     + "isEffective=true}]}", analyse(null, null, "E")[0].toString());
    }

    @Test
    public void voidedPackagesAreReportedAsUndefined() throws Exception
    {
        load("A").addNode("a:main", "FlowService", null, "b:util");
        load("B").addNode("b:util", "FlowService", null);
        ProcessorOptions xOptions = new ProcessorOptions();
        // B is loaded, but because it is voided it is treated as absent.
        xOptions.setVoidedPackages(new String[] {"B"});
        IData xReport = analyse(xOptions, null, "A")[0];
        assertNull(get(xReport, "Dependencies"));
        // Unlike a missing node, the voided one keeps its real package name B and its node type.
        assertEquals("[{Undefined={packageName=B, nodeName=b:util, nodeType=flow_service}, "
                     + "Caller={packageName=A, nodeName=a:main, nodeType=flow_service}}]",
                     Arrays.toString((IData[]) get(xReport, "UndefinedReferences")));
    }

    @Test
    public void systemPackagesAreScannedOnlyWhenAskedAndReportAllAddsTheScannedOnes() throws Exception
    {
        load("A").addNode("a:main", "FlowService", null, "s:util", "b:util");
        load("B").addNode("b:util", "FlowService", null);
        // S is a system package that references T.
        load("S", "system_package", "yes").addNode("s:util", "FlowService", null, "t:util");
        load("T").addNode("t:util", "FlowService", null);
        ProcessorOptions xOptions = new ProcessorOptions();
        // Analysing S by name while system packages are not scanned gives no Dependencies, even
        // though s:util references t:util.
        assertNull(get(analyse(xOptions, null, "S")[0], "Dependencies"));
        // Index 1 is S, which A references after B; system packages still appear as dependencies,
        // flagged isSystem.
        assertEquals(Boolean.TRUE, get(((IData[]) get(analyse(xOptions, null, "A")[0], "Dependencies"))[1], "isSystem"));

        xOptions.setReportAllScannedPackages(true);
        // Reporting all scanned packages adds B but not S, since S is not scanned.
        assertEquals("[A, B]", names(analyse(xOptions, null, "A")));
        xOptions.setScanningSystemPackages(true);
        // With system packages scanned as well, S and its dependency T also get reports.
        assertEquals("[A, B, S, T]", names(analyse(xOptions, null, "A")));
        assertEquals("T", get(((IData[]) get(analyse(xOptions, null, "S")[0], "Dependencies"))[0], "packageName"));
    }

    private static String names(IData[] reports)
    {
        // A TreeSet, so the comparison ignores report order and collapses repeated names.
        TreeSet<Object> xNames = new TreeSet<Object>();
        for (int xIdx = 0; xIdx < reports.length; xIdx++)
        {
            xNames.add(get(reports[xIdx], "name"));
        }
        return xNames.toString();
    }
}
