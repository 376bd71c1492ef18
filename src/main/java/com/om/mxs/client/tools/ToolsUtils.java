/*
 * Stateless static helpers shared by the tools. They open a vault from a properties file, build a
 * MatrixStore handle from hosts and credentials, sort an object's attributes by key, compute and
 * format transfer speeds, split "key=value" arguments and write serialized console output. The
 * private constructor keeps the class from being instantiated.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MatrixStore;
import com.om.mxs.client.japi.MatrixStoreConnection;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.SearchTerm;
import com.om.mxs.client.japi.UserInfo;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.japi.cred.Credentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

class ToolsUtils {

    private ToolsUtils() {
    }

    /**
     * The properties file needs non-blank cluster, user, password, vault and addresses entries.
     * The first missing one throws an IOException naming that key. The input stream is closed
     * before any property is read.
     */
    static Vault createVault(File vaultFile) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(vaultFile)) {
            p.load(in);
        }

        String clusterID = readProperty(p, "cluster");
        String user = readProperty(p, "user");
        String password = readProperty(p, "password");
        String vaultId = readProperty(p, "vault");
        String addresses = readProperty(p, "addresses");

        UserInfo info = new UserInfo(addresses, clusterID, vaultId, user, password);
        return MatrixStore.openVault(info);
    }

    static MatrixStore newMatrixStore(String[] ips, String clusterId, String user, String pass) throws IOException {
        MatrixStoreConnection conn = MatrixStoreConnection.builder()
                .withHosts(ips)
                .withClusterId(clusterId)
                .build();

        // isAK decides the credential type. A UUID-shaped user name is sent as an access key, and
        // anything else as a username and password.
        Credentials creds = isAK(user) ? Credentials.newAccessKeyCredentials(user, pass) : Credentials.newUsernamePasswordCredentials(user, pass);

        return MatrixStore.builder().withConnection(conn).withCredentials(creds).build();
    }

    static TreeMap<String, Attribute> getSortedAttrs(MxsObject ob) throws IOException {
        ObjectTypedAttributeView view = ob.getAttributeView();
        // The TreeMap orders attributes by key in natural String order. If the view yields the
        // same key twice, the later attribute replaces the earlier one.
        TreeMap<String, Attribute> map = new TreeMap<String, Attribute>();
        Iterator<Attribute> it = view.iterator();
        while (it.hasNext()) {
            Attribute at = it.next();
            map.put(at.getKey(), at);
        }
        return map;
    }

    public static String calculateSpeedMBperSecFormatted(long bytes, long tookMs) {
        double speed = calculateSpeedMBPerSec(bytes, tookMs);
        return formatSpeed(speed);
    }

    /**
     * Computes bytes / 10^6 per millisecond times 1000, which is MB per second. For example,
     * 5,000,000 bytes in 250 ms gives 20. An elapsed time of 0 is treated as 1 ms to avoid
     * dividing by zero.
     */
    public static double calculateSpeedMBPerSec(long bytes, long tookMs) {
        double speed = 1000.0 * bytes;
        speed = speed / 1000000.0;
        if (tookMs == 0) {
            tookMs = 1;
        }

        speed = speed / tookMs;
        return speed;
    }

    public static String formatSpeed(double speed) {
        // "#.##" keeps at most two decimals and drops trailing zeros, so 20.0 prints "20" and
        // 3.14159 prints "3.14".
        NumberFormat nf = new DecimalFormat("#.##");
        return nf.format(speed);
    }

    static String getKey(String arg) {
        // Splits at the first '=' only and trims, so "--threads = 4" gives "--threads". An
        // argument without '=' comes back whole and trimmed.
        return arg.split("=", 2)[0].trim();
    }

    static String getValue(String arg) {
        // An argument without '=' is returned whole and untrimmed, which callers then fail to
        // parse as a number. The split limit of 2 keeps later '=' signs, so "--x=a=b" gives "a=b".
        if (!arg.contains("=")) {
            return arg;
        }
        return arg.split("=", 2)[1].trim();
    }

    static SearchTerm searchTermReturnAttribute(String key) {
        return SearchTerm.createSimpleTerm("__mxs__rtn_attr", key);
    }

    /**
     * Both overloads lock the ToolsUtils class, so lines from concurrent worker threads are
     * printed one call at a time. The lock is reentrant, so this nested call does not block
     * itself.
     */
    static synchronized void out() {
        out(null);
    }

    static synchronized void out(String s) {
        if (s == null) {
            System.out.println();
        } else {
            System.out.println(s);
        }

    }

    /**
     * A whitespace-only value counts as missing, but a valid value is returned untrimmed.
     */
    private static String readProperty(Properties p, String key) throws IOException {
        String val = p.getProperty(key);
        if (val != null && !val.trim().isEmpty()) {
            return val;
        }

        throw new IOException("Invalid or missing property " + key + " in vault file");
    }

    // Access keys look like UUIDs: 36 characters in five dash-separated groups
    private static boolean isAK(String u) {
        return u != null && u.length() == 36 && u.split("-").length == 5;
    }
}
