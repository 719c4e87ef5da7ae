package com.cybermetrix.cyflex.facade;

import java.util.Date;

/**
 * Stand-in for the control system API's history series of one channel: times t (seconds since
 * the epoch), values x and the channel's data type.
 */
public class ChannelValues {
	public double[] t;
	public double[] x;
	public short data_type;

	public Date[] getDateValues() {
		Date[] dates = new Date[t.length];
		for (int i = 0; i < t.length; i++) {
			dates[i] = new Date(Math.round(t[i] * 1000));
		}
		return dates;
	}

	public double[] getValues() {
		return x;
	}
}
