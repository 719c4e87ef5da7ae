package com.cybermetrix.cyflex.facade;

/**
 * Stand-in for the control system API's enumeration of the same name; nothing here uses its values.
 */
public enum ELOG_TYPE {
}
