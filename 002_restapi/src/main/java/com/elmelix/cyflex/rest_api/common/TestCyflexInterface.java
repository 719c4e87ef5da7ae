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

	private String site = "";
	private String testCell = "";

	public boolean getSharedBuffer2(String bufferName, int numDataPoints, double status[],
			double localBuffer[]) {
		System.out.println("NOT IMPLEMENTED getSharedBuffer2("+bufferName+", "+numDataPoints+", "+status+", "+localBuffer+")");
		throw new RuntimeException();
	}

	public void setVariableNames(String[] variableName) {
		System.out.println("NOT IMPLEMENTED setVariableNames("+variableName+")");
		throw new RuntimeException();
	}

	public double[] getValuesDouble(String[] variableName) {
		System.out.println("NOT IMPLEMENTED getValuesDouble("+variableName+")");
		throw new RuntimeException();
	}

	public double[] getValuesDouble() {
		System.out.println("NOT IMPLEMENTED getValuesDouble()");
		throw new RuntimeException();
	}

	public DetailedVariableValue[] getValuesDetailed(String[] variableName) {
		System.out.println("NOT IMPLEMENTED getValuesDetailed("+variableName+")");
		throw new RuntimeException();
	}

	public DetailedVariableValue[] getValuesDetailed() {
		System.out.println("NOT IMPLEMENTED getValuesDetailed()");
		throw new RuntimeException();
	}

	public VariableAttributes[] getVariableAttributes(short varType) {
		System.out.println("NOT IMPLEMENTED getVariableAttributes("+varType+")");
		throw new RuntimeException();
	}

	public VariableAttributes[] getVariableAttributes(SM_VARI_TYPE varType) {
		System.out.println("NOT IMPLEMENTED getVariableAttributes("+varType+")");
		throw new RuntimeException();
	}

	public VariableAttributes[] getVariableAttributes(String[] variableName) {
		System.out.println("NOT IMPLEMENTED getVariableAttributes("+variableName+")");
		throw new RuntimeException();
	}

	public boolean setValues(String[] variableName, String[] value) {
		System.out.println("NOT IMPLEMENTED setValues("+variableName+", "+value+")");
		throw new RuntimeException();
	}

	public boolean setValues(String[] variableName, double[] value, String[] unit) {
		System.out.println("NOT IMPLEMENTED setValues("+variableName+", "+value+", "+unit+")");
		throw new RuntimeException();
	}

	public ShellResult executeShell(String cmd, boolean waitForExit) {
		System.out.println("NOT IMPLEMENTED executeShell("+cmd+", "+waitForExit+")");
		throw new RuntimeException();
	}

	public short insertELog(String user, String message, ELOG_TYPE type, boolean redirect) {
		System.out.println("NOT IMPLEMENTED insertELog("+user+", "+message+", "+type+", "+redirect+")");
		throw new RuntimeException();
	}

	public String getConnectionDescription() {
		System.out.println("NOT IMPLEMENTED getConnectionDescription()");
		throw new RuntimeException();
	}

	public void addCyflexListener(String channelName, CyflexListener listener) {
		System.out.println("NOT IMPLEMENTED addCyflexListener("+channelName+", "+listener+")");
		throw new RuntimeException();
	}
	public void removeCyflexListener(CyflexListener listener) {
		System.out.println("NOT IMPLEMENTED removeCyflexListener("+listener+")");
		throw new RuntimeException();
	}
	public void cyflexEventReceived(CyflexEvent evt) {
		System.out.println("NOT IMPLEMENTED cyflexEventReceived("+evt+")");
		throw new RuntimeException();
	}
	public boolean eventExists(String channelName) {
		System.out.println("NOT IMPLEMENTED eventExists("+channelName+")");
		throw new RuntimeException();
	}

	public CyflexErrorMessage[] getErrorLog() {
		System.out.println("NOT IMPLEMENTED getErrorLog()");
		throw new RuntimeException();
	}

	public CyflexErrorMessage[] getErrorLog(java.util.Date startDTG, java.util.Date endDTG) {
		System.out.println("NOT IMPLEMENTED getErrorLog("+startDTG+", "+endDTG+")");
		throw new RuntimeException();
	}

	public CyflexErrorMessage[] getErrorLog(short numMinutes) {
		System.out.println("NOT IMPLEMENTED getErrorLog("+numMinutes+")");
		throw new RuntimeException();
	}

	public void addStatusListener(CyflexListener listener) {
		System.out.println("NOT IMPLEMENTED addStatusListener("+listener+")");
		throw new RuntimeException();
	}

	public void removeStatusListener(CyflexListener listener) {
		System.out.println("NOT IMPLEMENTED removeStatusListener("+listener+")");
		throw new RuntimeException();
	}

	public void statusChanged(String status) {
		System.out.println("NOT IMPLEMENTED statusChanged("+status+")");
		throw new RuntimeException();
	}

	public boolean isConnected() {
		System.out.println("NOT IMPLEMENTED isConnected()");
		throw new RuntimeException();
	}

	public boolean isSystemRunning() {
		System.out.println("NOT IMPLEMENTED isSystemRunning()");
		throw new RuntimeException();
	}

	public boolean isTestArticleRunning() {
		System.out.println("NOT IMPLEMENTED isTestArticleRunning()");
		throw new RuntimeException();
	}

	public double[] getSharedBuffer(String sharedBufferName, int bufferLength) {
		System.out.println("NOT IMPLEMENTED getSharedBuffer("+sharedBufferName+", "+bufferLength+")");
		throw new RuntimeException();
	}

	public boolean setEvent(String eventName) {
		System.out.println("NOT IMPLEMENTED setEvent("+eventName+")");
		throw new RuntimeException();
	}

	public boolean setEvent(String eventName, String eventData) {
		System.out.println("NOT IMPLEMENTED setEvent("+eventName+", "+eventData+")");
		throw new RuntimeException();
	}

	public int setMSUMetaData(String type, String data, String customer, String team) {
		// The result is the sum of string hash codes, so it depends only on the inputs and may
		// overflow or be negative. data is not part of the sum, and a null type, customer or team
		// throws NullPointerException.
		return type.hashCode()+customer.hashCode()+team.hashCode();
	}

	public int setMSUState(String state, String subState, String offset, int paramValue, String param, String strict, String setter) {
		// Each string argument must be non-null. paramValue is added as-is, and the int sum wraps
		// around on overflow.
		return state.hashCode()+subState.hashCode()+offset.hashCode()+paramValue+param.hashCode()+strict.hashCode()+setter.hashCode();
	}

	/**
	 * Returns the same value for the same message and user, which lets a caller check that both
	 * were passed through.
	 */
	public int addElogEntry(String message, String user) {
		return message.hashCode()+user.hashCode();
	}

	public boolean connectConnectionServer()
			throws CyFlexException {
		System.out.println("NOT IMPLEMENTED connectConnectionServer()");
		throw new CyFlexException();
	}

	public boolean connectConnectionServer(String connectString)
			throws CyFlexException {
		System.out.println("NOT IMPLEMENTED connectConnectionServer("+connectString+")");
		throw new CyFlexException();
	}

	@Override
	public boolean connectConnectionServer(String site, String testCell) throws CyFlexException {
		// Passing "KILL" as both site and test cell ends the whole JVM with status 0 before any
		// state is stored, so this pair must never be used as a real connection target.
		if ("KILL".equals(site) && "KILL".equals(testCell)){
			System.exit(0);
		}
		this.site = site;
		this.testCell = testCell;
		// Site and test cell are stored even when the result is false, so later calls build their
		// strings from the last pair given, accepted or not. Only site "CTC" with test cell "101"
		// or "102" reports a successful connection.
		return "CTC".equals(site) && ("101".equals(testCell)||"102".equals(testCell));
	}

	public String[] getUnits() {
		System.out.println("NOT IMPLEMENTED getUnits()");
		throw new RuntimeException();
	}

	/**
	 * Like getValuesString, this rewrites the given array in place and returns it. "rpm" at
	 * CTC/102 becomes "rpm_CTC_102_UNIT".
	 */
	public String[] getUnits(String[] variableName) {
		for (int i=0;i<variableName.length;i++){
			variableName[i] = variableName[i]+"_"+site+"_"+testCell+"_UNIT";
		}
		return variableName;
	}

	public String[] getValuesString() {
		System.out.println("NOT IMPLEMENTED getValuesString()");
		throw new RuntimeException();
	}

	/**
	 * Overwrites the caller's array element by element and returns that same array, so the input
	 * names are lost afterwards. A null array throws NullPointerException, and an empty one comes
	 * back empty.
	 */
	public String[] getValuesString(String[] variableName) {
		for (int i=0;i<variableName.length;i++){
			if ("down_code".equalsIgnoreCase(variableName[i])){
				// "down_code" is matched case-insensitively and is replaced by a status rather
				// than a name: "0" when the test cell is "101", "1" for any other cell, including
				// "102" and before any connection.
				variableName[i] = "101".equals(testCell) ? "0":"1";
			}else{
				// For example, "speed" with site "CTC" and cell "101" becomes
				// "speed_CTC_101_VALUE". Before any connection, site and cell are empty, giving
				// "speed___VALUE".
				variableName[i] = variableName[i]+"_"+site+"_"+testCell+"_VALUE";
			}
		}
		return variableName;
	}

	public String[] getValueUnits() {
		System.out.println("NOT IMPLEMENTED getValueUnits()");
		throw new RuntimeException();
	}

	/**
	 * Rewrites the given array in place. The suffix "_VALUE_UNIT" keeps these results distinct
	 * from those of getUnits and getValuesString.
	 */
	public String[] getValueUnits(String[] variableName) {
		for (int i=0;i<variableName.length;i++){
			variableName[i] = variableName[i]+"_"+site+"_"+testCell+"_VALUE_UNIT";
		}
		return variableName;
	}

	public String[] getVariableNames(SM_VARI_TYPE varType) {
		System.out.println("NOT IMPLEMENTED getVariableNames("+varType+")");
		throw new RuntimeException();
	}

	public String[] getVariableNames(short varType) {
		// varType is used as a count, not as a type code. Negative values give an empty array
		// instead of NegativeArraySizeException; for example, 3 yields the names with indices 0, 1
		// and 2.
		String[] variableNames = new String[Math.max(varType,0)];
		for (int i=0;i<variableNames.length;i++){
			variableNames[i] = site+"_"+testCell+"_variable_"+i;
		}
		return variableNames;
	}

	public String[] readELog(java.util.Date fromDate, java.util.Date toDate) {
		// Always returns exactly two entries, whatever the range. A null date is printed as the
		// text "null" rather than rejected.
		return new String[]{"elog 1 "+site+"_"+testCell+" "+fromDate,"elog 2 "+site+"_"+testCell+" "+toDate};
	}

	public String[] readELog(short numEntries) {
		// Negative counts are clamped to zero, giving an empty array. For example, 2 at CTC/101
		// gives "elog 0 CTC_101" and "elog 1 CTC_101".
		String[] elogs = new String[Math.max(numEntries, 0)];
		for (int i=0;i<elogs.length;i++){
			elogs[i] = "elog "+i+" "+site+"_"+testCell;
		}
		return elogs;
	}

	public ChannelValues[] getHistoryDataInterp(String[] tagNames,
			double numMinutes, double interpDecimationInMinutes) {
		// Builds one entry per tag name, and each entry holds a single sample. data_type is set to
		// the entry's index, so callers can check ordering. The cast to short wraps once there are
		// more than 32767 tags.
		ChannelValues[] channelValues = new ChannelValues[tagNames.length];
		for (int i=0;i<channelValues.length;i++){
			channelValues[i] = new ChannelValues();
			channelValues[i].t = new double[]{numMinutes};
			channelValues[i].x = new double[]{interpDecimationInMinutes};
			channelValues[i].data_type = (short)i;
		}
		return channelValues;
	}

	public ChannelValues[] getHistoryDataInterp(String[] tagNames, java.util.Date startDTG, java.util.Date endDTG, double interpDecimationInMinutes) {
		ChannelValues[] channelValues = new ChannelValues[tagNames.length];
		for (int i=0;i<channelValues.length;i++){
			channelValues[i] = new ChannelValues();
			// The start and end dates are ignored. t carries the decimation value and x carries
			// twice that value; for example, 0.5 gives t = {0.5} and x = {1.0}.
			channelValues[i].t = new double[]{interpDecimationInMinutes};
			channelValues[i].x = new double[]{2d*interpDecimationInMinutes};
			channelValues[i].data_type = (short)i;
		}
		return channelValues;
	}

	public ChannelValues[] getHistoryData(String[] tagNames, double numMinutes) {
		ChannelValues[] channelValues = new ChannelValues[tagNames.length];
		for (int i=0;i<channelValues.length;i++){
			channelValues[i] = new ChannelValues();
			channelValues[i].t = new double[]{numMinutes};
			// For example, numMinutes 10 gives t = {10.0} and x = {20.0} for every tag.
			channelValues[i].x = new double[]{2d*numMinutes};
			channelValues[i].data_type = (short)i;
		}
		return channelValues;
	}

	public ChannelValues[] getHistoryData(String[] tagNames, Date startDTG, Date endDTG) {
		ChannelValues[] channelValues = new ChannelValues[tagNames.length];
		for (int i=0;i<channelValues.length;i++){
			channelValues[i] = new ChannelValues();
			// Every tag gets the same fixed three-point series, whatever the dates passed in.
			channelValues[i].t = new double[]{0.1d, 0.2d, 0.3d};
			channelValues[i].x = new double[]{0.4d, 0.5d, 0.6d};
			channelValues[i].data_type = (short)i;
		}
		return channelValues;
	}

	public ChannelValues[] getHistoryData(String[] tagNames) {
		System.out.println("NOT IMPLEMENTED getHistoryData("+tagNames+")");
		throw new RuntimeException();
	}

}
