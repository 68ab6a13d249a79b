/*
 * Opens the SQLite web cache database through ORMLite and offers static helpers that read and
 * write WebCacheData rows by url. Each static call gets the helper from OpenHelperManager for the
 * given context, and the helper keeps one DAO for its whole lifetime.
 */
package com.evdatra.cassiopeia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class WebCacheORMHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "parsec_webcache.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops the cache table
	 * with all its rows and creates it again.
	 */
	private static final int DATABASE_VERSION = 3;

	private Dao<WebCacheData, String> webdao;

	public WebCacheORMHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					WebCacheData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, so a missing table does not stop the recreate step.
			TableUtils.dropTable(connectionSource, WebCacheData.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the DAO cannot be created, and both public helpers check for that.
	 */
	private static Dao<WebCacheData, String> getWebDao(Context ctx) {
		WebCacheORMHelper helper = OpenHelperManager
				.getHelper(ctx, WebCacheORMHelper.class);
		Dao<WebCacheData, String> webdao = null;
		try {
			webdao = helper.getWebdao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return webdao;
	}

	/**
	 * Returns null when no row has this id, the DAO cannot be created or the query fails.
	 */
	public static WebCacheData getWebContent(Context ctx, String id) {
		Dao<WebCacheData, String> dao = getWebDao(ctx);
		WebCacheData data = null;
		if (dao == null)
			return data;
		try {
			data = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Returns 2 when created, 1 when updated, 0 when neither, and -1 when the DAO cannot be created
	 * or on SQLException.
	 */
	public static int saveWebContent(Context ctx, WebCacheData wd) {
		  int status = -1;
		Dao<WebCacheData, String> dao = getWebDao(ctx);
		if (dao == null)
			return status;
		try {
		 // createOrUpdate matches rows on url, the id field.
		 Dao.CreateOrUpdateStatus status_d= dao.createOrUpdate(wd);
		 if (status_d.isCreated()){
			 status = 2;
		 }else if(status_d.isUpdated()){
			 status = 1;
		 }else{
			 status = 0;
		 }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Builds the DAO on first use and reuses it afterwards.
	 */
	private Dao<WebCacheData, String> getWebdao() throws SQLException {
		if (webdao == null) {
			webdao = getDao(WebCacheData.class);
		}
		return webdao;
	}
	
	@Override
	public void close() {
		super.close();
	}
	
}
