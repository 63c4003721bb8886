package talmeto.analysis;

/**
 * Configuration options class for the dependency analysis {@link Processor}.
 * 
 */
public class ProcessorOptions {

    /**
     * Should we report all visited/scanned packages in the report or only those
     * requested?
     */
    private boolean mphReportAllScannedPackages = false;
    
    /**
     * Defaults to false, meaning only the requested packages are reported.
     */
    public boolean isReportAllScannedPackages() {
        return mphReportAllScannedPackages;
    }
    
    public void setReportAllScannedPackages(boolean newValue) {
        mphReportAllScannedPackages = newValue;
    }

    /**
     * Do we analyze dependencies in System packages?
     */
    private boolean mphScanningSystemPackages;

    /**
     * Defaults to false. Processor consults it only for visited system packages that were not
     * requested.
     */
    public boolean isScanningSystemPackages() {
        return mphScanningSystemPackages;
    }
    
    public void setScanningSystemPackages(boolean newValue) {
        mphScanningSystemPackages = newValue;
    }
    

    /**
     * List of package names considered as "voided" for this analysis.
     */
    private String[] mphVoidedPackages;
    
    /**
     * Processor sorts this array in place. Null or empty means no package is voided.
     */
    public String[] getVoidedPackages() {
        return mphVoidedPackages;
    }
    
    public void setVoidedPackages(String[] newValue) {
        mphVoidedPackages = newValue;
    }
    
    
    /**
     * Should we report excess declarations to the analysis report?
     */
    private boolean mphReportExcessDeclarations = false;
    
    public boolean isReportExcessDeclarations() {
        return mphReportExcessDeclarations;
    }
    
    public void setReportExcessDeclarations(boolean newValue) {
        mphReportExcessDeclarations = newValue;
    }
}
