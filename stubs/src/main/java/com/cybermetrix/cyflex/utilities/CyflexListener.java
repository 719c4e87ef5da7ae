package com.cybermetrix.cyflex.utilities;

/**
 * Stand-in for the control system API's event listener type.
 */
public interface CyflexListener {
}
