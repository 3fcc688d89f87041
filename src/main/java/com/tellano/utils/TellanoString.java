/*
 * Holds the fixed Chinese texts shown in toasts, dialogs and progress dialogs, which the stages
 * pass straight to the controller or the dialog builder.
 */
package com.tellano.utils;

/**
 * The SDK's UI texts.
 */
public class TellanoString {

    /**
     * Shown when the two password fields differ in the reset form.
     */
    public static final String password_confirm_incorrect = "两次输入的密码不一致";
    public static final String network_loading_login = "正在登录...";
    public static final String please_accept_agreement = "请先阅读并同意用户协议";
    public static final String network_error = "网络连接失败，请稍后再试";
    public static final String user_agreement_title = "用户协议";
    public static final String user_agreement = "注册即表示您同意遵守本游戏的用户协议与隐私政策。";
    public static final String confirm = "确定";
    public static final String auth_code_sent = "短信验证码已发送到您的手机";
    public static final String password_restored = "密码已重置，请用新密码登录";
    public static final String bind_success = "绑定成功，可用它登录";
}
