// Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not part of this program: it prints and keeps
// each script it is given instead of running it.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    /** Every script given, in order. */
    public static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<String>());

    public static void evalString(String script) {
        System.out.println("JS <- " + script);
        SCRIPTS.add(script);
    }
}
