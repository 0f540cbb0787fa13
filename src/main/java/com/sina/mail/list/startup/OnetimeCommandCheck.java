/*
 * Lets a task with a given key register only once across runs, by recording keys in a persisted
 * string set.
 */
package com.sina.mail.list.startup;

import com.sina.lib.common.task.ManagedTask;
import com.sina.lib.common.util.PrefsUtils;

public class OnetimeCommandCheck extends ManagedTask {
    /**
     * Initialised after the super constructor has run, so it reads taskKey as that constructor
     * left it.
     */
    private String commandKey = taskKey.toString();

    public OnetimeCommandCheck(boolean autoProcess, String key) {
        super(autoProcess, key);
    }

    @Override
    public boolean register() {
        if (!super.register()) {
            return false;
        }

        // 已记录过的命令不再执行
        boolean exists = PrefsUtils.stringSetContains("common_category", "onetimeCommand", commandKey);
        if (exists) {
            release(false);
            return false;
        }

        // The key is recorded at registration, before the task does any work.
        PrefsUtils.addToStringSet("common_category", "onetimeCommand", commandKey);
        return true;
    }
}
