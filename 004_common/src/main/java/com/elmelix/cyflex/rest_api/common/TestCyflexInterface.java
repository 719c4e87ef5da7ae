/*
 * Answers CyFlex facade calls with made-up data built from the arguments and from the site and
 * test cell stored by connectConnectionServer(site, testCell), without contacting any CyFlex
 * system. Both stored values start as empty strings, so that connect call must come first for
 * results to carry real site and cell text. Every override in the first block prints NOT
 * IMPLEMENTED with its arguments and throws. The string lookups overwrite the caller's array and
 * return it. The history methods build one ChannelValues per requested name, using the index as
 * data_type.
 */
package com.elmelix.cyflex.rest_api.common;

import com.cybermetrix.cyflex.facade.AbstractCyflexInterface;
import com.cybermetrix.cyflex.facade.ChannelValues;
import com.cybermetrix.cyflex.facade.CyFlexException;
import com.cybermetrix.cyflex.facade.DetailedVariableValue;
import com.cybermetrix.cyflex.facade.ELOG_TYPE;
import com.cybermetrix.cyflex.facade.SM_VARI_TYPE;
import com.cybermetrix.cyflex.facade.VariableAttributes;
import com.cybermetrix.cyflex.utilities.CyflexErrorMessage;
import com.cybermetrix.cyflex.utilities.CyflexEvent;
import com.cybermetrix.cyflex.utilities.CyflexListener;
import com.cybermetrix.cyflex.utilities.ShellResult;

import java.util.Date;

public class TestCyflexInterface extends AbstractCyflexInterface {
	/* Unsupported operations: each logs the call and throws. */
	@Override
	public boolean connectConnectionServer() throws CyFlexException {
		System.out.println("NOT IMPLEMENTED connectConnectionServer()");
		// Throws the checked CyFlexException that the signature declares, unlike the unchecked
		// RuntimeException used by the other unsupported methods.
		throw new CyFlexException();
	}
	
	@Override
	public boolean connectConnectionServer(String hostName) throws CyFlexException {
		System.out.println("NOT IMPLEMENTED connectConnectionServer(" + hostName + ")");
		throw new CyFlexException();
	}

	@Override
	public boolean getSharedBuffer2(String bufferName, int index, double[] status_values, double[] localBuffer) {
		// Array arguments are joined with their default toString, so the log shows an array's type
		// and identity hash, not its contents.
		System.out.println("NOT IMPLEMENTED getSharedBuffer2(" + bufferName + ", " + index + ", " + status_values + ", " + localBuffer + ")");
		throw new RuntimeException();
	}

	@Override
	public void setVariableNames(String[] variableName) {
		System.out.println("NOT IMPLEMENTED setVariableNames(" + variableName + ")");
		throw new RuntimeException();
	}

	/**
	 * Only the no-argument form throws; getUnits(String[]) further down returns generated units.
	 */
	@Override
	public String[] getUnits() {
		System.out.println("NOT IMPLEMENTED getUnits()");
		throw new RuntimeException();
	}

	@Override
	public String[] getValuesString() {
		System.out.println("NOT IMPLEMENTED getValuesString()");
		throw new RuntimeException();
	}

	@Override
	public double[] getValuesDouble(String[] variableName) {
		System.out.println("NOT IMPLEMENTED getValuesDouble(" + variableName + ")");
		throw new RuntimeException();
	}

	@Override
	public double[] getValuesDouble() {
		System.out.println("NOT IMPLEMENTED getValuesDouble()");
		throw new RuntimeException();
	}

	@Override
	public DetailedVariableValue[] getValuesDetailed(String[] variableName) {
		System.out.println("NOT IMPLEMENTED getValuesDetailed(" + variableName + ")");
		throw new RuntimeException();
	}

	@Override
	public DetailedVariableValue[] getValuesDetailed() {
		System.out.println("NOT IMPLEMENTED getValuesDetailed()");
		throw new RuntimeException();
	}

	@Override
	public String[] getValueUnits() {
		System.out.println("NOT IMPLEMENTED getValueUnits()");
		throw new RuntimeException();
	}

