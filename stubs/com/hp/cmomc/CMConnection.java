/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in: a connection to one node's object manager. A node is a file in the folder that the
 * system property CMOM_DIR names, called by the node's host name; its lines are the node's
 * objects. 127.0.0.1, localhost and this machine's host name reach the node that CMOM_LOCAL_NODE
 * names (default: this machine's host name). A host with no file cannot be reached.
 */
public class CMConnection {
    private final String host;
    private final String node;

    public CMConnection(String server) throws UnknownHostException {
        int colon = server.lastIndexOf(':');
        host = colon < 0 ? server : server.substring(0, colon);
        String localHost = InetAddress.getLocalHost().getHostName();
        if (host.equals("127.0.0.1") || host.equals("localhost") || host.equals(localHost)) {
            node = System.getProperty("CMOM_LOCAL_NODE", localHost);
        } else {
            node = host;
        }
        nodeFile();
    }

    public void getAuthentication(Object provider, Object credentials) throws CMSecurityException {
    }

    public void setScope(int scope) {
    }

    public void setScope(CMScope scope) {
    }

    public String getServer() {
        return host;
    }

    public void disconnect() {
    }

    File nodeFile() throws UnknownHostException {
        File file = new File(System.getProperty("CMOM_DIR", "."), node);
        if (!file.isFile()) {
            throw new UnknownHostException(host);
        }
        return file;
    }
}
