package com.weltania.android.event;

import com.weltania.android.bean.WeltaNiaState;

/**
 * 游戏设置的唯一结果回调: action 为 protocol, init, login, upRole, payment, logout, exit;
 * data 为 WeltaNiaUser, WeltaNiaRole, WeltaNiaPay 或 null
 */
public interface BRResultListener {
    void onResult(String action, WeltaNiaState state, Object data);
}