	/**
	 * The SM_VARI_TYPE overload throws, while getVariableNames(short) below returns generated
	 * names.
	 */
	@Override
	public String[] getVariableNames(SM_VARI_TYPE variableType) {
		System.out.println("NOT IMPLEMENTED getVariableNames(" + variableType + ")");
		throw new RuntimeException();
	}

	@Override
	public VariableAttributes[] getVariableAttributes(short variableType) {
		System.out.println("NOT IMPLEMENTED getVariableAttributes(" + variableType + ")");
		throw new RuntimeException();
	}

	@Override
	public VariableAttributes[] getVariableAttributes(SM_VARI_TYPE variableType) {
		System.out.println("NOT IMPLEMENTED getVariableAttributes(" + variableType + ")");
		throw new RuntimeException();
	}

	@Override
	public VariableAttributes[] getVariableAttributes(String[] variableName) {
		System.out.println("NOT IMPLEMENTED getVariableAttributes(" + variableName + ")");
		throw new RuntimeException();
	}

	@Override
	public boolean setValues(String[] variableName, String[] value) {
		System.out.println("NOT IMPLEMENTED setValues(" + variableName + ", " + value + ")");
		throw new RuntimeException();
	}

	@Override
	public boolean setValues(String[] variableName, double[] dblValue, String[] unit) {
		System.out.println("NOT IMPLEMENTED setValues(" + variableName + ", " + dblValue + ", " + unit + ")");
		throw new RuntimeException();
	}

	@Override
	public ShellResult executeShell(String commandLine, boolean wait) {
		System.out.println("NOT IMPLEMENTED executeShell(" + commandLine + ", " + wait + ")");
		throw new RuntimeException();
	}

	@Override
	public short insertELog(String technician, String log_entry, ELOG_TYPE engineFlag, boolean sendToMcParts) {
		System.out.println("NOT IMPLEMENTED insertELog(" + technician + ", " + log_entry + ", " + engineFlag + ", " + sendToMcParts + ")");
		throw new RuntimeException();
	}

	@Override
	public String getConnectionDescription() {
		System.out.println("NOT IMPLEMENTED getConnectionDescription()");
		throw new RuntimeException();
	}

	/**
	 * The single-argument form throws, while the overloads that take a time window or a date range
	 * return data.
	 */
	@Override
	public ChannelValues[] getHistoryData(String[] variableName) {
		System.out.println("NOT IMPLEMENTED getHistoryData(" + variableName + ")");
		throw new RuntimeException();
	}
	
	@Override
	public void addCyflexListener(String eventName, CyflexListener listener) {
		System.out.println("NOT IMPLEMENTED addCyflexListener(" + eventName + ", " + listener + ")");
		throw new RuntimeException();
	}

	@Override
	public void removeCyflexListener(CyflexListener listener) {
		System.out.println("NOT IMPLEMENTED removeCyflexListener(" + listener + ")");
		throw new RuntimeException();
	}

	@Override
	public void cyflexEventReceived(CyflexEvent event) {
		System.out.println("NOT IMPLEMENTED cyflexEventReceived(" + event + ")");
		throw new RuntimeException();
	}

	@Override
	public boolean eventExists(String eventName) {
		System.out.println("NOT IMPLEMENTED eventExists(" + eventName + ")");
		throw new RuntimeException();
	}
	
	/**
	 * Every getErrorLog overload throws; readELog below is the log reader that returns data.
	 */
	@Override
	public CyflexErrorMessage[] getErrorLog() {
		System.out.println("NOT IMPLEMENTED getErrorLog()");
		throw new RuntimeException();
	}

	@Override
	public CyflexErrorMessage[] getErrorLog(Date startTime, Date endTime) {
		System.out.println("NOT IMPLEMENTED getErrorLog(" + startTime + ", " + endTime +")");
		throw new RuntimeException();
	}

	@Override
	public CyflexErrorMessage[] getErrorLog(short numEntries) {
		System.out.println("NOT IMPLEMENTED getErrorLog(" + numEntries + ")");
		throw new RuntimeException();
	}

	@Override
	public void addStatusListener(CyflexListener listener) {
		System.out.println("NOT IMPLEMENTED addStatusListener(" + listener + ")");
		throw new RuntimeException();
	}

	@Override
	public void removeStatusListener(CyflexListener listener) {
		System.out.println("NOT IMPLEMENTED removeStatusListener(" + listener + ")");
		throw new RuntimeException();
	}

