// Stand-in for the storage SDK and its cluster, written from the tools' calls. Sign-in is not
// rebuilt: any user and password open the vault, which is the folder
// <java.io.tmpdir>/mxs-stub/<cluster>/<vault> on this machine. A built store only holds its
// connection and credentials.
package com.om.mxs.client.japi;

import com.om.mxs.client.japi.cred.Credentials;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MatrixStore {

    private final MatrixStoreConnection connection;
    private final Credentials credentials;

    private MatrixStore(MatrixStoreConnection connection, Credentials credentials) {
        this.connection = connection;
        this.credentials = credentials;
    }

    public static Vault openVault(UserInfo info) throws IOException {
        return new Vault(Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "mxs-stub", info.clusterId, info.vaultId)).toFile());
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private MatrixStoreConnection connection;
        private Credentials credentials;

        public Builder withConnection(MatrixStoreConnection connection) {
            this.connection = connection;
            return this;
        }

        public Builder withCredentials(Credentials credentials) {
            this.credentials = credentials;
            return this;
        }

        public MatrixStore build() {
            return new MatrixStore(connection, credentials);
        }
    }
}
