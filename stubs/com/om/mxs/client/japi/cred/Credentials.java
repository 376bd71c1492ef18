// Stand-in for the storage SDK and its cluster, written from the tools' calls: only holds a user
// or access key and its secret; nothing checks them.
package com.om.mxs.client.japi.cred;

public class Credentials {

    private final String user;
    private final String secret;

    private Credentials(String user, String secret) {
        this.user = user;
        this.secret = secret;
    }

    public static Credentials newAccessKeyCredentials(String accessKey, String secret) {
        return new Credentials(accessKey, secret);
    }

    public static Credentials newUsernamePasswordCredentials(String user, String password) {
        return new Credentials(user, password);
    }
}
