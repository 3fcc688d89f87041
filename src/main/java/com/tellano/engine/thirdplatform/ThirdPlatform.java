/*
 * Describes a sign-in platform by its Google support flag and its icon resource.
 */
package com.tellano.engine.thirdplatform;

/**
 * A third-party sign-in platform.
 */
public interface ThirdPlatform {

    boolean isSupportGoogle();

    int getIconResource();
}
