/*
 * Workflow command whose execute passes only the console scanner from the action context to
 * DevelopEnvironment.installOrUpgradeDB; its code and title go straight to the base class.
 */
package com.drarenor.dwapiplatform.devtool.other;

import com.drarenor.dwapiplatform.devtool.AbstractCodeAction;
import com.drarenor.dwapiplatform.devtool.DevelopEnvironment;
import com.drarenor.dwapiplatform.devtool.UserActionContext;

/**
 * (work flow command) 安裝或升級 DB
 */
public class DWInstallOrUpgradeDBAction extends AbstractCodeAction {

    public DWInstallOrUpgradeDBAction(String code, String title) {
        super(code, title);
    }

    @Override
    public void execute(UserActionContext context) throws Exception {
        DevelopEnvironment.installOrUpgradeDB(context.getScanner());
    }
}
