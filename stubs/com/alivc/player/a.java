// Stand-in for the native decoder's message listener interface (com.alivc.player.a).
package com.alivc.player;

public interface a {
    int a(int what, int arg0, int arg1, int obj);
}
