package com.peltetra.framework;

/**
 * The payment plug-in.
 */
public interface InterfaceIAP {
}
