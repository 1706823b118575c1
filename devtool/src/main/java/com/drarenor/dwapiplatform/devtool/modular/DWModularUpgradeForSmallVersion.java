/*
 * Workflow command that delegates entirely to DevelopEnvironment.upgradeForSmallVersion with the
 * full user action context; it keeps no state beyond the code and title given to its base class.
 */
package com.drarenor.dwapiplatform.devtool.modular;

import com.drarenor.dwapiplatform.devtool.AbstractCodeAction;
import com.drarenor.dwapiplatform.devtool.DevelopEnvironment;
import com.drarenor.dwapiplatform.devtool.UserActionContext;

/**
 * (work flow command) 升級環境至最新小版
 */
public class DWModularUpgradeForSmallVersion extends AbstractCodeAction {

    public DWModularUpgradeForSmallVersion(String code, String title) {
        super(code, title);
    }

    @Override
    public void execute(UserActionContext context) throws Exception {
        DevelopEnvironment.upgradeForSmallVersion(context);
    }
}
