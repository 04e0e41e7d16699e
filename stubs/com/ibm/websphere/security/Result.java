/*
 * Stand-in for WebSphere's com.ibm.websphere.security.Result (no registry serves WebSphere): a list of users or groups a registry returns.
 */
package com.ibm.websphere.security;

import java.util.List;

public class Result implements java.io.Serializable {

    private List list;

    public void setList(List list) {
        this.list = list;
    }

    public List getList() {
        return list;
    }
}
