// Stand-in for the loader of the native game library (the engine with the game's C++ code), which
// is not built here: nothing is loaded, and the native methods stay unbound.
package com.loadLib;

public class libLoader {

    public static void loadLib() {
    }
}
