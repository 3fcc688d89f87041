// Stand-in for the pttracker analytics SDK, which no registry serves: its run settings.
package com.pttracker.engine;

public class PTRunConfig {

    public static String SUBAPPID;
}
