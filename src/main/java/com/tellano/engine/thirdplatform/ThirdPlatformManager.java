/*
 * Answers every lookup with nothing: any name gives null, and the enabled list is always the
 * empty, immutable list.
 */
package com.tellano.engine.thirdplatform;

import java.util.Collections;
import java.util.List;

/**
 * Third-party sign-in. None of its services or screens is part of this program, so no platform is found by name
 * and none is enabled.
 */
public class ThirdPlatformManager {

    public ThirdPlatform getThirdPlatformByName(String name) {
        return null;
    }

    public List<String> getEnabledThirdPlatformNames() {
        return Collections.emptyList();
    }
}
