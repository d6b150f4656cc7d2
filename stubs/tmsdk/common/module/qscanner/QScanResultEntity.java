package tmsdk.common.module.qscanner;

/** Stand-in for the virus-engine SDK's result of one scanned item (257 clean, 258-262 risky). */
public class QScanResultEntity {
    public int scanResult;
    public String packageName;
    public String path;
    public String softName;
    public String version;
    public int versionCode;
    public long size;
    public String certMd5;
    public String officialCertMd5;
    public String virusName;
    public String virusDiscription;
}
