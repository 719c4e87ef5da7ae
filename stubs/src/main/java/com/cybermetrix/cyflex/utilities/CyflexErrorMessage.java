package com.cybermetrix.cyflex.utilities;

/**
 * Stand-in for the control system API's type of the same name; nothing here reads its content.
 */
public class CyflexErrorMessage {
}
