/*
 * Loads the stored default account during startup registration, and fails registration when that
 * account is missing or invalid.
 */
package com.sina.mail.list.startup;

import com.sina.lib.common.task.ManagedTask;
import com.sina.mail.list.model.entity.Folder;
import com.sina.mail.list.account.AccountService;

/**
 * 启动时检查本地保存的默认账户
 */
public class StartupSessionCheck extends ManagedTask {
    public StartupSessionCheck() {
        super(false, null);
    }

    @Override
    public boolean register() {
        if (!super.register()) {
            return false;
        }
        try {
            // A null account or null name makes the dereference throw, and the catch turns that
            // into false.
            Folder item = AccountService.instance.getDefaultAccount();
            // 账户有效时按名称加载
            if (item.getId() > -1 && !item.getName2().isEmpty()) {
                String hashName = item.getName2();
                // The return value is ignored; only a thrown exception changes the outcome.
                AccountService.instance.getAccount(hashName);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
