package com.aliyun.vodplayer.auth;

/**
 * Test helper: puts the licence checker in its authorized state, so that tests of the later steps
 * begin behind the check (the licence endpoint itself always refuses).
 */
public class Licence {

    public static void grant() {
        AuthChecker checker = new AuthChecker();
        checker.setResult(true);
        AuthManager.INSTANCE.checker = checker;
    }
}