	@Override
	public void statusChanged(String event) {
		System.out.println("NOT IMPLEMENTED statusChanged(" + event + ")");
		throw new RuntimeException();
	}

	/**
	 * Throws even after a successful connectConnectionServer(site, testCell), so connection state
	 * cannot be queried here.
	 */
	@Override
	public boolean isConnected() {
		System.out.println("NOT IMPLEMENTED isConnected()");
		throw new RuntimeException();
	}

	@Override
	public boolean isSystemRunning() {
		System.out.println("NOT IMPLEMENTED isSystemRunning()");
		throw new RuntimeException();
	}

	@Override
	public boolean isTestArticleRunning() {
		System.out.println("NOT IMPLEMENTED isTestArticleRunning()");
		throw new RuntimeException();
	}

	@Override
	public double[] getSharedBuffer(String bufferName, int numDataPoints) {
		System.out.println("NOT IMPLEMENTED getSharedBuffer(" + bufferName + ", " + numDataPoints + ")");
		throw new RuntimeException();
	}

	@Override
	public boolean setEvent(String eventName) {
		System.out.println("NOT IMPLEMENTED setEvent(" + eventName + ")");
		throw new RuntimeException();
	}

	@Override
	public boolean setEvent(String eventName, String message) {
		System.out.println("NOT IMPLEMENTED setEvent(" + eventName + ", " + message + ")");
		throw new RuntimeException();
	}
		
	/* Supported operations: return fake data derived from the inputs and the connected site/test cell. */
	@Override
	public int setMSUMetaData(String valueType, String value, String user, String comment) {
		// Sums hashCodes, so equal arguments always give the same int, and overflow just wraps.
		// value does not enter the sum, and a null valueType, user or comment throws
		// NullPointerException.
		return valueType.hashCode() + user.hashCode() + comment.hashCode();
	}
	
	@Override
	public int setMSUState(String superStateName, String subStateName, String newState, int priority, String userId,
			String comments, String workOrderFlag) {
		// Adds priority directly to the string hashes, so raising priority by 5 raises the result
		// by exactly 5.
		return superStateName.hashCode() + subStateName.hashCode() + newState.hashCode() + priority + userId.hashCode() + comments.hashCode() + workOrderFlag.hashCode();
	}
	
	@Override
	public int addElogEntry(String entry, String userId) {
		// Deterministic result: the sum of the entry and userId hashes.
		return entry.hashCode() + userId.hashCode();
	}
	
	/**
	 * Empty until connectConnectionServer(site, testCell) runs. getUnits({"rpm"}) before then
	 * returns "rpm___UNIT", with three underscores where the site and cell would be.
	 */
	private String site = "";
	private String testCell = "";
	
	@Override
	public boolean connectConnectionServer(String site, String testCell) throws CyFlexException {
		// KILL for both arguments ends the whole JVM with status 0 before any state changes.
		if ("KILL".equals(site) && "KILL".equals(testCell)) {
			System.exit(0);
		}
		
		// Both values are stored even when the pair is rejected below, so later calls use them
		// anyway.
		this.site = site;
		this.testCell = testCell;
				
		// Only site CTC with cell 101 or 102 reports success; CTC/103, for example, returns false.
		return "CTC".equals(site) && ("101".equals(testCell) || "102".equals(testCell)); 
	}
	
	@Override
	public String[] getUnits(String[] variableName) {		
		// Writes into the caller's array and returns that same array. After connecting to CTC/101,
		// {"rpm"} becomes {"rpm_CTC_101_UNIT"}. A null element becomes "null_CTC_101_UNIT" through
		// string concatenation.
		for (int i = 0; i < variableName.length; i++) {
			variableName[i] = variableName[i] + "_" + site + "_" + testCell + "_UNIT";
		}
		return variableName;
	}
	
	@Override
	public String[] getValuesString(String[] variableName) {
		for (int i = 0; i < variableName.length; i++) {
			// down_code, matched in any letter case, gives "0" for cell 101 and "1" for every
			// other cell, the empty one included.
			if ("down_code".equalsIgnoreCase(variableName[i])) {
				variableName[i] = "101".equals(testCell) ? "0" : "1";
			} else {
				// Other names get the _VALUE suffix in place, so after CTC/102 "rpm" becomes
				// "rpm_CTC_102_VALUE".
				variableName[i] = variableName[i] + "_" + site + "_" + testCell + "_VALUE";
			}
		}
		return variableName;
	}
	
