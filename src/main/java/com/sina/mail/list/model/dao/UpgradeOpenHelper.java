/*
 * Handles any schema version change by logging it, dropping the generated tables, rebuilding them
 * empty through onCreate, and then removing the onetimeCommand preference stored under
 * common_category.
 */
package com.sina.mail.list.model.dao;

import android.content.Context;
import android.util.Log;

import com.sina.lib.common.util.PrefsUtils;
import com.sina.mail.list.model.dao.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class UpgradeOpenHelper extends DaoMaster.DevOpenHelper {

    public UpgradeOpenHelper(Context context, String name) {
        super(context, name);
    }



    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // Passing true lets each table be dropped with IF EXISTS, so a table that is already gone
        // does not abort the upgrade.
        DaoMaster.dropAllTables(db, true);

        onCreate(db);

        PrefsUtils.removePref("common_category", "onetimeCommand");
    }
}
