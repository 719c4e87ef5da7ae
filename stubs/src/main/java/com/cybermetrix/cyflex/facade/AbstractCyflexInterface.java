package com.cybermetrix.cyflex.facade;

/**
 * Stand-in for the control system API's base class of its connections.
 */
public abstract class AbstractCyflexInterface implements CyFlexInterface {
}