	@Override
	public String[] getValueUnits(String[] variableName) {
		for (int i = 0; i < variableName.length; i++) {
			// Same in-place rewrite as getUnits, but with the _VALUE_UNIT suffix.
			variableName[i] = variableName[i] + "_" + site + "_" + testCell + "_VALUE_UNIT";
		}
		return variableName;
	}
	
	@Override
	public String[] getVariableNames(short variableType) {
		// The short argument is used as a count, with negatives clamped to zero. After CTC/102, 3
		// yields CTC_102_variable_0 through CTC_102_variable_2.
		String[] variableNames = new String[Math.max(variableType,0)];
		for (int i = 0; i < variableNames.length; i++) {
			variableNames[i] = site + "_" + testCell + "_variable_" + i; 
		}
		return variableNames;
	}
	
	@Override
	public String[] readELog(Date startTime, Date endTime) {
		// Always two entries, with the dates turned into text by Date.toString, so a null date
		// appears as "null".
		return new String[] {"elog 1 " + site + "_" + testCell + " " + startTime, "elog 2 " + site + "_" + testCell + " " + endTime};
	}
	
	@Override
	public String[] readELog(short numEntries) {
		// Negative counts give an empty array; 2 after CTC/101 gives "elog 0 CTC_101" and "elog 1
		// CTC_101".
		String[] elogs = new String[Math.max(numEntries, 0)];
		for (int i = 0; i < elogs.length; i++) {
			elogs[i] = "elog " + i + " " + site + "_" + testCell;
		}
		return elogs;
	}
	
	@Override
	public ChannelValues[] getHistoryDataInterp(String[] variableName, double timeWindow, double interval) {
		// The names are only counted, never read. Each element gets t = {timeWindow} and x =
		// {interval}.
		ChannelValues[] channelValues = new ChannelValues[variableName.length];
		for (int i = 0; i < channelValues.length; i++) {
			channelValues[i] = new ChannelValues();
			channelValues[i].t = new double[]{timeWindow};
			channelValues[i].x = new double[]{interval};
			// The index becomes data_type through a short cast, which wraps to negative past 32767
			// names.
			channelValues[i].data_type = (short) i;
		}
		return channelValues;
	}
	
	@Override
	public ChannelValues[] getHistoryDataInterp(String[] variableName, Date startTime, Date endTime, double interval) {
		// Both dates are ignored. Interval 0.5 gives t = {0.5} and x = {1.0}.
		ChannelValues[] channelValues = new ChannelValues[variableName.length];
		for (int i = 0; i < channelValues.length; i++) {
			channelValues[i] = new ChannelValues();
			channelValues[i].t = new double[]{interval};
			channelValues[i].x = new double[]{2 * interval};
			channelValues[i].data_type = (short) i;
		}
		return channelValues;
	}
	
	@Override
	public ChannelValues[] getHistoryData(String[] variableName, double timeWindow) {
		// x is twice t, so a timeWindow of 10 gives t = {10.0} and x = {20.0}.
		ChannelValues[] channelValues = new ChannelValues[variableName.length];
		for (int i = 0; i < channelValues.length; i++) {
			channelValues[i] = new ChannelValues();
			channelValues[i].t = new double[]{timeWindow};
			channelValues[i].x = new double[]{2 * timeWindow};
			channelValues[i].data_type = (short) i;
		}
		return channelValues;
	}
	
	@Override
	public ChannelValues[] getHistoryData(String[] variableName, Date startTime, Date endTime) {
		// The same fixed three-point series for every name, whatever dates are passed.
		ChannelValues[] channelValues = new ChannelValues[variableName.length];
		for (int i = 0; i < channelValues.length; i++) {
			channelValues[i] = new ChannelValues();
			channelValues[i].t = new double[]{0.1, 0.2, 0.3};
			channelValues[i].x = new double[]{0.4, 0.5, 0.6};
			channelValues[i].data_type = (short) i;
		}
		return channelValues;
	}
}
