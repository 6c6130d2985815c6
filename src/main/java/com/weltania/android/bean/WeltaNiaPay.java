/*
 * Carries one game payment order as immutable strings; the channel hands it back with the payment
 * result, and AppContextHolder passes it to the game as that result's data.
 */
package com.weltania.android.bean;

/**
 * 游戏的支付订单,价格单位为分
 */
public class WeltaNiaPay {
    private final String orderNum;
    private final String productId;
    private final String productName;
    private final String productDesc;
    /**
     * A price of 6 yuan arrives as "600", since the value is in fen and kept as text.
     */
    private final String productPrice;
    private final String roleId;
    private final String roleName;
    private final String serverId;

    /**
     * Values are stored as given, without checks, so a null argument stays null in its getter.
     */
    public WeltaNiaPay(String orderNum, String productId, String productName, String productDesc,
                       String productPrice, String roleId, String roleName, String serverId) {
        this.orderNum = orderNum;
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.productPrice = productPrice;
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductPrice() {
        return productPrice;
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
}
