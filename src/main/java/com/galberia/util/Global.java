/*
 * Shared constants naming the database and its table.
 */
package com.galberia.util;

public class Global {
	// 数据库名(库名)
	public static final String  DB_NAME="order2";
	// 数据表名(表名)
	public static final String TABEL_NAME="order1";
}
