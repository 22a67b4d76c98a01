/*
 * Holds optional login settings that JCClientImpl.login copies field by field into the engine's
 * login parameters. The same copy is made for an immediate login and for one queued during a
 * logout. Each field starts at its Java default (false or null), and the setters store values
 * without checking them.
 */
package com.zenrimex.cloud;

public class JCClientLoginParam {

    /**
     * Defaults to false, and login passes it to the engine unchanged as the old flag.
     */
    private boolean old;
    private String type;
    private String token;
    private String rootDer;
    private String extraParams;
    private String certificate;
    /**
     * Like the other fields, read only at login time, so a later change affects only the next
     * login call.
     */
    private String accountEntry;

    /**
     * 获取登录接入参数信息
     */
    public String getAccountEntry() {
        return accountEntry;
    }

    /**
     * 设置登录接入参数信息
     *
     * @param accountEntry 登录接入参数信息
     */
    public void setAccountEntry(String accountEntry) {
        this.accountEntry = accountEntry;
    }

    /**
     * 获取证书信息
     */
    public String getCertificate() {
        return certificate;
    }

    /**
     * 设置证书信息
     *
     * @param certificate 证书信息
     */
    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    /**
     * 获取是否是旧版本认证方式
     */
    public boolean isOld() {
        return old;
    }

    /**
     * 设置是否是旧版本认证方式，默认：false
     *
     * @param old 是否旧版本认证方式
     */
    public void setOld(boolean old) {
        this.old = old;
    }

    /**
     * 获取认证类型
     */
    public String getType() {
        return type;
    }

    /**
     * 设置认证类型
     *
     * @param type 认证类型
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取认证参数
     */
    public String getToken() {
        return token;
    }

    /**
     * 设置认证参数
     *
     * @param token 认证参数
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 获取根证书
     */
    public String getRootDer() {
        return rootDer;
    }

    /**
     * 设置根证书
     *
     * @param rootDer 根证书
     */
    public void setRootDer(String rootDer) {
        this.rootDer = rootDer;
    }

    /**
     * 获取额外信息
     */
    public String getExtraParams() {
        return extraParams;
    }

    /**
     * 设置额外信息
     *
     * @param extraParams 额外信息
     */
    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

}
