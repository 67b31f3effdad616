/*
 * Carries the six strings of a PlayAuth answer, set once in the constructor and only read after.
 */
package com.aliyun.vodplayer.request.playinfo.model;

/**
 * What the server grants for playing one video; the security token opens its play list.
 */
public class PlayAuthInfo {

    private String authInfo;
    private String region;
    private String accessKeyId;
    private String securityToken;
    private String playDomain;
    private String format;

    /**
     * Argument order follows the answer's AuthInfo, Region, AccessKeyId, SecurityToken, PlayDomain
     * and Format keys; swapping two strings still compiles.
     */
    public PlayAuthInfo(String authInfo, String region, String accessKeyId, String securityToken,
                        String playDomain, String format) {
        this.authInfo = authInfo;
        this.region = region;
        this.accessKeyId = accessKeyId;
        // PlayInfoRequester fills every field with optString, so a key absent from the answer
        // arrives as an empty string, not null.
        this.securityToken = securityToken;
        this.playDomain = playDomain;
        this.format = format;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public String getRegion() {
        return region;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getPlayDomain() {
        return playDomain;
    }

    public String getFormat() {
        return format;
    }
}
