/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolPayInfo):
 * the order given to pay; toString lists the fields set, in the order set, for the log.
 */
package com.gzpublic.app.sdk.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public class PoolPayInfo {
    private final Map<String, String> data = new LinkedHashMap<String, String>();

    public void setAmount(String v) { data.put("amount", v); }
    public void setRoleID(String v) { data.put("roleID", v); }
    public void setRoleName(String v) { data.put("roleName", v); }
    public void setRoleLevel(String v) { data.put("roleLevel", v); }
    public void setServerID(String v) { data.put("serverID", v); }
    public void setServerName(String v) { data.put("serverName", v); }
    public void setProductID(String v) { data.put("productID", v); }
    public void setProductName(String v) { data.put("productName", v); }
    public void setProductDesc(String v) { data.put("productDesc", v); }
    public void setExchange(String v) { data.put("exchange", v); }
    public void setCustom(String v) { data.put("custom", v); }

    @Override
    public String toString() { return data.toString(); }
}
