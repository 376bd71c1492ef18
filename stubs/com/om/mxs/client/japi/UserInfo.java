// Stand-in for the storage SDK and its cluster, written from the tools' calls: what a vault file
// names. The addresses are only carried; the stand-in connects nowhere.
package com.om.mxs.client.japi;

public class UserInfo {

    final String addresses;
    final String clusterId;
    final String vaultId;
    final String user;
    final String password;

    public UserInfo(String addresses, String clusterId, String vaultId, String user, String password) {
        this.addresses = addresses;
        this.clusterId = clusterId;
        this.vaultId = vaultId;
        this.user = user;
        this.password = password;
    }
}
