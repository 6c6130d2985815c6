/*
 * Carries one role report as immutable values; the channel passes it with onUpRole, and the game
 * receives it as the data of the upRole result.
 */
package com.weltania.android.bean;

/**
 * 游戏上报的角色信息
 */
public class WeltaNiaRole {

    /**
     * Which moment the report is for: the role came online, was created, or went offline.
     */
    public enum Event {
        online,
        create,
        offline
    }

    private final String roleId;
    private final String roleName;
    private final String serverId;
    private final String serverName;
    /**
     * Level, VIP level and power are kept as the strings the game passes, not as numbers.
     */
    private final String roleLevel;
    private final String vipLevel;
    private final String rolePower;
    private final Event roleEvent;

    /**
     * Arguments are stored without checks.
     */
    public WeltaNiaRole(String roleId, String roleName, String serverId, String serverName,
                        String roleLevel, String vipLevel, String rolePower, Event roleEvent) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.rolePower = rolePower;
        this.roleEvent = roleEvent;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getRolePower() {
        return rolePower;
    }

    public Event getRoleEvent() {
        return roleEvent;
    }
}
