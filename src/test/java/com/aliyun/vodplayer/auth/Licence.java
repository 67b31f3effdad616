package com.aliyun.vodplayer.auth;

/**
 * Test helper: puts the licence checker in its authorized state, so that tests of the later steps
 * begin behind the check (the licence endpoint itself always refuses).
 */
public class Licence {

    public static void grant() throws InterruptedException {
        // A check still in flight answers first, so that its refusal can't land on this checker.
        AuthChecker pending = AuthManager.INSTANCE.checker;
        // This waits at most about 5 s (500 × 10 ms). A check still pending after that is replaced
        // anyway.
        for (int i = 0; i < 500 && pending != null && !pending.isAuthorized() && !pending.hasAuthFailed(); i++) {
            Thread.sleep(10);
        }
        AuthChecker checker = new AuthChecker();
        checker.setResult(true);
        AuthManager.INSTANCE.checker = checker;
    }
}
