// Stand-in for the Cocos2d-x engine, which is not part of this program: the GL thread is the caller's.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    /**
     * In this stub the runnable runs at once on the calling thread, unlike Cocos2d-x, which queues
     * it to run later on the GL thread.
     */
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
