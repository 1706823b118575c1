/*
 * Workflow command whose execute hands the whole user action context, not just its scanner, to
 * DevelopEnvironment.init; the constructor only forwards code and title to AbstractCodeAction.
 */
package com.drarenor.dwapiplatform.devtool.modular;

import com.drarenor.dwapiplatform.devtool.AbstractCodeAction;
import com.drarenor.dwapiplatform.devtool.DevelopEnvironment;
import com.drarenor.dwapiplatform.devtool.UserActionContext;

/**
 * (work flow command) 初始化 App 開發環境
 */
public class DWModularInitializeDevEnvAction extends AbstractCodeAction {

    public DWModularInitializeDevEnvAction(String code, String title) {
        super(code, title);
    }

    @Override
    public void execute(UserActionContext context) throws Exception {
        DevelopEnvironment.init(context);
    }
}
