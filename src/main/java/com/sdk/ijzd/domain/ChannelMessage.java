package com.sdk.ijzd.domain;

/**
 * 支付方式: channelId 1 代金券, 2 平台币, 3 支付宝, 4 微信H5, 5 微信APP, 6 微信客户端
 */
public class ChannelMessage {
    public int channelId;
    public String channelDes;
}
