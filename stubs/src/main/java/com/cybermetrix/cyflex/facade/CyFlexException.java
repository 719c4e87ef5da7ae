package com.cybermetrix.cyflex.facade;

/**
 * Stand-in for the control system API's checked exception.
 */
@SuppressWarnings("serial")
public class CyFlexException extends Exception {
}
