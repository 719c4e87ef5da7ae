package com.elmelix.cyflex.rest_api.endpoints;

import com.elmelix.cyflex.rest_api.LogbookResource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Base of the logbook's database endpoints: runs the subclass's query on a new connection and
 * keeps any failure as the error message.
 */
public abstract class DatabaseEndpoint {

	private final String[] generatedKeyColumns;
	private String errorMessage;

	protected DatabaseEndpoint() {
		this(null);
	}

	/**
	 * For updates, the generated keys are asked for by these column names, or with
	 * RETURN_GENERATED_KEYS when there are none.
	 */
	protected DatabaseEndpoint(String[] generatedKeyColumns) {
		this.generatedKeyColumns = generatedKeyColumns;
	}

	public static boolean isValid(Integer value) {
		return value != null;
	}

	public static boolean isValid(String value) {
		return value != null && !value.isEmpty();
	}

	public static boolean isValid(List<?> values) {
		return values != null && !values.isEmpty();
	}

	public static boolean isSqlite(Connection connection) throws SQLException {
		return connection.getMetaData().getDatabaseProductName().toLowerCase().contains("sqlite");
	}

	/**
	 * A new formatter each call, as SimpleDateFormat is not thread-safe.
	 */
	public static SimpleDateFormat getDateFormatter() {
		return new SimpleDateFormat(LogbookResource.properties.getDateFormatString());
	}

	protected String getSchema() {
		return LogbookResource.properties.getSchema();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns null, after setting the error message, when the request can't be queried.
	 */
	protected abstract String getQuery();

	protected abstract void setInputs(PreparedStatement query, Connection connection) throws Exception;

	/**
	 * Receives the generated keys for updates, the query's rows otherwise.
	 */
	protected abstract void processResults(Connection connection, ResultSet rs) throws Exception;

	protected boolean isUpdate() {
		return false;
	}

	protected void executeQuery() {
		String sql = getQuery();
		if (sql == null) {
			return;
		}

		try (Connection connection = LogbookResource.getConnection();
				PreparedStatement query = !isUpdate() ? connection.prepareStatement(sql)
						: generatedKeyColumns != null ? connection.prepareStatement(sql, generatedKeyColumns)
						: connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {

			setInputs(query, connection);

			ResultSet rs;
			if (isUpdate()) {
				query.executeUpdate();
				rs = query.getGeneratedKeys();
			} else {
				rs = query.executeQuery();
			}

			try (rs) {
				processResults(connection, rs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			setErrorMessage("Transaction resulted in error : " + ex.getMessage());
		}
	}
}
