/*
 * Workflow command whose execute passes only the user's console scanner, taken from the action
 * context, to DevelopEnvironment.generateModule; its code and title go straight to the base class.
 */
package com.drarenor.dwapiplatform.devtool.modular;

import com.drarenor.dwapiplatform.devtool.AbstractCodeAction;
import com.drarenor.dwapiplatform.devtool.DevelopEnvironment;
import com.drarenor.dwapiplatform.devtool.UserActionContext;

/**
 * (work flow command) 新建微服務模組Maven項目
 */
public class DWModularGenerateIntellijModuleProjectAction extends AbstractCodeAction {

    public DWModularGenerateIntellijModuleProjectAction(String code, String title) {
        super(code, title);
    }

    @Override
    public void execute(UserActionContext context) throws Exception {
        DevelopEnvironment.generateModule(context.getScanner());
    }
}
