/*
 * Contract for a manager that is set up from the run's settings and later released.
 */
package com.tellano.engine.manager;

import com.tellano.engine.TellanoRunConfig;

public interface Manager {

    void init(TellanoRunConfig config);

    void release();
}
