/*
 * Declares the calls that the REST code makes on a cell connection. As an interface it has no
 * bodies, so nothing here shows how the real API answers, fails or checks its arguments.
 */
package com.cybermetrix.cyflex.facade;

import com.cybermetrix.cyflex.utilities.CyflexErrorMessage;
import com.cybermetrix.cyflex.utilities.CyflexEvent;
import com.cybermetrix.cyflex.utilities.CyflexListener;
import com.cybermetrix.cyflex.utilities.ShellResult;

import java.util.Date;

/**
 * Stand-in for the test cell control system's API (a host that can't be had here): the members
 * that the project's code calls or overrides.
 */
public interface CyFlexInterface {
	boolean connectConnectionServer() throws CyFlexException;
	boolean connectConnectionServer(String hostName) throws CyFlexException;
	boolean connectConnectionServer(String site, String testCell) throws CyFlexException;
	boolean getSharedBuffer2(String bufferName, int index, double[] status_values, double[] localBuffer);
	void setVariableNames(String[] variableName);
	String[] getUnits();
	String[] getUnits(String[] variableName);
	String[] getValuesString();
	String[] getValuesString(String[] variableName);
	double[] getValuesDouble(String[] variableName);
	double[] getValuesDouble();
	DetailedVariableValue[] getValuesDetailed(String[] variableName);
	DetailedVariableValue[] getValuesDetailed();
	String[] getValueUnits();
	String[] getValueUnits(String[] variableName);
	String[] getVariableNames(SM_VARI_TYPE variableType);
	String[] getVariableNames(short variableType);
	VariableAttributes[] getVariableAttributes(short variableType);
	VariableAttributes[] getVariableAttributes(SM_VARI_TYPE variableType);
	VariableAttributes[] getVariableAttributes(String[] variableName);
	boolean setValues(String[] variableName, String[] value);
	boolean setValues(String[] variableName, double[] dblValue, String[] unit);
	ShellResult executeShell(String commandLine, boolean wait);
	short insertELog(String technician, String log_entry, ELOG_TYPE engineFlag, boolean sendToMcParts);
	String getConnectionDescription();
	ChannelValues[] getHistoryData(String[] variableName);
	ChannelValues[] getHistoryData(String[] variableName, double timeWindow);
	ChannelValues[] getHistoryData(String[] variableName, Date startTime, Date endTime);
	ChannelValues[] getHistoryDataInterp(String[] variableName, double timeWindow, double interval);
	ChannelValues[] getHistoryDataInterp(String[] variableName, Date startTime, Date endTime, double interval);
	void addCyflexListener(String eventName, CyflexListener listener);
	void removeCyflexListener(CyflexListener listener);
	void cyflexEventReceived(CyflexEvent event);
	boolean eventExists(String eventName);
	CyflexErrorMessage[] getErrorLog();
	CyflexErrorMessage[] getErrorLog(Date startTime, Date endTime);
	CyflexErrorMessage[] getErrorLog(short numEntries);
	void addStatusListener(CyflexListener listener);
	void removeStatusListener(CyflexListener listener);
	void statusChanged(String event);
	boolean isConnected();
	boolean isSystemRunning();
	boolean isTestArticleRunning();
	double[] getSharedBuffer(String bufferName, int numDataPoints);
	boolean setEvent(String eventName);
	boolean setEvent(String eventName, String message);
	int setMSUMetaData(String valueType, String value, String user, String comment);
	int setMSUState(String superStateName, String subStateName, String newState, int priority, String userId,
			String comments, String workOrderFlag);
	int addElogEntry(String entry, String userId);
	String[] readELog(Date startTime, Date endTime);
	String[] readELog(short numEntries);
}
