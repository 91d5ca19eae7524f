/*
 * Loads SQL scripts from the app's assets folder db_sqls and splits them into single statement
 * strings. Each of the three loaders builds a file name from the table name: name_create.sql,
 * name_data.sql, or name_upgrade_old_new.sql for a version pair. It opens the asset, hands the
 * stream to readStatements and closes it. Any failure is logged and gives null.
 */
package com.selnevio.music.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.wcc.framework.log.NLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SQLiteHelper {
	/**
	 * Trims each line and skips blank lines and lines starting with -- or ##. It joins the lines
	 * of one statement with a single space and closes the statement when a trimmed line ends in
	 * ';', keeping the semicolon. For example, "CREATE TABLE t (" followed by "id INTEGER);"
	 * becomes "CREATE TABLE t ( id INTEGER);". A ';' in the middle of a line does not split. Text
	 * after the last ';' is dropped, and the method returns null when it finds no statement.
	 */
	public static List<String> readStatements(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		List<String> statements = null;
		StringBuilder builder = null;
		boolean newStatement = true;
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				break;
			}
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith("--") || line.startsWith("##")) {
				continue;
			}
			if (newStatement) {
				builder = new StringBuilder();
			} else {
				builder.append(" ");
			}
			newStatement = false;
			builder.append(line);
			if (line.endsWith(";")) {
				String stmt = builder.toString();
				if (statements == null) {
					statements = new ArrayList<String>();
				}
				statements.add(stmt);
				builder = null;
				newStatement = true;
			}
		}
		return statements;
	}

	public static List<String> loadCreateStatements(Context context, String name) {
		List<String> statements = null;
		AssetManager manager = context.getAssets();
		// For the name "song" this gives "db_sqls/song_create.sql".
		String sqlPath = String.format(Locale.US, "%s/%s_create.sql", getSqlDirectory(), name);
		InputStream in = null;
		try {
			in = manager.open(sqlPath);
			statements = readStatements(in);
		} catch (Exception e) {
			NLog.printStackTrace(e);
		} finally {
			if (in != null) {
				try {
					// Errors on close are ignored, so the statements already read are still
					// returned.
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return statements;
	}

	public static List<String> loadDataStatements(Context context, String name) {
		List<String> statements = null;
		AssetManager manager = context.getAssets();
		String sqlPath = String.format(Locale.US, "%s/%s_data.sql", getSqlDirectory(), name);
		InputStream in = null;
		try {
			in = manager.open(sqlPath);
			statements = readStatements(in);
		} catch (Exception e) {
			NLog.printStackTrace(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return statements;
	}

	public static List<String> loadUpgradeStatements(Context context, String name, int oldVersion, int newVersion) {
		List<String> statements = null;
		AssetManager manager = context.getAssets();
		// Old version 1 and new version 2 give "db_sqls/song_upgrade_1_2.sql", so each exact
		// version pair needs its own file.
		String sqlPath = String.format(Locale.US, "%s/%s_upgrade_%d_%d.sql", getSqlDirectory(), name, oldVersion, newVersion);
		InputStream in = null;
		try {
			in = manager.open(sqlPath);
			statements = readStatements(in);
		} catch (Exception e) {
			NLog.printStackTrace(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return statements;
	}


	private static String getSqlDirectory() {
		return "db_sqls";
	}
}
