// Stand-in for the storage SDK and its cluster, written from the tools' calls: only holds the
// hosts and cluster id; it connects nowhere.
package com.om.mxs.client.japi;

public class MatrixStoreConnection {

    private final String[] hosts;
    private final String clusterId;

    private MatrixStoreConnection(String[] hosts, String clusterId) {
        this.hosts = hosts;
        this.clusterId = clusterId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String[] hosts;
        private String clusterId;

        public Builder withHosts(String[] hosts) {
            this.hosts = hosts;
            return this;
        }

        public Builder withClusterId(String clusterId) {
            this.clusterId = clusterId;
            return this;
        }

        public MatrixStoreConnection build() {
            return new MatrixStoreConnection(hosts, clusterId);
        }
    }
}
