/*
 * Declares the Room database whose single accessor yields the OnlineDataSource data-access object.
 */
package pl.cysavo.tools.onlineinfo.database;

import androidx.room.RoomDatabase;

import app.onlinedata.OnlineDataSource;

public abstract class OnlineDataInfoDatabase extends RoomDatabase {
	public abstract OnlineDataSource getOnlineDataInfoDao();
}
