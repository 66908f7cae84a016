/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolRoleInfo):
 * the role data given to submitRoleData; toString lists the fields set, in the order set, for the log.
 */
package com.gzpublic.app.sdk.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public class PoolRoleInfo {
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();

    public void setRoleID(String v) { data.put("roleID", v); }
    public void setRoleName(String v) { data.put("roleName", v); }
    public void setRoleLevel(String v) { data.put("roleLevel", v); }
    public void setRoleSex(String v) { data.put("roleSex", v); }
    public void setServerID(String v) { data.put("serverID", v); }
    public void setServerName(String v) { data.put("serverName", v); }
    public void setCallType(String v) { data.put("callType", v); }
    public void setCustom(String v) { data.put("custom", v); }
    public void setRoleCTime(long v) { data.put("roleCTime", v); }
    public void setPartyName(String v) { data.put("partyName", v); }
    public void setRoleType(String v) { data.put("roleType", v); }
    public void setRoleChangeTime(long v) { data.put("roleChangeTime", v); }
    public void setVipLevel(String v) { data.put("vipLevel", v); }
    public void setDiamond(String v) { data.put("diamond", v); }
    public void setMoneyType(String v) { data.put("moneyType", v); }

    @Override
    public String toString() { return data.toString(); }
}
