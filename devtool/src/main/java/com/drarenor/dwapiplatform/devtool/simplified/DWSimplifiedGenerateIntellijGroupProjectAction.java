/*
 * Interactive command that asks for a new microservice group name, checks it against the module
 * folder of the develop environment, and then generates a group Maven project for it through
 * DWSimplifiedGroupMavenProjectUtils. The loop repeats until the name is non-blank and either its
 * folder does not exist yet or the user confirms overwriting. Entering q or Q at any re-prompt
 * leaves without generating anything.
 */
package com.drarenor.dwapiplatform.devtool.simplified;

import com.drarenor.dwapiplatform.devtool.AbstractCodeAction;
import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedDevUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedGroupMavenProjectUtils;
import com.drarenor.dwapiplatform.devtool.util.DevToolLog;
import com.drarenor.dwapiplatform.devtool.util.ScannerInputUtils;

import java.io.File;
import java.util.Scanner;

/**
 * 新建微服務群組Maven項目
 */
public class DWSimplifiedGenerateIntellijGroupProjectAction extends AbstractCodeAction {

    public DWSimplifiedGenerateIntellijGroupProjectAction(String code, String title) {
        super(code, title);
    }

    @Override
    public void execute(UserActionContext context) throws Exception {
        DevToolLog.log("建立新微服務群組Maven項目");
        Scanner scanner = context.getScanner();
        boolean completed = false;
        String newGroupName = ScannerInputUtils.input("請輸入群組名稱", null, context);

        while (!completed) {
            // A null first input is turned into an empty name so that it takes the blank branch
            // below.
            if (newGroupName == null) {
                newGroupName = "";
            }

            //模組群組
            String newGroupDisplayPath = String.format("%s\\%s\\%s", DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP, DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE, newGroupName);
            // This folder decides whether the group already exists; the backslash path above is
            // only used in messages.
            File newGroupFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE, newGroupName);

            boolean isBlank = (newGroupName == null || newGroupName.length() == 0);

            //判斷
            if (isBlank) {
                //1. 說明
                DevToolLog.warn(1, "群組名稱不可為空白!");
                DevToolLog.log(2, "請重新輸入新的模組名稱");
            } else {
                //非空白: 檢驗目前是否有這個模組
                if (!newGroupFolder.exists()) {
                    //2. 若目標模組不存在可建立
                    completed = true;
                    //跳出迴圈
                    continue;
                } else {
                    //2. 目標模組存在，說明並再次確認
                    DevToolLog.warn(1, String.format("開發環境中已存在群組文件夾 %s", newGroupDisplayPath));
                    DevToolLog.log(2, "確定要覆蓋模組，輸入y|Y(注意，此動作會刪除原本模組資料夾，建議先備份後再繼續)");
                    DevToolLog.log(2, "不要覆蓋模組，直接重新輸入新的模組名稱");
                }
            }
            //3. 給予離開條件
            DevToolLog.log(2, "結束，輸入q|Q");
            DevToolLog.log(2, ">>", false);
            // One answer line serves three purposes: quit, confirm overwrite, or a replacement
            // group name.
            String answer = scanner.nextLine();
            //2-1. 離開
            if ("q".equals(answer) || "Q".equals(answer)) {
                return;
            }

            // For example, if group abc exists and the user types def, the loop rechecks def;
            // typing y instead keeps abc and overwrites it. When the name was blank, even y
            // becomes the new name.
            if (!isBlank) {
                //非空白
                if ("Y".equals(answer) || "y".equals(answer)) {
                    //2-2. 確定覆蓋
                    break;
                }
                //2-3. 當作重新輸入即可
            }
            newGroupName = answer;
        }
        DWSimplifiedGroupMavenProjectUtils.generate(newGroupName, context);
        DevToolLog.log(1, "建立完成!");
    }
}
