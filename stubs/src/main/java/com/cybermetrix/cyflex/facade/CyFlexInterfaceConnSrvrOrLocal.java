/*
 * Every connect overload and isConnected answer false, and each other override throws the
 * IllegalStateException that notConnected builds. Code that checks isConnected or a connect result
 * before other calls therefore never reaches a throwing method. Code that skips that check fails
 * on its first data, history, log, event or listener call.
 */
package com.cybermetrix.cyflex.facade;

import com.cybermetrix.cyflex.utilities.CyflexErrorMessage;
import com.cybermetrix.cyflex.utilities.CyflexEvent;
import com.cybermetrix.cyflex.utilities.CyflexListener;
import com.cybermetrix.cyflex.utilities.ShellResult;

import java.util.Date;

/**
 * Stand-in for the control system API's connection to the connection server or the local cell.
 * No cell can be reached here: every connect answers false, and every other call throws.
 */
public class CyFlexInterfaceConnSrvrOrLocal extends AbstractCyflexInterface {

	private static IllegalStateException notConnected() {
		return new IllegalStateException("No test cell can be reached from this machine");
	}

	@Override public boolean connectConnectionServer() { return false; }
	@Override public boolean connectConnectionServer(String hostName) { return false; }
	@Override public boolean connectConnectionServer(String site, String testCell) { return false; }
	@Override public boolean isConnected() { return false; }

	@Override public boolean getSharedBuffer2(String bufferName, int index, double[] status_values, double[] localBuffer) { throw notConnected(); }
	@Override public void setVariableNames(String[] variableName) { throw notConnected(); }
	@Override public String[] getUnits() { throw notConnected(); }
	@Override public String[] getUnits(String[] variableName) { throw notConnected(); }
	@Override public String[] getValuesString() { throw notConnected(); }
	@Override public String[] getValuesString(String[] variableName) { throw notConnected(); }
	@Override public double[] getValuesDouble(String[] variableName) { throw notConnected(); }
	@Override public double[] getValuesDouble() { throw notConnected(); }
	@Override public DetailedVariableValue[] getValuesDetailed(String[] variableName) { throw notConnected(); }
	@Override public DetailedVariableValue[] getValuesDetailed() { throw notConnected(); }
	@Override public String[] getValueUnits() { throw notConnected(); }
	@Override public String[] getValueUnits(String[] variableName) { throw notConnected(); }
	@Override public String[] getVariableNames(SM_VARI_TYPE variableType) { throw notConnected(); }
	@Override public String[] getVariableNames(short variableType) { throw notConnected(); }
	@Override public VariableAttributes[] getVariableAttributes(short variableType) { throw notConnected(); }
	@Override public VariableAttributes[] getVariableAttributes(SM_VARI_TYPE variableType) { throw notConnected(); }
	@Override public VariableAttributes[] getVariableAttributes(String[] variableName) { throw notConnected(); }
	@Override public boolean setValues(String[] variableName, String[] value) { throw notConnected(); }
	@Override public boolean setValues(String[] variableName, double[] dblValue, String[] unit) { throw notConnected(); }
	@Override public ShellResult executeShell(String commandLine, boolean wait) { throw notConnected(); }
	@Override public short insertELog(String technician, String log_entry, ELOG_TYPE engineFlag, boolean sendToMcParts) { throw notConnected(); }
	@Override public String getConnectionDescription() { throw notConnected(); }
	@Override public ChannelValues[] getHistoryData(String[] variableName) { throw notConnected(); }
	@Override public ChannelValues[] getHistoryData(String[] variableName, double timeWindow) { throw notConnected(); }
	@Override public ChannelValues[] getHistoryData(String[] variableName, Date startTime, Date endTime) { throw notConnected(); }
	@Override public ChannelValues[] getHistoryDataInterp(String[] variableName, double timeWindow, double interval) { throw notConnected(); }
	@Override public ChannelValues[] getHistoryDataInterp(String[] variableName, Date startTime, Date endTime, double interval) { throw notConnected(); }
	@Override public void addCyflexListener(String eventName, CyflexListener listener) { throw notConnected(); }
	@Override public void removeCyflexListener(CyflexListener listener) { throw notConnected(); }
	@Override public void cyflexEventReceived(CyflexEvent event) { throw notConnected(); }
	@Override public boolean eventExists(String eventName) { throw notConnected(); }
	@Override public CyflexErrorMessage[] getErrorLog() { throw notConnected(); }
	@Override public CyflexErrorMessage[] getErrorLog(Date startTime, Date endTime) { throw notConnected(); }
	@Override public CyflexErrorMessage[] getErrorLog(short numEntries) { throw notConnected(); }
	@Override public void addStatusListener(CyflexListener listener) { throw notConnected(); }
	@Override public void removeStatusListener(CyflexListener listener) { throw notConnected(); }
	@Override public void statusChanged(String event) { throw notConnected(); }
	@Override public boolean isSystemRunning() { throw notConnected(); }
	@Override public boolean isTestArticleRunning() { throw notConnected(); }
	@Override public double[] getSharedBuffer(String bufferName, int numDataPoints) { throw notConnected(); }
	@Override public boolean setEvent(String eventName) { throw notConnected(); }
	@Override public boolean setEvent(String eventName, String message) { throw notConnected(); }
	@Override public int setMSUMetaData(String valueType, String value, String user, String comment) { throw notConnected(); }
	@Override public int setMSUState(String superStateName, String subStateName, String newState, int priority, String userId, String comments, String workOrderFlag) { throw notConnected(); }
	@Override public int addElogEntry(String entry, String userId) { throw notConnected(); }
	@Override public String[] readELog(Date startTime, Date endTime) { throw notConnected(); }
	@Override public String[] readELog(short numEntries) { throw notConnected(); }
}
